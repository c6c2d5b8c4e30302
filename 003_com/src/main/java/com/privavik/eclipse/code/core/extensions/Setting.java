/*
 * Mutable holder for one setting, identified by the key given at construction. Its text fields
 * (hint, recommended value, programmatic default, validation arguments, type, message) stay null
 * until set. It also keeps two sets of other setting keys. The getters hand out the live sets, so
 * changes made through them alter this object.
 */
package com.privavik.eclipse.code.core.extensions;

import java.util.HashSet;
import java.util.Set;

public class Setting {

	String key;
	String hint;
	String recommended;
	String programmaticDefault;
	String validationArgs;
	String type;
	/**
	 * Keys of related settings. Being a HashSet, a key added twice is kept once and iteration
	 * order is not fixed.
	 */
	Set<String> related = new HashSet<>();
	/**
	 * Keys added through addSameAs, kept without duplicates in the same way as related.
	 */
	Set<String> sameAsSettings = new HashSet<>();

	String message;

	/**
	 * The key can only be set here; none of the shown methods change it.
	 */
	public Setting(String key) {
		this.key = key;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getRecommended() {
		return recommended;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public Set<String> getRelated() {
		return related;
	}

	public void addRelated(String settingKey) {
		related.add(settingKey);
	}

	public String getProgrammaticDefault() {
		return programmaticDefault;
	}

	public void setProgrammaticDefault(String programmaticDefault) {
		this.programmaticDefault = programmaticDefault;
	}

	public String getValidationArgs() {
		return validationArgs;
	}

	public void setValidationArgs(String validationArgs) {
		this.validationArgs = validationArgs;
	}

	public void addSameAs(String sameAs) {
		this.sameAsSettings.add(sameAs);
	}

	public Set<String> getSameAsSettings() {
		return sameAsSettings;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
