/*
 * Reacts to theme-change events from the e4 CSS theme engine by switching the workbench into or
 * out of the "com.privavik.eclipse.themes.dark" theme. It flips a static SWT flag by reflection,
 * then archives, clears or restores color preferences itself, or hands them to the Eclipse Color
 * Theme bundle when that is installed, and may offer a restart. While dark, applyCssForTargetTheme
 * gathers per-node preference values from inverted color definitions, other bundles' dark
 * stylesheets, the editor color theme and its own stylesheet. It registers them once as a CSS file
 * and later writes them straight to the preference store. The engine, the latest tracker and a
 * node cache are static, so the static entry points rely on an earlier event having set the
 * engine.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.theming.ui.IconDownloaderJob;
import com.privavik.eclipse.theming.ui.monitor.DarkThemeUsageMetricsProvider;
import com.privavik.taldalin.Color;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;
import com.privavik.taldalin.IECTPluginPreferencesStore;
import com.github.taldalin.ColorThemeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.helpers.EclipsePreferencesHelper;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class DarkThemeActivationTracker implements EventHandler {

	/**
	 * System property set to "true" or "false" on every handled event, according to whether the
	 * dark theme was selected.
	 */
	private static final String IS_DARK_PROPERTY = "com.privavik.eclipse.theming.ui.isDark";
	boolean firstActivation = true;
	/**
	 * Created and scheduled only on the first dark event seen by this tracker; later dark events
	 * leave the existing job alone.
	 */
	private IconDownloaderJob iconsJob;
	/**
	 * Set for the duration of handleEvent and cleared in its finally block, so an event raised
	 * while one is being handled returns at once.
	 */
	private boolean inHandle = false;
	/**
	 * True until applyCssForTargetTheme first completes without throwing. While true, CSS builds
	 * write files and register them with the engine; afterwards they push values into the
	 * preference store instead. A build that throws leaves it true, so the next build registers
	 * again.
	 */
	private boolean registeringStyleSheets=true;
	/**
	 * Set while applyCssForTargetTheme runs; both handleEvent and applyCssForTargetTheme return
	 * immediately when it is set, so events and calls arriving during a CSS build are dropped.
	 */
	private boolean inApplyingCSS=false;
	/**
	 * Name of the color theme last computed into the CSS map when the color theme bundle is
	 * absent; non-forced rebuilds are skipped when the current theme still equals it.
	 */
	private String appliedTheme;
	/**
	 * Map from the last completed CSS build, keyed by preference node name with dots as dashes
	 * (for example "org-eclipse-ui-workbench"), each holding key to value pairs; resets keep these
	 * keys and reapplication writes them.
	 */
	private Map<String, Map<String, String>> activePreferences;
	/**
	 * Created lazily on the first dark reapplication and reused for every later one.
	 */
	private UIJob delayedApplicationOfPreferences;
	/**
	 * Filled once, on first use, with the instance-scope node of each bundle that has a symbolic
	 * name at that moment; bundles added later are not included.
	 */
	private static HashSet<IEclipsePreferences> prefs;
	/**
	 * Overwritten from every event's "themeEngine" property, including events that the guard flags
	 * then ignore.
	 */
	private static ThemeEngine engine;
	private static DarkThemeActivationTracker instance;
	/**
	 * Preference store handed to calculateTheme that saves nothing. Each key the color theme would
	 * set is instead removed from the supplied map, so those keys are left to the color theme
	 * bundle. The remaining store methods do nothing.
	 */
	public class RemoveHandler implements IECTPluginPreferencesStore {
		private Map<String,Map<String,String>> preferences;

		public RemoveHandler(Map<String, Map<String, String>> preferences) {
			this.preferences=preferences;
		}

		public void savePreference(String pluginId, String key, String value) {
			// Converts the plug-in id to the map's key form: the regex "\\." matches a literal
			// dot, so "org.eclipse.jdt.ui" becomes "org-eclipse-jdt-ui".
			pluginId = pluginId.replaceAll("\\.","-");
			Map<String,String> reading=preferences.get(pluginId);
			if (reading!=null){
				reading.remove(key);
			}
		}

		public void removePreference(String pluginId, String key) {
		}

		public String[] getPreferenceKeysFor(String plugin) {
			return new String[0];
		}

		public String readPreference(String plugin, String key) {
			return null;
		}

	};
	/**
	 * Preference store handed to calculateTheme that moves or clears real instance-scope
	 * preferences for each key the color theme would set. It keeps one node open at a time and
	 * flushes it when the plug-in id changes. The last node is flushed by mapAndClearPreferences,
	 * which reads the reading field directly.
	 */
	private static final class MapAndClearHandler implements IECTPluginPreferencesStore {
		private String beforePrefix;
		private String afterPrefix;
		private IEclipsePreferences reading;
		private String readingID;

		private MapAndClearHandler(String beforePrefix, String afterPrefix) {
			this.beforePrefix = beforePrefix;
			this.afterPrefix = afterPrefix;
		}

		public void savePreference(String pluginId, String name, String value) {
			// Switching to another plug-in's node flushes the previous one first, so its edits
			// persist before the reference is replaced.
			if (readingID==null || !readingID.equals(pluginId)){
				try {
					if (reading!=null)
						reading.flush();
				} catch (BackingStoreException e) {
					ThemingActivator.getDefault().log(e);
				}
				reading=InstanceScope.INSTANCE.getNode(pluginId);
				readingID=pluginId;
			}
			String setByDD=value;
			// Move mode, for example archiving with "" and "predarkestdark.": the value of "x" is
			// moved to "predarkestdark.x". Restoring swaps the prefixes. When no source value
			// exists, the target key is removed so a stale value does not survive.
			if (beforePrefix!=null){
				String was=reading.get(beforePrefix+name,null);
				if (was!=null){
					reading.put(afterPrefix+name,was);
					reading.remove(beforePrefix+name);	
				} else {
					reading.remove(afterPrefix+name);
				}
			} else {
				// Clear mode (null beforePrefix): the key is removed only when it still holds
				// exactly the value the color theme would set, so values the user changed are
				// kept.
				String was=reading.get(afterPrefix+name,null);
				if (was!=null && was.equals(setByDD)){
					reading.remove(afterPrefix+name);
				}
			}
		}

		public void removePreference(String pluginId, String key) {
		}

		public String[] getPreferenceKeysFor(String plugin) {
			return new String[0];
		}

		public String readPreference(String plugin, String key) {
			return null;
		}
	}

	/**
	 * The latest constructed tracker becomes the static instance that resetOverriddenPreferences
	 * and applyCSSPreferences forward to.
	 */
	public DarkThemeActivationTracker(){
		instance=this;
	}
	
	public static DarkThemeActivationTracker getInstance(){
		return instance;
	}
	
	@Override
	public void handleEvent(Event event) {
		// The engine is captured before the guard check, so even an ignored event updates it.
		engine = (ThemeEngine)event.getProperty("themeEngine");
		if (inHandle || inApplyingCSS)
			return;

		inHandle = true;
		try {
			ITheme theme = (ITheme)event.getProperty("theme");
			// Only an exact id match counts as dark; a missing theme is treated as leaving dark.
			boolean darkTheme = theme != null && theme.getId().equals("com.privavik.eclipse.themes.dark");
			DarkThemeUsageMetricsProvider.themeChanged(darkTheme);
			boolean wasDark = false;
			// Reads the previous value of the public static Display field useDarkestDarkColors
			// into wasDark, then sets it to match the new theme. Any failure, such as the field
			// not existing, is swallowed and leaves wasDark false, so the theme is treated as
			// newly activated.
			try {
				Field useDarkestDarkColorsField = Display.class.getField("useDarkestDarkColors");
				useDarkestDarkColorsField.setAccessible(true);
				wasDark=useDarkestDarkColorsField.getBoolean(null);
				useDarkestDarkColorsField.set(null, darkTheme ? Boolean.TRUE : Boolean.FALSE);
			} catch (Exception e) {
			}
			boolean notifyRestart=false;
			if (darkTheme) {
				IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
				System.setProperty(IS_DARK_PROPERTY,"true");
				boolean needsColorTheme = prefs.getBoolean("needsColorTheme", false);
				if (iconsJob == null) {
					iconsJob = new IconDownloaderJob();
					iconsJob.schedule();
				}
				// The color theme bundle is considered installed whenever the platform can resolve
				// it by symbolic name.
				boolean ectInstalled=Platform.getBundle("com.github.taldalin")!=null;
				boolean ectWasInstalled;
				// With no record from a previous launch, a prior install is inferred only when
				// both the Scala and Xtend nodes hold a color key, as colors left behind by that
				// bundle would.
				if (prefs.get("ectInstalledLastLaunch",null)==null){
					//check for indications that it was installed
					IEclipsePreferences testNode1 = InstanceScope.INSTANCE.getNode("org.scala-ide.sdt.core");
					IEclipsePreferences testNode2 = InstanceScope.INSTANCE.getNode("org.eclipse.xtend.core.Xtend");
					ectWasInstalled= (testNode1!=null && testNode1.get("syntaxColouring.return.colour",null)!=null &&
							testNode2!=null && testNode2.get("org.eclipse.xtend.core.Xtend.syntaxColorer.tokenStyles.comment.color",null)!=null); 
				} else {
					ectWasInstalled=prefs.getBoolean("ectInstalledLastLaunch", false);
					if (ectWasInstalled!=ectInstalled){
						if (ectInstalled)
							ThemingActivator.getDefault().log("Darkest Dark theme has detected installation of Eclipse Color Theme plug-in and will adjust configuration",IStatus.INFO);
						else
							ThemingActivator.getDefault().log("Darkest Dark theme has detected removal of the Eclipse Color Theme plug-in and will adjust configuration",IStatus.INFO);
					}
				}
				// XOR is true only when the install state differs from the recorded one, and only
				// then is the new state stored and flushed.
				boolean ectInstallStateChanged=ectInstalled ^ ectWasInstalled;
				if (ectInstallStateChanged){
					prefs.putBoolean("ectInstalledLastLaunch", ectInstalled);
					try {
						prefs.flush();
					} catch (Exception e1) {
					}
				}

				// Configuration runs when dark is newly switched on, when it is flagged as needed,
				// or when the color bundle came or went. Only the first case (wasDark false) leads
				// to a restart prompt.
				if (!wasDark || needsColorTheme || ectInstallStateChanged) {
					if (!wasDark || needsColorTheme){
						System.setProperty("swt.enable.themedScrollBar","false");
						ThemingActivator.getDefault().log("Darkest Dark theme is being activated on this workspace; preparing colors and configuration",IStatus.INFO);
					}
					notifyRestart = !wasDark;
					// configure or update the default color theme
					try {
						IEclipsePreferences colorPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
						// getCurrentColorTheme falls back to "Darkest Dark" when the stored name
						// is missing or unknown, so the value written back is always a theme the
						// API knows.
						String currentTheme = getCurrentColorTheme();
						colorPrefs.put("colorTheme", getCurrentColorTheme());
						colorPrefs.putBoolean("forceDefaultBG",false);
						try {
							colorPrefs.flush();
						} catch (Exception e1) {
						}
						if (ectInstalled) {
							ColorThemeManager colorThemeManager=new ColorThemeManager();
							ColorTheme theme2 = ColorThemeAPI.getInstance()
									.getTheme(currentTheme);
							// A stored color theme whose background is not dark is replaced by
							// "Darkest Dark" before being applied through the bundle.
							if (!isDarkTheme(theme2))
								currentTheme = "Darkest Dark";
							colorThemeManager.applyTheme(currentTheme);
							ThemingActivator.getDefault().log("Darkest Dark is activating the '"+currentTheme+"' Eclipse Color Theme during enablement",IStatus.INFO);
						} else {
							/*
							 * without ECT, the current color settings are archived under a prefix so they
							 * can be restored when the dark theme is disabled; colors left behind by an
							 * earlier ECT install are cleared instead.
							 */
							boolean mapPrefs=true;
							if (ectWasInstalled){
								// these values indicate colors left behind by an earlier ECT install
								IEclipsePreferences testNode1 = InstanceScope.INSTANCE.getNode("org.scala-ide.sdt.core");
								IEclipsePreferences testNode2 = InstanceScope.INSTANCE.getNode("org.eclipse.xtend.core.Xtend");
								// Both exact values must match before the stored colors are
								// treated as leftovers; the defaults never equal them, so a
								// missing key falls through to archiving. Leftovers are cleared,
								// which removes only values equal to the theme's own, instead of
								// being archived.
								if (testNode1!=null && testNode1.get("syntaxColouring.return.colour","0,0,0").equals("141,203,226") &&
										testNode2!=null && testNode2.get("org.eclipse.xtend.core.Xtend.syntaxColorer.tokenStyles.comment.color","0.0.0").equals("199,221,12")){
									mapAndClearPreferences(null,"");
									ThemingActivator.getDefault().log("Darkest Dark detected colors from an earlier Eclipse Color Theme install that are being cleaned up to avoid workspace pollution",IStatus.INFO);
									mapPrefs=false;
								}
							}
							if (mapPrefs){
								mapAndClearPreferences("","predarkestdark.");
								ThemingActivator.getDefault().log("Darkest Dark has archived current color configurations to alternate preferences - will be restored when switching out of Darkest Dark theme",IStatus.INFO);
							}
						}
						if (needsColorTheme)
							prefs.remove("needsColorTheme");
						prefs.putBoolean("darkestApplied", true);
						try {
							prefs.flush();
						} catch (Exception e1) {
						}
					} catch (Exception t) {
						ThemingActivator.getDefault().log(t);
					}
				}
				try {
					// The CSS build runs forced on every dark event, whether or not the
					// configuration block above ran.
					applyCssForTargetTheme(true);
				} catch (Exception e) {
					PlatformCommonUI.getDefault().log(e);
				}
			} else {
				System.setProperty(IS_DARK_PROPERTY,"false");
				// Leaving dark only undoes anything when the SWT flag was dark before this event.
				// The themed scroll bar property is restored from "swt.enable.wasThemedScrollBar",
				// defaulting to "true".
				if (wasDark){
					System.setProperty("swt.enable.themedScrollBar",System.getProperty("swt.enable.wasThemedScrollBar","true"));
					ThemingActivator.getDefault().log("Darkest Dark theme is being deactivated on this workspace; restoring colors and configuration",IStatus.INFO);
					notifyRestart = true;
					// restore the default color theme
					IEclipsePreferences colorPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
					colorPrefs.put("colorTheme", "Default");
					colorPrefs.putBoolean("forceDefaultBG",false);
					try {
						colorPrefs.flush();
					} catch (Exception e1) {
					}
					if (Platform.getBundle("com.github.taldalin")!=null){
						ColorThemeManager colorThemeManager=new ColorThemeManager();
						colorThemeManager.applyTheme("Default");
						ThemingActivator.getDefault().log("Darkest Dark is activating the 'Default' Eclipse Color Theme during reconfiguration",IStatus.INFO);
					} else {
						try {
							// Restore mode: each "predarkestdark.x" value moves back to "x", and
							// keys without an archived value are removed.
							mapAndClearPreferences("predarkestdark.","");	
							ThemingActivator.getDefault().log("Darkest Dark is restoring colors that were configured prior to Darkest Dark being enabled",IStatus.INFO);
						} catch (Exception e) {
							ThemingActivator.getDefault().log(e);
						}
					}
				}
			}
			if (notifyRestart){
				// The prompt is posted to the display thread with asyncExec; with no active window
				// the dialog gets a null parent shell.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						Shell shell=null;
						if (activeWorkbenchWindow!=null)
							shell=activeWorkbenchWindow.getShell(); 
						boolean restart = MessageDialog.openConfirm(shell, "Restart Now?", "Given how Darkest Dark intercepts certain components of this IDE, it is recommended to restart now.\n\nContinue with restart?");
						if (restart)
							PlatformUI.getWorkbench().restart();
					}
				});
			}
		} finally {
			inHandle = false;
		}
	}

	/**
	 * Treats a theme as dark when the background's red, green and blue sum to under 350. For
	 * example (40,40,40) gives 120, which is dark, while (255,255,255) gives 765, which is not. A
	 * null theme or a missing background counts as not dark.
	 */
	private boolean isDarkTheme(ColorTheme colorTheme) {
		if (colorTheme==null)
			return false;
		ColorThemeSetting bg=colorTheme.getEntries().get("background");
		if (bg==null)
			return false;
		Color color = bg.getColor();
		if (color.getR()+color.getB()+color.getG()<350)
			return true;
		return false;
	}
	
	/**
	 * Acts only when the name differs from the stored one; it is then stored and flushed. Without
	 * the color bundle the CSS is rebuilt unforced, which proceeds because the name now differs
	 * from appliedTheme; with it, the bundle applies the theme.
	 */
	public void setEditorColorTheme(ColorTheme theme){
		IEclipsePreferences colorPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
		if (theme != null && !theme.getName().equals(colorPrefs.get("colorTheme", null))) {
			colorPrefs.put("colorTheme", theme.getName());
			try {
				colorPrefs.flush();
				if (Platform.getBundle("com.github.taldalin") == null) {
					applyCssForTargetTheme(false);
				} else {
					ColorThemeManager colorThemeManager = new ColorThemeManager();
					colorThemeManager.applyTheme(theme.getName());
				}
			} catch (Exception e) {
				ThemingActivator.getDefault().log(e);
			}
		}
		
	}
	
	/**
	 * Synchronized and guarded by inApplyingCSS so builds never nest. It returns early while no
	 * engine is known. Without forceApply, once registration is done, it also returns early when
	 * the color bundle is installed or the color theme is unchanged.
	 */
	private synchronized void applyCssForTargetTheme(boolean forceApply) throws IOException, URISyntaxException, Exception {
		if (engine==null)
			return;

		if (inApplyingCSS){
			//prevent recursive entry
			return;
		}

		if (!registeringStyleSheets && !forceApply) {
			/*
			 * without forcing, only reapply when ECT is not installed and the color theme changed
			 */
			if (Platform.getBundle("com.github.taldalin") != null)
				return;
	
			String targetTheme = getCurrentColorTheme();
			if (targetTheme.equals(appliedTheme))
				return;
		}
		inApplyingCSS = true;
		
		try {
	
			// A TreeMap keeps node names sorted, so the generated CSS file lists blocks in a
			// stable order.
			Map<String,Map<String,String>> preferences = new TreeMap<>();
		
			// first collect all the colour definitions for the extension:
			// invert colors for org.eclipse.ui.themes/colorDefinition 
			invertColorsFromDefinitions(preferences);
			
			/*
			 *  Iterate over contributions to org.eclipse.e4.ui.css.swt.theme stylesheet
			 *  which have a themeid refid=org.eclipse.e4.ui.css.theme.e4_dark
			 */
			IConfigurationElement[] themeContributions=Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.e4.ui.css.swt.theme");
			// Only stylesheets tagged for "org.eclipse.e4.ui.css.theme.e4_dark" from bundles
			// outside the excluded prefixes are read. Their preference blocks merge into the map;
			// any other CSS they contain is copied to a state-location file and registered for the
			// dark theme during the first build.
			for (IConfigurationElement next: themeContributions){
				try {
					if ("stylesheet".equals(next.getName())){
						IConfigurationElement[] themeIds = next.getChildren("themeid");
						boolean hasContributionForDark=false;
						for (IConfigurationElement nextId : themeIds) {
							if ("org.eclipse.e4.ui.css.theme.e4_dark".equals(nextId.getAttribute("refid"))){
								hasContributionForDark=true;
								break;
							}
						}
						if (hasContributionForDark){
							String cssPath = next.getAttribute("uri");
							String bundleID = next.getContributor().getName();
							if (!bundleID.startsWith("com.privavik") &&
								!bundleID.startsWith("org.eclipse.ui.themes") &&
								!bundleID.startsWith("org.eclipse.debug.ui") &&
								!bundleID.startsWith("org.eclipse.wst.jsdt.ui") &&
								!bundleID.startsWith("org.eclipse.ant") 
								){
								URI styleSheetUri = new URI("platform:/plugin/"+bundleID+"/"+cssPath);
								String remaining = readExistingDarkPreferences(styleSheetUri,preferences,null);
								if (remaining!=null && registeringStyleSheets){
									// The css path's hashCode is part of the name, so two
									// stylesheets from one bundle get separate files; an existing
									// file is deleted and rewritten.
									File contributionFile = PlatformCommonUI.getDefault().getStateLocation().append("colors-"+bundleID+"-"+cssPath.hashCode()+".css").toFile();
									if (contributionFile.exists()){
										contributionFile.delete();
									}
									try(FileWriter out = new FileWriter(contributionFile)){
										out.write(remaining);
									}
									engine.registerStylesheet(contributionFile.toURI().toString(),
											new String[] {"com.privavik.eclipse.themes.dark"});
								}
							}
						}
					}
				} catch (Exception e){
					// A failure in one contribution is logged and the loop continues with the
					// next.
					ThemingActivator.getDefault().log(e);
				}
			}

			// This node map always exists because invertColorsFromDefinitions put it in first.
			Map<String,String> eclipseUIPreferences = preferences.get("org-eclipse-ui-workbench");
			
			// prevent these from getting applied
			eclipseUIPreferences.remove("org.eclipse.egit.ui.IgnoredResourceBackgroundColor");
			eclipseUIPreferences.remove("org.eclipse.egit.ui.UncommittedChangeBackgroundColor");
			
			// second apply the editor color theme to the collected preferences
			if (Platform.getBundle("com.github.taldalin")==null){
				// Without the color bundle, calculateTheme writes the editor theme's values into
				// the map through ECTPreferenceStoreImpl, and the applied name is recorded for
				// later unforced comparisons.
				String targetTheme = getCurrentColorTheme();
				appliedTheme = targetTheme;
				ColorThemeAPI.getInstance().calculateTheme(targetTheme, new ECTPreferenceStoreImpl(preferences));
			} else {
				// ECT applies these itself, so remove them
				removePreferencesFrom(preferences);
			}
			
			// third apply style from dark-preferencestyle.css
			URI darkPrefsUri = new URI("platform:/plugin/com.privavik.eclipse.theming.css/css/dark/dark-preferencestyle.css");
			// Read last, so its entries replace any earlier value for the same node and key; its
			// leftover CSS is not used.
			readExistingDarkPreferences(darkPrefsUri, preferences, null);
			activePreferences = preferences;
			
			
			File colorDefinitionsPatch = PlatformCommonUI.getDefault().getStateLocation().append("color-definitions-fix.css").toFile();
			if (colorDefinitionsPatch.exists())
				colorDefinitionsPatch.delete();
			
			writePreferencesToFile(colorDefinitionsPatch, preferences);
			
			// The first build registers the file and resets the theme so the engine reloads it;
			// later builds write the map directly to the preference store.
			if (registeringStyleSheets){
				engine.registerStylesheet(colorDefinitionsPatch.toURI().toString(),
						new String[] {"com.privavik.eclipse.themes.dark"});
				//make sure our CSS is reloaded and refreshed
				engine.resetCurrentTheme();
			} else {
				applyCSSPreferencesIfNeeded();
			}
			registeringStyleSheets = false;
		} finally {
			inApplyingCSS = false;
		}
	}

	/**
	 * Returns the stored "colorTheme" name, or "Darkest Dark" when none is stored or the API has
	 * no theme by that name.
	 */
	private String getCurrentColorTheme() {
		IEclipsePreferences colorDefaultPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
		String colorTheme = colorDefaultPrefs.get("colorTheme", "Darkest Dark");
		ColorTheme theme = ColorThemeAPI.getInstance()
				.getTheme(colorTheme);
		if (theme == null)
			colorTheme = "Darkest Dark";
		return colorTheme;
	}

	/**
	 * Writes each non-empty node map to its preference node. Node names turn dashes back into
	 * dots, then repair ids that really contain a dash: "org-scala-ide-sdt-core" becomes
	 * "org.scala.ide.sdt.core" and then "org.scala-ide.sdt.core". A key that already has a value
	 * not marked as CSS-overridden is skipped, preserving it. Empty values are skipped, and each
	 * written key is marked overridden so a reset can remove it.
	 */
	private void writeCSSPreferencesToPreferenceStore(Map<String, Map<String, String>> preferences) throws Exception {
		for (Map.Entry<String, Map<String, String>> next : preferences.entrySet()) {
			if (next.getValue().isEmpty())
				continue;
			IEclipsePreferences writing = InstanceScope.INSTANCE.getNode(
					next.getKey().replace('-', '.').replace("scala.ide", "scala-ide").replaceAll("jsonedit.core", "jsonedit-core"));
			List<String> overridden = EclipsePreferencesHelper
					.getOverriddenPropertyNames(writing);
			for (Map.Entry<String, String> nextEntry : next.getValue().entrySet()) {
				if (!overridden.contains(nextEntry.getKey()) && writing.get(nextEntry.getKey(), null)!=null)
					continue;
				String value = nextEntry.getValue();
				if (value != null && !value.isEmpty()) {
					writing.put(nextEntry.getKey(), value);
					EclipsePreferencesHelper.appendOverriddenPropertyName(writing, nextEntry.getKey());
				}
			}
			try {
				writing.flush();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes each non-empty node map as a block such as
	 * "IEclipsePreferences#org-eclipse-ui-workbench {", a "preferences:" line, one quoted
	 * 'key=value' line per entry, then "}". readExistingDarkPreferences parses this same layout.
	 */
	private void writePreferencesToFile(File colorDefinitionsPatch, Map<String, Map<String, String>> preferences) throws Exception {
		try (PrintWriter out = new PrintWriter(
				new FileWriter(colorDefinitionsPatch));) {
			for (Map.Entry<String, Map<String, String>> next : preferences.entrySet()) {
				Map<String, String> value = next.getValue();
				if (value==null || value.isEmpty())
					continue;
				out.println("IEclipsePreferences#" + next.getKey() + " {");
				out.println("\tpreferences:");
				for (Map.Entry<String, String> nextEntry : next.getValue().entrySet()){
					out.print("\t\t'");
					out.print(nextEntry.getKey());
					out.print('=');
					out.print(nextEntry.getValue());
					out.println("'");
				}
				out.println("}");
			}
		} 
	}

	/**
	 * Always puts the "org-eclipse-ui-workbench" map in, even when empty. For each colorDefinition
	 * it stores the brightness-inverted color as "r,g,b". The first definition of an id wins, and
	 * values that don't parse as three integers are skipped.
	 */
	private void invertColorsFromDefinitions(Map<String, Map<String, String>> preferences) throws IOException {
		Map<String,String> eclipseUIPreferences = new TreeMap<>();
		preferences.put("org-eclipse-ui-workbench", eclipseUIPreferences);
		IConfigurationElement[] confElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.themes");
		for (IConfigurationElement nextElement : confElements) {
			if ("colorDefinition".equals(nextElement.getName())){
				String id = nextElement.getAttribute("id");
				if (id!=null ){
					if (eclipseUIPreferences.containsKey(id))
						continue;
					String rgbString = nextElement.getAttribute("value");
					if (rgbString!=null && !rgbString.isEmpty()){
						java.awt.Color originalColor = getColorFromString(rgbString);
						if (originalColor!=null){
							java.awt.Color inversedColor = getComplementaryColor(originalColor);
							StringBuffer buf = new StringBuffer();
				            buf.append(inversedColor.getRed());
				            buf.append(',');
				            buf.append(inversedColor.getGreen());
				            buf.append(',');
				            buf.append(inversedColor.getBlue());
				            eclipseUIPreferences.put(id, buf.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Splits on commas and parses the first three tokens, ignoring any further ones. Fewer than
	 * three tokens or a non-integer token yields null; the 0–255 range check is left to
	 * java.awt.Color.
	 */
	private java.awt.Color getColorFromString(String rgbString) {
		StringTokenizer st = new StringTokenizer(rgbString, ",");
		int red;
		int green;
		int blue;
		try {
			red = Integer.parseInt(st.nextToken().trim());
			green = Integer.parseInt(st.nextToken().trim());
			blue = Integer.parseInt(st.nextToken().trim());
		} catch (Exception e) {
			return null;
		}
		return new java.awt.Color(red, green, blue);
	}
	
    /** 
     * Returns the inverted color of the supplied color.
     * 
     * @param originalColor The original color to invert
     * @return The inverted color 
     */
    public static java.awt.Color getComplementaryColor(java.awt.Color originalColor) {
        int[] inverted=invert(new int[]{originalColor.getRed(),originalColor.getGreen(),originalColor.getBlue()});
        java.awt.Color resultColor = new java.awt.Color(inverted[0],inverted[1],inverted[2]);
        return resultColor;
    }
    
    /**
     * Scales all channels by one factor so their sum becomes 765 minus the original sum, keeping
     * their ratios. Black maps to white and white to black. Overshoot beyond 255 is clamped and
     * pushed into the other channels to hold the target brightness.
     */
    public static int[] invert(int[] source){
    	int brightness1=source[0]+source[1]+source[2];
    	int brightness2=765-brightness1;
    	if (brightness1==0)
    		return new int[]{255,255,255};
    	if (brightness2==0)
    		return new int[]{0,0,0};
    	// The factor exceeds 1 for colors darker than mid-grey, which is when channels can exceed
    	// 255. For (100,50,0) the sum is 150, the target 615 and the factor 4.1, giving
    	// (410,205,0).
    	double brightnessScale=(double)brightness2/(double)brightness1;
    	int[] dest=new int[3];
    	int[] extraIndex=new int[] {-1,-1};
    	int extraRollover=0;
    	for (int i=0;i<3;i++){
    		// Truncation to int can leave the result sum a little under the target.
    		dest[i]=(int)(source[i]*brightnessScale);
    		if (dest[i]<0 || dest[i]>255){
    			if (dest[i]<0){
    				extraRollover+=dest[i];
    				dest[i]=0;
    			} else {
    				extraRollover+=(dest[i]-255);
    				dest[i]=255;
    			}
    			if (extraIndex[0]==-1)
    				extraIndex[0]=i;
    			else
    				extraIndex[1]=i;
    		}
    	}
    	// Two channels clamped: their summed overshoot goes to the third. Pair (1,2) feeds channel
    	// 0, pair (0,1) feeds 2, and pair (0,2) feeds 1. For (100,100,10) the scaled (264,264,26)
    	// becomes (255,255,44).
    	if (extraIndex[1]!=-1){
    		// correct the brightness by adding the over/undershot amount to the one channel that stayed in range
    		if (extraIndex[0]==1)
    			dest[0]+=extraRollover;
    		else {
    			if (extraIndex[1]==1)
        			dest[2]+=extraRollover;
    			else
        			dest[1]+=extraRollover;        			
    		}
    	} else {
    		// One channel clamped: the overshoot is shared by the other two in proportion to their
    		// values, then clamped. In (410,205,0) the 155 overshoot all goes to green, giving
    		// (255,255,0), which sits below the 615 target because green clamps too.
    		if (extraIndex[0]!=-1){
	    		// for a single out of bound element, correct the brightness by spreading it to the other colors proportional to their color value as a percentage of their sum
	    		int otherTotal=0;
	    		for (int i=0;i<3;i++){
	    			if (i!=extraIndex[0])
	    				otherTotal+=dest[i];
	    		}
	    		for (int i=0;i<3;i++){
	    			if (i!=extraIndex[0]){
	    				if (otherTotal>0)
	    					dest[i]+=(extraRollover*((double)dest[i]/(double)otherTotal));
	    				else
	    					dest[i]+=extraRollover/2; // but ensure we don't spread it to the same entry
	    				if (dest[i]<0)
	    					dest[i]=0;
	    				if (dest[i]>255)
	    					dest[i]=255;
	    			}
	    		}
    		}
    	}
    	return dest;
    }

    

	/**
	 * Parses a stylesheet line by line after trimming. "IEclipsePreferences#name ..." opens a
	 * block for the text before the first space. Inside a block, lines starting with a quote and
	 * holding '=' set key to value, "}" closes, and other lines are ignored. Lines outside blocks
	 * are copied out. It returns that copy only if some copied line has '{' after its first
	 * character, otherwise null.
	 */
	private String readExistingDarkPreferences(URI uri, Map<String, Map<String, String>> preferences, 
			Map<String, Set<String>> read) throws IOException {
        StringWriter sw=new StringWriter();
        PrintWriter out=new PrintWriter(sw);
        boolean hasOtherContent=false;
        
        try (InputStream is = uri.toURL().openStream()){
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            String line; 
            Map<String,String> reading=null;
            Set<String> keys=null;
            while ((line=br.readLine())!=null){
            	line=line.trim();
            	if (line.startsWith("IEclipsePreferences#")){
            		String key=line.substring("IEclipsePreferences#".length());
            		int loc=key.indexOf(' ');
            		if (loc>0)
            			key=key.substring(0,loc).trim();
            		reading=preferences.get(key);
            		if (reading==null){
            			reading=new TreeMap<>();
            			preferences.put(key,reading);
            		}
            		// When a read map is given, it records the keys found per block; callers here
            		// pass null.
            		if (read!=null){
            			keys=new HashSet<>();
            			read.put(key, keys);
            		}
            		continue;
            	}
            	// Blank lines are copied out even inside a block, but do not count as other
            	// content.
            	if (reading==null || line.length()<1){
                    out.println(line);
                    if (!hasOtherContent)
                        hasOtherContent=(line.indexOf('{')>0);
            	} else {
            		char c=line.charAt(0);
            		if (c=='}'){
            			reading=null;
            			keys=null;
            		}
            		if (c=='\''){
            			int equalsIndex = line.indexOf('=');
            			if (equalsIndex>0){
                			String key=line.substring(1,equalsIndex);
                			reading.put(key,getValue(line, equalsIndex));
                			if (keys!=null)
                				keys.add(key);            			
                		}
            		}
            	}
            }
        }
        if (!hasOtherContent)
        	return null;
        out.flush();
        return sw.toString();
	}
	
	/**
	 * Returns the text between '=' and the next quote, searching from two characters after '=' so
	 * an empty value does not match its own closing quote. For "'key=1,2,3'" it returns "1,2,3".
	 * Without a closing quote, the line's last character is dropped.
	 */
	public String getValue(String line, int equalsIndex) {
		int loc=line.indexOf('\'',equalsIndex+2);
		if (loc>0)
			return line.substring(equalsIndex+1,loc);
		return line.substring(equalsIndex+1,line.length()-1);
	}

	/**
	 * Drops from the map every key the current color theme sets, since the installed color bundle
	 * applies those itself.
	 */
	private void removePreferencesFrom(Map<String, Map<String, String>> preferences) throws IOException {
		ColorThemeAPI.getInstance().calculateTheme(getCurrentColorTheme(), new RemoveHandler(preferences));
	}
	
	/**
	 * Runs the handler over every key the current color theme sets; the handler flushes only when
	 * switching nodes, so the last node is flushed here.
	 */
	private void mapAndClearPreferences(String beforePrefix,String afterPrefix) throws IOException {
		MapAndClearHandler handler = new MapAndClearHandler(beforePrefix,afterPrefix);
		ColorThemeAPI.getInstance().calculateTheme(getCurrentColorTheme(), handler);
		if (handler.reading!=null){
			try {
				handler.reading.flush();
			} catch (BackingStoreException e) {
				ThemingActivator.getDefault().log(e);
			}
		}
	}

	/**
	 * With a tracker, the dark state decides what to keep; without one, every CSS-overridden value
	 * on every bundle node is removed.
	 */
	public static void resetOverriddenPreferences() {
		if (instance!=null)
			instance.resetOverriddenPreferencesAsNeeded();
		else
			resetOverriddenPreferences(null);
	}

	/**
	 * While dark with a completed build, keys in activePreferences are kept; otherwise all
	 * overridden values go.
	 */
	private void resetOverriddenPreferencesAsNeeded() {
		ITheme theme = engine.getActiveTheme();
		boolean darkTheme = theme != null && theme.getId().equals("com.privavik.eclipse.themes.dark");
		if (darkTheme && activePreferences!=null){
			resetOverriddenPreferences(activePreferences);
		} else {
			resetOverriddenPreferences(null);
		}
	}

	protected static void resetOverriddenPreferences(Map<String,Map<String,String>> toIgnore) {
		for (IEclipsePreferences preferences : getPreferences()) {
			resetOverriddenPreferences(preferences,toIgnore);
		}
	}

	/**
	 * The node name is matched to a map key by turning dots into dashes, for example
	 * "org.eclipse.ui.workbench" to "org-eclipse-ui-workbench". With a filter, each removed key is
	 * also dropped from the overridden list; without one, the whole list is removed at the end.
	 */
	protected static void resetOverriddenPreferences(IEclipsePreferences preferences, Map<String,Map<String,String>> toIgnore) {
		Map<String, String> toFilter = toIgnore!=null ? toIgnore.get(preferences.name().replace('.', '-')) : null;
		for (String name : EclipsePreferencesHelper.getOverriddenPropertyNames(preferences))
			if (toFilter==null || !toFilter.containsKey(name)){
				preferences.remove(name);
				if (toFilter!=null){
					EclipsePreferencesHelper.removeOverriddenByCssProperty(preferences, name);
				}
			}
		if (toFilter==null)
			removeOverriddenPropertyNames(preferences);
	}

	/**
	 * Reads the bundle context from ThemingActivator on the first call, so that context must be
	 * available then.
	 */
	protected static Set<IEclipsePreferences> getPreferences() {
		if (prefs==null){
			prefs = new HashSet<>();
			BundleContext context = ThemingActivator.getContext();
			for (Bundle bundle : context.getBundles()) {
				if (bundle.getSymbolicName() != null) {
					prefs.add(InstanceScope.INSTANCE.getNode(bundle
							.getSymbolicName()));
				}
			}
		}
		return prefs;
	}
	
	protected static void removeOverriddenPropertyNames(IEclipsePreferences preferences) {
		EclipsePreferencesHelper.removeOverriddenPropertyNames(preferences);
	}
	
	/**
	 * Does nothing until a tracker has been constructed.
	 */
	public static void applyCSSPreferences() {
		if (instance!=null)
			instance.applyCSSPreferencesIfNeeded();
	}

	/**
	 * Only while dark and after a completed build. It writes the preferences now, then schedules a
	 * system UI job 3000 ms later that writes them again. The job reads activePreferences when it
	 * runs, so it uses the latest build.
	 */
	private void applyCSSPreferencesIfNeeded() {
		ITheme theme = engine.getActiveTheme();
		boolean darkTheme = theme != null && theme.getId().equals("com.privavik.eclipse.themes.dark");
		if (darkTheme && activePreferences!=null){
			try {
				writeCSSPreferencesToPreferenceStore(activePreferences);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (delayedApplicationOfPreferences==null){
				delayedApplicationOfPreferences = new org.eclipse.ui.progress.UIJob("reapply") {
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							writeCSSPreferencesToPreferenceStore(activePreferences);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return Status.OK_STATUS;
					}
				};
				delayedApplicationOfPreferences.setSystem(true);
			}
			delayedApplicationOfPreferences.schedule(3000);
			
		}
	}

}
