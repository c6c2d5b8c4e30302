package com.privavik.eclipse.core.util;

/**
 * A preference page that can be opened at a given entry, e.g. a server's settings.
 */
public interface IMyEclipsePreferencePage {

	void open(String key);
}
