package com.privavik.eclipse.theming.core.internal;

import com.privavik.eclipse.patches.IEarlyStartupHook;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.internal.colors.ColorInterceptor;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.webicons.IconColorSet;

import java.awt.Toolkit;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Early startup hook that settles theme preferences and sets static fields on SWT Display and
 * Color before the UI is themed. startup() can run twice: once returning early while the Welcome
 * runs, then again from notifyWelcomeIsDone on a new instance.
 */
public class ThemingInitOnStartup implements IEarlyStartupHook {
	
	private static boolean welcomeIsRunning = false;
	private static boolean startupBlocked = false;
	private static boolean initOnStartupFinished = false;
	
	IEclipsePreferences prefs;
	IEclipsePreferences swtWorkbenchPrefs;
	IEclipsePreferences themingPrefs;
	
	public ThemingInitOnStartup(){
		prefs  = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
		swtWorkbenchPrefs  = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.workbench.renderers.swt");
		themingPrefs  = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
	}
	
	public static void notifyWelcomeIsRunnning(){
		welcomeIsRunning = true;
	}
	
	// Method to be used to notify that the Welcome is done
	// to release the ThemingInitOnStartup if it was blocked
	public static void notifyWelcomeIsDone(){
		welcomeIsRunning = false;
		// Only resumes when an earlier startup() returned early because the Welcome was running;
		// otherwise there is nothing to continue.
		if(!startupBlocked){
			return;
		}	
		// A new instance reads the preference nodes again; welcomeIsRunning is now false, so the
		// blocking check in startup() passes.
		ThemingInitOnStartup initOnStartup = new ThemingInitOnStartup();
		initOnStartup.startup();
	}

	@Override
	public void startup() {
		
		/*
		 * If the Enhanced Startup is enabled and the Welcome is still running, we need to block
		 * the Themes init as to don't interfere with possibile screen themes applied before/by
		 * the Welcome Page. Once the Welcome is finished, notifyWelcomeIsDone continues the
		 * execution of this method and restores the Themes correctly.
		 */
		
		if (ThemingConfigurationService.getConfigurationScopeInstance().isEnhancedStartupEnabled() && welcomeIsRunning){
			
			if (System.getProperty("diagnose.prefs", null) != null) {
				ThemingCorePlugin.getDefault().log("TRACING - themingInitStartup:waiting");
			}	
			startupBlocked  = true;
			return;
		}
			
		if (System.getProperty("diagnose.prefs", null) != null) {
			ThemingCorePlugin.getDefault().log("TRACING - themingInitStartup:entry");
		}		

		
		// With Windows high contrast on, all theming is skipped, but the finished flag is still
		// set so hasInitOnStartupHasFinished reports true.
		if ("win32".equals(Platform.getOS())) {  
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Boolean highContrast = (Boolean) toolkit.getDesktopProperty("win.highContrast.on"); 
			if (highContrast != null && highContrast.booleanValue()){
				initOnStartupFinished = true;
				return;
			}				
		}	
		
		// Either the configuration or the system property disables theming. Init stops only if
		// prepareDisabledDevStyleConfiguration returns true; otherwise the normal path below runs.
		if (ThemingConfigurationService.getConfigurationScopeInstance().isThemingDisabled()
		    || Boolean.parseBoolean(System.getProperty("privavik.disable.devstyle.theming.config"))){		
			if (ThemingConfigurationService.getInstance().prepareDisabledDevStyleConfiguration()){
				initOnStartupFinished = true;
				return;
			}
		}	
		
		// Runs before any preference below is read.
		ThemingConfigurationService.getInstance().copyPreferencesFromConfigurationIfNeeded(true);
		ThemingConfigurationService.getInstance().validateThemingConsistency();
		
		IProduct product = Platform.getProduct();
		String productId = product != null ? product.getId() : null;
		// MyEclipse is detected by either its perspective bundle or a product id with the
		// MyEclipse prefix.
		boolean isMyEclipse = (Platform.getBundle("com.privavik.myeclipse.perspective") != null || (productId != null && productId.startsWith("com.privavik.myeclipse.product.")));
		boolean isDarkestDarkAvailable = (Platform.getBundle("com.privavik.eclipse.theming.ui") != null);
		
		//if we encounter a system where theming is disabled, our theme support goes wrong.
		//thus, we will enable theming unconditionally
		if (!swtWorkbenchPrefs.getBoolean("themeEnabled", true)) {
			swtWorkbenchPrefs.putBoolean("themeEnabled", true);
			try {
				swtWorkbenchPrefs.flush();
				
				ThemingCorePlugin.getDefault().log("DevStyle has detected SWT theming property is disabled, we will enable for you as it's required for DevStyle to work properly", IStatus.INFO);
			} catch (BackingStoreException e) {
				ThemingCorePlugin.getDefault().log(new Status(Status.ERROR, "com.privavik.eclipse.theming.core", "DevStyle has detected SWT theming property is disabled and it failed to enable it", e));
				// If the flush fails, the rest of init is skipped but the run still counts as
				// finished.
				initOnStartupFinished = true;
				return;
			}
		}
		
		//for non-MyEclipse scenarios, if we're enabling darkest dark for the first time, also set it to be the selected theme
		if (!isMyEclipse && isDarkestDarkAvailable && !prefs.getBoolean("enableddarkestdark", false)) {
			prefs.put("themeid", "com.privavik.eclipse.themes.dark");
			prefs.putBoolean("enableddarkestdark", true);
			prefs.putBoolean("needsColorTheme", true);
			IEclipsePreferences prefs = InstanceScope.INSTANCE
					.getNode("com.privavik.eclipse.theming.ui");
			prefs.putBoolean("newinstall", true);
			try {
				this.prefs.flush();
			} catch (Exception e) {
				//ignore
			}
		}

		//grab the current theme
		String themeID = prefs.get("themeid", null);
		
		/* "Linux bug fix" marker (and see trailer below): we need to sample the color
		 * at the end of initialization, but we don't know at this stage if we will
		 * need to. Once the theme is known we remember here whether an enhanced theme
		 * is used, and the colors are grabbed from Display at the end.
		 */
		boolean overrideColorsOnLinux = false;

		//if it's enhanced
		if (themeID != null) {
			DevTheme theme = DevTheme.fromThemeID(themeID);
			if (theme.isEnhanced()) {
				/* "Linux bug fix" marker (and see trailer below): Remember that we will need
				 * to override colors once we're in Linux, so we flip this flag on.
				 */
				overrideColorsOnLinux = true;
				//we try to enable replacement icons
				try {
					// getField only finds public fields. On a Display without this field the
					// exception is swallowed and icons stay unchanged.
					Field useReplacementsField  = Display.class.getField("useReplacementIcons");
					
					useReplacementsField.setAccessible(true);
					useReplacementsField.set(null, Boolean.TRUE);
				} catch (Exception e) {
					// ignore
				}

			}
			//if it's dark
			if (theme.isDark()) {
				//if darkest dark is not already in place, then indicate need for recoloring
				if (!prefs.getBoolean("darkestApplied", false)) {
					// needsColorTheme is only requested while darkestApplied is still false.
					prefs.putBoolean("needsColorTheme", true);
					try {
						prefs.flush();
					} catch (Exception e) {
						//do nothing here
					}
				}
				
				try {
					Field useDarkestDarkColorsField = Display.class.getField("useDarkestDarkColors");			
					useDarkestDarkColorsField.setAccessible(true);
					useDarkestDarkColorsField.set(null, Boolean.TRUE);
				} catch (Exception e) {
					//ignore
				}		
			} else {
				//if we have "grayscale" icons with a light theme, switch to primary statically
				if ("grayscale".equals(themingPrefs.get("iconcolormode", null))) {
					themingPrefs.put("iconcolormode", "primary");
				}
			}
			
			/* Themed scroll bars are turned off whenever a theme is set;
			 * the previous setting is remembered in swt.enable.wasThemedScrollBar.
			 */		
			String themedScrollbar = System.getProperty("swt.enable.themedScrollBar", "true");
			// The previous value is saved before it is forced to false. It defaults to "true" when
			// the property was never set.
			System.setProperty("swt.enable.wasThemedScrollBar", themedScrollbar);
			System.setProperty("swt.enable.themedScrollBar", "false");
		}
		
		// Runs after the theme preferences above are settled. It reads the current workbench theme
		// to build its replacement colors.
		ColorInterceptor.init();
		
		IconColorSet.flushCache();
		
		/* "Linux bug fix" marker (and see trailer above): this only runs with an
		 * enhanced theme, and only changes colors when we're on Linux.
		 */
		if (overrideColorsOnLinux) {
			try {
				// System colors are sampled only after all the theme setup above has run.
				if (Platform.getOS().equals(Platform.OS_LINUX)) {
					//get system color for widget background
					//get system color for widget foreground
					Color c = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
					overrideLinuxColor("COLOR_WIDGET_BACKGROUND", "COLOR_WIDGET_BACKGROUND_RGBA", c.getRed(), c.getGreen(), c.getBlue());
					Color d = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
					overrideLinuxColor("COLOR_WIDGET_FOREGROUND", "COLOR_WIDGET_FOREGROUND_RGBA", d.getRed(), d.getGreen(), d.getBlue());
				}
			} catch (Exception e) {
				ThemingCorePlugin.getDefault().log(e);
			}
		}
		
		// Every path except the blocked early return ends by setting this flag.
		initOnStartupFinished = true;
	}
	
	
	/**
	 * Writes the given 0-255 channels into Display's cached color objects. Each field is tried on
	 * its own, and a warning is logged only if neither exists. IllegalAccessException propagates,
	 * and startup() catches and logs it.
	 */
	private void overrideLinuxColor(String color, String colorRgba, int red, int green, int blue) throws NoSuchFieldException, IllegalAccessException {
		boolean foundColor = false;
		try {
			Field colorWidgetBackgroundField = Display.class.getDeclaredField(colorRgba);
			colorWidgetBackgroundField.setAccessible(true);

			Object colorWidgetBackground = colorWidgetBackgroundField.get(Display.getDefault());
			
			if (colorWidgetBackground != null) {
				// The RGBA variant takes doubles in 0..1, for example 128 becomes 128/255.0, about
				// 0.502.
				colorWidgetBackground.getClass().getField("red").set(colorWidgetBackground, red/255.0);
				colorWidgetBackground.getClass().getField("green").set(colorWidgetBackground, green/255.0);
				colorWidgetBackground.getClass().getField("blue").set(colorWidgetBackground, blue/255.0);
				foundColor = true;
			}
		} catch (NoSuchFieldException e) {
			// field not present on this platform
		}
		
		// fall back to the non-RGBA color field
		try {
			Field colorWidgetBackgroundField = Display.class.getDeclaredField(color);
			colorWidgetBackgroundField.setAccessible(true);

			Object colorWidgetBackground = colorWidgetBackgroundField.get(Display.getDefault());		

			if (colorWidgetBackground != null) {
				// The legacy variant takes 16-bit channels stored in a short. For example
				// 255*256=65280, and 128*256=32768 wraps to -32768, which has the same bit
				// pattern.
				colorWidgetBackground.getClass().getField("red").set(colorWidgetBackground, (short)(red*256));
				colorWidgetBackground.getClass().getField("green").set(colorWidgetBackground, (short)(green*256));
				colorWidgetBackground.getClass().getField("blue").set(colorWidgetBackground, (short)(blue*256));				
				foundColor = true;
			}
		} catch (NoSuchFieldException e) {
			// field not present on this platform
		}
		
		if (!foundColor) {
			ThemingCorePlugin.getDefault().log("Could not find " + color + " or " + colorRgba + " on Display to update colors for DevStyle; coloring may not be consistent");
		}

	}
	
	public static boolean hasInitOnStartupHasFinished(){
		return initOnStartupFinished;
	}

}
