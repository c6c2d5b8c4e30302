/*
 * Supplies the script injected into previewed pages and a bundled script, filling in local server
 * hosts and ports, and wraps the script in a CDATA-protected script tag. Raw texts are read once
 * from plugin resources and cached in static fields. Placeholders are replaced on every call, so
 * the current ports are always used. It also writes HTML to temporary files and decides by file
 * name whether HTML or JSP instrumentation applies.
 */
package com.privavik.eclipse.webclipse.livepreview.common;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;

public class FileUtil
{

    /**
     * Raw cached text with placeholders unresolved; it stays null until a load succeeds.
     */
    private static String scriptText;
    
    private static String scriptBundleText;

    public static String getScriptText () throws LocalServerCoreException
    {
        if ( scriptText == null )
        {
            
            // The minified resource is preferred; the plain one is used only when the minified one
            // is not found.
            URL scriptFile = Activator.getDefault ().getFile ( "resources/script.min.js" );
            if ( scriptFile == null )
            {
                scriptFile = Activator.getDefault ().getFile ( "resources/script.js" );
            }
            try
            {
                InputStream is = scriptFile.openStream ();
                try
                {
                    scriptText = IOUtils.toString ( is );
                }
                finally
                {
                    IOUtils.closeQuietly ( is );
                }
            }
            catch ( Exception e )
            {
                Activator.getDefault ().log ( "Cannot load injected script contents: {0}", e, new String[] { e.getMessage () } );
            }
        }

        return replaceScriptPlaceHolders ( scriptText );
    }

    private static String replaceScriptPlaceHolders (String text) throws LocalServerCoreException
    {
        String hostName = "127.0.0.1";

        // Both ports are read on every call and can throw LocalServerCoreException to the caller.
        int port = LocalServerController.getInstance ().getPort ();
        int secPort = LocalServerController.getInstance ().getSecurePort ();
        String secHostName = "devtools.local.vendor.example";

        // Fills the product placeholder with one of two fixed names, chosen by
        // PlatformUtil.isWebclipse().
        String product = PlatformUtil.isWebclipse () ? "Webclipse" : "MyEclipse";

        // Pattern.quote is needed because "$" and "{" are regex syntax. Example: with port 8080,
        // "${WSNonSecurePort}" becomes "8080"; the replacement values here are digits, names and
        // dots, which replaceAll inserts literally.
        return text.replaceAll ( Pattern.quote ( "${WSSecurePort}" ), String.valueOf ( secPort ) ).replaceAll ( Pattern.quote ( "${WSNonSecurePort}" ), String.valueOf ( port ) ).replaceAll ( Pattern.quote ( "${hostname}" ), hostName )
                        .replaceAll ( Pattern.quote ( "${secHostname}" ), secHostName ).replaceAll ( Pattern.quote ( "${product}" ), String.valueOf ( product ) );
    }

    public static InputStream getScriptStream (boolean singleLineCDATA) throws LocalServerCoreException
    {
        if ( singleLineCDATA )
        {
            // The single-line form uses block comments around the CDATA markers so everything
            // stays on one line; the other form puts line comments on their own lines. getBytes
            // uses the platform default charset.
            return new ByteArrayInputStream ( new StringBuilder ( "<script>/*<![CDATA[*/" ).append ( getScriptText () ).append ( "/*]]>*/</script>" ).toString ().getBytes () );
        }

        return new ByteArrayInputStream ( new StringBuilder ( "<script>\n//<![CDATA[\n" ).append ( getScriptText () ).append ( "\n//]]>\n</script>" ).toString ().getBytes () );
    }
    
    public static String getScriptBundleText (  ) throws LocalServerCoreException
    {
        if (scriptBundleText == null)
        {
            // Unlike the main script there is no fallback resource here.
            URL scriptFile = Activator.getDefault().getFile("resources/bundle.js");
            try
            {
                InputStream is = scriptFile.openStream();
                try
                {
                    scriptBundleText= IOUtils.toString(is);
                }
                finally
                {
                    IOUtils.closeQuietly(is);
                }
            }
            catch (Exception e)
            {
                Activator.getDefault().log("Cannot load injected script contents: {0}", e, new String[] { e.getMessage() });
            }
        }
        
        return replaceScriptPlaceHolders(scriptBundleText);
    }

    /**
     * Writes the given HTML text to a temporary file, deleted on exit, using the given encoding.
     * 
     * @param htmlString
     * @param encoding
     * @return the temporary file
     * @throws FileInjectException
     */
    public static File stringToFile (StringBuilder htmlString,String encoding) throws FileInjectException
    {
        PrintStream out = null;
        File newFile = null;

        try
        {
            // Created in the default temp directory with prefix "injection" and suffix ".html"; it
            // is removed when the JVM exits.
            newFile = File.createTempFile ( "injection", ".html" );
            newFile.deleteOnExit ();
            // An unknown encoding raises UnsupportedEncodingException, an IOException, which is
            // wrapped as FileInjectException.
            out = new PrintStream(newFile, encoding);

            out.print ( htmlString );
        }
        catch ( IOException e )
        {
            throw new FileInjectException ( "Unable to create temporary injected html file", e );
        }
        finally
        {
            if ( out != null )
            {
                // Closing flushes the text to disk; it runs on both the success and the failure
                // path.
                out.close ();
            }
        }

        return newFile;
    }

    public static boolean isJSPInstrumentationSupported (String fileName)
    {
        if ( Activator.getDefault ().hasJSPSupport () )
        {
            // A dot is put in front of the name before the lookup; any non-negative index counts
            // as supported, and without JSP support the answer is false.
            return ContentTypeIdForJSP.indexOfJSPExtension ( "." + fileName ) >= 0 ? true : false;
        }
        return false;
    }
    
    public static boolean isHTMLInstrumentationSupported(String extLC)
    {
        if (Activator.getDefault().hasHTMLSupport())
        {
            // Suffix matching is case-sensitive and loose: "HTML" gives false while "shtml" gives
            // true, and "xhtml" already matches the "html" test.
            if (extLC.endsWith("html") || extLC.endsWith("htm") || extLC.endsWith("xhtml"))
                return true;
        }
        return false;
    }
}
