package com.privavik.eclipse.struts;

import static org.junit.Assert.assertSame;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * The selection tracking that StrutsPlugin starts: the project of a resource that the user selects in a
 * navigation tree becomes the project the Struts tooling acts on; other selections keep it.
 */
public class StrutsSelectionManagerTest {

    @Test
    public void aSelectedResourceSelectsItsProjectOtherSelectionsKeepIt() {
        FakeProjects shop = new FakeProjects("shop").with("WebRoot/index.jsp", "");
        FakeProjects other = new FakeProjects("other");
        StrutsSelectionManager manager = StrutsSelectionManager.getSingleton();
        ProjectEclipseUtils.setSelectedProject(other.project);

        manager.selectionChanged(null, new StructuredSelection(shop.file("WebRoot/index.jsp")));
        assertSame(shop.project, ProjectEclipseUtils.getSelectedProject());

        manager.selectionChanged(null, new StructuredSelection(adaptingTo(other.project)));
        assertSame(other.project, ProjectEclipseUtils.getSelectedProject());

        manager.selectionChanged(null, new TextSelection(0, 1));
        manager.selectionChanged(null, StructuredSelection.EMPTY);
        manager.selectionChanged(null, new StructuredSelection("not a resource"));
        assertSame(other.project, ProjectEclipseUtils.getSelectedProject());
    }

    private static IAdaptable adaptingTo(IResource resource) {
        return new IAdaptable() {
            @SuppressWarnings("unchecked")
            public <T> T getAdapter(Class<T> adapter) {
                return adapter == IResource.class ? (T) resource : null;
            }
        };
    }
}
