package com.privavik.eclipse.j2eedt.core.builder;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The settings a new EJB project is made from, read from J2EECore's preference store. J2EECore
 * builds and hands it out; no built caller reads a setting yet.
 */
public class EJBProjectTemplateData {

	private final IPreferenceStore store;

	public EJBProjectTemplateData(IPreferenceStore store) {
		this.store = store;
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}
}
