/*
 * Fetches a JSON manifest by conditional HTTP GET and caches its text and validators in
 * configuration-scope preferences. Two fixed instances share one preference node and keep apart
 * through their key prefixes. updateManifestFromServer sends If-Modified-Since and If-None-Match
 * from stored values. It saves the new text only if the text parses as a manifest.
 * getLatestManifest reparses the cached text on every call. The URL comes from a system property,
 * else the stored preference, else the built-in default.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.TransportUtil;
import com.privavik.eclipse.webclipse.evergreen.manifest.internal.EvergreenManifest;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Check for manifest file and cache.
 */
public class EvergreenManifestCache {

	/**
	 * Keys start with "manifest.webclipse"; the system property named last overrides the URL.
	 */
	public static final EvergreenManifestCache WEBCLIPSE = new EvergreenManifestCache(
			"manifest.webclipse", "https://updates.example/webclipse/ci/webclipse.json",
			"com.privavik.webclipse.manifest.url");

	public static final EvergreenManifestCache DEVSTYLE = new EvergreenManifestCache(
			"manifest.devstyle", "https://styles.example/devstyle.json",
			"com.privavik.devstyle.manifest.url");

	/**
	 * Full keys are built from the prefix, e.g. "manifest.devstyle.download.url".
	 */
	private String prefDownloadUrl;
	private String prefDownloadModifiedDate;
	private String prefDownloadEtag;
	private String prefDownloadCache;
	private String defaultURL;
	private IEclipsePreferences prefs;
	private String overrideProperty;

	private EvergreenManifestCache(String prefPrefix, String defaultURL,
			String overrideProperty) {
		prefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.evergreen");
		prefDownloadUrl = prefPrefix + ".download.url";
		prefDownloadModifiedDate = prefPrefix + ".download.modified.date";
		prefDownloadEtag = prefPrefix + ".download.etag";
		prefDownloadCache = prefPrefix + ".download.cache";
		this.overrideProperty = overrideProperty;
		this.defaultURL = defaultURL;
	}

	private String getDownloadUrl() {
		// The URL used is stored by saveCache, so an override from the system property is
		// persisted and reused later even without the property.
		return System.getProperty(overrideProperty,
				prefs.get(prefDownloadUrl, defaultURL));
	}

	private String getDownloadModifiedDate() {
		return prefs.get(prefDownloadModifiedDate, null);
	}

	private String getDownloadEtag() {
		return prefs.get(prefDownloadEtag, null);
	}

	/**
	 * @return true if the manifest could be updated, false if an error or
	 *         nothing was updated
	 */
	public boolean updateManifestFromServer() {
		String url = getDownloadUrl();

		Map<String, String> requestHeaders = new HashMap<String, String>();
		String lastModifiedDate = getDownloadModifiedDate();
		// Validators are sent only once an earlier download has stored them.
		if (lastModifiedDate != null)
			requestHeaders.put("If-Modified-Since", lastModifiedDate);

		String lastModifiedEtag = getDownloadEtag();
		if (lastModifiedEtag != null)
			requestHeaders.put("If-None-Match", lastModifiedEtag);

		try {
			List<String> responseHeaders = Arrays.asList("Last-Modified",
					"Date", "Etag");
			TransportUtil.TransportResponse response = TransportUtil.getInstance()
					.doGetRequest(url, requestHeaders, responseHeaders);
			// A null response leaves every stored value unchanged and reports false.
			if (response == null) {
				return false;
			}

			// record the download attempt
			String lastModifiedHeaderValue = response.responseHeaders
					.get("Last-Modified");
			// Without Last-Modified the server Date is stored instead, and it is sent as
			// If-Modified-Since next time.
			if (lastModifiedHeaderValue == null)
				lastModifiedHeaderValue = response.responseHeaders.get("Date");

			lastModifiedDate = lastModifiedHeaderValue;
			lastModifiedEtag = response.responseHeaders.get("Etag");
			
			// and if the content is valid JSON, keep it for later use
			String manifestText = response.content;
			try {
				// The manifest object is built only to check the text; the text itself is what
				// gets cached.
				new EvergreenManifest(
						(JSONObject) new JSONParser().parse(manifestText));
				saveCache(url, lastModifiedDate, lastModifiedEtag,
						manifestText);
				return true;
			} catch (ParseException e) {
				// Clears the validators and writes back the previously cached text, so
				// unparsable content never replaces it and the next request fetches in full.
				saveCache(url, null, null,
						prefs.get(prefDownloadCache, null));
				EvergreenPlugin.getDefault()
						.log("Unable to parse manifest from " + url, e);
				return false;
			}
		} catch (IOException e) {
			// Transport failures return false without logging and without touching preferences.
			return false;
		}
	}

	/**
	 * A null validator removes its key so no stale header is sent; null text keeps the existing
	 * cache entry. The changes are flushed at once, and a flush failure is only logged.
	 */
	private void saveCache(String url, String manifestDownloadModifiedDate,
			String manifestDownloadEtag, String manifestText) {
		prefs.put(prefDownloadUrl, url);
		if (manifestDownloadModifiedDate != null)
			prefs.put(prefDownloadModifiedDate, manifestDownloadModifiedDate);
		else
			prefs.remove(prefDownloadModifiedDate);

		if (manifestDownloadEtag != null)
			prefs.put(prefDownloadEtag, manifestDownloadEtag);
		else
			prefs.remove(prefDownloadEtag);

		if (manifestText != null)
			prefs.put(prefDownloadCache, manifestText);

		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			EvergreenPlugin.getDefault()
					.log("Error storing last download time", e);
		}

	}

	/**
	 * Indicates whether a manifest is present in the installation
	 */
	public boolean hasManifest() {
		// True only if cached text exists and parses, since this builds the full manifest.
		if (getLatestManifest() != null)
			return true;
		return false;
	}

	/**
	 * Returns the latest manifest downloaded from the server or
	 * <code>null</code> if none.
	 */
	public IEvergreenManifest getLatestManifest() {
		// There is no in-memory copy: each call reads the preference and parses it again.
		String manifest = prefs.get(prefDownloadCache, null);
		try {
			if (manifest == null)
				return null;
			return new EvergreenManifest(
					(JSONObject) new JSONParser().parse(manifest));
		} catch (ParseException e) {
			EvergreenPlugin.getDefault().log(
					"Unable to parse manifest in " + prefDownloadCache, e);
			return null;
		}
	}
}
