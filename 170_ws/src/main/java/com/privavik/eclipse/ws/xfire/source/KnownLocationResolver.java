/*
 * URI resolver that maps every entity lookup, whatever its base, public or system id, to one DTD
 * bundled with the plugin, converted to a file URL. If the conversion fails, the error is logged
 * and null is returned. Physical-location lookups always return null.
 */
package com.privavik.eclipse.ws.xfire.source;

import com.privavik.eclipse.ws.xfire.XFireCore;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;

public class KnownLocationResolver implements URIResolver {

    public KnownLocationResolver() {
        super();
    }

    public String resolve( String baseLocation, String publicId, String systemId ) {
        try {
            URL url = FileLocator.toFileURL( XFireCore.getDefault().getBundle().getEntry( "dtd/spring-beans_xfire.dtd" ) ); //$NON-NLS-1$
            return url.toExternalForm();
        } catch( IOException e ) {
            XFireCore.getDefault().log( e );
        }
        return null;
    }

    public String resolvePhysicalLocation( String baseLocation, String publicId, String logicalLocation ) {
        return null;
    }

}
