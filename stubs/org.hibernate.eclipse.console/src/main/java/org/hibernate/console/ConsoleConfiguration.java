// Stand-in for Hibernate Tools' console (served by no registry): a named Hibernate configuration that the HQL editor
// runs its queries on. It hands the work to Hibernate itself (org.hibernate:hibernate, served): build() reads the
// configuration's hibernate.cfg.xml, buildSessionFactory() opens the factory, executeHQLQuery() runs the query in a
// session and hands the result page to KnownConfigurations, whose listeners (the query results view) show it.
package org.hibernate.console;

import java.io.File;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;

public class ConsoleConfiguration
{
    private final ConsoleConfigurationPreferences prefs;

    private Configuration configuration;

    private SessionFactory sessionFactory;

    public ConsoleConfiguration(ConsoleConfigurationPreferences prefs)
    {
        this.prefs = prefs;
    }

    public String getName()
    {
        return prefs.getName();
    }

    public ConsoleConfigurationPreferences getPreferences()
    {
        return prefs;
    }

    /** The built configuration, or null before build() (and after reset()). */
    public Configuration getConfiguration()
    {
        return configuration;
    }

    public boolean hasConfiguration()
    {
        return configuration != null;
    }

    public boolean isSessionFactoryCreated()
    {
        return sessionFactory != null;
    }

    public SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    /** Forgets the configuration and closes its session factory. */
    public void reset()
    {
        if (sessionFactory != null)
        {
            sessionFactory.close();
        }
        sessionFactory = null;
        configuration = null;
    }

    /** Reads the configuration file that the preferences name. */
    public Configuration build()
    {
        File cfgFile = prefs.getConfigXMLFile();
        if (cfgFile == null || !cfgFile.isFile())
        {
            throw new HibernateConsoleRuntimeException("No Hibernate configuration file for " + getName() + ": " + cfgFile);
        }
        Configuration cfg = new Configuration();
        try
        {
            cfg.configure(cfgFile);
        }
        catch (RuntimeException e)
        {
            throw new HibernateConsoleRuntimeException("Could not read " + cfgFile, e);
        }
        configuration = cfg;
        return cfg;
    }

    public void buildSessionFactory()
    {
        if (configuration == null)
        {
            throw new HibernateConsoleRuntimeException("Configuration " + getName() + " is not built");
        }
        if (sessionFactory == null)
        {
            sessionFactory = configuration.buildSessionFactory();
        }
    }

    /**
     * Runs the query with its named parameters; the page (the rows, or the failure) goes to KnownConfigurations.
     */
    public QueryPage executeHQLQuery(String hql, ConsoleQueryParameter[] parameters)
    {
        if (sessionFactory == null)
        {
            throw new HibernateConsoleRuntimeException("Session factory of " + getName() + " is not built");
        }
        QueryPage page;
        Session session = sessionFactory.openSession();
        try
        {
            Query query = session.createQuery(hql);
            for (int i = 0; parameters != null && i < parameters.length; i++)
            {
                query.setParameter(parameters[i].getName(), parameters[i].getValue());
            }
            List<?> rows = query.list();
            page = new QueryPage(this, hql, rows, null);
        }
        catch (RuntimeException e)
        {
            page = new QueryPage(this, hql, null, e);
        }
        finally
        {
            session.close();
        }
        KnownConfigurations.getInstance().addQueryPage(page);
        return page;
    }
}
