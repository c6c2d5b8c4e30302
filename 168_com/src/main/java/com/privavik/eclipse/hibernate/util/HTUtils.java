/*
 * Assembles Hibernate console configurations for workspace projects and answers lookups on the SQL
 * Explorer model. A console configuration is built in two steps. First a classpath is gathered
 * from the project's resolved Java classpath. Then preferences are made from the project name, its
 * Hibernate config file and that classpath, and are wrapped in an MEConsoleConfiguration. There
 * are two classpath shapes: getClassPaths adds output folders and dependent projects, while the
 * driver variant uses only source folders plus the driver's jar files. The remaining helpers climb
 * the database tree to a connection profile, look up its driver, and load a Hibernate
 * Configuration from a config file.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.MEConsoleConfiguration;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.JDBCMetaDataConfiguration;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext.Command;
import org.hibernate.eclipse.console.EclipseConsoleConfigurationPreferences;

/**
 * A collection of basic operations on hibernate objects.
 *
 */
public class HTUtils {

    public static ConsoleConfiguration findConsoleConfiguration(String name) {
        // The lookup goes through the shared KnownConfigurations instance and builds nothing
        // itself.
        return KnownConfigurations.getInstance().find(name);
    }

    /**
     * Build a new MEConsoleConfiguration basing on project's data
     * @param project Project from which configuration is build
     * @return New MEConsoleConfiguration object or null if Hibernate Context is not available
     * Possible problems while getting configuration paths are logged
     */
    public static ConsoleConfiguration getConsoleConfiguration(IProject project)
    {
    	HibernateProject hProject = HibernateCore.getHibernateProject(project);
        // A project without a Hibernate extension yields null after a log message, so callers must
        // check for null.
        if (hProject == null) {
            HibernateCore.getDefault().log("Hibernate context not available, this is not a hibernate project");
            return null;
        }

    	return getConsoleConfiguration(hProject);
    }
    
    /**
     * Build a new MEConsoleConfiguration basing on project's data
     * @param hibernateProject Hibernate extension to project from which configuration is build
     * @return New MEConsoleConfiguration object
     * Possible problems while getting configuration paths are logged
     */
    public static ConsoleConfiguration getConsoleConfiguration(HibernateProject hibernateProject)
    {
        EclipseConsoleConfigurationPreferences prefs = getConsoleConfigurationPreferences(hibernateProject);
        return new MEConsoleConfiguration(prefs);
    }

    public static EclipseConsoleConfigurationPreferences getConsoleConfigurationPreferences(HibernateProject hibernateProject)
    {
        // srcOnly is true here, so library jars are never added on this path; only source folders,
        // their output folders, dependent projects and the default output folder are included.
        List classPaths = getClassPaths(hibernateProject.getProject(), true);

        EclipseConsoleConfigurationPreferences prefs = getConsoleConfigurationPreferences(hibernateProject, 
        	(IPath[]) classPaths.toArray(new IPath[classPaths.size()]));
        return prefs;
    }
    
    /**
     * Builds a console configuration whose classpath holds the project's source folders and the driver jars
     * @param hibernateProject Hibernate Project the configuration is built for
     * @param driver The database driver to use
     * @return the ConsoleConfiguration
     */
    public static ConsoleConfiguration getConsoleConfiguration(HibernateProject hibernateProject, ISQLDriver driver)
    {
        // Get driver jar file names and add them to the configuration
        String[] driverJars = driver.getJarFileNames();

        IPath[] classPaths = getSrcClassPaths(hibernateProject.getProject());
        // Source paths come first, then one entry per driver jar; with two source folders and one
        // jar the array has three slots, and the jar lands at index 2.
        IPath[] newCP = new IPath[classPaths.length + driverJars.length];
        System.arraycopy(classPaths, 0, newCP, 0, classPaths.length);
        for (int i = 0; i < driverJars.length; i++) {
            newCP[i + classPaths.length] = new Path(driverJars[i]);            
        }
        
        // Make the new configuration and return it
        ConsoleConfiguration cc = getConsoleConfiguration(hibernateProject, newCP);
        return cc;
    }

	private static ConsoleConfiguration getConsoleConfiguration(HibernateProject hibernateProject, IPath[] classPaths)
	{
        EclipseConsoleConfigurationPreferences prefs = getConsoleConfigurationPreferences(hibernateProject, classPaths);
        return new MEConsoleConfiguration(prefs);
	}
	
	private static EclipseConsoleConfigurationPreferences getConsoleConfigurationPreferences(HibernateProject hibernateProject, IPath[] classPaths)
	{
        String configName = hibernateProject.getName();
        IFile cfgFile = HibernateUtils.getConfigFile(hibernateProject);
        // Only the name, the config file's workspace path and the classpath vary between projects;
        // the other constructor arguments are constants, including the entity resolver class name
        // given as a string.
        EclipseConsoleConfigurationPreferences prefs = new EclipseConsoleConfigurationPreferences(
                configName, false, "org.hibernate.eclipse.MEEntityResolver", cfgFile
                        .getFullPath(), null, new IPath[] {}, classPaths);
        return prefs;
	}
    
    public static ConnectionProfile getProfile(TableNode node)
    {
        IDatabaseModelElement o = node;

        // Get the DatabaseNode
        do {
            // Climbs at least one level and stops at the first DatabaseNode, so the table node
            // must have such an ancestor.
            o = (IDatabaseModelElement) o.getParent();
        } while (!(o instanceof DatabaseNode));

        // The session node above the DatabaseNode holds the connection profile
        SessionTreeNode stNode = (SessionTreeNode) o.getParent();
        return (ConnectionProfile) stNode.getProfile();
    }

    public static ISQLDriver getDriver(ConnectionProfile profile)
    {
        DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
        // The driver is looked up by the profile's identifier in the SQL Explorer driver model.
        return driverModel.getDriver(profile.getDriverIdentifier());        
    }
    
    private static Configuration getJDBCConfiguration(final IFile cfgFile)
    {
    	Configuration configuration = new JDBCMetaDataConfiguration();
        try {
        	// The workspace file is mapped to its filesystem location because configure takes a
        	// java.io.File.
        	File ioFile = new File(cfgFile.getLocation().toString());
        	configuration.configure(ioFile);
        } catch (Exception e) {
            // On failure the error is logged and the configuration is still returned, in whatever
            // state configure left it.
            HibernateCore.getDefault().log("Could not build configuration from config file");
        } 
    	return configuration;
    }
    
    private static Configuration getCompleteConfiguration(IProject project, final IFile cfgFile)
    {
    	final Configuration configuration = new Configuration();
    	// configure runs as a command of an execution context built on a URLClassLoader over the
    	// URLs of the project's source folders.
    	URL[] urls = getURLs(project.getProject());
		DefaultExecutionContext executionContext = new DefaultExecutionContext(new URLClassLoader(urls));
        executionContext.execute(new Command() {
            public Object execute() {
                try {
                	File ioFile = new File(cfgFile.getLocation().toString());
                	configuration.configure(ioFile);
                } catch (Exception e) {
                    HibernateCore.getDefault().log("Could not build configuration from config file");
                } 				
				return null;
			}        	
        });
    	// As in getJDBCConfiguration, a failed configure is logged inside the command and the
    	// configuration object is returned anyway.
    	return configuration;
    }
    
    private static URL[] getURLsFromPaths(IPath[] paths) {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                // A path that is not a valid URL leaves its slot null, so the array always keeps
                // the length of paths.
                urls[i] = new URL(paths[i].toPortableString());
            } catch (MalformedURLException e) {
                // nothing to do about it, the location is not a valid URL
            }
        }

        return urls;
    }
    
    private static URL[] getURLs(IProject project)
    {
        IJavaProject jProject = Util.getJavaProject(project);
        ArrayList urls = new ArrayList();
        try {
            IClasspathEntry[] classPath = jProject.getResolvedClasspath(false);
            for (int i = 0; i < classPath.length; i++) {
    
            	// Only source entries are used; each is mapped from its workspace path to a
            	// filesystem location and turned into a URL.
            	if (classPath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
            		IFile folder = Util.getWorkspaceRoot().getFile(classPath[i].getPath());
            		File file = folder.getLocation().toFile();
            		if (file != null) {
            			urls.add(file.toURL());
                    }
            	}            
            }
        } catch (JavaModelException e) {
            // An exception ends the loop, and the URLs gathered before it are still returned.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        return (URL[]) urls.toArray(new URL[urls.size()]);        
    }
    
    /**
     * Obtains the paths of the source folders on the project's resolved classpath.
     * @param project The project we are getting the class paths from
     * @return The paths of the project's source classpath entries
     */
    public static IPath[] getSrcClassPaths(IProject project)
    {
        IJavaProject jProject = Util.getJavaProject(project);
        ArrayList classPaths = new ArrayList();
        try {
            IClasspathEntry[] classPath = jProject.getResolvedClasspath(false);
            for (int i = 0; i < classPath.length; i++) {
                // Unlike getClassPaths, this collects no output folders and no dependent projects.
                if (classPath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
                {
                	classPaths.add(classPath[i].getPath());
                }
            } 
        } catch (JavaModelException e) {
            // On failure an empty or partial array is returned, never null.
            HibernateCore.getDefault().log("Cannot obtain project's classpath");    
        }

        return (IPath[]) classPaths.toArray(new IPath[classPaths.size()]);
    }
    
    private static List getClassPaths(IProject project, boolean srcOnly)
    {
        IJavaProject jProject = Util.getJavaProject(project);
        ArrayList classPaths = new ArrayList();
        try {
            IClasspathEntry[] classPath = jProject.getResolvedClasspath(false);
            for (int i = 0; i < classPath.length; i++) {
                if (classPath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
                {
                	// A source entry contributes its folder and, when it has its own output
                	// location, that folder too.
                	classPaths.add(classPath[i].getPath());
                    IPath outputPath = classPath[i].getOutputLocation();
                    if (outputPath != null) {
                        classPaths.add(outputPath);
                    }
                }
                else if (!srcOnly && (classPath[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY))
                {
                	IPath path = classPath[i].getPath();
                	String ls = path.lastSegment();
                	// A jar is kept only when its name is non-empty and matches no filter prefix;
                	// for example, log4j-1.2.jar is dropped because it starts with log4j.
                	if (!Util.isNullOrEmpty(ls) && !filterFile(ls)){
                		classPaths.add(path);
                	}
                }
                if (classPath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT){
            		IClasspathEntry entry = classPath[i];
            		IPath path = entry.getPath();
            		// The first path segment is taken as the project name; a dependent project
            		// that exists adds its own classpath through a recursive call with srcOnly
            		// true.
            		String name = path.segment(0);
            		IProject dependProject = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
            		if (dependProject.exists()){
            			classPaths.addAll(getClassPaths(dependProject, true));
            		}
                }
            } 
            
            IJavaProject javaProject = Util.getJavaProject(project);
            // When the classpath could be read, the project's default output folder is always
            // appended last.
            classPaths.add(javaProject.getOutputLocation());
            return classPaths;
        } catch (JavaModelException e) {
            // On JavaModelException the entries gathered so far are returned, without the default
            // output folder.
            HibernateCore.getDefault().log("Cannot obtain project's classpath");    
        }

        return classPaths;
    }

    /**
     * Jar name prefixes that exclude library classpath entries; order and repeats do not change
     * the result, since any single match excludes a jar.
     */
    private static final ArrayList libFilterList = new ArrayList();
    static {
    	libFilterList.add("ehcache");
    	libFilterList.add("versioncheck");
    	libFilterList.add("swarmcache");
    	libFilterList.add("jboss-cache");
    	libFilterList.add("jboss-common");
    	libFilterList.add("jboss-jmx");
    	libFilterList.add("jboss-system");
    	libFilterList.add("jgroups");
    	libFilterList.add("jta");
    	libFilterList.add("jcs");
    	libFilterList.add("junit");
    	libFilterList.add("odmg");
    	libFilterList.add("optional");
    	libFilterList.add("xalan");
    	libFilterList.add("xml-apis");
    	libFilterList.add("commons");
    	libFilterList.add("c3p0");
    	libFilterList.add("connector");
    	libFilterList.add("jboss-system");
    	libFilterList.add("asm-attrs");
    	libFilterList.add("jacc");
    	libFilterList.add("checkstyle");
    	libFilterList.add("log4j");
    	libFilterList.add("junit");
    	libFilterList.add("dom4j");
    	libFilterList.add("antlr");
    	libFilterList.add("cglib");
    	libFilterList.add("oscache");
    	libFilterList.add("asm");
    	libFilterList.add("ant-launcher");
    	libFilterList.add("jaas");
    	libFilterList.add("ant");
    	libFilterList.add("ant-antlr");
    	libFilterList.add("ant-junit");
    	libFilterList.add("ant-swing");
    	libFilterList.add("cleanimports");
    	libFilterList.add("xerces");
    	libFilterList.add("jaxen");
    	libFilterList.add("proxool");
    	libFilterList.add("concurrent");
    	libFilterList.add("jdbc2_0-stdext.jar");
    }
    
    private static boolean filterFile(String file){
    	Iterator iter = libFilterList.iterator();
    	while (iter.hasNext()) {
    		String filter = (String)iter.next();
    		// This is a plain prefix test: commons-logging.jar matches commons, and ant matches
    		// any name that begins with ant, such as antlr-2.7.jar.
    		if (file.startsWith(filter)){
    			return true;
    		}
    	}
    	return false;
    }
}
