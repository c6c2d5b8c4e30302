// Stand-in for Hibernate Tools' console plug-in (served by no registry): its activator, with its preference store
// (the HQL editor's "switch perspective" choice) and its log.
package org.hibernate.eclipse.console;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class HibernateConsolePlugin extends AbstractUIPlugin
{
    public static final String ID = "org.hibernate.eclipse.console";

    private static HibernateConsolePlugin plugin;

    public HibernateConsolePlugin()
    {
        plugin = this;
    }

    public static HibernateConsolePlugin getDefault()
    {
        return plugin;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    public void log(String message)
    {
        getLog().log(new Status(IStatus.INFO, ID, message));
    }

    public void logErrorMessage(String message, Throwable t)
    {
        getLog().log(new Status(IStatus.ERROR, ID, message, t));
    }
}
