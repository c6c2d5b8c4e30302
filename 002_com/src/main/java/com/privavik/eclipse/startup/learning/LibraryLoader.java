/*
 * Loads the learning library JSON bundled with the startup plugin and turns it into a Library. The
 * no-argument method picks the file, opens it from the plugin bundle and hands the stream to the
 * stream overload, which parses it and always closes it. Any failure on the bundle path is logged
 * and replaced by a Library built from an empty JSON object, whose lists are both null.
 */
package com.privavik.eclipse.startup.learning;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.StartupPlugin;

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

	private static final String LEARNING_DIR = "learning/";
	private static final String LEARNING_DATA_FILE_NAME = "learning.json";
	private static final String ME_LEARNING_DATA_FILE_NAME = "me_learning.json";

	public static Library loadCategoriesLibrary() {
		try {
			Path path;
			// One product constant selects the alternate data file; every other product reads
			// learning.json.
			if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
				path = new Path(LEARNING_DIR + ME_LEARNING_DATA_FILE_NAME);
			} else {
				path = new Path(LEARNING_DIR + LEARNING_DATA_FILE_NAME);
			}
			// Passing false means the path is used literally, with no substitution of path
			// variables such as $nl$ or $os$.
			InputStream input = FileLocator.openStream(
					StartupPlugin.getDefault().getBundle(), path, false);
			return loadCategoriesLibrary(input);
		} catch (Exception e) {
			StartupPlugin.log(e);
			return new Library(new JSONObject());
		}
	}

	public static Library loadCategoriesLibrary(InputStream jsonStream)
			throws IOException {
		try {
			Reader reader = new InputStreamReader(jsonStream);
			JSONParser parser = new JSONParser();
			// The top-level JSON value must be an object. A top-level array fails the cast with
			// ClassCastException, which is not wrapped, but the finally block still closes the
			// stream.
			return new Library((JSONObject) parser.parse(reader));

		} catch (ParseException e) {
			// Wrapping ParseException lets callers deal with a single IOException type for both
			// read and syntax failures.
			throw new IOException(e);
		} finally {
			jsonStream.close();
		}
	}
}
