/*
 * Registers default values for plugin preferences, so any key the user has not set explicitly
 * reads back the value given here. Most defaults go into the core plugin's store. The HQL and
 * criteria perspective-switch keys go into the Hibernate console plugin's store.
 * Mapping-generation flags use plain keys, and JPA_ and EJB3_ prefixed copies hold separate
 * defaults for those modes.
 */
package com.privavik.eclipse.hibernate.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

/**
 * Preference initializer to set default preferences.
 */
public class HibernatePreferenceInitializer extends
		AbstractPreferenceInitializer {

	/**
	 * Create a preference initializer.
	 */
	public HibernatePreferenceInitializer() {
		super();
	}

	/*
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// setDefault changes only the fallback value, so a value the user has already stored keeps
		// winning.
		IPreferenceStore store = HibernateCore.getDefault()
				.getPreferenceStore();
		// The nature-install flag is the only boolean here that defaults to false.
		store.setDefault("com.privavik.eclipse.hibernate.installHTNature", false);
		store.setDefault("openconfigoncreate", true);
		store.setDefault("setactiveconfigoncreate", true);
		store.setDefault("classpathwarning", true);
		store.setDefault("me.copyHibernateLibs", true);
		store.setDefault("startmode",
				"configuration");
		store.setDefault("switchperspective",
				"prompt");
		
		// These keys live in the console plugin's store, so a lookup in the core store would not
		// find them.
		HibernateConsolePlugin.getDefault().getPreferenceStore().setDefault("switchperspective_hql", "prompt");
		HibernateConsolePlugin.getDefault().getPreferenceStore().setDefault("switchperspective_criteria", "prompt");
		
		
		// Mapping generation defaults
		store.setDefault("com.privavik.eclipse.hibernate.GEN_MAPPING", true);
		store.setDefault("com.privavik.eclipse.hibernate.UPDATE_CONFIG", true);
		store.setDefault("com.privavik.eclipse.hibernate.GEN_POJO", true);
		store.setDefault("com.privavik.eclipse.hibernate.GEN_ABSTRACT", true);
		store.setDefault("com.privavik.eclipse.hibernate.FORCE_FOREIGN", true);
		store.setDefault("com.privavik.eclipse.hibernate.FORCE_PRIMARY", true);
		// Default to precise findBy methods when generating a DAO
		store.setDefault("com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true);
		
		// The prefixed keys keep JPA and EJB3 generation settings apart from the plain mapping
		// keys.
		store.setDefault("JPA_com.privavik.eclipse.hibernate.UPDATE_CONFIG", true);
		store.setDefault("JPA_com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true);
		store.setDefault("JPA_com.privavik.eclipse.hibernate.GEN_LOCAL", true);
		store.setDefault("EJB3_com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true);
	}
}
