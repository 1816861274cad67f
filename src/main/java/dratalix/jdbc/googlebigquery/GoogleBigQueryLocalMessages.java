/*
 * Adds fifteen message code constants, 10600 through 10614, each with a value equal to the number
 * in its name, to what CloudMessages provides.
 */
package dratalix.jdbc.googlebigquery;

import dratalix.phoenix6_00_1096.api.CloudMessages;

public class GoogleBigQueryLocalMessages extends CloudMessages
{
  public static final int MESSAGE_10600 = 10600;
  public static final int MESSAGE_10601 = 10601;
  public static final int MESSAGE_10602 = 10602;
  public static final int MESSAGE_10603 = 10603;
  public static final int MESSAGE_10604 = 10604;
  public static final int MESSAGE_10605 = 10605;
  public static final int MESSAGE_10606 = 10606;
  public static final int MESSAGE_10607 = 10607;
  public static final int MESSAGE_10608 = 10608;
  public static final int MESSAGE_10609 = 10609;
  public static final int MESSAGE_10610 = 10610;
  public static final int MESSAGE_10611 = 10611;
  public static final int MESSAGE_10612 = 10612;
  public static final int MESSAGE_10613 = 10613;
  public static final int MESSAGE_10614 = 10614;
}
