/*
 * Loads the learning library from learning/learning.json inside this plugin's bundle. The
 * no-argument overload catches any failure, logs it and returns a Library built from an empty
 * object, whose lists are null.
 */
package com.privavik.eclipse.modernweb.startup.howto.model;

import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LibraryLoader {
	private static final String LEARNING_DIR="learning/";
	private static final String LEARNING_DATA_FILE_NAME="learning.json";
	
	public static Library loadCategoriesLibrary() {
		try {
			return loadCategoriesLibrary(FileLocator.openStream(
					ModernWebStartupPlugin.getDefault().getBundle(), 
					new Path(LEARNING_DIR+LEARNING_DATA_FILE_NAME), false));
		} catch (Exception e) {
			ModernWebStartupPlugin.log(e);
			return new Library(new JSONObject());
		}
	}
	
	/**
	 * Always closes the given stream, even on failure, and rethrows a JSON syntax error as
	 * IOException. The reader uses the platform default charset, and a top-level value that is not
	 * an object fails the cast.
	 */
	public static Library loadCategoriesLibrary(InputStream jsonStream) throws IOException {
		try {
			@SuppressWarnings("resource")
			Reader reader=new InputStreamReader(jsonStream);
			return new Library((JSONObject)new JSONParser().parse(reader));
		} catch (ParseException e) {
			throw new IOException(e);
		} finally {
			jsonStream.close();
		}
		
	}

}
