/*
 * Keeps a downloaded JSON manifest in Eclipse configuration-scope preferences, with one instance
 * per product, each having its own key prefix, default URL and system-property override.
 * updateManifestFromServer sends a conditional GET built from the stored Last-Modified/Date and
 * ETag values, checks that the reply parses as a manifest, and stores the text and those
 * validators through saveCache. getLatestManifest and hasManifest only read the stored text and
 * parse it again on every call, so they need no network once a download has been saved.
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

public class EvergreenManifestCache {

	public static final EvergreenManifestCache WEBCLIPSE = new EvergreenManifestCache(
			"manifest.webclipse",
			"https://updates.example/updates/webclipse/ci/webclipse.json",
			"com.privavik.webclipse.manifest.url");

	public static final EvergreenManifestCache DEVSTYLE = new EvergreenManifestCache(
			"manifest.devstyle",
			"https://updates.example/updates/devstyle/ci/devstyle2.json",
			"com.privavik.devstyle.manifest.url");

	private String prefDownloadUrl;

	private String prefDownloadModifiedDate;

	private String prefDownloadEtag;

	private String prefDownloadCache;

	private String defaultURL;

	private IEclipsePreferences prefs = ConfigurationScope.INSTANCE
			.getNode("com.privavik.eclipse.webclipse.evergreen");

	private String overrideProperty;

	/**
	 * The prefix yields four preference keys; for example "manifest.webclipse" gives
	 * "manifest.webclipse.download.url", "manifest.webclipse.download.etag" and so on.
	 */
	private EvergreenManifestCache(String prefPrefix, String defaultURL, String overrideProperty) {
		this.prefDownloadUrl = prefPrefix + ".download.url";
		this.prefDownloadModifiedDate = prefPrefix + ".download.modified.date";
		this.prefDownloadEtag = prefPrefix + ".download.etag";
		this.prefDownloadCache = prefPrefix + ".download.cache";
		this.overrideProperty = overrideProperty;
		this.defaultURL = defaultURL;
	}

	/**
	 * A set system property beats the stored preference, which beats the built-in default.
	 */
	private String getDownloadUrl() {
		return System.getProperty(overrideProperty,
				prefs.get(prefDownloadUrl, defaultURL));
	}

	private String getDownloadModifiedDate() {
		return prefs.get(prefDownloadModifiedDate, null);
	}

	private String getDownloadEtag() {
		return prefs.get(prefDownloadEtag, null);
	}


	public boolean updateManifestFromServer() {
		String url = getDownloadUrl();
		Map<String, String> requestHeaders = new HashMap<String, String>();
		String lastModifiedDate = getDownloadModifiedDate();
		if (lastModifiedDate != null) {
			requestHeaders.put("If-Modified-Since", lastModifiedDate);
		}
		String lastModifiedEtag = getDownloadEtag();
		if (lastModifiedEtag != null) {
			requestHeaders.put("If-None-Match", lastModifiedEtag);
		}
		try {
			// Only these three response headers are captured for later conditional requests.
			List<String> responseHeaders = Arrays.asList(new String[] { "Last-Modified", "Date", "Etag" });
			TransportUtil.TransportResponse response = TransportUtil.getInstance().doGetRequest(url, requestHeaders,
					responseHeaders);
			// A null response is a failure and leaves the stored preferences unchanged.
			if (response == null) {
				return false;
			}
			
			// When the server sends no Last-Modified, the Date header serves as the
			// If-Modified-Since value next time.
			String lastModifiedHeaderValue = response.responseHeaders.get("Last-Modified");
			if (lastModifiedHeaderValue == null) {
				lastModifiedHeaderValue = response.responseHeaders.get("Date");
			}
			lastModifiedDate = lastModifiedHeaderValue;
			lastModifiedEtag = response.responseHeaders.get("Etag");
			
			String manifestText = response.content;
			try {
				// The parsed manifest is discarded; parsing only checks that the text is usable
				// before it replaces the cache.
				new EvergreenManifest((JSONObject) new JSONParser().parse(manifestText));
				saveCache(url, lastModifiedDate, lastModifiedEtag, manifestText);
			} catch (ParseException e) {
				// On a parse error, the previous cached text is kept but the validators are
				// cleared, so the next request is unconditional.
				saveCache(url, null, null,
						prefs.get(prefDownloadCache, null));
				EvergreenPlugin.getDefault().log(
						"Unable to parse manifest from " + url, e);
				return false;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The URL is always written, null validators are removed, and null text leaves any existing
	 * cache in place.
	 */
	private void saveCache(String url, String manifestDownloadModifiedDate,
			String manifestDownloadEtag, String manifestText) {
		prefs.put(prefDownloadUrl, url);
		if (manifestDownloadModifiedDate != null) {
			prefs.put(prefDownloadModifiedDate, manifestDownloadModifiedDate);
		} else {
			prefs.remove(prefDownloadModifiedDate);
		}
		if (manifestDownloadEtag != null) {
			prefs.put(prefDownloadEtag, manifestDownloadEtag);
		} else {
			prefs.remove(prefDownloadEtag);
		}
		if (manifestText != null) {
			prefs.put(prefDownloadCache, manifestText);
		}
		try {
			// flush persists the changes; a failure is only logged, so callers still see success.
			prefs.flush();
		} catch (BackingStoreException e) {
			EvergreenPlugin.getDefault().log(
					"Error storing last download time", e);
		}
	}

	/**
	 * Parses the whole cache, so stored text that no longer parses reports false.
	 */
	public boolean hasManifest() {
		if (getLatestManifest() != null) {
			return true;
		}
		return false;
	}

	public IEvergreenManifest getLatestManifest() {
		String manifest = prefs.get(prefDownloadCache, null);
		try {
			if (manifest == null) {
				return null;
			}
			return new EvergreenManifest(
					(JSONObject) new JSONParser().parse(manifest));
		} catch (ParseException e) {
			EvergreenPlugin.getDefault()
					.log("Unable to parse manifest in " + prefDownloadCache, e);
			return null;
		}
	}

}
