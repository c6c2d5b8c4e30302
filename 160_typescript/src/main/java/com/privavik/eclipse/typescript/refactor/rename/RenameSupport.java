package com.privavik.eclipse.typescript.refactor.rename;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The rename dialog of a TypeScript rename: asks for the new name, previews the changes and
 * performs them (LTK refactoring wizard).
 */
public final class RenameSupport {

    private final TypeScriptRenameProcessor processor;

    private RenameSupport(TypeScriptRenameProcessor processor) {
        this.processor = processor;
    }

    /** The dialog for the processor with the new name filled in; null when it is not applicable. */
    public static RenameSupport create(TypeScriptRenameProcessor processor, String newName) throws CoreException {
        processor.setNewName(newName);
        return processor.isApplicable() ? new RenameSupport(processor) : null;
    }

    public void openDialog(Shell shell) throws CoreException {
        RefactoringWizard wizard = new RefactoringWizard(new RenameRefactoring(this.processor),
                RefactoringWizard.DIALOG_BASED_USER_INTERFACE) {
            @Override
            protected void addUserInputPages() {
                addPage(new NewNamePage(RenameSupport.this.processor));
            }
        };
        wizard.setDefaultPageTitle(this.processor.getProcessorName());
        try {
            new RefactoringWizardOpenOperation(wizard).run(shell, this.processor.getProcessorName());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class NewNamePage extends UserInputWizardPage {

        private final TypeScriptRenameProcessor processor;

        NewNamePage(TypeScriptRenameProcessor processor) {
            super("NewNamePage");
            this.processor = processor;
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            new Label(composite, SWT.NONE).setText("New name:");
            final Text text = new Text(composite, SWT.BORDER);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            text.setText(this.processor.getNewName());
            text.addModifyListener(e -> {
                this.processor.setNewName(text.getText());
                setPageComplete(TypeScriptRenameProcessor.checkNewName(text.getText()).isOK());
            });
            setPageComplete(TypeScriptRenameProcessor.checkNewName(this.processor.getNewName()).isOK());
            setControl(composite);
            text.setFocus();
        }
    }
}
