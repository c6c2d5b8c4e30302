/*
 * Extends the Hibernate console configuration so a console can be built either from a Spring
 * application context or from a plain Hibernate configuration file, and so a reverse-engineering
 * run can use an embedded JDBC driver. Reverse-engineering mode is on whenever setSQLDriver has
 * supplied a non-null driver; in that mode buildWith, buildSessionFactory and getParentClassLoader
 * defer to the superclass. Otherwise buildWith reads the configured file, and for a Spring beans
 * file it loads the project's bean configs, copies the session factory bean's properties into the
 * given Configuration, stores the built session factory or the exception that stopped it, and
 * registers a driver. buildSessionFactory later adopts that stored factory, so on the Spring path
 * buildWith must run first; the springConfig flag and the sFactory fields carry the state between
 * the two calls.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.tool.MEContextFinder;
import com.privavik.eclipse.hibernate.tool.MEFileSystemXmlApplicationContext;
import com.privavik.eclipse.hibernate.util.HTUtils;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.apache.commons.dbcp.BasicDataSource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Settings;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.FakeDelegatingDriver;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.hibernate.eclipse.console.EclipseConsoleConfigurationPreferences;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.orm.hibernate3.LocalDataSourceConnectionProvider;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Customized version of Hibernate console configuration object
 */
public class MEConsoleConfiguration extends ConsoleConfiguration
{
    /** table of known fake drivers */
    private Map fakeDrivers = new HashMap();
    /** SQL Driver to use to access Hibernate */
    private ISQLDriver sqlDriver;
    /**
     * SessionFactory reconstructed from Spring configuration or
     * null if the SessionFactory cannot be constructed or
     * Hibernate configuration is not in use
     */
    private SessionFactoryImplementor sFactory;
    /**
     * Exception caused while building SessionFactory or null if
     * no exception occurred 
     */
    private Exception sFactoryException;
    /**
     * true if Spring configuration is in use
     */
    private boolean springConfig;

    /**
     * @see ConsoleConfiguration#ConsoleConfiguration(ConsoleConfigurationPreferences)
     */
    public MEConsoleConfiguration(ConsoleConfigurationPreferences config)
    {
        super(config);
    }

    /**
     * Sets embedded JDBC driver for accessing Hibernate
     * @param driver SQL driver
     */
    public void setSQLDriver(ISQLDriver driver)
    {
        // A non-null driver switches this object into reverse-engineering mode (see
        // isREConfiguration) and makes registerFakeDriver wrap this driver instead of the named
        // class.
        sqlDriver = driver;
    }

    /**
     * @see ConsoleConfiguration#registerFakeDriver(String)
     */
    public void registerFakeDriver(String className)
    {
        // Without an embedded driver the superclass registers the driver by its class name.
        if (sqlDriver == null) {
            super.registerFakeDriver(className);
            return;
        }
        
        // Each class name is registered at most once per instance; the map keeps the wrapper that
        // was handed to DriverManager.
        if (fakeDrivers.containsKey(className)) {
            return;
        }

        SQLDriverManager driverMgr = SQLExplorerPlugin.getDefault()
        .getSQLDriverManager();
        // The actual driver comes from the SQL explorer's driver manager by the embedded driver's
        // identifier, so className serves only as the key in fakeDrivers.
        Driver driverClass = driverMgr.getJDBCDriver(sqlDriver.getIdentifier());
        try
        {
            FakeDelegatingDriver fakeDelegatingDriver = new FakeDelegatingDriver(driverClass);
            DriverManager.registerDriver(fakeDelegatingDriver);
            fakeDrivers.put(className, fakeDelegatingDriver);
        }
        catch (SQLException e)
        {
            // A registration failure is only logged; the name is not recorded, so a later call
            // with the same name tries again.
            HibernateCore.getDefault().log("Error registering driver", e);
        }
    }
    
    /**
     * Resets state of the console configuration
     */
    public void reset()
    {
        super.reset();
        // Dropping the cached factory means a following buildSessionFactory on the Spring path
        // throws until buildWith rebuilds it.
        sFactory = null;
        HibernateProject project = HibernateCore.getHibernateProject(getName());
        if (project != null) {
            // Preferences are reloaded from the Hibernate project found by this configuration's
            // name; when none is found the current preferences stay.
            prefs = HTUtils.getConsoleConfigurationPreferences(project);
        }
    }

    /**
     * @see ConsoleConfiguration#buildWith(Configuration, boolean)
     */
    public Configuration buildWith(final Configuration cfg,
            boolean edittime)
    {
        if (isREConfiguration()) {
            // Reverse-engineering runs skip the configuration file check entirely.
            return super.buildWith(cfg, edittime);
        }
       
        // determine if a configuration file is present
        IPath configPath = ((EclipseConsoleConfigurationPreferences)getPreferences()).getCfgFile();
        // A path outside the workspace gives null here, which falls through to the "could not
        // locate" exception at the end of the method.
        IFile configFile = (IFile) Util.getWorkspaceRoot().findMember(configPath);
        if (configFile != null && configFile.exists()) {            
            if (HibernateUtils.isSpringConfigFile(configFile)) {
                // Spring is in use
                springConfig = true;
                final IProject project = configFile.getProject();
                HibernateProject hProject = HibernateCore.getHibernateProject(project);
                // The bean id of the session factory comes from the Hibernate project settings,
                // not from the configuration file.
                final String sFactoryId = hProject.getSessionFactoryId();
                
                BeansProject beansProject = (BeansProject) BeansCorePlugin.getModel().getProject(project);
                ArrayList configLocations = new ArrayList();
                for (Iterator iter = beansProject.getConfigs().iterator(); iter.hasNext();) {
                    BeansConfig bConfig = (BeansConfig) iter.next();
                    // Each bean config of the Spring project becomes a file URL of its absolute
                    // location, for example "file:/ws/app/beans.xml".
                    configLocations.add("file:" + bConfig.getConfigFile().getLocation().toString());//$NON-NLS-1$
                }
                final String[] configLocationsA = (String[]) configLocations.toArray(new String[configLocations.size()]);
                
                URLClassLoader loader = new URLClassLoader(prefs
                        .getCustomClassPathURLS(), getParentClassLoader());
                // The loader joins the custom class path with the parent from
                // getParentClassLoader, and the stored execution context keeps that loader for the
                // rest of the console's work.
                executionContext = new DefaultExecutionContext(loader);
                Configuration result= (Configuration) executionContext.execute(new ExecutionContext.Command() {
                    public Object execute() {
                        FileSystemXmlApplicationContext context = new MEFileSystemXmlApplicationContext(project, configLocationsA);
                        Configuration configuration = null;
                        try {
                            // The "&" prefix asks Spring for the factory bean itself, a
                            // LocalSessionFactoryBean, rather than the SessionFactory it produces.
                            LocalSessionFactoryBean sessionFactoryBean = (LocalSessionFactoryBean) context.getBean("&" + sFactoryId);//$NON-NLS-1$
                            configuration = sessionFactoryBean.getConfiguration();
                            // The caller's cfg receives only the properties, while the method
                            // returns the bean's own Configuration.
                            cfg.setProperties(configuration.getProperties());
                        }
                        catch (BeanCreationException e) {
                            // Failures to obtain the factory bean abort the build; a missing bean
                            // is reported with its id.
                            throw new HibernateConsoleRuntimeException(Messages.MEConsoleConfiguration_error_could_not_create_lsfb, e);
                        }
                        catch (NoSuchBeanDefinitionException e) {
                            throw new HibernateConsoleRuntimeException(MessageFormat.format(Messages.MEConsoleConfiguration_error_could_not_locate_lsfb, new Object[] {sFactoryId}), e);
                        }
                        catch (Exception e) {
                            throw new HibernateConsoleRuntimeException(e);
                        }
                        
                        // attempt to reconstruct session factory
                        try {
                            // Clearing the old exception first means buildSessionFactory reports
                            // only this attempt's failure.
                            sFactoryException = null;
                            // Without the prefix the bean is the SessionFactory; a failure is
                            // stored rather than thrown so the configuration is still returned.
                            sFactory = (SessionFactoryImplementor) context.getBean(sFactoryId);
                        }
                        catch (Exception e) {
                            sFactoryException = e;
                        }
                        
                        // register the fake driver
                        String driverClassName = configuration.getProperty("hibernate.connection.driver_class");//$NON-NLS-1$
                        // With no driver class property, the name is taken from the data source
                        // behind the session factory, which works only for a
                        // LocalDataSourceConnectionProvider wrapping a BasicDataSource.
                        if (driverClassName == null) {
                            try {
                                Settings settings = sFactory.getSettings();
                                LocalDataSourceConnectionProvider provider = (LocalDataSourceConnectionProvider) settings.getConnectionProvider();
                                BasicDataSource datasource = (BasicDataSource) provider.getDataSource();
                                driverClassName = datasource.getDriverClassName();
                                datasource.setDriverClassName(null);
                            }
                            catch (ClassCastException e) {
                                // non-basic data source
                                sFactoryException = new HibernateConsoleRuntimeException(Messages.MEConsoleConfiguration_error_only_basic_ds_supported, e);
                            }
                            catch (Exception e) {
                                // A null sFactory makes the lookup throw a NullPointerException,
                                // which lands here and is stored as the build failure.
                                sFactoryException = new HibernateConsoleRuntimeException(e);
                            }
                        }                        
                        // This path runs only when sqlDriver is null, so the call always reaches
                        // the superclass registration by class name.
                        registerFakeDriver(driverClassName);                            
                    
                        return configuration;
                    }
                });
                return result;
            }
            else {
                // Standard Hibernate configuration
                springConfig = false;
                // Clearing the flag makes buildSessionFactory use the superclass build.
                return super.buildWith(cfg, edittime);
            }
        }
        // Reached when the configured file is missing from the workspace or does not exist.
        throw new HibernateConsoleRuntimeException(
                MessageFormat.format(Messages.MEConsoleConfiguration_error_could_not_locate_config_file, new Object[] {configPath}));
    }
    
    /**
     * @see ConsoleConfiguration#buildSessionFactory()
     */
    public void buildSessionFactory()
    {
        // springConfig is set only by a Spring-path buildWith; reverse-engineering runs always
        // take the superclass build.
        if (springConfig && !isREConfiguration()) {
            if (sFactory == null) {
                // sFactoryException carries the cause recorded by buildWith.
                throw new HibernateConsoleRuntimeException(
                        Messages.MEConsoleConfiguration_error_could_not_build_sf, sFactoryException);
            }
            // The factory made by Spring is adopted as-is instead of being built from the
            // configuration.
            sessionFactory = sFactory;
            fireFactoryBuilt();
        }
        else {
            super.buildSessionFactory();
        }            
    }

    
    /**
     * @see ConsoleConfiguration#getParentClassLoader()
     */
    protected ClassLoader getParentClassLoader()
    {
        if (!isREConfiguration()) {
            IProject project = Util.getProject(getName());
            // A new finder is created on each call from the parent of the current thread's context
            // class loader and the Java project named like this configuration.
            return new MEContextFinder(Thread.currentThread()
                    .getContextClassLoader().getParent(), Util
                    .getJavaProject(project));
    
        }
        else {
            return super.getParentClassLoader();
        }
    }
    
    /**
     * @return true if Hibernate Reverse Engineering wizard is being executed
     */
    private boolean isREConfiguration()
    {
        // Reverse-engineering mode depends only on whether an embedded driver has been set.
        if (sqlDriver != null) {
            return true;
        }
        return false;
    }
}
