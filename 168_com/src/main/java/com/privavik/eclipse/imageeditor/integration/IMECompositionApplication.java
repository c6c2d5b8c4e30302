/*
 * Adapts the image-composition application to run inside Eclipse. It supplies the plug-in's class
 * loader and plug-in folder as the preferences location, and sends messages to the status line of
 * the active image editor. It also locates the AWT Frame enclosing the current document window and
 * loads platform-specific custom cursors, falling back to a crosshair. The splash screen is
 * skipped and no filters are supplied.
 */
package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionApplication;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageFilter;
import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

/**
 * Adapts the IME <code>CompositionApplication</code>.
 */
public class IMECompositionApplication extends CompositionApplication {
		
	/**
	 * Static cache filled lazily by getClassLoader and shared by every instance.
	 */
	static Class<ImageEditorPlugin> pluginClass;
	
	public ClassLoader getClassLoader() {
		Class<ImageEditorPlugin> c= pluginClass;
		if (c == null) {
			try {
				c= (Class<ImageEditorPlugin>)Class.forName(ImageEditorPlugin.class.getName());
			} catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into a linkage error, so callers need not
				// handle it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			pluginClass= c;
		}
		
		// Classes and resources are then resolved through the plug-in's own loader rather than the
		// caller's.
		return c.getClassLoader();
	}

	/**
	 * @see com.jhlabs.app.Application#getPreferencesFolder()
	 */
	public File getPreferencesFolder() {
		return new File(Util.getPluginOSPathString(ImageEditorPlugin.getDefault()));
	}

	/**
	 * @see com.jhlabs.app.Application#showSplashScreen()
	 */
	public void showSplashScreen() {
		//Not used within Eclipse
	}
	
	/**
	 * @see com.jhlabs.ie.CompositionApplication#showMessage(java.lang.String)
	 */
	public void showMessage(final String theMessage) {
		IEditorPart editor = null;
		try {
			// If the active editor cannot be obtained, the message is dropped silently.
			editor = EditorUtil.getActiveEditor();
		} catch (Exception exception) {
			return;
		}
		
		if ( editor != null && (editor instanceof ImageEditor) ) {
			try {
				IActionBars bars = editor.getEditorSite().getActionBars();
				final IStatusLineManager statusLine = bars.getStatusLineManager();
				// The status-line update is queued through SWTUtil rather than run in the calling
				// thread, since SWT widgets may only be changed on their display thread.
				SWTUtil.postOnDisplayQueue(new Runnable() {
					public void run() {
						statusLine.setMessage(theMessage);
					}
				});
			} catch (Exception exception) {
			}
		}
	}

	public Frame getFrame() {
		Frame frame= null;
		
		if ( getCurrentDocumentWindow() == null ) {
			return null;
		}

		// Walks up the AWT parent chain from the content pane to the first Frame; returns null
		// when there is no document window or no Frame ancestor.
		Container parent = getCurrentDocumentWindow().getContentPane().getParent( );			
		while ( parent != null && !(parent instanceof Frame) ) 
		  parent = parent.getParent( );			

		if (parent instanceof Frame) {
			frame = (Frame) parent;
		}
		
		return frame;
	}
	

	/* (non-Javadoc)
	 * @see com.jhlabs.ie.CompositionApplication#getFilter(java.lang.String)
	 */
	public ImageFilter getFilter(String theFilterName) {
		// Every filter name resolves to null here.
		return null;
	}

	public static Cursor getCustomCursorImage(String theImage, Point theHotSpot) {
		Cursor cursor= null;
		try {
			Bundle bundle= ImageEditorPlugin.getDefault().getBundle();
			Toolkit toolkit= Toolkit.getDefaultToolkit();
			URL entry= null;
			//...custom cursors only where Windows supports 32x32 or Linux supports 64x64 cursors
			if ( isWindowsPlatform() &&
				 toolkit.getBestCursorSize(32, 32).equals(new Dimension(32, 32)) ) {				
				// Example: on Windows with a 32x32 best cursor size, an image "tool.gif" maps to
				// the bundle entry "icons/cursor/win32/tool.gif".
				entry = bundle.getEntry(new StringBuffer("icons/cursor/win32/").append(theImage).toString()); //$NON-NLS-1$
			}
			else if ( isLinuxPlatform() &&
					toolkit.getBestCursorSize(64, 64).equals(new Dimension(64, 64)) ) {				
				entry = bundle.getEntry(new StringBuffer("icons/cursor/linux/").append(theImage).toString()); //$NON-NLS-1$
			}
			if (entry != null) {
				// Converts the bundle entry URL into a local URL that the AWT toolkit can load.
				URL url = Platform.asLocalURL(entry);
				Image image = toolkit.getImage(url);
				cursor = toolkit.createCustomCursor(image, theHotSpot, "tool"); //$NON-NLS-1$
			}
		}
		catch (Exception ex) {
		}
		
		// A crosshair is returned on other platforms, on unsupported cursor sizes, when the entry
		// is missing or when anything above throws.
		return (cursor != null ? cursor : new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public static boolean isWindowsPlatform() {
		return Util.isWindowsPlatform();
	}

	public static boolean isLinuxPlatform() {
		return Util.isLinuxPlatform();
	}
}
