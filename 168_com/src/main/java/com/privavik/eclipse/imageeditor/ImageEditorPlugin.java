package com.privavik.eclipse.imageeditor;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ImageEditorPlugin extends PrivavikPlugin {

    //The shared instance.
    private static ImageEditorPlugin plugin;
    
    final public static String PERSPECTIVE_ID = "com.privavik.eclipse.imageeditor.perspective";

    //The GUI property that stores the palette position
    public static String PROPERTY_PALETTE_POSITION = "com.privavik.eclipse.imageeditor.paletteposition";
    
    //The GUI property that stores the palette width
    public static String PROPERTY_PALETTE_WIDTH = "com.privavik.eclipse.imageeditor.palettewidth";
    
    //The GUI property that stores the palette state
    public static String PROPERTY_PALETTE_STATE = "com.privavik.eclipse.imageeditor.palettestate";
    
    //The preference property that indicates whether we automatically switch to the image perspective
    public static String SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective";
    
    //The preference property that indicates whether we should prompt before switching to the image perspective
    public static String PROMPT_SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective.prompt";
    
	/**
	 * The constructor.
	 */
	public ImageEditorPlugin() {
		super();
		// The shared instance is set here rather than in start(), so getDefault works as soon as
		// the plug-in object exists.
		plugin = this;
        // Loaded eagerly. If the messages bundle cannot be found, getBundle throws
        // MissingResourceException and the plug-in is never constructed.
        setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.imageeditor.messages"));
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, and callers that dereference it, such as IMEImages,
		// throw NullPointerException.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ImageEditorPlugin getDefault() {
		return plugin;
	}

    /**
     * Delegates so that image keys and icon paths are kept in IMEImages alone.
     */
    protected void initializeImageRegistry(ImageRegistry reg)   {
        IMEImages.initializeImageRegistry(reg);
    }

    //Returns a plugin preference.
    public String getPluginPreference(String thePref)   {
        // Reads through the shared instance rather than this. The two are the same object while
        // the plug-in is active.
        return getDefault().getPreferenceStore().getString(thePref);
    }
    
    /**
     * Tests if this plug-in can function on the current platform.  Return a string
     * if there is an error.
     * 
     * @return The error message or <code>null</code> if the plugin can work on this platform
     */
    public static String testCompatibility()  {
        String message = null;
        // A Mac platform is rejected unless the experimental flag is defined. Any other platform
        // gets null, which means compatible.
        if (Util.isMacPlatform() && !Util.isMacExperimentalDefined())   {
            message = Messages.getString("ImageEditorPlugin_MyEclipse_Image_Editor_is_unsupported_on_Mac_OSX");
        }
        
        return message;
    }
    
    /**
     * Initializes default preferences.
     */
    protected void initializeDefaultPreferences(IPreferenceStore theStore)   {
        // Only the prompt preference gets a default. SWITCH_PERSPECTIVE_PREF falls back to the
        // store's boolean default of false.
        theStore.setDefault(PROMPT_SWITCH_PERSPECTIVE_PREF, true);
   }
}
