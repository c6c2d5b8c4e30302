// Stand-in for Hibernate Tools' console (served by no registry): the workspace's console configurations by name, and
// the latest query result page, with listeners that are told of new pages. A plug-in may hand in the store of the
// configurations (IConsoleConfigurationRepository) through the extension point
// org.hibernate.eclipse.console.configurationRepository: <repository class="..."/>; the first one found is used.
package org.hibernate.console;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class KnownConfigurations
{
    public interface IQueryPageListener
    {
        void pageAdded(QueryPage page);
    }

    private static final KnownConfigurations INSTANCE = new KnownConfigurations();

    private final Map<String, ConsoleConfiguration> configurations = new LinkedHashMap<String, ConsoleConfiguration>();

    private final List<IQueryPageListener> listeners = new ArrayList<IQueryPageListener>();

    private QueryPage lastPage;

    private volatile IConsoleConfigurationRepository repository;

    private boolean repositoryLooked;

    public static KnownConfigurations getInstance()
    {
        INSTANCE.lookUpRepository();
        return INSTANCE;
    }

    /** Hands the configurations to a repository (null: they are kept here). */
    public synchronized void setRepository(IConsoleConfigurationRepository repository)
    {
        this.repository = repository;
        repositoryLooked = true;
    }

    private void lookUpRepository()
    {
        IExtensionRegistry registry;
        synchronized (this)
        {
            registry = repositoryLooked ? null : Platform.getExtensionRegistry();
            repositoryLooked = true;
        }
        if (registry == null)
        {
            return;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(HibernateConsolePlugin.ID, "configurationRepository"))
        {
            try
            {
                setRepository((IConsoleConfigurationRepository) element.createExecutableExtension("class"));
                return;
            }
            catch (Exception | LinkageError e)
            {
                // the plug-in that names it did not start (for example its activator refused): keep the configurations here
                if (HibernateConsolePlugin.getDefault() != null)
                {
                    HibernateConsolePlugin.getDefault().logErrorMessage("No console configuration repository from "
                        + element.getContributor().getName(), e);
                }
            }
        }
    }

    /** Adds (or replaces, by name) a configuration. */
    public ConsoleConfiguration addConfiguration(ConsoleConfiguration configuration, boolean fireEvent)
    {
        IConsoleConfigurationRepository r = repository;
        if (r != null)
        {
            return r.addConfiguration(configuration);
        }
        synchronized (this)
        {
            return configurations.put(configuration.getName(), configuration);
        }
    }

    public ConsoleConfiguration find(String name)
    {
        IConsoleConfigurationRepository r = repository;
        if (r != null)
        {
            return r.find(name);
        }
        synchronized (this)
        {
            return configurations.get(name);
        }
    }

    public ConsoleConfiguration[] getConfigurations()
    {
        IConsoleConfigurationRepository r = repository;
        if (r != null)
        {
            return r.getConfigurations();
        }
        synchronized (this)
        {
            return configurations.values().toArray(new ConsoleConfiguration[configurations.size()]);
        }
    }

    public void addQueryPage(QueryPage page)
    {
        IQueryPageListener[] ls;
        synchronized (this)
        {
            lastPage = page;
            ls = listeners.toArray(new IQueryPageListener[listeners.size()]);
        }
        for (IQueryPageListener l : ls)
        {
            l.pageAdded(page);
        }
    }

    public synchronized QueryPage getLastQueryPage()
    {
        return lastPage;
    }

    public synchronized void addQueryPageListener(IQueryPageListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeQueryPageListener(IQueryPageListener listener)
    {
        listeners.remove(listener);
    }
}
