/*
 * Turns script URIs and paths into display forms, handling Windows drive-letter paths and
 * backslash separators.
 */
package com.privavik.eclipse.javascript.debug.core;

import com.privavik.eclipse.core.util.PlatformUtil;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class Utils
{
	public static String URItoDisplayString( String sVal )
	{
		try
		{
			sVal = URIUtil.decode( sVal );
		} catch ( URIException e )
		{
			// ignore
		}
		// On Windows, "/C:/dir/a.js" becomes "C:/dir/a.js"; an undecodable input is checked as
		// given.
		if ( PlatformUtil.isWindowsPlatform() && sVal.length() > 3
				&& sVal.charAt( 0 ) == '/'
				&& ( Character.isUpperCase( sVal.charAt( 1 ) ) || Character
						.isLowerCase( sVal.charAt( 1 ) ) )
				&& sVal.charAt( 2 ) == ':' && sVal.charAt( 3 ) == '/' )
			sVal = sVal.substring( 1 );
		return sVal;
	}

	public static String flipPathBackwardIfNeeded( String path )
	{
		if ( PlatformUtil.isWindowsPlatform() )
		{
			int ind = path.indexOf( ':' );
			// Only drive paths such as "C:/x" (colon at index 1) or "file:" URIs get backslashes.
			if ( ind == 1 || path.toLowerCase().startsWith( "file:" ) ) //$NON-NLS-1$
				return path.replace( '/', '\\' );
		}
		return path;
	}
}
