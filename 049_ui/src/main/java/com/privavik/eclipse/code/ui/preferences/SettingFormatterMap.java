/*
 * Plain bean holding a list of source strings, a default source string, a target string and a
 * target-default flag. The setters store the given references as they are, so a caller's list
 * stays shared, and unset fields read as null or false.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class SettingFormatterMap {
	private List<String> source;
	private String sourceDefault;
	private String target;
	private boolean targetDefault;

	public List<String> getSource() {
		return source;
	}

	public void setSource(List<String> source) {
		this.source = source;
	}

	public String getSourceDefault() {
		return sourceDefault;
	}

	public void setSourceDefault(String sourceDefault) {
		this.sourceDefault = sourceDefault;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public boolean isTargetDefault() {
		return targetDefault;
	}

	public void setTargetDefault(boolean targetDefault) {
		this.targetDefault = targetDefault;
	}
}
