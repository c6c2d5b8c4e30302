/*
 * Keeps console configurations in a name-keyed map and, when asked for an unknown name, builds one
 * from the workspace project of that name. getConfigurations does not read the map. It walks every
 * project that HibernateUtils reports and resolves each one through find, so configurations appear
 * for projects even if addConfiguration was never called for them. New configurations made from
 * preferences are always MEConsoleConfiguration objects.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.wizards.MEConsoleConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.IConsoleConfigurationRepository;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

/**
 * Customize Hibernate Console Plugin functionality.
 */
public class ConsoleConfigurationRepository implements
        IConsoleConfigurationRepository {
    private static final boolean DYNAMIC_CONFIGS = false;
    
    /**
     * Sorted by configuration name; a TreeMap with natural ordering rejects a null key, so a
     * configuration must have a name before it is added.
     */
    private Map configMap = new TreeMap();
    private static final ConsoleConfiguration[] EMTPY_CONSOLE_CONFIGS = new ConsoleConfiguration[0];

    public ConsoleConfiguration addConfiguration(
            ConsoleConfiguration configuration) {
        ConsoleConfiguration oldConfig;
            // Adding under an existing name replaces that entry and returns the one it replaced,
            // or null if the name was new.
            oldConfig = basicFind(configuration.getName());
            getConfigMap().put(configuration.getName(), configuration);
        return oldConfig;
    }

    public ConsoleConfiguration find(String configName) {
        ConsoleConfiguration config;
            config = basicFind(configName);

            if (config == null) {
                // try loading as project
                String projectName = configName;
                // The configuration name is used as a project name; a missing project gives null,
                // which is returned unchanged.
                config = createFromHibernateProject(projectName);
                if (config != null) {
                    // Only a configuration built here is registered with KnownConfigurations; one
                    // already in the map is returned without that step.
                    KnownConfigurations.getInstance().addConfiguration(config, true);
                }
            }    
            
        return config;
    }

    protected ConsoleConfiguration basicFind(String configName) {
        return (ConsoleConfiguration) getConfigMap().get(configName);
    }

    protected ConsoleConfiguration createFromHibernateProject(String projectName) {
        IProject prj = Util.getProject(projectName);
        return prj != null ? HTUtils.getConsoleConfiguration(prj) : null;
    }

    public ConsoleConfiguration[] getConfigurations() {
        return getHibernateConfigsFromWorkspace();
    }

    public ConsoleConfiguration removeConfiguration(
            ConsoleConfiguration configuration) {
        ConsoleConfiguration oldConfig;
            oldConfig = basicFind(configuration.getName());
            // Returns the entry found under the name before removal, or null if there was none.
            getConfigMap().remove(configuration.getName());
        return oldConfig;
    }

    private Map getConfigMap() {
        return configMap;
    }

    public ConsoleConfiguration createNewConfiguration(
            ConsoleConfigurationPreferences prefs) {
        return new MEConsoleConfiguration(prefs);
    }

    private ConsoleConfiguration[] getHibernateConfigsFromWorkspace() {
        List configurations = new ArrayList();
        // Add a new ConsoleConfiguration for each project with hibernate nature
        Iterator iter = HibernateUtils.getHibernateIProjects().iterator();
        while (iter.hasNext()) {
            IProject project = (IProject) iter.next();
            String configName = project.getName();
            try {
            	// An exception while resolving one project is logged and that project is skipped,
            	// so one bad project does not empty the whole list.
            	ConsoleConfiguration configuration = find(configName);
            	if ( configuration != null ) {
                configurations.add(configuration);
            	}
            } catch (Exception e) {
                HibernateConsolePlugin.getDefault().log("Invalid project " + configName);
            }
        }
        return (ConsoleConfiguration[]) configurations
                .toArray(new ConsoleConfiguration[configurations.size()]);
    }
}
