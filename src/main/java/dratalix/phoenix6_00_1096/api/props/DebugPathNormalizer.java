/*
 * Normalizes the debugrecord and debugplayback properties in place and writes both back. A
 * nonempty value naming an existing directory becomes its absolute path; any other nonempty value
 * becomes the empty string. reset does nothing, and the class has no state besides INSTANCE.
 */
package dratalix.phoenix6_00_1096.api.props;

import java.io.File;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class DebugPathNormalizer implements PropertyHook
{

    public static final DebugPathNormalizer INSTANCE = new DebugPathNormalizer();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props)
    {

        String record = props.getString(ConnectionProperties2.DEBUG_RECORD);
        String playback = props.getString(ConnectionProperties2.DEBUG_PLAYBACK);

        // Only existing directories are kept, as absolute paths; anything else is cleared
        if (!StringUtils.isEmpty(record))
        {
            File f = new File(record);
            // isDirectory is false both for a missing path and for a regular file, so either case
            // clears the value.
            if (f.isDirectory())
            {
                // getAbsolutePath resolves a relative value such as "logs" against the working
                // directory, but it does not collapse ".." or follow links.
                record = f.getAbsolutePath();
            }
            else
            {
                record = "";
            }

        }

        if (!StringUtils.isEmpty(playback))
        {
            File f = new File(playback);
            if (f.isDirectory())
            {
                playback = f.getAbsolutePath();
            }
            else
            {
                playback = "";
            }
        }

        if (!StringUtils.isEmpty(record) && !StringUtils.isEmpty(playback))
        {

        }

        // An empty value skips its check and is written back as read.
        props.set(ConnectionProperties2.DEBUG_PLAYBACK, playback);
        props.set(ConnectionProperties2.DEBUG_RECORD, record);


    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props)
    {

    }
}
