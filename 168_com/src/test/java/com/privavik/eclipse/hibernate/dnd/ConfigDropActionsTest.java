package com.privavik.eclipse.hibernate.dnd;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.junit.Test;

/**
 * The drop actions of the Hibernate and Spring configuration source editors: what they refuse
 * before they touch the document.
 */
public class ConfigDropActionsTest {

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(ConfigDropActionsTest.class.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /** An editor whose input adapts to the given resource (null: an editor on no workspace file). */
    private static IEditorPart editorOn(IResource resource) {
        IEditorInput input = proxy(IEditorInput.class, (p, m, a) -> "getAdapter".equals(m.getName()) ? resource : null);
        IEditorSite site = proxy(IEditorSite.class, (p, m, a) -> null);
        return proxy(IEditorPart.class, (p, m, a) -> "getEditorInput".equals(m.getName()) ? input
                : "getSite".equals(m.getName()) ? site : null);
    }

    private static IResource folder() {
        return proxy(IFolder.class, (p, m, a) -> "getType".equals(m.getName()) ? IResource.FOLDER : null);
    }

    @Test
    public void dropOnAnEditorWithoutAConfigFileIsNotDone() {
        DropTargetEvent event = null; // read only once the editor shows a configuration file
        assertFalse(new DropMappingFileToHibernateConfig().run(event, editorOn(null)));
        assertFalse(new MappingDropAction().run(event, editorOn(null)));
        assertFalse(new MappingDropAction().run(event, editorOn(folder())));
        assertFalse(new TablesDropAction().run(event, editorOn(null)));
    }

    /** A file of a project without the Hibernate nature. */
    private static IResource fileOutsideHibernateProject() {
        IProject project = proxy(IProject.class, (p, m, a) -> "hasNature".equals(m.getName()) ? Boolean.FALSE : null);
        return proxy(IFile.class, (p, m, a) -> "getType".equals(m.getName()) ? IResource.FILE
                : "getProject".equals(m.getName()) ? project : null);
    }

    @Test
    public void dropOnAFileOutsideAHibernateProjectIsNotDone() {
        assertFalse(new DropMappingFileToHibernateConfig().run(null, editorOn(fileOutsideHibernateProject())));
        assertFalse(new TablesDropAction().run(null, editorOn(fileOutsideHibernateProject())));
    }

    @Test
    public void springConfigTakesOnlyDropsHoldingAMappingFile() {
        assertFalse(new MappingDropAction().isSupportedData(new IResource[] { folder(), folder() }));
        assertFalse(new MappingDropAction().isSupportedData(new IResource[0]));
    }
}
