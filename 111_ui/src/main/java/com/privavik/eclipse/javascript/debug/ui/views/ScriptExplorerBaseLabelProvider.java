/*
 * Supplies icons and labels for the Script Explorer tree, whose nodes are launches, script groups
 * and script wrappers. Launch icons come from the debug model presentation, with a bundled
 * fallback. Group labels mark listed protocols by wrapping the scheme in angle brackets.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.ProtocolConstants;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DelegatingModelPresentation;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ScriptExplorerBaseLabelProvider extends LabelProvider
{

	/**
	 * Created once when the class loads and shared by every instance; dispose does not release
	 * them.
	 */
	private static Image launchImage = JSDebugUI.imageDescriptorFromPlugin( "com.privavik.eclipse.javascript.debug.ui",
			"icons/JsWebApp.png" ).createImage();

	private static Image folderImage = JSDebugUI.imageDescriptorFromPlugin( "com.privavik.eclipse.javascript.debug.ui",
			"icons/obj16/folder.png" ).createImage();

	private static Image scriptImage = JSDebugUI.imageDescriptorFromPlugin( "com.privavik.eclipse.javascript.debug.ui",
			"icons/obj16/script.gif" ).createImage();

	private static Image webDocumentImage = JSDebugUI.imageDescriptorFromPlugin( "com.privavik.eclipse.javascript.debug.ui",
			"icons/obj16/web-document.gif" ).createImage();

	private DelegatingModelPresentation presentation = new DelegatingModelPresentation();


	@Override
	public Image getImage( Object element )
	{
		if ( element instanceof ILaunch )
		{
			// The registered debug model presentation decides the launch icon; the bundled icon is
			// used only when it returns none.
			Image image = presentation.getImage( element );
			if ( image != null )
				return image;
			return launchImage;
		}
		else if ( element instanceof ScriptWrapper )
		{
			String fileName = ( (ScriptWrapper) element ).getFileName();
			if ( fileName != null )
			{
				// Only names ending in .js get the script icon. Any other name, or a null name,
				// gets the web document icon.
				if ( fileName.endsWith( ".js" ) )
				{
					return scriptImage;
				}
			}
			return webDocumentImage;
		}
		else if ( element instanceof ScriptGroup )
		{
			return folderImage;
		}
		return super.getImage( element );
	}


	@Override
	public String getText( Object element )
	{
		if ( element instanceof ILaunch )
		{
			ILaunchConfiguration lc = ( (ILaunch) element ).getLaunchConfiguration();
			if ( lc != null )
				return lc.getName();
			// Launches without a configuration fall back to their "lc-name" attribute, then to a
			// fixed placeholder.
			String name = ( (ILaunch) element ).getAttribute( "lc-name" );
			return name != null ? name : "<unknown launch configuration>";
		}
		else if ( element instanceof ScriptWrapper )
		{
			if ( ( (ScriptWrapper) element ).getFileName() != null )
				return ( (ScriptWrapper) element ).getFileName();
			else if ( ( (ScriptWrapper) element ).getName() != null )
			{
				// A wrapper with a name but no file name is shown as the index document.
				return "<index>";
			}
			else
				return element.toString();
		}
		else if ( element instanceof ScriptGroup )
		{
			String urlSegment = ( (ScriptGroup) element ).getUrlSegment();
			int slashIdx = urlSegment.indexOf( '/' );
			int colonIdx = urlSegment.indexOf( ':' );
			// A scheme is recognised only when a colon comes before any slash. "a/b:c" has its
			// slash at 1 and colon at 3, so it is returned unchanged. "p:x/y" with p listed
			// becomes "<p>x/y".
			if ( colonIdx == -1 || ( slashIdx >= 0 && colonIdx > slashIdx ) )
			{
				return urlSegment;
			}
			String protocol = urlSegment.substring( 0, colonIdx );
			for ( String convertedProtocol : ProtocolConstants.CONVERTED_PROTOCOLS )
			{
				if ( convertedProtocol.equals( protocol ) )
				{
					String converted = new StringBuilder().append( "<" )
							.append( protocol )
							.append( ">" )
							.append( urlSegment.substring( colonIdx + 1 ) )
							.toString();
					return converted;
				}
			}
			return urlSegment;
		}
		return super.getText( element );
	}


	@Override
	public void dispose()
	{
		super.dispose();
		// The delegating presentation is disposed along with the provider.
		presentation.dispose();
	}

}
