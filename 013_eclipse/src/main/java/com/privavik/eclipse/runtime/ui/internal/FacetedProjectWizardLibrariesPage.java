package com.privavik.eclipse.runtime.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The libraries page of the faceted project wizards: the user libraries of the workspace that the
 * Java project gets on its build path. The page has contents when the project is to have the Java
 * facet and the workspace defines user libraries. The libraries checked are added to the project's
 * build path once the wizard has finished.
 */
public class FacetedProjectWizardLibrariesPage extends WizardPage {


    private final IFacetedProjectWorkingCopy fpjwc;
    private CheckboxTableViewer viewer;
    private final List<String> checked = new ArrayList<String>();

    public FacetedProjectWizardLibrariesPage(IWizard wizard, IFacetedProjectWorkingCopy fpjwc) {
        super("libraries.page"); //$NON-NLS-1$
        this.fpjwc = fpjwc;
        setWizard(wizard);
        setTitle("Libraries");
        setDescription("Select the user libraries to add to the project's build path.");
    }

    /** The user libraries of the workspace, by name. */
    protected String[] getLibraryNames() {
        return JavaCore.getUserLibraryNames();
    }

    /** Whether the page has anything to offer: a Java project and at least one user library. */
    public boolean hasContents() {
        return hasJavaFacet() && getLibraryNames().length > 0;
    }

    private boolean hasJavaFacet() {
        if (fpjwc == null) {
            return false;
        }
        for (IProjectFacetVersion fv : fpjwc.getProjectFacets()) {
            if (JavaFacet.ID.equals(fv.getProjectFacet().getId())) {
                return true;
            }
        }
        return false;
    }

    public void createControl(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new GridLayout());
        Label label = new Label(top, SWT.WRAP);
        label.setText("User libraries:");
        viewer = CheckboxTableViewer.newCheckList(top, SWT.BORDER);
        viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(getLibraryNames());
        viewer.addCheckStateListener(event -> {
            checked.clear();
            for (Object o : viewer.getCheckedElements()) {
                checked.add((String) o);
            }
        });
        setControl(top);
    }

    /** Checks the named libraries, as the user would. */
    void setCheckedLibraries(String... names) {
        checked.clear();
        checked.addAll(Arrays.asList(names));
        if (viewer != null) {
            viewer.setCheckedElements(names);
        }
    }

    /**
     * Adds the checked libraries that the project's build path lacks. Nothing is done for a project
     * that is not a Java project.
     */
    public void addLibraries(IProject project) throws CoreException {
        if (checked.isEmpty() || project == null || !project.isAccessible() || !project.hasNature(JavaCore.NATURE_ID)) {
            return;
        }
        IJavaProject javaProject = JavaCore.create(project);
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
        boolean changed = false;
        for (String name : checked) {
            IClasspathEntry entry = JavaCore.newContainerEntry(new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(name));
            if (!entries.contains(entry)) {
                entries.add(entry);
                changed = true;
            }
        }
        if (changed) {
            javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
        }
    }

    /** When the wizard was finished (not cancelled), its project gets the checked libraries. */
    public void dispose() {
        if (getContainer() instanceof WizardDialog && ((WizardDialog) getContainer()).getReturnCode() == Window.OK
                && fpjwc != null) {
            try {
                addLibraries(fpjwc.getProject());
            } catch (CoreException e) {
                ILog.of(getClass()).log(e.getStatus());
            }
        }
        super.dispose();
    }
}
