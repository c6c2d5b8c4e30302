/*
 * Gets the templates JSON in two ways and parses it into a TemplatesHolder. loadTemplates asks
 * CachedFileProvider for a download whose URL carries the product and core bundle version, and the
 * outcome reaches the given callback. readTemplates parses any Reader with Gson, using
 * RecommendedMapTypeAdapter for Map fields. readBundled reads the copy packaged in the dashboard
 * bundle and returns null if that fails.
 */
package com.privavik.eclipse.dashboard.templates.model;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.common.cache.CachedFileProvider;
import com.privavik.eclipse.dashboard.common.cache.IDownloadResultCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class TemplatesLoader {
	private static final String TEMPLATES_URL = "https://www.vendor.example/ws/templates.json";
	private static final String TEMPLATES_DIR = "templates/";
	private static final String TEMPLATES_DATA_FILE_NAME = "templates.json";
	private static final String PRIVAVIK_CORE_BUNDLE_ID = "com.privavik.eclipse.core";
	private static final String QUERY_STR = "?platform=%s&version=%s";
	
	public static void loadTemplates(IDownloadResultCallback resultCallback) {
		StringBuilder builder = new StringBuilder();
		String queryStr = builder.append(Platform.getBundle(PRIVAVIK_CORE_BUNDLE_ID).getVersion().toString()).toString();
		// Produces "?platform=myeclipse&version=..." for the MYECLIPSE product and
		// "platform=webclipse" for every other product, with the version taken from the core
		// bundle.
		queryStr = String.format(QUERY_STR, PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE ? "myeclipse" : "webclipse", Platform.getBundle(PRIVAVIK_CORE_BUNDLE_ID).getVersion().toString());
		
		// Nothing is returned here. The cached file is stored under templates/templates.json, and
		// the outcome goes to resultCallback.
		CachedFileProvider.acquireCachedFile(TEMPLATES_URL + queryStr, TEMPLATES_DIR, TEMPLATES_DATA_FILE_NAME, resultCallback, 24);
	}
	
	public static TemplatesHolder readTemplates(Reader cachedReader){
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Registered for Map.class so that the recommendations field is built as String arrays by
		// the adapter.
		gsonBuilder.registerTypeAdapter(Map.class, new RecommendedMapTypeAdapter());
		Gson gson = gsonBuilder.create();
		return gson.fromJson(cachedReader, TemplatesHolder.class);
	}
	
	public static TemplatesHolder readBundled(){
		TemplatesHolder result = null;
		
		// The bundle path is templates/templates.json, and false turns off path-variable
		// substitution.
		try (InputStream is = FileLocator.openStream(DashboardCommonPlugin.getDefault().getBundle(), new Path(TEMPLATES_DIR + TEMPLATES_DATA_FILE_NAME), false)) {
			// InputStreamReader without a charset decodes with the platform default encoding.
			try (Reader reader = new InputStreamReader(is)) {
				result = readTemplates(reader);
			}
		}
		catch (IOException e) {
			// Read and parse failures are only logged. result stays null, so callers must handle
			// null.
			DashboardCommonPlugin.getDefault().log(e);
		}
		catch (JsonSyntaxException e) {
			DashboardCommonPlugin.getDefault().log(e);
		}

		return result;
	}
}
