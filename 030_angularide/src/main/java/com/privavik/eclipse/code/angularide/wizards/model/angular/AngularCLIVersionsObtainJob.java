/*
 * Background job that reads the npm registry document for the old unscoped package name and for
 * the scoped package. It keeps the versions from FIRST_SUPPORTED_VER onward and names a bundled
 * cache file for the base job.
 */
package com.privavik.eclipse.code.angularide.wizards.model.angular;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angularide.AIDEUIPlugin;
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
		for (JsonObject.Member member : timeObj) {
			if (AngularCLIVersionPropertyProvider.FIRST_SUPPORTED_VER.equals(member.getName())) {
				supported = true;
			}
			if (supported) {
				result.add(member.getName());
			}
		}
		return result;
	}

	private static String[] getURLs() {
		try {
			String newPackageUrl = encodingURL + URLEncoder.encode(packageName, "UTF-8");
			return new String[] { oldPackageUrl, newPackageUrl };
		} catch (UnsupportedEncodingException e) {
			AIDEUIPlugin.getDefault().log(e);
		}
		// Reached only if UTF-8 encoding fails, and then null is passed as the URL list.
		return null;
	}

	@Override
	protected String getBundledCacheFile() {
		return "cache/angularcli.json";
	}
}
