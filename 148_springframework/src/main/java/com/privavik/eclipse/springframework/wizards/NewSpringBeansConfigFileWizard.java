/*
 * Sets up a wizard that creates a Spring beans XML file in three steps: a page for project, folder
 * and file name, a namespace selection page, and a page for linking the file to config sets. The
 * main page is given the namespace page when it is built. Each time navigation reaches the link
 * page, the wizard passes it the project that the main page last resolved. The link page refills
 * its viewer only when that project changes, and it reports whether the project has any config
 * sets. When it has none, the wizard offers no next page, so the link page is skipped.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.vU;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfigSet;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.wizards.LinkToBeansConfigSetWizardPage;
import org.springframework.ide.eclipse.beans.ui.wizards.NamespaceSelectionWizardPage;
import org.springframework.ide.eclipse.beans.ui.wizards.NewBeansConfigWizard;
import org.springframework.ide.eclipse.core.model.IModelElement;

public class NewSpringBeansConfigFileWizard extends NewBeansConfigWizard {
    
    @Override
    public void init( IWorkbench workbench,
            IStructuredSelection selection ) {
        super.init(workbench, selection);
        vU.B__111164asdlkfjw2asl_23(true, true);
    }
    
    public void addPages() {
        // Pages are added in the order main, namespaces, link, and that order is the order of the
        // Next button; getNextPage relies on the link page following the namespace page.
        xsdPage = new NamespaceSelectionWizardPage("xsdPage"); //$NON-NLS-1$
        mainPage = new NewSpringBeansConfigFileWizardPage("beansNewConfigPage", selection, //$NON-NLS-1$
            xsdPage, false);
        linkPage = new MELinkToBeansConfigSetsWizardPage("beansLinkConfigPage"); //$NON-NLS-1$
        addPage(mainPage);
        addPage(xsdPage);
        addPage(linkPage);
    }
    
    /*
     * The link page is skipped when the selected project has no config sets.
     */
    public IWizardPage getNextPage( IWizardPage page ) {
        IWizardPage next = super.getNextPage(page);
        if (next == linkPage) {
            // The main page sets its project during validation, so this reads whichever project
            // passed the last validate() call.
            boolean show = ((MELinkToBeansConfigSetsWizardPage) linkPage)
                    .setProject(((NewSpringBeansConfigFileWizardPage) mainPage).getProject());
            // A null next page ends the sequence, so the namespace page acts as the last page.
            if (! show) return null;
        }
        return next;
    }
    
    public class MELinkToBeansConfigSetsWizardPage
            extends LinkToBeansConfigSetWizardPage {
        
        /**
         * The last project seen; it is null until the first call, so the first call always builds
         * the viewer content.
         */
        private IProject project;
        
        /**
         * Cached answer returned for repeat calls with the same project, without rereading the
         * beans model.
         */
        private boolean showPage;
        
        public MELinkToBeansConfigSetsWizardPage(String pageName) {
            super(pageName);
        }
        
        public boolean setProject(IProject newProject) {
            // Repeated navigation with an unchanged project skips the rebuild and reuses showPage.
            if (!newProject.equals(project)) {
                this.project = newProject;
                IBeansProject bProject = BeansCorePlugin.getModel().getProject(newProject);
                Set<IModelElement> configs = new HashSet<IModelElement>();
                Set<IBeansConfigSet> configSets = bProject.getConfigSets();
                configs.addAll(configSets);                
                // For example, a project with zero config sets gives false, and the wizard then
                // hides this page.
                this.showPage= configSets.size()>0;
                beansConfigSetViewer.setContentProvider(new BeansConfigContentProvider(configs));                
            }
            return showPage;
        }
    }
}
