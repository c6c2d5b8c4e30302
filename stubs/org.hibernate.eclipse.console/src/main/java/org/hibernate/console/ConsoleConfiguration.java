// Stand-in for Hibernate Tools' console (served by no registry): a named Hibernate configuration that the HQL editor
// runs its queries on. It hands the work to Hibernate itself (org.hibernate:hibernate, served): build() reads the
// configuration's hibernate.cfg.xml, buildSessionFactory() opens the factory, executeHQLQuery() runs the query in a
// session and hands the result page to KnownConfigurations, whose listeners (the query results view) show it;
// executeBSHQuery() runs criteria code with BeanShell (org.apache-extras.beanshell:bsh, served).
package org.hibernate.console;

import java.io.File;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;

import bsh.EvalError;
import bsh.Interpreter;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;

public class ConsoleConfiguration
{
    /** A subclass may take fresh preferences on reset(). */
    protected ConsoleConfigurationPreferences prefs;

    private Configuration configuration;

    protected SessionFactory sessionFactory;

    /** Runs commands with the configuration's class path; made on first use unless a subclass sets one. */
    protected ExecutionContext executionContext;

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

    /**
     * Runs criteria code: a BeanShell script (BeanShell, served) that sees the open Hibernate session as "session" and
     * gives a Criteria (its rows are listed) or a result; the page goes to KnownConfigurations as for a query.
     */
    public QueryPage executeBSHQuery(final String criteriaCode)
    {
        if (sessionFactory == null)
        {
            throw new HibernateConsoleRuntimeException("Session factory of " + getName() + " is not built");
        }
        final Session session = sessionFactory.openSession();
        QueryPage page;
        try
        {
            Object result = execute(new ExecutionContext.Command()
            {
                public Object execute()
                {
                    Interpreter interpreter = new Interpreter();
                    interpreter.setClassLoader(Thread.currentThread().getContextClassLoader());
                    try
                    {
                        interpreter.set("session", session);
                        return interpreter.eval(criteriaCode);
                    }
                    catch (EvalError e)
                    {
                        throw new HibernateConsoleRuntimeException(e.getMessage(), e);
                    }
                }
            });
            List<?> rows = result instanceof Criteria ? ((Criteria) result).list()
                : result instanceof List ? (List<?>) result : Collections.singletonList(result);
            page = new QueryPage(this, criteriaCode, rows, null);
        }
        catch (RuntimeException e)
        {
            page = new QueryPage(this, criteriaCode, null, e);
        }
        finally
        {
            session.close();
        }
        KnownConfigurations.getInstance().addQueryPage(page);
        return page;
    }

    /** Runs the command with the thread's context class loader over the preferences' class path. */
    public Object execute(ExecutionContext.Command command)
    {
        if (executionContext == null)
        {
            executionContext = new DefaultExecutionContext(getName(),
                new URLClassLoader(prefs.getCustomClassPathURLS(), getParentClassLoader()));
        }
        return executionContext.execute(command);
    }

    /** The loader above the class path: the one that sees Hibernate. */
    protected ClassLoader getParentClassLoader()
    {
        return ConsoleConfiguration.class.getClassLoader();
    }

    /**
     * Reads the configuration file that the preferences name into cfg (with its mappings either way), within the
     * configuration's class path, and keeps cfg as this configuration.
     */
    public Configuration buildWith(final Configuration cfg, boolean includeMappings)
    {
        final File cfgFile = prefs.getConfigXMLFile();
        if (cfgFile == null || !cfgFile.isFile())
        {
            throw new HibernateConsoleRuntimeException("No Hibernate configuration file for " + getName() + ": " + cfgFile);
        }
        try
        {
            execute(new ExecutionContext.Command()
            {
                public Object execute()
                {
                    return cfg.configure(cfgFile);
                }
            });
        }
        catch (RuntimeException e)
        {
            throw new HibernateConsoleRuntimeException("Could not read " + cfgFile, e);
        }
        configuration = cfg;
        return cfg;
    }

    /**
     * Loads the JDBC driver class from the configuration's class path and registers it with DriverManager, behind a
     * FakeDelegatingDriver so that DriverManager hands it out to Hibernate.
     */
    public void registerFakeDriver(final String driverClassName)
    {
        if (driverClassName == null)
        {
            return;
        }
        execute(new ExecutionContext.Command()
        {
            public Object execute()
            {
                try
                {
                    Class<?> driverClass = Class.forName(driverClassName, true, Thread.currentThread().getContextClassLoader());
                    DriverManager.registerDriver(new FakeDelegatingDriver((Driver) driverClass.getDeclaredConstructor().newInstance()));
                }
                catch (Exception e)
                {
                    throw new HibernateConsoleRuntimeException("Could not register the JDBC driver " + driverClassName, e);
                }
                return null;
            }
        });
    }

    /** Told after a subclass has set sessionFactory itself; nothing in this stand-in listens for it. */
    protected void fireFactoryBuilt()
    {
    }
}
