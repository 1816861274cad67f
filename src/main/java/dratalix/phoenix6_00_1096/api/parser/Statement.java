package dratalix.phoenix6_00_1096.api.parser;

/**
 * An extended <code>Statement</code> with named child statements and options.
 *
 */
public interface Statement {

    public String getStatementName();

    public String getStatementText();

    public void addChild(Statement statement);

    /**
     * Sets the option text together with whether substitutions are allowed for it.
     */
    public void setOption(String option, boolean allowSubstitutions);

    public void removeChild(Statement statement);
}
