/*
 * A workbench "new" wizard with a single NewSQLEditorPage, to which it hands all the finishing
 * work. The workbench calls init first, which stores the workbench and selection and sets the
 * banner image. addPages then builds the page from those stored values, and performFinish returns
 * the page's own result.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This wizard is used to create a new sql editor.
 *
 */
public class NewSQLEditorWizard extends Wizard implements INewWizard {
    public static final String ID = "com.privavik.eclipse.sqlexplorer.wizards.sqleditor";

    /**
     * Banner shared by every instance of the wizard and applied as the default page image in init.
     */
    private static ImageDescriptor WIZBANNER_DESCRIPTOR = ImageDescriptor
            .createFromURL(SQLExplorerImages.getNewSQLFileWizardIcon());

    /**
     * Our page -- a wizard has to have at least one page.
     */
    private NewSQLEditorPage page;

    private IStructuredSelection selection;

    private IWorkbench workbench;

    public NewSQLEditorWizard() {
        super();
        setWindowTitle(Messages.NewSQLEditorWizard_title);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {
        // Uses the values stored by init, so init must run before addPages or the page receives
        // nulls.
        page = new NewSQLEditorPage(workbench, selection);
        addPage(page);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;

        setDefaultPageImageDescriptor(WIZBANNER_DESCRIPTOR);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        // Whether the wizard closes depends entirely on the page's result; the page exists only
        // after addPages has run.
        return page.performFinish();
    }

}
