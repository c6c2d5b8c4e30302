package com.privavik.eclipse.springhibernate;

import com.privavik.eclipse.core.PrivavikPlugin;

/**
 * The Spring-Hibernate integration plug-in; it declares the springsupport extension point that
 * SpringIntegrationUtils reads.
 */
public class SpringHibernatePlugin extends PrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.springhibernate"; //$NON-NLS-1$

	private static SpringHibernatePlugin plugin;

	public SpringHibernatePlugin() {
		super();
		plugin = this;
	}

	public static SpringHibernatePlugin getDefault() {
		return plugin;
	}
}
