package com.privavik.eclipse.easie.tomcat.myeclipse;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.tomcat.TomcatConstant;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The built-in Tomcat's launcher plug-in: the server runs the Tomcat that ships in this
 * bundle's <code>tomcat</code> folder (its home) on a configuration of its own (its base, under
 * this plug-in's state location), which {@link #prepareBuiltInTomcat()} lays out from the home's
 * <code>conf</code> files before each start.
 */
public class MyEclipseTomcatLauncherPlugin extends TomcatLauncherPlugin {

	/** The server's HTTP port (its non-SSL HTTP/1.1 connector), as the preference page edits it. */
	static final String PORT_KEY = "embedded.server.port"; //$NON-NLS-1$

	static final int DEFAULT_PORT = 8080;

	/** The directories of a Tomcat base (CATALINA_BASE). */
	private static final String[] BASE_DIRECTORIES = { "conf", "logs", "temp", "webapps", "work" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static MyEclipseTomcatLauncherPlugin plugin;

	public MyEclipseTomcatLauncherPlugin() {
		super();
		if (plugin == null) {
			plugin = this;
		}
		try {
			setLocalResourceBundle(PropertyResourceBundle.getBundle(
					"com.privavik.eclipse.easie.tomcat.myeclipse.configuration")); //$NON-NLS-1$
		} catch (MissingResourceException exc) {
			log("Can't find resource bundle 'com.privavik.eclipse.easie.tomcat.myeclipse.configuration'"); //$NON-NLS-1$
		}
	}

	public static MyEclipseTomcatLauncherPlugin getInstance() {
		return plugin;
	}

	public static MyEclipseTomcatLauncherPlugin getDefault() {
		return plugin;
	}

	/** Registers the built-in Tomcat with the server registry. */
	public void startup() throws CoreException {
		super.startup();
		MyEclipseTomcat.getDefault();
	}

	/**
	 * The built-in server is enabled, listens on 8080, runs the bundled Tomcat and keeps its
	 * configuration under {@link #getBasePath()}.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore theStore) {
		theStore.setDefault(EASIEConstant.SERVER_ENABLEMENT_KEY, true);
		theStore.setDefault(PORT_KEY, DEFAULT_PORT);
		if (getBundle() != null) {
			theStore.setDefault(TomcatConstant.TOMCAT_HOME_KEY, getBundledTomcatHome());
			theStore.setDefault(TomcatConstant.TOMCAT_BASE_KEY, getBasePath());
			theStore.setDefault(TomcatConstant.TOMCAT_TEMP_KEY, new File(getBasePath(), "temp").getPath()); //$NON-NLS-1$
		}
	}

	/** The <code>tomcat</code> folder of this bundle; empty when the bundle ships none. */
	private String getBundledTomcatHome() {
		URL entry = getBundle().getEntry("tomcat"); //$NON-NLS-1$
		try {
			return entry == null ? "" : new File(FileLocator.toFileURL(entry).getPath()).getPath(); //$NON-NLS-1$
		} catch (IOException e) {
			log(e);
			return ""; //$NON-NLS-1$
		}
	}

	/** Where the built-in Tomcat's configuration (its CATALINA_BASE) lives. */
	public String getBasePath() {
		return getStateLocation().append("tomcat").toOSString(); //$NON-NLS-1$
	}

	/**
	 * Lays out the base directory: its directories, the home's <code>conf</code> files that the
	 * base lacks (files already there are kept), the HTTP port in <code>conf/server.xml</code> and
	 * the shared loader in <code>conf/catalina.properties</code>; then points the server's base and
	 * temp settings at it.
	 */
	public void prepareBuiltInTomcat() throws PrivavikCoreException {
		IPreferenceStore prefs = getPreferenceStore();
		File home = new File(prefs.getString(TomcatConstant.TOMCAT_HOME_KEY));
		File[] homeConf = new File(home, "conf").listFiles(); //$NON-NLS-1$
		if (homeConf == null) {
			throw new PrivavikCoreException(getResourceString(TomcatConstant.TOMCAT_HOME_PROMPT_KEY) + " " + home.getPath()); //$NON-NLS-1$
		}
		File base = new File(getBasePath());
		for (String dir : BASE_DIRECTORIES) {
			new File(base, dir).mkdirs();
		}
		File conf = new File(base, "conf"); //$NON-NLS-1$
		try {
			for (File file : homeConf) {
				File target = new File(conf, file.getName());
				if (file.isFile() && !target.exists()) {
					Files.copy(file.toPath(), target.toPath());
				}
			}
		} catch (IOException e) {
			throw new PrivavikCoreException(e);
		}
		File serverXml = new File(conf, "server.xml"); //$NON-NLS-1$
		if (serverXml.isFile()) {
			EmbeddedServerUtils.setPort(serverXml, prefs.getInt(PORT_KEY));
		}
		File catalinaProperties = new File(conf, "catalina.properties"); //$NON-NLS-1$
		if (catalinaProperties.isFile()) {
			EmbeddedServerUtils.includeMetro(catalinaProperties);
		}
		prefs.setValue(TomcatConstant.TOMCAT_BASE_KEY, base.getPath());
		prefs.setValue(TomcatConstant.TOMCAT_TEMP_KEY, new File(base, "temp").getPath()); //$NON-NLS-1$
	}

	/** Sets every setting of this plug-in back to its default. */
	public void resetSettings() {
		IPreferenceStore store = getPreferenceStore();
		String[] names = store instanceof PreferenceStore ? ((PreferenceStore) store).preferenceNames()
				: getPluginPreferences().propertyNames();
		for (String name : names) {
			store.setToDefault(name);
		}
		if (store instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				log(e);
			}
		}
	}
}
