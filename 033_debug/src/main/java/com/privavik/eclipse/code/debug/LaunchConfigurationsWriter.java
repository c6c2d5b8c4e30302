/*
 * Produces edited copies of a launch configuration JSON file as text, working line by line so that
 * the rest of the file keeps its original text. Both public methods first use JsonOffsetUtil to
 * locate the target's object by matching "configurations/name" against the target's original name.
 * They then copy the file through a reader, cutting or replacing text between the located line and
 * column positions. removeConfiguration drops the object, and getContents writes the target's
 * serialized JSON over it or, if it isn't found, appends it to the configurations array. The file
 * is reopened for every lookup, and the result is returned rather than written back.
 */
package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.JsonFileOffset;
import com.privavik.eclipse.code.core.engine.JsonOffsetUtil;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.Path;

public class LaunchConfigurationsWriter {

	/**
	 * The file is only read here; the configurations model is used only to find the target's index
	 * and neighbours by name.
	 */
	private File launchConfigFile;
	private LaunchConfiguration target;
	private LaunchConfigurations configurations;

	public LaunchConfigurationsWriter(LaunchConfigurations configurations, LaunchConfiguration target, File file) {
		this.configurations = configurations;
		this.target = target;
		this.launchConfigFile = file;
	}

	/**
	 * Returns the file text without the target's object, or null when that object isn't found in
	 * the file or reading fails; every line left blank after editing is dropped.
	 */
	public String removeConfiguration() {
		JsonOffsetUtil offsetUtil = new JsonOffsetUtil();
		JsonFileOffset jsonFileOffset = null;
		try {
			InputStream in = new FileInputStream(launchConfigFile);
			try {
				jsonFileOffset = offsetUtil.findJsonObjectOffsetWithKeyValue(in, new Path("configurations/name"), target.getOriginalName()); //$NON-NLS-1$
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}
		if (jsonFileOffset == null) {
			return null;
		}

		// The target's index in the model decides how its text is cut: with three entries, index 0
		// gives FIRST, 1 gives MIDDLE and 2 gives END, while a single entry gives LAST. A target
		// whose current name matches no entry stays FIRST.
		int configsLen = configurations.getConfigurations().length;
		Position entryPosition = configsLen == 1 ? Position.LAST : Position.FIRST;
		if (configurations.getConfigurations() != null && configsLen > 1) {
			OptionalInt findFirst = IntStream.range(0, configsLen)
					.filter(i -> configurations.getConfigurations()[i].getName().equals(target.getName())).findFirst();
			if (findFirst.isPresent()) {
				int first = findFirst.getAsInt();
				if (first > 0) {
					entryPosition = first == configsLen - 1 ? Position.END : Position.MIDDLE;
				}
			}
		}
		// Neighbours are looked up by original name, the same key used for the target; a missing
		// neighbour or a failed read leaves its offset null.
		JsonFileOffset previousJsonFileOffset = null;
		JsonFileOffset nextJsonFileOffset = null;
		if (configurations.getConfigurations() != null && configurations.getConfigurations().length > 1) {
			OptionalInt findFirst = IntStream.range(0, configurations.getConfigurations().length)
					.filter((i) -> configurations.getConfigurations()[i].getName().equals(target.getName()))
					.findFirst();
			if (findFirst.isPresent()) {
				int prevIndex = findFirst.getAsInt() - 1;
				if (prevIndex >= 0) {
					String prevName = configurations.getConfigurations()[prevIndex].getOriginalName();
					try {
						InputStream in = new FileInputStream(launchConfigFile);
						try {
							previousJsonFileOffset = offsetUtil.findJsonObjectOffsetWithKeyValue(in,
									new Path("configurations/name"), prevName);
						} finally {
							in.close();
						}
					} catch (Throwable t) {
						CodeDebug.getDefault().log(t);
					}
				}
				int nextIndex = findFirst.getAsInt() + 1;
				if (nextIndex < configurations.getConfigurations().length) {
					String nextName = configurations.getConfigurations()[nextIndex].getOriginalName();
					try {
						InputStream in = new FileInputStream(launchConfigFile);
						try {
							nextJsonFileOffset = offsetUtil.findJsonObjectOffsetWithKeyValue(in,
									new Path("configurations/name"), nextName);
						} finally {
							in.close();
						}
					} catch (Throwable t) {
						CodeDebug.getDefault().log(t);
					}
				}
			}
		}
		StringWriter result = new StringWriter();
		boolean started = false;
		try {
			BufferedWriter writer = new BufferedWriter(result);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(launchConfigFile)));
			try {
				String line;
				int lineNumber = 0;
				while ((line = reader.readLine()) != null) {
					lineNumber++;
					// Lines strictly inside the target object are dropped whatever the position.
					if (lineNumber > jsonFileOffset.getStart().getLineNumber()
							&& lineNumber < jsonFileOffset.getEnd().getLineNumber()) {
						continue;
					}
					// Only lines up to the target's end line are edited; for FIRST the window also
					// runs up to the next object's start line, so the gap between the two can be
					// dropped. Later lines pass through unchanged.
					if (lineNumber <= jsonFileOffset.getEnd().getLineNumber()
							|| Position.FIRST.equals(entryPosition) && nextJsonFileOffset != null
									&& lineNumber < nextJsonFileOffset.getStart().getLineNumber()) {
						switch (entryPosition) {
						case FIRST:
							// After the start line, lines before the next object's start are
							// skipped; a line reaching the cut is trimmed at the end column
							// itself, one character further than in the other cases.
							if (started) {
								if (nextJsonFileOffset != null && lineNumber < nextJsonFileOffset.getStart().getLineNumber()) {
									continue;
								}
								line = line.substring(jsonFileOffset.getEnd().getColumn());
							}
							// On the start line everything from the last "{" onward is removed,
							// keeping whatever precedes the object there.
							if (jsonFileOffset.getStart().getLineNumber() == lineNumber) {
								line = line.substring(0, line.lastIndexOf("{"));
								started = true;
							}
							break;
						// Cutting begins on the previous object's end line, kept up to index end
						// column minus one; lines through the target's start line are skipped, and
						// the target's end line resumes at its end column minus one, so the text
						// between the two objects goes with the target.
						case MIDDLE:
							if (started) {
								if (lineNumber <= jsonFileOffset.getStart().getLineNumber()) {
									continue;
								}
								line = line.substring(jsonFileOffset.getEnd().getColumn() - 1);
							}
							if (previousJsonFileOffset.getEnd().getLineNumber() == lineNumber) {
								line = line.substring(0, previousJsonFileOffset.getEnd().getColumn() - 1);
								started = true;
							}
							break;
						// Handled exactly as MIDDLE.
						case END:
							if (started) {
								if (lineNumber <= jsonFileOffset.getStart().getLineNumber()) {
									continue;
								}
								line = line.substring(jsonFileOffset.getEnd().getColumn() - 1);
							}
							if (previousJsonFileOffset.getEnd().getLineNumber() == lineNumber) {
								line = line.substring(0, previousJsonFileOffset.getEnd().getColumn() - 1);
								started = true;
							}
							break;
						// A lone entry is cut from the last "{" on its start line through index
						// end column minus one on its end line.
						case LAST:
							if (started) {
								line = line.substring(jsonFileOffset.getEnd().getColumn() - 1);
							}
							if (lineNumber == jsonFileOffset.getStart().getLineNumber()) {
								line = line.substring(0, line.lastIndexOf("{"));
								started = true;
							}
							break;
						}
					}
					if (!line.trim().isEmpty()) {
						writer.write(line);
						writer.newLine();
					}
				}
			} finally {
				reader.close();
				writer.flush();
			}
			// Each kept line is followed by a line break, including the last.
			String jsonWithComments = result.toString();
			return jsonWithComments;
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Returns the file text with the target written in, or null when neither its object nor the
	 * configurations array can be located, or when reading fails.
	 */
	public String getContents() {
		JsonFileOffset objectOffset = null;
		boolean newObject = false;
		JsonOffsetUtil offsetUtil = new JsonOffsetUtil();
		try {
			InputStream in = new FileInputStream(launchConfigFile);
			try {
				objectOffset = offsetUtil.findJsonObjectOffsetWithKeyValue(in, new Path("configurations/name"),
						target.getOriginalName());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		try {
			// When no object has the original name, the configurations array's offset is used
			// instead, and newObject marks that the target will be appended rather than replaced.
			if (objectOffset == null) {
				InputStream in = new FileInputStream(launchConfigFile);
				try {
					objectOffset = offsetUtil.findJsonArrayOffsetWithKeyValue(in, new Path("configurations"));
					newObject = true;
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		// The target's index, by current name and then, for a new entry, by original name; -1 when
		// neither matches. Only an index above 0 puts a comma before the appended JSON, so index 0
		// gets none and index 2 gets one.
		OptionalInt findFirst = IntStream.range(0, configurations.getConfigurations().length)
				.filter(i -> configurations.getConfigurations()[i].getName().equals(target.getName())).findFirst();
		if (!findFirst.isPresent() && newObject) {
			findFirst = IntStream.range(0, configurations.getConfigurations().length)
					.filter(i -> configurations.getConfigurations()[i].getName().equals(target.getOriginalName()))
					.findFirst();
		}
		int configIndex = findFirst.isPresent() ? findFirst.getAsInt() : -1;

		if (objectOffset != null) {
			StringWriter result = new StringWriter();
			try {
				BufferedWriter writer = new BufferedWriter(result);
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(launchConfigFile)));
				try {
					String line;
					int lineNumber = 0;
					while ((line = reader.readLine()) != null) {
						// lineNumber still holds the previous line's number here, so a break is
						// written only when that line was at or before the region's start line or
						// at or after its end line.
						if (lineNumber > 0 && (objectOffset.getStart().getLineNumber() >= lineNumber
								|| objectOffset.getEnd().getLineNumber() <= lineNumber))
							writer.newLine();
						lineNumber++;
						// Blank lines are skipped after counting, keeping the numbering in step
						// with the offsets.
						if (line.trim().isEmpty() || line.trim().length() == 0)
							continue;
						// On the array's end line, the text before index end column minus two is
						// kept, followed by a line separator, the optional comma, the target's
						// pretty-printed JSON and the rest of the line from that same index.
						if (newObject && objectOffset.getEnd().getLineNumber() == lineNumber) {
							LaunchConfiguration[] configs = configurations.getConfigurations();
							StringBuilder builder = new StringBuilder();
							builder.append(line.substring(0, objectOffset.getEnd().getColumn() - 2));
							builder.append(System.lineSeparator());
							if (configs.length >= 1) {
								if (configIndex > 0) {
									builder.append(",");
								}
							}
							builder.append(JsonUtil.toJson(target.getJonElement(), true));
							if (objectOffset.getEnd().getLineNumber() == lineNumber) {
								builder.append(line.substring(objectOffset.getEnd().getColumn() - 2));
							}
							writer.write(builder.toString());
						} else if (!newObject && objectOffset.getStart().getLineNumber() == lineNumber) {
							StringBuilder builder = new StringBuilder();
							int backTrack = newObject ? 1 : 2;
							builder.append(line.substring(0, objectOffset.getStart().getColumn() - backTrack));
							backTrack = newObject ? 2 : 1;
							builder.append(JsonUtil.toJson(target.getJonElement(), true));
							if (objectOffset.getEnd().getLineNumber() == lineNumber) {
								builder.append(line.substring(objectOffset.getEnd().getColumn() - backTrack));
							}
							writer.write(builder.toString());
						} else if (objectOffset.getStart().getLineNumber() >= lineNumber
								|| objectOffset.getEnd().getLineNumber() < lineNumber) {
							writer.write(line);
						} else if (objectOffset.getStart().getLineNumber() < lineNumber
								&& objectOffset.getEnd().getLineNumber() >= lineNumber) {
							// Lines inside the array get a break of their own, since the loop's
							// opening break is not written after lines inside the region.
							if (newObject) {
								writer.newLine();
								writer.write(line);
							} else if (objectOffset.getStart().getLineNumber() < lineNumber
									&& objectOffset.getEnd().getLineNumber() >= lineNumber) {
								if (newObject) {
									writer.newLine();
									writer.write(line);
								} else {
									// Inside a replaced object only its end line survives, from
									// index end column minus one; the lines before it are
									// superseded by the serialized JSON.
									if (objectOffset.getEnd().getLineNumber() == lineNumber) {
										int backTrack = newObject ? 2 : 1;
										writer.write(line.substring(objectOffset.getEnd().getColumn() - backTrack));
									}
								}
							}
						}
					}
				} finally {
					reader.close();
					writer.flush();
				}
				String jsonWithComments = result.toString();
				return jsonWithComments;
			} catch (Exception e) {
				CodeDebug.getDefault().log(e);
			}
		}
		return null;
	}

	/**
	 * Where the target sits among the configurations, which decides how removeConfiguration trims
	 * the text around it.
	 */
	private enum Position {
		FIRST, MIDDLE, END, LAST
	}
}
