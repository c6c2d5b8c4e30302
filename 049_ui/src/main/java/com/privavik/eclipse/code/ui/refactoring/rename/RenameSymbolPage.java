/*
 * The rename wizard's single input page is a labelled text field prefilled with the current name,
 * fully selected and focused so typing replaces it. The page stays incomplete until the field
 * holds a non-empty name that differs from the old one. The typed name is copied into the
 * RenameSymbol just before the wizard moves on or finishes.
 */
package com.privavik.eclipse.code.ui.refactoring.rename;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class RenameSymbolPage extends UserInputWizardPage {

    private final RenameSymbol refactoring;
    private Text symbolNameText;

    public RenameSymbolPage(RenameSymbol refactoring) {
        super("Rename Symbol");
        this.refactoring = refactoring;
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginRight = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setFont(parent.getFont());

        Label symbolNameLabel = new Label(composite, SWT.NONE);
        symbolNameLabel.setText("&Symbol Name:");
        symbolNameLabel.setLayoutData(new GridData());

        symbolNameText = new Text(composite, SWT.BORDER);
        symbolNameText.setText(refactoring.getOldName());
        symbolNameText.selectAll();
        symbolNameText.setFocus();
        symbolNameText.setLayoutData(
                new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        symbolNameText.addModifyListener(event -> {
            // complete only when the name is non-empty and differs from the old one
            setPageComplete(!symbolNameText.getText().isEmpty()
                    && !symbolNameText.getText().equals(refactoring.getOldName()));
        });

        setControl(composite);

        // The page starts incomplete because the field still holds the old name, and the modify
        // listener only reacts to later edits.
        setPageComplete(false);

        Dialog.applyDialogFont(composite);
    }

    @Override
    protected boolean performFinish() {
        // The name must reach the refactoring before the base class continues, since LTK then runs
        // the final condition checks that read it.
        initializeRefactoring();
        storeSettings();
        return super.performFinish();
    }

    @Override
    public IWizardPage getNextPage() {
        // The same hand-off is needed on Next, because the preview page is built from the checks
        // run after this.
        initializeRefactoring();
        storeSettings();
        return super.getNextPage();
    }

    private void storeSettings() {
    }

    private void initializeRefactoring() {
        refactoring.setNewName(symbolNameText.getText());
    }
}
