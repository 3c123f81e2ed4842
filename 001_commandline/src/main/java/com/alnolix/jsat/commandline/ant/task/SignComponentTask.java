/*
 * Ant task that collects signing inputs as attribute strings through its setters, then hands them
 * all to ComponentSigner.signatureScenario in one call from execute. Ant matches each setter to a
 * task attribute by name. Semicolon-separated lists are split into arrays as they are set, while
 * the catalog extension list is normalised when set and split only in execute. execute logs every
 * parameter through toString, routes DebugConsole output to stdout and wraps any failure in a
 * BuildException. Its finally block always reports to TerminalProxy that signing has ended.
 * Attributes that are never set keep their defaults: empty strings, null arrays and false flags.
 */
package com.alnolix.jsat.commandline.ant.task;

import com.alnolix.jsat.core.common.DebugConsole;
import com.alnolix.jsat.core.signature.ComponentSigner;
import com.alnolix.jsat.core.sttComm.TerminalProxy;
import com.alnolix.jsat.core.utils.StringUtils;

import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task is used to sign a component.
 */
public class SignComponentTask extends Task
{

    private String certificateFile = "";

    private String signedSchemeOutputDir = "";

    private Boolean embedSchemeToSign = Boolean.FALSE;

    private String signedComponentOutputDir = "";

    private String cmpFileToSign = "";

    /**
     * Stays null unless the attribute is given, and is then passed to the signer as null.
     */
    private String[] signedSchemeToEmbed = null;

    private Boolean mockupMode = false;

    private String[] schemeFileToSign = null;

    private String parameterFile = "";

    /**
     * Empty by default, but setCatalogExt can store null here, which execute then turns into a
     * null array.
     */
    private String catalogExt = "";

    /**
     * Set the certificate file
     * 
     * @param _certificateFile
     */
    public void setCertificateFile(String _certificateFile)
    {
        certificateFile = _certificateFile;
    }

    /**
     * Set the signed scheme output dir
     * 
     * @param _signedSchemeOutputDir
     */
    public void setSignedSchemeOutputDir(String _signedSchemeOutputDir)
    {
        signedSchemeOutputDir = _signedSchemeOutputDir;
    }

    /**
     * Set if the scheme to sign should be embedded
     * 
     * @param _embedSchemeToSign
     */
    public void setEmbedSchemeToSign(Boolean _embedSchemeToSign)
    {
        embedSchemeToSign = _embedSchemeToSign;
    }

    /**
     * Set the signed component output dir
     * 
     * @param _signedComponentOutputDir
     */
    public void setSignedComponentOutputDir(String _signedComponentOutputDir)
    {
        signedComponentOutputDir = _signedComponentOutputDir;
    }

    /**
     * Set the component file
     * 
     * @param _componentfile
     */
    public void setComponentfile(String _componentfile)
    {
        cmpFileToSign = _componentfile;
    }

    /**
     * Set the list of signed scheme to embed
     * 
     * @param _signedschemetoembed
     * @throws Exception
     */
    public void setSignedSchemeToEmbed(String _signedschemetoembed) throws Exception
    {
        // String.split drops trailing empty strings, so "a.sch;b.sch;" gives ["a.sch", "b.sch"]. A
        // null argument makes split throw, which is reported as the generic Exception below.
        try
        {
            // string are separated by ';'
            signedSchemeToEmbed = _signedschemetoembed.split(";");
        }
        catch (Exception e)
        {
            throw new Exception("Unable to get signedSchemeToEmbed list separated by ';'");
        }
    }

    /**
     * Set the mockup mode
     * 
     * @param _mockupMode
     */
    public void setMockupMode(Boolean _mockupMode)
    {
        mockupMode = _mockupMode;
    }

    /**
     * Set the list of scheme to sign
     * 
     * @param _schemeFileToSign
     * @throws Exception
     */
    public void setSchemeFileToSign(String _schemeFileToSign) throws Exception
    {
        // Same splitting rule as the embedded list, for example "x.sch;y.sch" becomes ["x.sch",
        // "y.sch"]. A null argument also ends in the Exception below.
        try
        {
            // string are separated by ';'
            schemeFileToSign = _schemeFileToSign.split(";");
        }
        catch (Exception e)
        {
            throw new Exception("Unable to get schemeFileToSign list separated by ';'");
        }
    }

    /**
     * Set the signing parameters file
     * 
     * @param _parameterFile
     */
    public void setParameterFile(String _parameterFile)
    {
        parameterFile = _parameterFile;
    }

    /**
     * Set the catalog extensions list
     * 
     * @param _catalogExt
     *            The catalog extensions list, may be <code>null</code>
     */
    public void setCatalogExt(String _catalogExt)
    {
        // Null and empty values are stored unchanged. Otherwise spaces are removed and letters are
        // upper-cased, so " bin; txt" is stored as "BIN;TXT".
        if (null != _catalogExt && !"".equals(_catalogExt))
        {
            _catalogExt = _catalogExt.replaceAll(" ", "").toUpperCase();

            if (!StringUtils.isCatalogExtensionList(_catalogExt))
            {
                // A badly formed list only prints a warning; the value is still stored and used.
                System.out.println("Warning: Catalog extensions list isn't properly formatted");
            }
        }
        catalogExt = _catalogExt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws BuildException
    {
        ComponentSigner cmpSigner = new ComponentSigner();
        // The finally block runs whether signing succeeds or throws, so the terminal proxy is told
        // that signing ended in both cases.
        try
        {
            System.out.println("-- START --");
            System.out.println("Parameters :");
            System.out.println(toString());
            System.out.println("Signing in progress...");

            String[] catalogExtArray = null;

            // Both ';' and ',' work as separators: "BIN;TXT,HEX" becomes ["BIN", "TXT", "HEX"].
            // The default empty string gives a one-element array holding "".
            if (null != catalogExt)
            {
                catalogExtArray = catalogExt.replace(";", ",").split(",");
            }

            // Print DebugConsole output to stdout
            DebugConsole.getInstance().setPrintInStdOut(true);

            // The last two signer arguments are always passed as null from this task.
            cmpSigner.signatureScenario(cmpFileToSign, schemeFileToSign, signedSchemeToEmbed, embedSchemeToSign,
                    parameterFile, certificateFile, signedComponentOutputDir, signedSchemeOutputDir, catalogExtArray,
                    mockupMode, null, null);

            // Task's own execute runs only after signing returns without an exception.
            super.execute();
            System.out.println("-- END --");
        }
        catch (Exception e)
        {
            // The error is printed before being rethrown, so it shows on stdout even when the
            // build output is filtered. The BuildException then fails the Ant build.
            System.out.println("Error : " + e.toString());
            throw new BuildException(e);
        }
        finally
        {
            // End of signature
            TerminalProxy.getInstance(false).fireSigningChange(false);
        }
    }

    /**
     * Builds the parameter dump logged by execute, one "name=value" line per field. Arrays go
     * through Arrays.toString, so unset lists print as "null".
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        String delim = StringUtils.getLineSeparator();

        str.append(" cmpFileToSign=").append(cmpFileToSign).append(delim);
        str.append(" schemeFileToSign=").append(Arrays.toString(schemeFileToSign)).append(delim);
        str.append(" signedSchemeToEmbed=").append(Arrays.toString(signedSchemeToEmbed)).append(delim);
        str.append(" embedSchemeToSign=").append(embedSchemeToSign).append(delim);
        str.append(" parameterFile=").append(parameterFile).append(delim);
        str.append(" certificateFile=").append(certificateFile).append(delim);
        str.append(" signedComponentOutputDir=").append(signedComponentOutputDir).append(delim);
        str.append(" signedSchemeOutputDir=").append(signedSchemeOutputDir).append(delim);
        str.append(" catalogExt=").append(catalogExt).append(delim);
        // The last entry gets no trailing separator, so the println in execute ends the block
        // cleanly.
        str.append(" mockupMode=").append(mockupMode);

        return str.toString();
    }
}
