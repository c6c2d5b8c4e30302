/*
 * Gives project-creating wizard pages a bottom row with Back and Finish buttons and keeps a finish
 * flag matched to the Finish button's enabled state. Subclasses build pageComposite first and then
 * call createButtons. Only after that may they call setCanFinish, because it dereferences
 * finishButton.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * abstract class for all wizard page factories, which creates new projects
 */
public abstract class AbstractProjectPageFactory extends AbstractWizardPageFactory implements IWizardPageFactory {

    /**
     * Set by createButtons and null until then, so setCanFinish fails if called earlier.
     */
    protected Button finishButton;

    /**
     * Read by canFinish and kept equal to finishButton's enabled state by setCanFinish.
     */
    private boolean canFinish = false;

    /**
     * @param parent a parent for a control hierarchy
     */
    public AbstractProjectPageFactory(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
        super(parent, hostDialog, mainPageId);
    }

    protected void createButtons() {
        // buttons composite for adding back/finish buttons
        Composite buttonComposite = toolkit.createComposite(pageComposite, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        // With a multi-column grid, for example three columns, the button row spans all three and
        // sits under the whole page rather than in one cell.
        if ((pageComposite.getLayout() instanceof GridLayout)
                && ((GridLayout) pageComposite.getLayout()).numColumns > 1)
            data.horizontalSpan = ((GridLayout) pageComposite.getLayout()).numColumns;
        buttonComposite.setLayoutData(data);

        GridLayout layout = new GridLayout(3, false);
        buttonComposite.setLayout(layout);

        // add back button
        Button backButton = UIHelper.creatButton(buttonComposite, SWT.PUSH);
        backButton.setText("< Back"); //$NON-NLS-1$
        // The Back button takes the spare width but aligns right, which pushes both buttons to the
        // right edge.
        data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        data.widthHint = 120;
        data.heightHint = 40;
        backButton.setLayoutData(data);
        // Both buttons share one mouse listener from WizardPageStackingController. The value
        // stored under WIZARD_PAGE_ID tells them apart: the main page id for Back and FINISH_PAGE
        // for Finish.
        backButton.setData(WIZARD_PAGE_ID, getMainWizardPageId());
        backButton.addMouseListener(WizardPageStackingController.getInstance().getMouseListener());

        // add finish button
        finishButton = UIHelper.creatButton(buttonComposite, SWT.PUSH);
        finishButton.setText("Finish"); //$NON-NLS-1$
        data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        data.widthHint = 120;
        data.heightHint = 40;
        finishButton.setLayoutData(data);
        finishButton.setData(WIZARD_PAGE_ID, FINISH_PAGE);
        finishButton.addMouseListener(WizardPageStackingController.getInstance().getMouseListener());

        // Each page starts with Finish disabled until its own validation enables it.
        setCanFinish(false);
    }

    protected void setCanFinish(boolean canFinish) {
        this.canFinish = canFinish;
        finishButton.setEnabled(canFinish);
    }

    @Override
    public boolean canFinish() {
        return canFinish;
    }
}
