/*
 * Tracks which engine base and app versions are installed under a root folder, keeping them in
 * that folder's engine.json and comparing them with the versions shipped in two plugin fragments.
 * parse loads the stored file, or defaults when it cannot, and reads each fragment's bundled
 * engine/engine.json to learn the new versions. Callers check shouldUpdate, shouldUpdateBase or
 * shouldUpdateApp, then call baseUpdated or appUpdated after installing, and finally
 * storeIfNecessary to persist the change.
 */
package com.privavik.eclipse.code.core.engine.app;

import com.privavik.eclipse.code.core.CodeCore;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EngineConfiguration {

	private static final String ENGINE_FOLDER = "engine"; //$NON-NLS-1$

	private static final String ENGINE_CONFIG_JSON = "engine.json"; //$NON-NLS-1$

	@Expose
	private int version;

	@Expose
	private int appVersion;

	private int newBaseVersion;

	private int newAppVersion;

	private boolean dirty;

	private File rootLocation;

	private static Gson gson;

	static {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();
	}

	public static EngineConfiguration parse(File rootLocation,
			String baseFragmentId, String appFragmentId) {
		EngineConfiguration config = null;
		File configFile = new File(rootLocation, ENGINE_CONFIG_JSON);
		try {
			if (configFile.exists()) {
				try (Reader reader = new FileReader(configFile)) {
					config = gson.fromJson(reader, EngineConfiguration.class);
				}
			}
		} catch( Exception e ) {
			CodeCore.getDefault().log(e);
		} finally {
			// Covers a missing file, a read or parse error, and Gson yielding null, leaving both
			// stored versions at 0 so that any bundled version above 0 asks for an update.
			if (config == null){
				config = new EngineConfiguration();
			}
		}
		config.rootLocation = rootLocation;
		config.newBaseVersion = readNewVersion(baseFragmentId);
		config.newAppVersion = readNewVersion(appFragmentId);
		return config;
	}

	public int getBaseVersion() {
		return this.version;
	}

	public int getAppVersion() {
		return this.appVersion;
	}

	public boolean shouldUpdate() {
		return shouldUpdateBase() || shouldUpdateApp();
	}

	public boolean shouldUpdateBase() {
		// For example, stored 3 against bundled 4 gives true; a failed bundled read gives 0, which
		// never triggers an update.
		if (newBaseVersion > version) {
			return true;
		} else {
			return false;
		}
	}

	public boolean shouldUpdateApp() {
		if (newAppVersion > appVersion) {
			return true;
		} else {
			return false;
		}
	}

	public void baseUpdated() {
		this.version = newBaseVersion;
		dirty = true;
	}

	public void appUpdated() {
		this.appVersion = newAppVersion;
		dirty = true;
	}

	public boolean isCompatible() {
		// A stored app version of 0 counts as compatible; stored 2 with bundled 3 is incompatible.
		if (appVersion != 0 && appVersion != newAppVersion){
			return false;
		} else {
			return true;
		}
	}

	public void storeIfNecessary() {
		if (dirty) {
			String content = gson.toJson(this);
			File configFile = new File(rootLocation, ENGINE_CONFIG_JSON);
			try {
				if (configFile.exists()) {
					configFile.delete();
				}
				Files.write(content.getBytes(), configFile);

			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
			// Cleared even when the write failed, so a failed store is not retried by a later
			// call.
			dirty = false;
		}
	}

	private static int readNewVersion(String fragmentId) {
		try {
			URL configURL = getConfigURL(fragmentId, ENGINE_CONFIG_JSON);
			JsonParser parser = new JsonParser();
			try (InputStream inputStream = configURL.openConnection()
					.getInputStream();
					Reader reader = new InputStreamReader(inputStream)) {
				JsonElement json = parser.parse(reader);
				// A missing "version" key or non-object JSON throws, which the catch turns into 0.
				return json.getAsJsonObject().get("version").getAsInt(); //$NON-NLS-1$
			}
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		return 0;
	}

	private static URL getConfigURL(String fragmentId, String configFileName)
			throws MalformedURLException {
		String configPath = ENGINE_FOLDER + "/" + configFileName; //$NON-NLS-1$
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			// on Mac, resolve the file through the "platform:/plugin/" scheme
			return new URL("platform:/plugin/" + fragmentId + '/' //$NON-NLS-1$
					+ configPath);
		} else {
			// If the bundle or the entry is absent, the resulting failure surfaces in
			// readNewVersion and yields 0.
			Bundle bundle = Platform.getBundle(fragmentId);
			return bundle.getEntry(configPath);
		}
	}

}
