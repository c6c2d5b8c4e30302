/*
 * Bundle activator for the minimap: start records the running instance in a static field and stop
 * clears it, the grab and hand icons are added to the image registry, and a single preference
 * store is built lazily with defaults for swipe inversion, fog color and fog transparency.
 * getPDEToolPreferenceStore reads that static instance, so it only works between start and stop.
 */
package com.privavik.eclipse.minimap;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import net.jeeeyul.swtend.ui.HSB;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

public class PdeToolsPlugin extends AbstractPrivavikUIPlugin {

	private static PdeToolsPlugin plugin;

	/**
	 * Image id of crazy hand icon.
	 */
	public static final String IMG_HAND = "icons/hand.gif";

	/**
	 * Id of this plugin.
	 */
	public static final String PLUGIN_ID = "com.privavik.eclipse.minimap";

	/**
	 * Image id of crazy grab icon.
	 */
	public static final String IMG_GRAB = "icons/grab.gif";

	private IPreferenceStore prefStore;

	public PdeToolsPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop runs, so getDefault already returns null while the superclass
		// shuts down.
		plugin = null;
		super.stop(context);
	}

	public static PdeToolsPlugin getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] { IMG_GRAB, IMG_HAND });
	}

	public static IPreferenceStore getPDEToolPreferenceStore() {
		// The store is created once, on the first call, under an instance-scope node named
		// differently from PLUGIN_ID; later calls return the same object.
		if ( plugin.prefStore == null ){
			plugin.prefStore = new ScopedPreferenceStore(
					InstanceScope.INSTANCE, "net.jeeeyul.pdetools");
			
			plugin.prefStore.setDefault("crazy-outline-invert-swipe-gesture", true);
			// The default fog color is a fresh HSB turned into a string; the preference page turns
			// it back with HSB.deserialize.
			plugin.prefStore.setDefault("crazy-fog-color", new HSB().serialize());
			// The fog transparency default of 40 falls within the 0 to 255 range of the page's
			// scale editor.
			plugin.prefStore.setDefault("crazy-fog-transparency", 40);
		}
		return plugin.prefStore;
	}

}
