// Stand-in for Hibernate Tools' console (served by no registry): what a console configuration is built from.
package org.hibernate.console.preferences;

import java.io.File;

public interface ConsoleConfigurationPreferences
{
    /** The configuration's name (the product names it after its project). */
    String getName();

    /** The hibernate.cfg.xml that Configuration.configure reads; null for none. */
    File getConfigXMLFile();

    /** The class path (project classes, driver jars) that the configuration's classes load from; none by default. */
    default java.net.URL[] getCustomClassPathURLS()
    {
        return new java.net.URL[0];
    }
}
