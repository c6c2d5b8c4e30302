/*
 * Background job that reads a dependency list from a JSON file bundled with the startup plugin and
 * hands it to a callback. run makes one pass per URL given to the constructor, and each pass adds
 * the parsed entries of the bundled file. It then reports the whole list through
 * dependenciesObtained. Any exception reaching run is logged and reported through obtainingFailed
 * instead.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.core.startup.SpringDependency;
import com.privavik.eclipse.startup.StartupPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DependenciesObtainJob extends Job {

	private IDependencyCallback callback;

	private String[] urls;

	public DependenciesObtainJob(IDependencyCallback callback, String... urls) {
		super("Obtain Spring Dependencies");
		this.callback = callback;
		this.urls = urls;

		// As a system job that is not user-initiated, it stays out of the progress UI.
		setUser(false);
		setSystem(true);
	}

	/**
	 * Always returns OK; the outcome reaches the caller only through the callback, which is called
	 * on the job's own thread.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		List<SpringDependency> result = new ArrayList<SpringDependency>();
		
		try {
			for (String url : urls) {
				result.addAll(obtainCachedDependencies());
			}

			callback.dependenciesObtained(result);
		} catch (Exception e) {
			StartupPlugin.log(e);
			callback.obtainingFailed(e);
		}
		return Status.OK_STATUS;
	}
	
	@SuppressWarnings("unused")
	private List<SpringDependency> obtainDependencies(String url) throws MalformedURLException, IOException {
		try {
			IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();
			
			URLConnection connection = PlatformCommonCore.getDefault().createURLConnection(new URL(url), proxyData);
	        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
			String str = readAll(rd);

			JsonValue value = Json.parse(str);
			return loadDependencies(value);
		} catch (IOException e) {
			StartupPlugin.log(e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * An IOException while reading is logged and yields an empty list; JSON parse or structure
	 * errors are not caught here and reach run's handler.
	 */
	private List<SpringDependency> obtainCachedDependencies() throws IOException {
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(readCachedFile(), Charset.forName("UTF-8")))) {
			String str = readAll(rd);

			JsonValue value = Json.parse(str);
			return loadDependencies(value);
		} catch (IOException e) {
			StartupPlugin.log(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Expects a top-level object with a "dependencies" array; a missing array throws, and a
	 * missing name, description or id field becomes null.
	 */
	protected List<SpringDependency> loadDependencies(JsonValue value) {
		JsonValue dependenciesVal =  value.asObject().get("dependencies");
		JsonArray dependenciesArray = dependenciesVal.asArray();
		List<SpringDependency> result = new ArrayList<SpringDependency>();
		for (int i = 0; i < dependenciesArray.size(); i++) {
			JsonObject entry = dependenciesArray.get(i).asObject();
			result.add(new SpringDependency(
					entry.getString("name", null), 
					entry.getString("description", null),
					entry.getString("id", null)));
		}
		return result;
	}

	/**
	 * Reads one char at a time until -1; an empty stream gives an empty string.
	 */
	private String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}
	
	/**
	 * Opens cache/dependencies.json inside the com.privavik.eclipse.startup bundle; an IOException
	 * is logged and null is returned.
	 */
	private InputStream readCachedFile() {
		URL url = Platform.getBundle("com.privavik.eclipse.startup").getEntry( "cache/dependencies.json" );
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			StartupPlugin.log(e);
		}
		return null;
	}

}
