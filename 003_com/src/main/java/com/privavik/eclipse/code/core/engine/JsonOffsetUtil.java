/*
 * Finds the line and column span of a JSON object or array in a stream, so callers can point at it
 * in the source text. Both public methods wrap the input in a lenient CustomJsonReader, run
 * processSearch over the tokens, then close the reader. Any failure is logged as a warning and
 * yields null. processSearch keeps a stack of opening offsets and compares locations using
 * getCurrentPath, which turns the reader's JSONPath strings into slash paths with array indices
 * dropped. CustomJsonReader reads JsonReader's private position fields by reflection, or parses
 * its toString text if that fails.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class JsonOffsetUtil {

	/**
	 * Returns the span of the first object at the parent of path whose property, named by path's
	 * last segment, holds the given string. Returns null when nothing matches or reading fails.
	 */
	public JsonFileOffset findJsonObjectOffsetWithKeyValue(InputStream in,
			IPath path, String value) {
		try {
			CustomJsonReader reader = new CustomJsonReader(
					new InputStreamReader(in));
			reader.setLenient(true);
			try {
				return processSearch(reader, path, value, false);
			} finally {
				reader.close();
			}
		} catch (Throwable e) {
			CodeCore
					.getDefault()
					.log(
							new Status(IStatus.WARNING,
									"com.privavik.eclipse.code.core",
									"The launch.json file cannot be read."));
			return null;
		}
	}

	/**
	 * Returns the span of the first array whose slash path equals path, or null.
	 */
	public JsonFileOffset findJsonArrayOffsetWithKeyValue(InputStream in,
			IPath path) {
		try {
			CustomJsonReader reader = new CustomJsonReader(
					new InputStreamReader(in));
			reader.setLenient(true);
			try {
				return processSearch(reader, path, null, true);
			} finally {
				reader.close();
			}
		} catch (Throwable e) {
			CodeCore
					.getDefault()
					.log(
							new Status(IStatus.WARNING,
									"com.privavik.eclipse.code.core",
									"The launch.json file cannot be read."));
			return null;
		}
	}

	private JsonFileOffset processSearch(CustomJsonReader reader, IPath path,
			String value, boolean array) throws IOException {
		String currentKey = "";
		// In object mode path splits into the key to match and the object location, e.g.
		// configurations/name gives key name and location configurations.
		String targetKey = array ? null : path.lastSegment();
		if (!array) {
			path = path.removeLastSegments(1);
		}

		boolean isTargetObject = false;
		// These record the stack depth at which a match was seen, so only the closing bracket at
		// that same depth ends the span, not a nested one.
		int arrayStackSize = 0;
		int objectStackLevel = 0;
		IPath currentPath = new Path("");
		List<JsonOffset> stack = new ArrayList<JsonOffset>();
		out: while (true) {
			JsonToken token = reader.peek();
			switch (token) {
			case BEGIN_ARRAY:
				currentPath = getCurrentPath(reader);
				reader.beginArray();
				if (array) {
					// Array mode pushes only arrays and object mode only objects, so each entry
					// pairs with its own close token; offsets are taken after the bracket is read.
					stack
							.add(new JsonOffset(reader.getLineNumber(), reader
									.getColumn()));
					if (currentPath.equals(path)) {
						arrayStackSize = stack.size();
					}
				}
				break;
			case END_ARRAY:
				reader.endArray();
				if (array) {
					// Matching both depth and path returns the stored opening offset together with
					// the offset after the closing bracket.
					if (stack.size() == arrayStackSize
							&& currentPath.equals(path)) {
						JsonOffset startOffset = stack
								.remove(arrayStackSize - 1);
						JsonOffset endOffset = new JsonOffset(
								reader.getLineNumber(), reader.getColumn());
						return new JsonFileOffset(startOffset, endOffset);
					} else if (!stack.isEmpty()) {
						stack.remove(stack.size() - 1);
					}
				}
				break;
			case BEGIN_OBJECT:
				currentPath = getCurrentPath(reader);
				reader.beginObject();
				if (!array) {
					stack
							.add(new JsonOffset(reader.getLineNumber(), reader
									.getColumn()));
				}
				break;
			case END_OBJECT:
				reader.endObject();
				if (array) {
					// Leaving an object inside an array resets currentPath to the array's path, so
					// the END_ARRAY check can still match.
					currentPath = getCurrentPath(reader);
				} else {
					// objectStackLevel equal to the current depth means this brace closes the
					// object that held the matching value.
					if (isTargetObject && objectStackLevel == stack.size()) {
						JsonOffset startOffset = stack.remove(stack.size() - 1);
						JsonOffset endOffset = new JsonOffset(reader
								.getLineNumber(), reader.getColumn());
						return new JsonFileOffset(startOffset, endOffset);
					} else {
						stack.remove(stack.size() - 1);
						currentPath = getCurrentPath(reader);
					}
				}
				break;
			case NAME:
				String name = reader.nextName();
				currentKey = name;
				break;
			case STRING:
				String s = reader.nextString();
				// Only string values can match; in array mode value and targetKey are null, so
				// equals is always false here.
				if (s.equals(value) && currentPath.equals(path)
						&& currentKey.equals(targetKey)) {
					isTargetObject = true;
					objectStackLevel = stack.size();
				}
				break;
			case NUMBER:
				// Numbers are read as strings only to skip them.
				reader.nextString();
				break;
			case BOOLEAN:
				reader.nextBoolean();
				break;
			case NULL:
				reader.nextNull();
				break;
			case END_DOCUMENT:
				// End of input file
				break out;
			}
		}
		return null;
	}

	private IPath getCurrentPath(JsonReader reader) {
		String path = reader.getPath();
		// Some fancy hacking to get the path using the JsonReader. The returned
		// strings look like...
		// $.config.servers[0].name
		if ("$".equals(path)) {
			return new Path("");
		}

		// Remove $. from the string
		path = path.substring(2);

		// Check if the string contains indexes of arrays such as [1]
		if (path.contains("[")) {
			// Each pass replaces the first bracketed index with a slash and drops a trailing
			// slash, so configurations[0] ends as configurations; further indices repeat the pass.
			while (path.contains("[")) {
				String leftSide = path.substring(0, path.indexOf("["));
				String rightSide = path.substring(path.indexOf("]") + 1);
				path = leftSide + "/" + rightSide;

				// Replace . with slashes
				path = path.replace(".", "/");
				if (path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
			}
		}

		// Replace . with slashes
		path = path.replace(".", "/");

		return new Path(path);
	}

	private static class CustomJsonReader extends JsonReader {
		private static final String AT_LINE = "at line ";
		private static final String COLUMN = " column ";
		private static final String PATH = " path";

		private Field lineNumberField;
		private Field posField;
		private Field lineStart;

		/**
		 * A failed lookup leaves its field null, so the getters throw and fall back to parsing
		 * toString.
		 */
		public CustomJsonReader(Reader in) {
			super(in);
			try {
				lineNumberField = JsonReader.class
						.getDeclaredField("lineNumber");
				lineNumberField.setAccessible(true);

				posField = JsonReader.class.getDeclaredField("pos");
				posField.setAccessible(true);

				lineStart = JsonReader.class.getDeclaredField("lineStart");
				lineStart.setAccessible(true);
			} catch (Throwable e) {
			}
		}

		private int getPos() throws IllegalArgumentException,
				IllegalAccessException {
			return posField.getInt(this);
		}

		private int getLineNumberFromField() throws IllegalArgumentException,
				IllegalAccessException {
			return lineNumberField.getInt(this);
		}

		private int getLineStart() throws IllegalArgumentException,
				IllegalAccessException {
			return lineStart.getInt(this);
		}

		public int getLineNumber() {
			try {
				// The private counter is zero-based, hence the +1.
				int line = getLineNumberFromField() + 1;
				return line;
			} catch (Throwable e) {
				// Fallback reads N from text of the form at line N column M path; returns -1 when
				// the markers are missing or the number can't be parsed.
				String text = toString();
				if (text.indexOf(AT_LINE) >= 0
						&& text.indexOf(COLUMN) >= 0
						&& text.indexOf(PATH) >= 0) {
					String target = text.substring(text.indexOf(AT_LINE)
							+ AT_LINE.length());
					String lineNumber = target.substring(0, target
							.indexOf(COLUMN));
					try {
						return Integer.parseInt(lineNumber.trim());
					} catch (Throwable t) {
						CodeCore.getDefault().log(t);
					}
				}
			}
			return -1;
		}

		public int getColumn() {
			try {
				int pos = getPos();
				int lineStart = getLineStart();
				// Column is the one-based distance from the line start to the buffer position,
				// e.g. pos 12 with lineStart 8 gives 5.
				return pos - lineStart + 1;
			} catch (Throwable e) {
				String text = toString();
				if (text.indexOf(AT_LINE) >= 0
						&& text.indexOf(COLUMN) >= 0
						&& text.indexOf(PATH) >= 0) {
					String target = text.substring(text.indexOf(AT_LINE)
							+ AT_LINE.length());
					target = target.substring(target.indexOf(COLUMN)
							+ COLUMN.length());
					// The text between column and path is the column number.
					String lineNumber = target.substring(0, target
							.indexOf(PATH));
					try {
						return Integer.parseInt(lineNumber.trim());
					} catch (Throwable t) {
						CodeCore.getDefault().log(t);
					}
				}
			}
			return -1;
		}
	}
}
