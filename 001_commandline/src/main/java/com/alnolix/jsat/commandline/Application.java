/*
 * Runs as an Equinox application whose start method prints a command-line usage message to
 * standard error and returns null, ignoring the launch context and any arguments. The stop method
 * does nothing.
 */
package com.alnolix.jsat.commandline;

import com.alnolix.jsat.core.utils.StringUtils;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication
{

    public Application()
    {
    }

    public Object start(IApplicationContext context) throws Exception
    {
        displayHelp();
        return null;
    }

    public void stop()
    {
    }

    private void displayHelp()
    {
        // The message opens with a separator, so the usage text begins on a fresh line after any
        // earlier console output.
        String separator = StringUtils.getLineSeparator();
        String message = separator;

        message += "Usage:   \"jre/bin/java.exe\" -jar plugins/org.eclipse.equinox.launcher_<version> -application com.alnolix.ingedev.generic.commandlinetools.importProject -data <workspace_location> -projDir <project_location>";

        // Two separators in a row leave a blank line between the usage line and the parameter
        // descriptions.
        message += separator;
        message += separator;
        message += "version             Set the correct version of the equinox launcher";
        message += separator;
        message += "                    Example: \"1.0.1.R33x_v20070828\"";
        message += separator;
        message += "workspace_location  The workspace location where project must be imported";
        message += separator;
        message += "                    Example: \"D:\\Eclipse Dev\\myWorkspace\"";
        message += separator;
        message += "project_location    The project location";
        message += separator;
        message += "                    Example: \"D:\\IngeDev Projects\\myProject\"";
        message += separator;

        // The help goes to standard error, not standard output.
        System.err.println(message);
    }
}
