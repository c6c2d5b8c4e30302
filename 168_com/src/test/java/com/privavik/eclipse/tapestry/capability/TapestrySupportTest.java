package com.privavik.eclipse.tapestry.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.privavik.eclipse.tapestry.WebProjectMetaDataLocator;
import com.privavik.eclipse.tapestry.capability.action.AddTapestryCapabilitiesActionDelegate;
import com.iw.plugins.spindle.UIPlugin;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.TextSelection;
import org.junit.Test;

/**
 * Add Tapestry Capabilities: the action is offered on a selection of projects only; the wizard's
 * application needs a name that web.xml gives no servlet yet, and a file it may write; Spindle finds the
 * application's place through the web root that the project's J2EE metadata names; the wizard's
 * overwrite policy decides whether files that exist are written over.
 */
public class TapestrySupportTest {

    /** A project (outside a workspace) with the natures given and J2EE metadata naming the web root "WebContent". */
    /** Paths (project-relative, absolute form) of the files that exist in the projects made below. */
    private static final Set<String> existing = new HashSet<>();

    private static IProject project(String name, String... natures) {
        Map<String, IFolder> folders = new HashMap<>();
        String metadata = "<project-module type=\"WEB\" name=\"" + name + "\" id=\"myeclipse.1\" context-root=\"/" + name //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "\" webrootdir=\"WebContent\"/>"; //$NON-NLS-1$
        IFile metadataFile = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "exists": //$NON-NLS-1$
                        return true;
                    case "getContents": //$NON-NLS-1$
                        return new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8));
                    default:
                        return null;
                    }
                });
        IProject[] self = new IProject[1];
        self[0] = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName": //$NON-NLS-1$
                        return name;
                    case "getProject": //$NON-NLS-1$
                        return self[0];
                    case "getFile": //$NON-NLS-1$
                        if (args[0] instanceof IPath) {
                            IPath path = ((IPath) args[0]).makeAbsolute();
                            return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
                                    (f, m, a) -> "exists".equals(m.getName()) ? (Object) existing.contains(path.toString()) //$NON-NLS-1$
                                            : "getFullPath".equals(m.getName()) ? path : null); //$NON-NLS-1$
                        }
                        return metadataFile;
                    case "hasNature": //$NON-NLS-1$
                        return Arrays.asList(natures).contains(args[0]);
                    case "getFolder": //$NON-NLS-1$
                        String path = args[0].toString();
                        return folders.computeIfAbsent(path, p -> (IFolder) Proxy.newProxyInstance(
                                IFolder.class.getClassLoader(), new Class[] { IFolder.class },
                                (f, m, a) -> "getProjectRelativePath".equals(m.getName()) ? new Path(p) : null)); //$NON-NLS-1$
                    case "isAccessible": //$NON-NLS-1$
                    case "exists": //$NON-NLS-1$
                        return true;
                    case "equals": //$NON-NLS-1$
                        return proxy == args[0];
                    case "hashCode": //$NON-NLS-1$
                        return System.identityHashCode(proxy);
                    default:
                        return null;
                    }
                });
        return self[0];
    }

    private static final String WEB_NATURE = "com.privavik.eclipse.j2eedt.core.webnature"; //$NON-NLS-1$

    /** (Enabling it for a Java web project needs a workspace: JavaCore.create; tried in the host.) */
    @Test
    public void theActionIsOfferedOnlyOnASelectionOfProjects() {
        AddTapestryCapabilitiesActionDelegate delegate = new AddTapestryCapabilitiesActionDelegate();
        IAction action = new Action() {
        };
        action.setEnabled(true);
        delegate.selectionChanged(action, new TextSelection(0, 0));
        assertFalse(action.isEnabled());
    }

    @Test
    public void spindleFindsTheApplicationUnderTheWebRootOfWebProjectsOnly() throws Exception {
        WebProjectMetaDataLocator locator = new WebProjectMetaDataLocator();
        assertNull(locator.getWebContextRootFolder(WEB_NATURE, project("plain"))); //$NON-NLS-1$
        IProject shop = project("shop", WEB_NATURE); //$NON-NLS-1$
        IFolder webRoot = locator.getWebContextRootFolder(WEB_NATURE, shop);
        assertSame(shop.getFolder((IPath) new Path("WebContent")), webRoot); //$NON-NLS-1$
    }

    @Test
    public void theOverwritePolicyDecidesForFilesThatExist() {
        IProject shop = project("shop", WEB_NATURE); //$NON-NLS-1$
        TapestrySupportCreationData data = new TapestrySupportCreationData(new WebProject(shop));
        assertSame(shop, data.getProject());
        assertEquals("WebContent", data.getWebProject().getWebRootPath().toString()); //$NON-NLS-1$
        data.setOverwriteFilesPolicy(1);
        assertTrue(data.shouldOverwrite(null));
        data.setOverwriteFilesPolicy(2);
        assertFalse(data.shouldOverwrite(null));
    }

    /** Spindle's UI plug-in outside the framework: its preferences live in memory. */
    static class InMemoryUIPlugin extends UIPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }
    }

    @Test
    public void theApplicationNeedsANameNoServletHasAndAFileItMayWrite() {
        new InMemoryUIPlugin();
        IProject shop = project("shop", WEB_NATURE); //$NON-NLS-1$
        TapestrySupportCreationData data = new TapestrySupportCreationData(new WebProject(shop));
        data.setContextPath("WebContent"); //$NON-NLS-1$
        NewTapestrySupportMainWizardPage page = new NewTapestrySupportMainWizardPage(data, Set.of("shop")); //$NON-NLS-1$
        // the name defaults to the project's, which web.xml already gives a servlet
        assertEquals("shop", data.getApplicationName()); //$NON-NLS-1$
        assertEquals(IStatus.ERROR, page.validate().getSeverity());
        assertTrue(page.validate().getMessage().contains("shop")); //$NON-NLS-1$
        data.setApplicationName(" "); //$NON-NLS-1$
        assertEquals(TapestryMessages.getString("support.error.noapplicationdefined"), //$NON-NLS-1$
                page.validate().getMessage());
        existing.add("/WebContent/WEB-INF/store.application"); //$NON-NLS-1$
        data.setApplicationName("store"); //$NON-NLS-1$
        data.setOverwriteFilesPolicy(2);
        assertEquals(IStatus.ERROR, page.validate().getSeverity());
        assertTrue(page.validate().getMessage().contains("store.application")); //$NON-NLS-1$
    }
}
