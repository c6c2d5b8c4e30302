/*
 * Loads the list of Spring dependencies in a background system job and hands the result to an
 * IDependencyCallback. run parses the dependencies.json file bundled in the plug-in's cache folder
 * through loadDependencies and reports either the combined list or the exception that stopped it.
 * obtainDependencies parses a document fetched over a proxy-aware connection in the same way.
 */
package com.privavik.eclipse.startup.wizards.data;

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

	/**
	 * Each vararg becomes an entry of urls. A system job is hidden from the progress views, and
	 * setUser(false) marks it as not started by the user.
	 */
	public DependenciesObtainJob(IDependencyCallback callback, String... url) {
		super("Obtain Spring Dependencies");
		this.callback = callback;
		this.urls = url;
		setUser(false);
		setSystem(true);
	}

	/**
	 * Always returns OK_STATUS, so the caller learns the outcome only through the callback, which
	 * runs on the job's worker thread. IOExceptions are absorbed below as empty lists. Other
	 * exceptions, such as malformed JSON or a document without a dependencies array, skip
	 * dependenciesObtained and are logged and passed to obtainingFailed.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		List<SpringDependency> result = new ArrayList<>();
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

	/**
	 * Opens the URL with the platform's proxy data and decodes the body as UTF-8. An IOException
	 * is logged and yields an empty list, while a JSON parse error still propagates.
	 */
	private List<SpringDependency> obtainDependencies(String url) throws MalformedURLException, IOException {
		try {
			IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();
			URLConnection con = PlatformCommonCore.getDefault().createURLConnection(new URL(url), proxyData);

			BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName("UTF-8")));
			String str = readAll(rd);
			JsonValue value = Json.parse(str);
			return loadDependencies(value);
		} catch (IOException e) {
			StartupPlugin.log(e);
			return Collections.emptyList();
		}
	}

	/**
	 * The try-with-resources closes the reader and, through it, the cached stream. A read failure
	 * is logged and gives an empty list.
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
	 * Expects a top-level object with a dependencies array. Missing fields become null, so
	 * {"dependencies":[{"id":"web","name":"Web"}]} yields one SpringDependency("Web", null,
	 * "web").
	 */
	protected List<SpringDependency> loadDependencies(JsonValue value) {
		JsonValue dependenciesVal = value.asObject().get("dependencies");
		JsonArray dependenciesArray = dependenciesVal.asArray();
		List<SpringDependency> result = new ArrayList<>();
		for (int i = 0; i < dependenciesArray.size(); i++) {
			JsonObject entry = dependenciesArray.get(i).asObject();
			result.add(new SpringDependency(
					entry.getString("name", null), 
					entry.getString("description", null), 
					entry.getString("id", null)
					));
		}
		return result;
	}

	/**
	 * Copies the reader one char at a time until read returns -1; the whole document is held in
	 * memory.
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
	 * On an IOException this logs and returns null, and building the reader on that null then
	 * throws in run, which reports it through obtainingFailed.
	 */
	private InputStream readCachedFile() {
		URL url = Platform.getBundle("com.privavik.eclipse.startup").getEntry("cache/dependencies.json");
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			StartupPlugin.log(e);
			return null;
		}
	}
}
