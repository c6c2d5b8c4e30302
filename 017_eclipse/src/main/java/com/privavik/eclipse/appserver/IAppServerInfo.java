package com.privavik.eclipse.appserver;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.graphics.Image;

/**
 * Describes one app server as the deployment dialog shows it, by name and small image.
 */
public interface IAppServerInfo
{

    /**
     * Get the id
     * @return - the id
     */
    public abstract String getId( );

    /**
     * Get the name
     * @return - the name
     */
    public abstract String getName( );

    /**
     * Get the image for the app server
     * @return
     */
    public abstract Image getSmallImage( );
    
    /**
     * Get the URL to the image
     * @return URL
     * @throws MalformedURLException
     */
    public abstract URL getImageURL( ) throws MalformedURLException;

}
