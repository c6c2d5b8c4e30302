// Stand-in for Spindle's (Tapestry tools) project installer: gives a web project a Tapestry application
// (specification, Home page, servlet in web.xml), the Tapestry libraries and the Tapestry nature.
package com.iw.plugins.spindle.ui.wizards.project;

import com.iw.plugins.spindle.UIPlugin;
import com.iw.plugins.spindle.core.TapestryCore;
import com.iw.plugins.spindle.core.metadata.IProjectMetadataLocator;
import com.iw.plugins.spindle.ui.wizards.factories.TapestryTemplateFactory;
import com.iw.plugins.spindle.xmlinspector.WebXMLInspector;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TapestryProjectInstaller {

    public static final String NATURE_ID = TapestryCore.NATURE_ID;
    /** The classpath container of the Tapestry framework library. */
    public static final IPath FRAMEWORK_CONTAINER = new Path("com.iw.plugins.spindle.core.TAPESTRY_FRAMEWORK"); //$NON-NLS-1$
    public static final String SERVLET_CLASS = "org.apache.tapestry.ApplicationServlet"; //$NON-NLS-1$
    public static final String HOME_PAGE = "Home"; //$NON-NLS-1$
    public static final String LOCATOR_POINT = "com.iw.plugins.spindle.core.projectMetaDataLocator"; //$NON-NLS-1$

    private final TapestryProjectInstallData data;
    private final Shell shell;

    public TapestryProjectInstaller(TapestryProjectInstallData data, Shell shell) {
        this.data = data;
        this.shell = shell;
    }

    /**
     * The web context root folder: the one a metadata locator contributed for one of the project's
     * natures names, else the install data's context path taken relative to the project.
     */
    private IFolder getContextFolder() {
        IProject project = data.getProject();
        IConfigurationElement[] locators = Platform.getExtensionRegistry() == null ? new IConfigurationElement[0]
                : Platform.getExtensionRegistry().getConfigurationElementsFor(LOCATOR_POINT);
        for (IConfigurationElement element : locators) {
            String natureId = element.getAttribute("natureId"); //$NON-NLS-1$
            try {
                if (natureId != null && project.hasNature(natureId)) {
                    IFolder folder = ((IProjectMetadataLocator) element.createExecutableExtension("class")) //$NON-NLS-1$
                            .getWebContextRootFolder(natureId, project);
                    if (folder != null) {
                        return folder;
                    }
                }
            } catch (CoreException e) {
                UIPlugin.getDefault().getLog().log(e.getStatus());
            }
        }
        return project.getFolder(data.getContextPath());
    }

    private IFolder getWebInf() {
        return getContextFolder().getFolder("WEB-INF"); //$NON-NLS-1$
    }

    /**
     * Makes WEB-INF/APP.application, the Home page (WEB-INF/Home.page and Home.html, from the template
     * source's templates) and declares the application servlet (mapped to /app) in web.xml. Files that
     * exist are kept unless the install data says to write over them. The files made or changed are
     * added to the list.
     */
    public IStatus configureTapestryProject(List created, IProgressMonitor monitor) {
        try {
            String name = data.getApplicationName();
            IFile application = getWebInf().getFile(name + ".application"); //$NON-NLS-1$
            Template applicationTemplate = data.getApplicationFileTemplate() != null ? data.getApplicationFileTemplate()
                    : UIPlugin.getTemplates(UIPlugin.APPLICATION_FILE_CONTEXT).get(0);
            if (mayWrite(application)) {
                data.getApplicationFactory().createApplication(application, applicationTemplate, name, monitor);
                created.add(application);
            }
            ITemplateSource source = data.getTemplateSource();
            Template page = source == null ? null : source.getTemplate(UIPlugin.PAGE_FILE_CONTEXT);
            IFile pageFile = getWebInf().getFile(HOME_PAGE + ".page"); //$NON-NLS-1$
            if (page != null && mayWrite(pageFile)) {
                data.getPageFactory().createPage(pageFile, page, HOME_PAGE, monitor);
                created.add(pageFile);
            }
            Template html = source == null ? null : source.getTemplate(UIPlugin.TAPESTRY_TEMPLATE_CONTEXT);
            IFile htmlFile = getContextFolder().getFile(HOME_PAGE + ".html"); //$NON-NLS-1$
            if (html != null && mayWrite(htmlFile)) {
                data.getTemplateFactory().createTapestryTemplate(htmlFile, html, HOME_PAGE, monitor);
                created.add(htmlFile);
            }
            IFile webXml = getWebInf().getFile("web.xml"); //$NON-NLS-1$
            if (declareServlet(webXml, name, monitor)) {
                created.add(webXml);
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e);
        }
    }

    private boolean mayWrite(IFile file) {
        return !file.exists() || data.shouldOverwrite(file);
    }

    /** Adds the servlet and its /app mapping to web.xml (made when missing); false when it is declared already. */
    private boolean declareServlet(IFile webXml, String name, IProgressMonitor monitor) throws Exception {
        Document document;
        if (webXml.exists()) {
            document = WebXMLInspector.loadWebXML(webXml.getContents());
            if (WebXMLInspector.getServletNames(document).contains(name)) {
                return false;
            }
        } else {
            Namespace ns = Namespace.getNamespace("http://java.sun.com/xml/ns/j2ee"); //$NON-NLS-1$
            Element root = new Element("web-app", ns); //$NON-NLS-1$
            root.setAttribute("version", "2.4"); //$NON-NLS-1$ //$NON-NLS-2$
            document = new Document(root);
        }
        Element root = document.getRootElement();
        Namespace ns = root.getNamespace();
        Element servlet = new Element("servlet", ns); //$NON-NLS-1$
        servlet.addContent(new Element("servlet-name", ns).setText(name)); //$NON-NLS-1$
        servlet.addContent(new Element("servlet-class", ns).setText(SERVLET_CLASS)); //$NON-NLS-1$
        servlet.addContent(new Element("load-on-startup", ns).setText("1")); //$NON-NLS-1$ //$NON-NLS-2$
        Element mapping = new Element("servlet-mapping", ns); //$NON-NLS-1$
        mapping.addContent(new Element("servlet-name", ns).setText(name)); //$NON-NLS-1$
        mapping.addContent(new Element("url-pattern", ns).setText("/app")); //$NON-NLS-1$ //$NON-NLS-2$
        insertAfterLast(root, "servlet", servlet); //$NON-NLS-1$
        insertAfterLast(root, "servlet-mapping", mapping); //$NON-NLS-1$
        StringWriter out = new StringWriter();
        new XMLOutputter(Format.getPrettyFormat()).output(document, out);
        TapestryTemplateFactory.write(webXml, out.toString(), monitor);
        return true;
    }

    /** Puts the element after the last child of that name (the servlet mapping after the servlets), else at the end. */
    private static void insertAfterLast(Element root, String name, Element element) {
        List children = root.getChildren(name, root.getNamespace());
        if (children.isEmpty() && "servlet-mapping".equals(name)) { //$NON-NLS-1$
            children = root.getChildren("servlet", root.getNamespace()); //$NON-NLS-1$
        }
        if (children.isEmpty()) {
            root.addContent(element);
        } else {
            root.addContent(root.indexOf((Element) children.get(children.size() - 1)) + 1, element);
        }
    }

    public boolean projectHasTapestryFrameworkLibrary() {
        try {
            IJavaProject javaProject = JavaCore.create(data.getProject());
            if (javaProject == null || !javaProject.exists()) {
                return false;
            }
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && FRAMEWORK_CONTAINER.equals(entry.getPath())) {
                    return true;
                }
            }
        } catch (JavaModelException e) {
        }
        return false;
    }

    /** Puts the Tapestry framework library container on the project's build path. */
    public IStatus installTapestryFrameworkLibrary(IProgressMonitor monitor) {
        try {
            IJavaProject javaProject = JavaCore.create(data.getProject());
            List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
            entries.add(JavaCore.newContainerEntry(FRAMEWORK_CONTAINER));
            javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), monitor);
            return Status.OK_STATUS;
        } catch (CoreException e) {
            return e.getStatus();
        }
    }

    /** The jars of the Tapestry library: the entries of this plug-in's lib folder. */
    private List<URL> getLibraryJars() {
        List<URL> jars = new ArrayList<URL>();
        UIPlugin plugin = UIPlugin.getDefault();
        Enumeration<URL> entries = plugin == null ? null : plugin.getBundle().findEntries("lib", "*.jar", false); //$NON-NLS-1$ //$NON-NLS-2$
        if (entries != null) {
            jars.addAll(Collections.list(entries));
        }
        return jars;
    }

    private static String fileName(URL url) {
        return new Path(url.getPath()).lastSegment();
    }

    /** The names of the library's jars that WEB-INF/lib holds already. */
    public List findLibraryCollisions() {
        List<String> collisions = new ArrayList<String>();
        IFolder lib = getWebInf().getFolder("lib"); //$NON-NLS-1$
        for (URL jar : getLibraryJars()) {
            if (lib.getFile(fileName(jar)).exists()) {
                collisions.add(fileName(jar));
            }
        }
        return collisions;
    }

    /** Copies the library's jars into WEB-INF/lib; a jar named in the collisions is written over only when asked. */
    public IStatus installLibraries(boolean overwriteExisting, List collisions, IProgressMonitor monitor) {
        try {
            IFolder lib = getWebInf().getFolder("lib"); //$NON-NLS-1$
            for (URL jar : getLibraryJars()) {
                IFile target = lib.getFile(fileName(jar));
                if (collisions.contains(fileName(jar)) && !overwriteExisting) {
                    continue;
                }
                try (InputStream in = jar.openStream()) {
                    TapestryTemplateFactory.write(target, in, monitor);
                }
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e);
        }
    }

    /** Adds the Tapestry nature to the project (once). */
    public IStatus addTapestryNature(IProgressMonitor monitor) {
        try {
            IProject project = data.getProject();
            IProjectDescription description = project.getDescription();
            List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
            if (!natures.contains(NATURE_ID)) {
                natures.add(NATURE_ID);
                description.setNatureIds(natures.toArray(new String[natures.size()]));
                project.setDescription(description, monitor);
            }
            return Status.OK_STATUS;
        } catch (CoreException e) {
            return e.getStatus();
        }
    }
}
