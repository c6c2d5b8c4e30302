/*
 * Builds hyperlinks, images and labels for the dashboard editor on top of DashboardUIHelper.
 * Install links open an example zip once, while the link is created. On click they import its
 * projects through ImportHelper in a forked workspace operation, asking about overwrites through
 * UIQuery, then open a help file from the first imported project that has it. Capability links
 * choose by prefix between such an install link and a link that instantiates and runs a Runnable
 * class loaded from a bundle. The zip file and created images are released by dispose listeners on
 * the widgets that use them.
 */
package com.privavik.eclipse.webclipse.dashboard.ui;

import com.privavik.eclipse.core.util.PlatformEditorUtil;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.common.DashboardUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.editor.CapabilityLink;
import com.privavik.eclipse.webclipse.dashboard.examples.ImportHelper;
import com.privavik.eclipse.webclipse.dashboard.examples.UIQuery;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.Bundle;

public class WebclipseDashboardUIHelper extends DashboardUIHelper {

    private static final String RESOURCE_PREFFIX = "resource:";
    private static final String RUNNABLE_PREFFIX = "runnable:";

    public WebclipseDashboardUIHelper(FormToolkit toolkit) {
        super(toolkit);
    }

    @Override
    protected int getIndent() {
        return 38;
    }

    @Override
    protected ImageDescriptor doGetWizardImageDescriptor(String imageId) {
        return null;
    }

    @Override
    protected ImageDescriptor doGetImageDescriptor(String id) {
        // An id such as logo resolves to images/logo.png inside this plugin's bundle.
        return AbstractUIPlugin
                .imageDescriptorFromPlugin(
                        "com.privavik.eclipse.webclipse.dashboard",
                        new StringBuilder("images/").append(id).append(".png")
                                .toString());
    }

    @Override
    public Hyperlink createInstallLink(Composite parent, String installLink,
            String text, int align) {
        // README.txt is the default help file to open after an install.
        return this.createInstallLink(parent, installLink, text,
                "README.txt", align);
    }

    public Hyperlink createInstallLink(Composite parent, String installLink,
            String text, String helpFilePath, int align) {
        // installLink Foo becomes examples/Webclipse-Foo-Example.zip inside this plugin's bundle.
        String example = new StringBuilder("examples/Webclipse-")
                .append(installLink).append("-Example.zip").toString();
        Bundle bundle = WebclipseDashboardPlugin.getDefault().getBundle();
        URL fileURL = bundle.getEntry(example);
        if (fileURL == null) {
            WebclipseDashboardPlugin.getDefault().log(
                    new StringBuilder("Could not find [").append(example)
                            .append("]; skipping").toString());
            // A missing example gives null, so callers must handle the absence of a link.
            return null;
        }
        return createInstallLink(parent, text, helpFilePath, fileURL, align);
    }

    public Hyperlink createCapabilityLink(Composite parent,
            CapabilityLink capabilityLink, int align) {
        String link = capabilityLink.getLink();
        Bundle bundle = capabilityLink.getBundle();
        // resource:path names a zip in the capability's bundle and runnable:className names a
        // Runnable class. For example, runnable:a.b.C loads a.b.C.
        if (link.startsWith(RESOURCE_PREFFIX)) {
            link = link.substring(RESOURCE_PREFFIX.length());
            URL resourceUrl = bundle.getResource(link);
            if (resourceUrl == null) {
                WebclipseDashboardPlugin.getDefault().log(
                        new StringBuilder("Unable to find resource: plugin ")
                                .append(bundle.getSymbolicName())
                                .append(" resource ").append(link).toString());
                // A missing resource still returns a hyperlink, with empty text; only an unknown
                // prefix returns null.
                return toolkit.createHyperlink(parent, "", 0); //$NON-NLS-1$
            }
            return createInstallLink(parent, capabilityLink.getTitle(),
                    capabilityLink.getHelpLink(), resourceUrl, align);
        } else if (link.startsWith(RUNNABLE_PREFFIX)) {
            link = link.substring(RUNNABLE_PREFFIX.length());
            return createLinkForRunnable(parent, bundle, link,
                    capabilityLink.getTitle(), align);
        }
        WebclipseDashboardPlugin.getDefault().log(new StringBuilder(
                "Unknown capability link type: ").append(link).toString());
        return null;
    }

    private Hyperlink createLinkForRunnable(Composite buttonComposite,
            Bundle bundle, String className, String title, int align) {
        Class<?> runnableClass = null;
        // A null bundle or an unloadable class leaves runnableClass null, and the method returns
        // null.
        if (bundle != null) {
            try {
                runnableClass = bundle.loadClass(className);
            } catch (ClassNotFoundException e1) {
                WebclipseDashboardPlugin.getDefault().log(
                        new StringBuilder("Runnable class ").append(className)
                                .append(" could not be found").toString());
            }
        }
        if (runnableClass != null) {
            final Class<?> clazz = runnableClass;
            Hyperlink link = createRunnableLink(buttonComposite, title,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fresh instance is made on every click, which needs an
                                // accessible no-arg constructor. A class that is not a Runnable
                                // fails the cast, and createRunnableLink's catch logs that.
                                Runnable runnable = (Runnable) clazz.newInstance();
                                runnable.run();
                            } catch (InstantiationException e) {
                                WebclipseDashboardPlugin.getDefault().log(e);
                            } catch (IllegalAccessException e) {
                                WebclipseDashboardPlugin.getDefault().log(e);
                            }
                        }
                    });
            GridData gd = new GridData();
            gd.verticalAlignment = align;
            link.setLayoutData(gd);
            return link;
        }
        return null;
    }

    protected Hyperlink createInstallLink(Composite parent, String text,
            final String helpFilePath, final URL fileURL, int align) {
        Hyperlink link = createLink(parent, text, null);
        File file = null;
        try {
            // set up a zip file
            file = new File(URIUtil.toURI(FileLocator.toFileURL(fileURL)));
            // One ZipFile is opened per link and shared by every click; it stays open until the
            // link is disposed.
            final ZipFile zipFile = new ZipFile(file);
            link.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    try {
                        zipFile.close();
                    } catch (IOException ex) {
                        WebclipseDashboardPlugin.getDefault().log(ex);
                    }
                }
            });

            link.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent event) {
                    // The import runs as a workspace operation, with no scheduling rule passed, so
                    // its resource changes are batched.
                    WorkspaceModifyOperation op = new WorkspaceModifyOperation(null) {

                        @Override
                        protected void execute(IProgressMonitor monitor)
                                throws CoreException {
                            List<IProject> installed = ImportHelper
                                    .installZipped(zipFile, new UIQuery(),
                                            monitor);
                            // The file is looked up after the import has finished inside the
                            // operation, so newly imported projects are searched.
                            final IFile file = findReadmeFile(installed);
                            if (file != null && file.exists()) {
                                // execute runs on a worker thread because the operation is forked,
                                // so opening the editor must be posted to the UI thread.
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlatformEditorUtil.openDefaultEditor(file);
                                        // give the editor focus
                                        IWorkbenchPage[] page = new IWorkbenchPage[1];
                                        IEditorPart part = PlatformEditorUtil
                                                .getEditorForInput(
                                                        new FileEditorInput(
                                                                file), page);
                                        if (part != null) {
                                            part.setFocus();
                                        }
                                    }
                                });
                            }
                        }

                        // Returns the help file from the first existing imported project that
                        // contains it, or null. A project:README.txt path becomes README.txt
                        // relative to each project root, and helpFilePath must be non-null.
                        private IFile findReadmeFile(List<IProject> installed) {
                            for (IProject project : installed) {
                                if (project.exists()) {
                                    String path = helpFilePath;
                                    if (path.startsWith("project:")) {
                                        path = path
                                                .substring("project:".length());
                                    }
                                    IFile file = project.getFile(path);
                                    if (file.exists()) {
                                        return file;
                                    }
                                }
                            }
                            return null;
                        }

                    };

                    IProgressService service = PlatformUI.getWorkbench()
                            .getProgressService();
                    try {
                        // fork=true runs the operation off the UI thread and cancelable=true lets
                        // the user cancel; ImportHelper then returns the projects imported so far.
                        service.run(true, true, op);
                    } catch (InvocationTargetException e) {
                        WebclipseDashboardPlugin.getDefault().log(e);
                    } catch (InterruptedException e) {
                        WebclipseDashboardPlugin.getDefault().log(e);
                    }
                }

            });
        } catch (Exception e1) {
            WebclipseDashboardPlugin.getDefault().log(e1);
        }

        GridData gd = new GridData();
        gd.verticalAlignment = align;
        link.setLayoutData(gd);
        return link;
    }

    public Hyperlink createRunnableLink(Composite parent, String text,
            final Runnable runnable) {
        // The runnable is called on the UI thread during link activation; any exception it throws
        // is logged and not rethrown.
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    DashboardCommonPlugin.getDefault().log(ex);
                }
            }
        });
        toolkit.adapt(link, true, true);
        link.setFont(getLinkFont());
        return link;
    }

    public ImageDescriptor getImageDescriptor(String id) {
        return doGetImageDescriptor(id);
    }

    public Label createImageForInstall(Composite composite,
            ImageDescriptor imageDescriptor, int span, int vIndent) {
        Label label = toolkit.createLabel(composite, ""); //$NON-NLS-1$
        // The image owns system resources, so it is disposed together with its label.
        final Image image = imageDescriptor.createImage();
        label.setImage(image);
        label.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
        // The label fills one column and span rows, centred in its cell.
        GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
                span);
        gd.verticalIndent = vIndent;
        label.setLayoutData(gd);
        return label;
    }

    public Label createImageForInstall(Composite composite, String img,
            int span, int vIndent) {
        return createImageForInstall(composite, getImageDescriptor(img), span,
                vIndent);
    }

}
