/*
 * Keeps team-wide settings as a Properties table, reached through one lazily created instance and
 * mirrored to a file under the user's home. Every read or write first calls loadSettingsIfChanged.
 * That method reloads the file only when its modification time differs from the time recorded at
 * the last load or save, so edits made outside the process are picked up. Writes go through
 * setSetting, which saves only on a real change and then notifies a snapshot of the registered
 * listeners outside the lock.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class TeamSettings extends Properties implements ITeamSettings {

	private static final String SYSTEM_ID = "systemId";

	private static final long serialVersionUID = 1L;

	private File teamSettingsFile;

	private long lastModifiedOnDisk = -1;

	private List<ITeamSettingsListener> settingsListeners = new ArrayList<ITeamSettings.ITeamSettingsListener>();

	/**
	 * Copies the keys into a TreeSet so they enumerate in natural order; the enumeration runs over
	 * that copy, not over the live table.
	 */
	@Override
	public synchronized Enumeration<Object> keys() {
		TreeSet<Object> set = new TreeSet<Object>();
		Enumeration<?> e = super.keys();
		while (e.hasMoreElements()) {
			set.add(e.nextElement());
		}
		return Collections.enumeration(set);
	}

	/**
	 * Returns a sorted copy of the entries. The comparator casts each key to String, so a
	 * non-String key would throw ClassCastException, and changes to the returned set do not reach
	 * the table.
	 */
	@Override
	public Set<java.util.Map.Entry<Object, Object>> entrySet() {
		TreeSet<Map.Entry<Object, Object>> set = new TreeSet<Map.Entry<Object, Object>>(
				(e1, e2) -> {
					String s1 = (String) e1.getKey();
					String s2 = (String) e2.getKey();
					return s1.compareTo(s2);
				});
		for (Map.Entry<Object, Object> entry : super.entrySet()) {
			set.add(entry);
		}
		return set;
	}

	private static ITeamSettings instance;

	public synchronized static ITeamSettings getInstance() {
		if (instance == null) {
			instance = new TeamSettings();
		}
		return instance;
	}

	private TeamSettings() {
	}

	/**
	 * Resolves the file on first use; its name comes from the team.settings.filename system
	 * property and defaults to team-settings.txt. File.lastModified gives 0 for a missing file,
	 * and the exists check then skips loading.
	 */
	private synchronized void loadSettingsIfChanged() {
		if (teamSettingsFile == null) {
			File settingsDir = new File(CodeTogetherCore.getUserHome(),
					".codetogether");
			settingsDir.mkdirs();
			teamSettingsFile = new File(settingsDir, System.getProperty(
					"team.settings.filename", "team-settings.txt"));
		}

		long currentModified = teamSettingsFile.lastModified();
		if (teamSettingsFile.exists() && lastModifiedOnDisk != currentModified) {
			// reload settings
			lastModifiedOnDisk = currentModified;
			try (InputStream in = new BufferedInputStream(
					new FileInputStream(teamSettingsFile))) {
				// load only adds or overwrites entries, so a key deleted from the file stays in
				// memory.
				load(in);
			} catch (Exception e) {
				// Resetting to -1 makes the next call retry the read even if the file is
				// unchanged.
				lastModifiedOnDisk = -1;
				CodeTogetherCore.log(e);
			}
		}
	}

	/**
	 * Serializes to memory first, so a failure in store leaves the file untouched. It relies on
	 * teamSettingsFile having been set by an earlier loadSettingsIfChanged call, which every
	 * caller makes first.
	 */
	private synchronized void saveSettings() {
		byte[] data;
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			store(out, null);
			data = out.toByteArray();
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return;
		}
		try (FileOutputStream out = new FileOutputStream(teamSettingsFile)) {
			out.write(data);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		// Recording the new timestamp keeps the next check from reloading the file this method
		// just wrote.
		lastModifiedOnDisk = teamSettingsFile.lastModified();
	}

	@Override
	public synchronized String getSetting(String name, String defvalue) {
		loadSettingsIfChanged();
		return getProperty(name, defvalue);
	}

	@Override
	public void removeSetting(String name) {
		loadSettingsIfChanged();
		remove(name);
		saveSettings();
	}

	@Override
	public synchronized void setSetting(String name, String value) {
		setSetting(name, value, true);
	}

	@Override
	public void setSetting(String name, String value, boolean localEvent) {
		List<ITeamSettingsListener> listeners;
		synchronized (this) {
			loadSettingsIfChanged();
			// A null value removes the key. The file is saved only when the value differs, but
			// listeners are told in every case.
			boolean changed = !Objects.equals(value, getProperty(name));
			if (value == null) {
				remove(name);
			} else {
				setProperty(name, value);
			}
			if (changed) {
				saveSettings();
			}
			// Listeners are copied under the lock and called after it is released, so a listener
			// may add or remove listeners or call back into the settings.
			listeners = new ArrayList<>(settingsListeners);
		}
		listeners.forEach(l -> l.teamSettingChanged(name, value, localEvent));
	}

	@Override
	public synchronized String getSystemID() {
		String systemId = getSetting(SYSTEM_ID, null);
		if (systemId != null) {
			return systemId;
		}
		// A colon is added after each pair of characters, and the cut to 17 drops the last colon:
		// a 12-character string gives six pairs, such as ab:cd:ef:gh:ij:kl. The id is then stored,
		// so later calls return the same one.
		systemId = new RandomString(12).nextString().replaceAll("..", "$0:")
				.substring(0, 17);
		setSetting(SYSTEM_ID, systemId);
		return systemId;
	}

	@Override
	public Set<String> getSettingsNames() {
		loadSettingsIfChanged();
		return stringPropertyNames();
	}

	@Override
	public synchronized void addTeamSettingsListener(ITeamSettingsListener listener) {
		settingsListeners.add(listener);
	}

	@Override
	public synchronized void removeTeamSettingsListener(ITeamSettingsListener listener) {
		settingsListeners.remove(listener);
	}

}
