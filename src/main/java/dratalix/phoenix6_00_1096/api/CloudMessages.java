/*
 * Looks up localized messages and falls back to the CloudLocal bundle when the primary lookup
 * throws MissingResourceException.
 */
package dratalix.phoenix6_00_1096.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import dratalix.phoenix6_00_1096.jdbc.LocalizedMessages;

public abstract class CloudMessages extends LocalizedMessages
{
  private static String footprint = "$Revision$";
  private static LocalizedMessages fallbackMessages;
  public static final int BASE_ERROR_CODE = 8001;
  
  @Override
public String getString(final int code, final String[] args)
  {
    String result;
    try
    {
      result = super.getString(code, args);
    }
    catch (MissingResourceException mre)
    {
      result = fallbackMessages.getString(code, args);
    }
    return result;
  }
  
  static
  {
    // Loaded once at class initialization. If the bundle cannot be found, getBundle throws and the
    // class fails to initialize.
    final ResourceBundle bundle = ResourceBundle.getBundle("dratalix.phoenix6_00_1096.jdbc.CloudLocal");
    CloudMessages.fallbackMessages = new LocalizedMessages();
    CloudMessages.fallbackMessages.setResourceBundle(bundle);
  }
}
