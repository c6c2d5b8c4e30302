// Stand-in for Hibernate Tools' core plug-in (served by no registry): its activator, the plug-in whose install
// folder the product's Hibernate hub takes as the home of its Hibernate data (HibernateCore.getDataPlugin).
package org.hibernate.eclipse;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class HibernatePlugin extends Plugin
{
    private static HibernatePlugin plugin;

    public HibernatePlugin()
    {
        plugin = this;
    }

    public static HibernatePlugin getDefault()
    {
        return plugin;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }
}
