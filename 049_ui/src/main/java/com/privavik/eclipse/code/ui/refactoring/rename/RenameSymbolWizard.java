/*
 * Wraps a RenameSymbol in an LTK wizard titled "Rename Symbol" whose only input page is
 * RenameSymbolPage, and records a rename metric when the user finishes.
 */
package com.privavik.eclipse.code.ui.refactoring.rename;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class RenameSymbolWizard extends RefactoringWizard {

    public RenameSymbolWizard(RenameSymbol refactoring, int flags) {
        super(refactoring, flags);
        setDefaultPageTitle("Rename Symbol");
        setWindowTitle("Rename Symbol");
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }

    @Override
    protected void addUserInputPages() {
        addPage(new RenameSymbolPage((RenameSymbol) getRefactoring()));
    }

    @Override
    public boolean performFinish() {
        // The metric is recorded before the base class runs, so every press of Finish counts,
        // whatever the outcome.
        CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.RENAME$INVOKE);
        return super.performFinish();
    }
}
