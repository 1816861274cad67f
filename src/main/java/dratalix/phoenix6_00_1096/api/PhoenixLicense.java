/*
 * Answers false to the two checks the base license asks about: the CPU check and the license-term
 * check.
 */
package dratalix.phoenix6_00_1096.api;

import dratalix.jdbc.base6_00_000569.BaseLicense;

public class PhoenixLicense extends BaseLicense
{
    @Override
	public boolean doCPUCheck()
    {
        return false;
    }
    
    @Override
	public boolean doLicenseTermCheck()
    {
        return false;
    }
}
