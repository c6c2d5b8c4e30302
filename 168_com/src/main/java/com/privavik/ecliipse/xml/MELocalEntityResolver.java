package com.privavik.ecliipse.xml;

import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is EntityResolver that resolves an entity by searching a local
 *  folder tree for a DTD file.
 * 
 *  The DTD folder is typical the "dtd" folder in the root of the plugin but
 *  can be understood as the root of the folders that begin the domain names.
 * For instance, a DTD with a system id of
 *  
 *  http://[host]/[path]
 *  
 *  would be resolved by the local file
 *  
 * [root]/[host]/[path]
 * 
 * In other words the local file tree matches the public net location of the
 * DTD for HTTP.
 *
 * This resolver can also fall back to the default resolution of the
 * entity (from the net) if no local DTD is found. A DTD found that way
 * is not stored locally.
 */
public class MELocalEntityResolver implements EntityResolver
    {

    /**
     * The default name of the root DTD folder in the plugin.
     */
    public static final String DEFAULT_ROOT_DTD_FOLDER = "dtd";

    //----------------- Private Class Variables -----------------------

    private static final boolean DEBUG = false;

    //----------------- Private Variables -----------------------

    private Plugin pluginContext;

    private boolean shouldUseInternetIfNotLocal;

    private String dtdFolder;

    //----------------- Public Methods -----------------------

    /**
     * Creates the MELocalEntityResolver without a plugin context, which
     * will resolve against the net.
     */
    public MELocalEntityResolver()
        {
        // With no plugin context the local lookup always misses, so this resolver only ever uses
        // the net path. Passing true is what lets the null context pass the constructor check.
        this(null, true, DEFAULT_ROOT_DTD_FOLDER);
        }

    /**
     * Creates the MELocalEntityResolver, which will NOT resolve against the net
     * if a DTD can not be found locally.
     * @param thePluginContext  the plugin context.
     */
    public MELocalEntityResolver(Plugin thePluginContext)
        {
        this(thePluginContext, DEFAULT_ROOT_DTD_FOLDER);
        }

    /**
     * Creates the MELocalEntityResolver, which will NOT resolve against the net
     * if a DTD can not be found locally.
     * @param thePluginContext  the Plugin context to look into for the DTD.
     * @param theDTDFolder  the name of the folder in the plugin to
     *  serve as the root of the DTD folder structure.
     */
    public MELocalEntityResolver(Plugin thePluginContext, String theDTDFolder)
        {
        this(thePluginContext, false, theDTDFolder);
        } //end constructor

    /**
     * Creates the MELocalEntityResolver.
     * @param thePluginContext  the Plugin context to look into for the DTD,
     *  or <code>null</code> if you wish to not have any plugin context.
     * @param shouldUseInternetIfNotLocal  If <code>true</code> the net will
     *  be searched. If <code>false</code>
     *  only the local file system is searched.
     * @param theDtdFolder  the name of the folder in the plugin to
     *  serve as the root of the DTD folder structure.
     */
    public MELocalEntityResolver(
            Plugin thePluginContext,
            boolean shouldUseInternetIfNotLocal,
            String theDtdFolder)
        {
        // if there isn't a plugin AND we aren't using the net
        //  then we fail
        if ((thePluginContext == null && !shouldUseInternetIfNotLocal)
                || Util.isNullOrEmpty(theDtdFolder))
            {
            // A resolver with no plugin and no net access could never resolve anything, so it is
            // refused. A null or empty DTD folder is refused as well.
            throw new IllegalArgumentException();
            } //end if

        // The fields are never reassigned after construction.
        this.pluginContext = thePluginContext;
        this.shouldUseInternetIfNotLocal = shouldUseInternetIfNotLocal;
        this.dtdFolder = theDtdFolder;
        } //end method
    
    //------------- Interface Mehtods --------------------------------------
    
    /**
     * Resolves an external entity name. This is done by looking in a local
     * DTD store first and if nothing is found there and the options say
     * to look on the net, then the default resolution of a DefaultHandler
     * is used.
     * 
     * If the net is used, the found DTD is <em>not</em> written locally.
     */
    public InputSource resolveEntity(String thePublicId,String theSystemId)
            throws SAXException,IOException
        {
        // A null result covers every local miss: an empty system id, no plugin context, a system
        // id that is not a URL, or a file that is missing or unreadable.
        InputSource retVal = systemId2LocalInputSource(theSystemId);
        if (retVal != null)
            {
            // The InputSource built from a bare stream carries no ids. Setting the original ids
            // makes the parser report locations and resolve relative references against the
            // declared URL, not the local file.
            retVal.setPublicId(thePublicId);
            retVal.setSystemId(theSystemId);
            } //end if
        else
            {
            // When the net is not allowed and nothing is found locally, null is returned.
            if (shouldUseInternetIfNotLocal())
                {
                DefaultHandler handler = new DefaultHandler();
                // A SAX DefaultHandler returns null here, so the parser falls back to opening the
                // system id itself.
                retVal = handler.resolveEntity(thePublicId,theSystemId);
                } //end if
            } //end else
            
        return (retVal);
        } //end method
    
    //------------- Private Methods ----------------------------
    
    /**
     * Gets an input source for a local file for a system ID (aka: the URL)
     * of the resource.
     * @param theSystemId  the system ID
     * @return the local input source, or <code>null</code> if not found
     * locally.
     */
    private InputSource systemId2LocalInputSource(String theSystemId)
        {
        InputSource retVal = null;
        IPath localPath = systemId2LocalDTDPath(theSystemId);
        if (localPath == null)
            {
            return (null);
            } //end if
        
        File f = localPath.toFile();
        // The existence check avoids raising and catching an exception for the common miss.
        // FileNotFoundException is still caught because the file can vanish or be locked between
        // the check and the open.
        if (f.exists() && f.canRead())
            {
            try
                {
                InputStream inputStream 
                        = new FileInputStream(localPath.toPortableString());
                retVal = new InputSource(inputStream);
                } //end try
            catch (FileNotFoundException fileNotHere)
                {
                retVal = null;
                } //end catch
            } //end if
        else
            {
            retVal = null;
            } //end else
            
        return (retVal);
        } //end method
    
    /**
     * Gets the local path to the DTD matching the specified URI.
     * @param theSystemId  the fully qualified URI to search for
     * @return the FQN to the expected local disk resource, which will
     * be <code>null</code> if <code>theSystemId</code> isn't a legal URI
     * or there is no plugin context.
     */
    private IPath systemId2LocalDTDPath(String theSystemId)
        {
        if (Util.isNullOrEmpty(theSystemId))
            {
            return (null);
            } //end if
        
        // Without a plugin there is no local tree to search.
        if (!hasPluginContext())
            {
            return (null);
            } //end if
        
        IPath retVal = null;
        try
            {
            // Only absolute URLs with a known protocol parse. A relative or bare system id throws
            // MalformedURLException and yields null.
            URL url = new URL(theSystemId);
            String host = url.getHost();
            String path = url.getPath(); // leading slash included
            IPath localRelativePath = new Path(getDTDFolder())
                .append(host).append(path);
            // The relative DTD path is turned into a disk path under the plugin context.
            retVal = Util.getPluginOSPath(
                    getPluginContext(),localRelativePath);
            } //end try
        catch (MalformedURLException badUrl)
            {
            retVal = null;
            } //end catch
        
        return (retVal);
        } //end method

    //----------------- Getters/Setters -----------------------

    /**
     *  The Plugin context to look into for the DTD,
     *  or <code>null</code> if no plugin context is specified.
     * @return the pluginContext.
     */
    public Plugin getPluginContext()
        {
        return pluginContext;
        } //end method
    
    /**
     * Tells if a plugin context was passed in.
     * @return <code>true</code> if a plugin context was specified,
     *  <code>false</code> if not.
     */
    public boolean hasPluginContext()
        {
        boolean isContext = (getPluginContext()) != null;
        return (isContext);
        } //end method

    /**
     * If <code>true</code> the net will
     *  be searched. If <code>false</code>
     *  only the local file system is searched.
     * @return Returns the shouldUseInternetIfNotLocal.
     */
    public boolean shouldUseInternetIfNotLocal()
        {
        return shouldUseInternetIfNotLocal;
        } //end method

    /**
     * The name of the folder in the plugin to
     *  serve as the root of the DTD folder structure.
     * @return the DTD folder.
     */
    public String getDTDFolder()
        {
        return dtdFolder;
        } //end method
    
    } //end class
