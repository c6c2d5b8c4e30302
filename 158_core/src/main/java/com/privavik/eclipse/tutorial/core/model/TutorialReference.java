/*
 * Holds one registered tutorial's ID, title, location, type and progress, and mirrors them into a
 * shared preference node under keys tutorial.<id>.<key>. The preference constructor reads an
 * existing entry. The plain constructor builds one only in memory, and it needs a store from
 * setPreferenceStore before writeToPreferences or flush is called. TutorialController stores and
 * reloads these references, and flush is how progress changes reach the store.
 */
package com.privavik.eclipse.tutorial.core.model;

import java.util.Date;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class TutorialReference {
	private String id;
	private String title;
	private String location;
	private ReferenceType type;
	/**
	 * -1 means no step has been completed; setLastCompletedStep stores whatever value it is given.
	 */
	private int lastCompletedStep = -1;
	private boolean completed = false;
	/**
	 * For new references this is the time of creation; references loaded from preferences replace
	 * it with the stored time, or with the load time when none is stored.
	 */
	private Date addedOn = new Date();

	private IEclipsePreferences prefs;

	public static enum ReferenceType {
		DIRECTORY, FILE;
	}

	public TutorialReference(String id, String title, String location,
			ReferenceType type) {
		super();
		this.id = id;
		this.title = title;
		this.location = location;
		this.type = type;
	}

	public TutorialReference(String id, IEclipsePreferences prefs) {
		this.id = id;

		this.prefs = prefs;
		this.title = get("title", null);
		this.location = get("location", null);
		// Title and location must both be stored; TutorialController logs and skips IDs that lack
		// either.
		if (this.title == null || this.location == null) {
			throw new IllegalArgumentException("Missing required attributes");
		}

		// Defaults when a key is absent: DIRECTORY, -1, false and the current time. A stored type
		// that names no constant, or a non-numeric step or time, throws.
		this.type = ReferenceType.valueOf(get("type", ReferenceType.DIRECTORY.toString()));
		this.lastCompletedStep = Integer.parseInt(get("lastCompleted", "-1"));
		this.completed = Boolean.parseBoolean(get("completed", "false"));
		this.addedOn = new Date(Long.parseLong(get("addedOn", String.valueOf(System.currentTimeMillis()))));
	}

	void writeToPreferences() {
		set("title", title);
		set("location", location);
		set("type", type.toString());
		set("lastCompleted", String.valueOf(lastCompletedStep));
		set("completed", String.valueOf(completed));
		set("addedOn", String.valueOf(addedOn.getTime()));

	}

	public String getId() {
		return id;
	}

	/**
	 * Changing the ID changes the key prefix for later writes; entries stored under the old ID
	 * remain.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public ReferenceType getType() {
		return type;
	}

	public void setType(ReferenceType type) {
		this.type = type;
	}

	public int getLastCompletedStep() {
		return lastCompletedStep;
	}

	public void setLastCompletedStep(int lastCompletedStep) {
		this.lastCompletedStep = lastCompletedStep;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Date getAddedOn() {
		return addedOn;
	}

	public void setPreferenceStore(IEclipsePreferences prefs) {
		this.prefs = prefs;
	}

	private void set(String key, String value) {
		// For ID intro and key title, the key is tutorial.intro.title.
		prefs.put(new StringBuilder("tutorial.").append(id).append(".")
				.append(key).toString(), value);
	}

	private String get(String key, String defaultVal) {
		return prefs.get(
				new StringBuilder("tutorial.").append(id).append(".")
						.append(key).toString(), defaultVal);

	}

	public void flush() {
		writeToPreferences();
		// Every attribute is written first; a failed flush is ignored, leaving the values only in
		// the node's memory.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// Ignore for now
		}
	}

}
