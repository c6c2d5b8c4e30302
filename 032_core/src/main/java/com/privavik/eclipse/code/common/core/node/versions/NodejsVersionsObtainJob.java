/*
 * Turns the Node.js release index fetched from the nodejs.org dist URL into a list of version
 * strings for the base job. It also names cache/node.json as the base job's bundled cache file.
 */
package com.privavik.eclipse.code.common.core.node.versions;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import java.util.ArrayList;
import java.util.List;

public class NodejsVersionsObtainJob extends VersionsObtainJob {

	private static String URL = "https://nodejs.org/dist/index.json";

	public NodejsVersionsObtainJob(IVersionCallback callback) {
		super("Obtain Node.js versions", callback, URL);
	}

	@Override
	protected List<String> loadVersions(JsonValue root) {
		JsonArray fullArray = root.asArray();
		List<String> versions = new ArrayList<>();

		for (int i = 0; i < fullArray.size(); i++) {
			JsonValue val = fullArray.get(i);
			// Entries without a "version" field yield null and are skipped.
			String ver = val.asObject().getString("version", null);
			if (ver != null) {
				// The leading "v" is stripped, so "v6.7.0" is stored as "6.7.0", the plain dotted
				// form that isOld parses.
				if (ver.startsWith("v")) {
					ver = ver.substring(1);
				}
				versions.add(ver);
			}
		}

		return versions;
	}

	@Override
	protected String getBundledCacheFile() {
		return "cache/node.json";
	}

}
