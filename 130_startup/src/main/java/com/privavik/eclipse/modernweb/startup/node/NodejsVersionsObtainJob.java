/*
 * Turns the Node.js distribution index JSON into plain version strings for the version provider.
 */
package com.privavik.eclipse.modernweb.startup.node;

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
	protected List<String> loadVersions(JsonValue responseArr) {
		JsonArray array = responseArr.asArray();
		List<String> result = new ArrayList<String>();
		for( int i = 0; i < array.size(); i++ ) {
			JsonValue val = array.get(i);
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
