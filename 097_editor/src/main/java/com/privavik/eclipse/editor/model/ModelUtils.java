package com.privavik.eclipse.editor.model;

import com.privavik.eclipse.editor.core.AppClientVersion;
import com.privavik.eclipse.editor.core.ConnectorVersion;
import com.privavik.eclipse.editor.core.EARVersion;
import com.privavik.eclipse.editor.core.EJBVersion;
import com.privavik.eclipse.editor.core.WebAppVersion;
import com.privavik.eclipse.editor.core.WebFragmentVersion;
import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.InputSource;

/**
 * The version of a deployment descriptor file, read from its root element (its version attribute,
 * else its DTD) as the descriptor content types read it; UNKNOWN when the file is missing, cannot
 * be read or matches no version.
 */
public final class ModelUtils
{
    private ModelUtils()
    {
    }

    public static AppClientVersion determineAppClientVersion( final IFile file )
    {
        return determine( file, AppClientVersion.values(), AppClientVersion.UNKNOWN );
    }

    public static EARVersion determineEARVersion( final IFile file )
    {
        return determine( file, EARVersion.values(), EARVersion.UNKNOWN );
    }

    public static WebAppVersion determineWebAppVersion( final IFile file )
    {
        return determine( file, WebAppVersion.values(), WebAppVersion.UNKNOWN );
    }

    public static WebFragmentVersion determineWebFragmentVersion( final IFile file )
    {
        return determine( file, WebFragmentVersion.values(), WebFragmentVersion.UNKNOWN );
    }

    public static ConnectorVersion determineConnectorVersion( final IFile file )
    {
        return determine( file, ConnectorVersion.values(), ConnectorVersion.UNKNOWN );
    }

    public static EJBVersion determineEJBVersion( final IFile file )
    {
        return determine( file, EJBVersion.values(), EJBVersion.UNKNOWN );
    }

    private static <V extends IContentVersionDescriber> V determine( final IFile file, final V[] versions, final V unknown )
    {
        if( file == null || ! file.exists() )
        {
            return unknown;
        }
        final ContentVersionDescriber root;
        try( InputStream in = file.getContents( true ) )
        {
            root = XMLFileContentDescriber.readRoot( new InputSource( in ) );
        }
        catch( CoreException | IOException e )
        {
            return unknown;
        }
        if( root != null )
        {
            for( V version : versions )
            {
                if( version.isValidContent( root ) )
                {
                    return version;
                }
            }
        }
        return unknown;
    }
}
