/*
 * Loads the TypeScript declaration library files that are bundled for a given TypeScriptVersion
 * and returns a map from file name to file text. LIBS lists the library name suffixes for each
 * supported version. getLibraries turns each suffix into a file name and finds that file under the
 * version's library path inside the plugin bundle. It reads the file as UTF-8, and every call
 * reads all of the files again.
 */
package com.privavik.eclipse.typescript.config;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;

public class Lib {
	/**
	 * Library suffixes per version; the empty entry stands for the base file without a suffix.
	 */
	private final static Map<TypeScriptVersion, String[]> LIBS;
	
	static {
		LIBS = new HashMap<>();
		
		LIBS.put(TypeScriptVersion.V1_8_10, new String[] {"core","core.es6","core.es7","","dom","es6","es7","scriptHost","webworker"});
		LIBS.put(TypeScriptVersion.V2_0_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2017","es2017.object","es2017.sharedmemory","es5","es6","scripthost","webworker"});
		LIBS.put(TypeScriptVersion.V2_1_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2017","es2017.object","es2017.sharedmemory","es2017.string","es5","es6","scripthost","webworker"});
		LIBS.put(TypeScriptVersion.V2_2_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2017","es2017.object","es2017.sharedmemory","es2017.string","es5","es6","scripthost","webworker"});
		LIBS.put(TypeScriptVersion.V2_3_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2016.full","es2017","es2017.full","es2017.object","es2017.sharedmemory","es2017.string","es5","es6","esnext.asynciterable","esnext","esnext.full","scripthost","webworker"});
		LIBS.put(TypeScriptVersion.V2_4_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2016.full","es2017","es2017.full","es2017.intl","es2017.object","es2017.sharedmemory","es2017.string","es5","es6","esnext.asynciterable","esnext","esnext.full","scripthost","webworker"});
		LIBS.put(TypeScriptVersion.V2_5_0, new String[] {"","dom","dom.iterable","es2015.collection","es2015.core","es2015","es2015.generator","es2015.iterable","es2015.promise","es2015.proxy","es2015.reflect","es2015.symbol","es2015.symbol.wellknown","es2016.array.include","es2016","es2016.full","es2017","es2017.full","es2017.intl","es2017.object","es2017.sharedmemory","es2017.string","es5","es6","esnext.asynciterable","esnext","esnext.full","scripthost","webworker"});
	}
	
	/**
	 * Only static access is intended, so the constructor is private.
	 */
	private Lib() {
	}

	public static Map<String, String> getLibraries(TypeScriptVersion version) {
		String[] libs = LIBS.get(version);
		// A version with no entry in LIBS throws IllegalArgumentException instead of returning an
		// empty map.
		if (libs == null) {
			throw new IllegalArgumentException("No libraries configured for version " + version.toString());
		}
		
		Map<String, String> result = new HashMap<String, String>();

		for (String lib : libs) {
			String name;
			
			// The name is derived from the suffix: "" becomes "lib.d.ts" and "es2015.core" becomes
			// "lib.es2015.core.d.ts".
			if (lib.isEmpty()) {
				name = "lib.d.ts";
			} else {
				name = "lib." + lib + ".d.ts";				
			}
			
			// The file is resolved relative to version.getLibPath() inside this plugin's bundle; a
			// null URL means the bundle does not contain the file.
			URL url = FileLocator.find(TypeScriptPlugin.getDefault().getBundle(), version.getLibPath().append(name), null);
			if (url == null) {
				throw new IllegalStateException("Cannot location library " + name + " for version " + version.toString());				
			}
			try {
				// Read failures are wrapped in unchecked exceptions, so a single missing or
				// unreadable file aborts the whole load.
				result.put(name, Resources.toString(url, Charsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalArgumentException("Cannot load library " + name + " for version " + version.toString(), e);
			}
		}
		
		return result;
	}

}
