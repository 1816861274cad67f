/*
 * Single-method contract combining two strings, before and parent, into one.
 */
package dratalix.phoenix6_00_1096.api.props;

public interface StringCombiner
{

    String combine(String before, String parent);

}
