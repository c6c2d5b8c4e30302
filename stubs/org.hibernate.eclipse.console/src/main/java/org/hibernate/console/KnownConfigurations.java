// Stand-in for Hibernate Tools' console (served by no registry): the workspace's console configurations by name, and
// the latest query result page, with listeners that are told of new pages.
package org.hibernate.console;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    public static KnownConfigurations getInstance()
    {
        return INSTANCE;
    }

    /** Adds (or replaces, by name) a configuration. */
    public synchronized ConsoleConfiguration addConfiguration(ConsoleConfiguration configuration, boolean fireEvent)
    {
        return configurations.put(configuration.getName(), configuration);
    }

    public synchronized ConsoleConfiguration find(String name)
    {
        return configurations.get(name);
    }

    public synchronized ConsoleConfiguration[] getConfigurations()
    {
        return configurations.values().toArray(new ConsoleConfiguration[configurations.size()]);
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
