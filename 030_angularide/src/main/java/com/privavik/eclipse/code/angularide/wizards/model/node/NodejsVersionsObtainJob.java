/*
 * Background job that reads the Node.js distribution index, a JSON array of release objects. From
 * each object it collects the "version" string with the leading "v" removed, so "v8.9.4" becomes
 * "8.9.4". It also names a bundled cache file for the base job.
 */
package com.privavik.eclipse.code.angularide.wizards.model.node;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;

import java.util.ArrayList;
import java.util.List;

public class NodejsVersionsObtainJob extends VersionsObtainJob {
	private static String URL = "https://nodejs.org/dist/index.json";

	public NodejsVersionsObtainJob(IVersionCallback callback) {
		super(callback, URL);
	}

	@Override
	protected List<String> loadVersions(JsonValue value) {
		JsonArray array = value.asArray();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < array.size(); i++) {
			JsonValue val = array.get(i);
			// Entries without a version string yield null and are skipped.
			String ver = val.asObject().getString("version", null);
			if (ver != null) {
				if (ver.startsWith("v")) {
					ver = ver.substring(1);
				}
				result.add(ver);
			}
		}
		return result;
	}

	@Override
	protected String getBundledCacheFile() {
		return "cache/node.json";
	}
}
