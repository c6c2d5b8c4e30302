package com.privavik.eclipse.code.core;

import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.Semver.SemverType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the name and version of an engine extension from its folder name,
 * "publisher.name-version" (for example "ms-python.python-2020.1.0").
 */
public class ExtensionsUtil {

	private static final Pattern FOLDER_NAME = Pattern.compile("^(.+?)-(\\d+(\\.\\d+)*([-+].*)?)$");

	/**
	 * Returns null when the folder name has no version part.
	 */
	public static ExtensionDescriptor getExtensionDescriptor(String folderName) {
		Matcher m = FOLDER_NAME.matcher(folderName);
		if (!m.matches()) {
			return null;
		}
		return new ExtensionDescriptor(m.group(1), new Semver(m.group(2), SemverType.LOOSE));
	}
}
