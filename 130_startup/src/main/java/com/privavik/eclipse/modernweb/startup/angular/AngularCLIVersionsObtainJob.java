/*
 * Fetches Angular CLI versions from the npm registry, trying the old unscoped package URL and then
 * the scoped one, with a bundled cache file as fallback. loadVersions keeps only the versions from
 * FIRST_SUPPORTED_VER onward.
 */
package com.privavik.eclipse.modernweb.startup.angular;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AngularCLIVersionsObtainJob extends VersionsObtainJob {
	private static String packageName = "angular/cli";
	private static String encodingURL = "https://registry.npmjs.org/@";
	private static String oldPackageUrl = "https://registry.npmjs.org/angular-cli";
	public AngularCLIVersionsObtainJob(IVersionCallback callback) {
		super(callback, getURLs());
	}

	@Override
	protected List<String> loadVersions(JsonValue value) {
		JsonValue timeVal = value.asObject().get("versions");
		JsonObject timeObj = timeVal.asObject();
		List<String> result = new ArrayList<String>();
		boolean supported = false;
		
		// Relies on the member order of the registry's versions object: every key before
		// 1.0.0-rc.0 is skipped, and if that key is absent nothing is returned.
		for (JsonObject.Member jsonValue : timeObj) {
			if (AngularCLIVersionPropertyProvider.FIRST_SUPPORTED_VER
					.equals(jsonValue.getName())) {
				supported = true;
			}
			if (supported) {
				result.add(jsonValue.getName());
			}
		}
		return result;
	}

	private static String[] getURLs() {
		String newPackageUrl;
		try {
			// URLEncoder turns the slash into %2F, giving .../@angular%2Fcli; if encoding fails,
			// the error is logged and null is returned in place of the URL array.
			newPackageUrl = encodingURL + URLEncoder.encode(packageName, "UTF-8");
			return new String[] {oldPackageUrl, newPackageUrl};
		} catch (UnsupportedEncodingException e) {
			ModernWebStartupPlugin.log(e);
		}
		return null;
	}
	
	@Override
	protected String getBundledCacheFile() {
		return "cache/angularcli.json";
	}
}
