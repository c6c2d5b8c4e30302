// Stand-in for Hibernate Tools' console (served by no registry): the preferences of a console configuration made in
// the workspace: its hibernate.cfg.xml and class path given as paths, a workspace path where the resource exists in
// the workspace (a project's source or output folder, its configuration file), else a file-system path (a driver jar).
package org.hibernate.eclipse.console;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;

public class EclipseConsoleConfigurationPreferences implements ConsoleConfigurationPreferences
{
    private final String name;

    private final IPath cfgFile;

    private final IPath[] customClasspath;

    /**
     * annotations, entityResolver, propertyFile and mappings are the console's other settings; the product passes
     * fixed values and none of its code reads them back.
     */
    public EclipseConsoleConfigurationPreferences(String name, boolean annotations, String entityResolver, IPath cfgFile,
        IPath propertyFile, IPath[] mappings, IPath[] customClasspath)
    {
        this.name = name;
        this.cfgFile = cfgFile;
        this.customClasspath = customClasspath == null ? new IPath[0] : customClasspath;
    }

    public String getName()
    {
        return name;
    }

    /** The configuration file as given (a workspace path). */
    public IPath getCfgFile()
    {
        return cfgFile;
    }

    public File getConfigXMLFile()
    {
        return cfgFile == null ? null : toFile(cfgFile);
    }

    public URL[] getCustomClassPathURLS()
    {
        List<URL> urls = new ArrayList<URL>();
        for (IPath path : customClasspath)
        {
            try
            {
                urls.add(toFile(path).toURI().toURL());
            }
            catch (MalformedURLException e)
            {
                HibernateConsolePlugin.getDefault().logErrorMessage("Not a class path entry: " + path, e);
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }

    private static File toFile(IPath path)
    {
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        if (resource != null && resource.getLocation() != null)
        {
            return resource.getLocation().toFile();
        }
        return path.toFile();
    }
}
