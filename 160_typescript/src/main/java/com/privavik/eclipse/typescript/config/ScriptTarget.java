/*
 * Lists ECMAScript compile targets, each with a display name, a numeric code that Jackson
 * serializes, and an inclusive range of TypeScript versions in which it applies. All lookups first
 * filter by version with matches.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonValue;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public enum ScriptTarget {
	ECMASCRIPT3 ("ES3", 0, TypeScriptVersion.V1_8_10),
	ECMASCRIPT5 ("ES5", 1, TypeScriptVersion.V1_8_10),
	ECMASCRIPT6 ("ES6", 2, TypeScriptVersion.V1_8_10, TypeScriptVersion.V2_0_0),
	ES2015 ("ES2015", 2, TypeScriptVersion.V1_8_10),
	ES2016 ("ES2016", 3, TypeScriptVersion.V2_1_0),
	ES2017 ("ES2017", 4, TypeScriptVersion.V2_1_0),
	ESNEXT ("ESNext", 5, TypeScriptVersion.V2_1_0),
	LATEST_1_8 ("Latest", 2, TypeScriptVersion.V1_8_10, TypeScriptVersion.V2_0_0),
	LATEST_2_1 ("Latest", 5, TypeScriptVersion.V2_1_0);
	
	private final String name;
	/**
	 * Several constants share a code, for example ECMASCRIPT6, ES2015 and LATEST_1_8 all use 2, so
	 * the code alone does not pick out one constant.
	 */
	private int value;
	private final TypeScriptVersion fromVersion;
	private final TypeScriptVersion toVersion;
	
	private ScriptTarget(String name, int value, TypeScriptVersion fromVersion) {
		this(name, value, fromVersion, null);
	}
	
	private ScriptTarget(String name, int value, TypeScriptVersion fromVersion, TypeScriptVersion toVersion) {
		this.name = name;
		this.fromVersion = fromVersion;
		this.toVersion = toVersion;
		this.value = value;
	}
	
	@JsonValue
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Compares TypeScriptVersion declaration positions inclusively, and a null toVersion means
	 * there is no upper bound.
	 */
	private boolean matches(TypeScriptVersion version) { 
		return fromVersion.ordinal() <= version.ordinal() && (toVersion == null || version.ordinal() <= toVersion.ordinal());
	}

	/**
	 * Returns the first match in declaration order. For a version where ECMASCRIPT6 applies, code
	 * 2 gives ECMASCRIPT6 rather than ES2015. Unmatched codes fall back to ECMASCRIPT3.
	 */
	public static ScriptTarget byValue(int value, TypeScriptVersion version) {
		for(ScriptTarget scriptTarget : ScriptTarget.values()) {
			if (scriptTarget.matches(version)) {
				if(value == scriptTarget.value) {
					return scriptTarget;
				}
			}
		}
		
		return ECMASCRIPT3;
	}

	/**
	 * Matching ignores case, and the version filter decides which of the two "Latest" constants is
	 * returned.
	 */
	public static ScriptTarget byName(String name, TypeScriptVersion version) {
		if(name != null) {
			for(ScriptTarget scriptTarget : ScriptTarget.values()) {
				if (scriptTarget.matches(version)) {
					if(name.equalsIgnoreCase(scriptTarget.name)) {
						return scriptTarget;
					}
				}
			}
		}

		return ECMASCRIPT3;
	}
	
	public static List<ScriptTarget> getScriptTargets(TypeScriptVersion version) {
		List<ScriptTarget> result = new ArrayList<>();
		for(ScriptTarget scriptTarget : ScriptTarget.values()) {
			if (scriptTarget.matches(version)) {
				result.add(scriptTarget);
			}
		}
		return result;
	}

	public static String[] getNames(TypeScriptVersion version) {
		List<String> names = new ArrayList<>();
		for (ScriptTarget scriptTarget : getScriptTargets(version)) {
			names.add(scriptTarget.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	public static int[] getValues(TypeScriptVersion version) {
		List<Integer> values = new ArrayList<>();
		for (ScriptTarget scriptTarget : getScriptTargets(version)) {
			values.add(scriptTarget.getValue());
		}
		// The boxed list is unboxed with ArrayUtils.toPrimitive, and the order matches getNames
		// for the same version.
		return ArrayUtils.toPrimitive(values.toArray(new Integer[values.size()]));
	}
}
