package com.privavik.eclipse.integration;

/**
 * Ids of the outside plug-ins that the product integrates (Hibernate Tools, Spring IDE). The product ships them under its
 * own namespace, so an outside id such as "org.hibernate.eclipse.console.views.QueryPageTabView" is registered as
 * "com.privavik.org.hibernate.eclipse.console.views.QueryPageTabView" (the form its callers also name literally).
 */
public final class Integrator
{
    public static final String PREFIX = "com.privavik.";

    private Integrator()
    {
    }

    /**
     * Gives the id under which the integrated plug-in registers the outside id.
     */
    public static String decoratePluginId_3271(String pluginId)
    {
        return PREFIX + pluginId;
    }
}
