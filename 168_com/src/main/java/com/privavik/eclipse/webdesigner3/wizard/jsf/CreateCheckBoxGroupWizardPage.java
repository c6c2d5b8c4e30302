/*
 * First page of the JSF checkbox group wizard. Above the tab folder it adds a horizontal/vertical
 * layout choice, and it writes layout, enabledClass and disabledClass attributes after those of
 * the selection component page.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreateCheckBoxGroupWizardPage extends SelectionComponentWizardPage {

    private static final String PAGE_DESCRIPTION = Messages.CreateCheckBoxGroupWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFCheckBoxGroup"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateCheckBoxGroupWizardPage_title;

    private StringDialogField disabledClass;

    private StringDialogField enabledClass;

    private SelectionButtonDialogFieldGroup layout;

    public CreateCheckBoxGroupWizardPage() {
        super( PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "create.checkbox.group" ); //$NON-NLS-1$
    }

    protected void appendSpecificInputAttributeValues(StringBuffer xml) {
        // Index 1 is the vertical choice; the horizontal choice writes no layout attribute, which
        // leaves the JSF default line direction.
        if (layout.isSelected(1)) {
            WizardUtil.addAttribute(xml, "layout", //$NON-NLS-1$
                    "pageDirection"); //$NON-NLS-1$
        }
        JSFWizardUtil.appendAttribute(xml, enabledClass, "enabledClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(xml, disabledClass, "disabledClass"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.webdesigner3.wizard.jsf.SelectionComponentWizardPage#createSpecificControlsAboveTabFolder(org.eclipse.swt.widgets.Composite)
     */
    protected void createSpecificControlsAboveTabFolder(Composite composite) {
        // 16 is the value of SWT.RADIO, so the two choices are radio buttons arranged in two
        // columns across the page's three-column grid.
        layout = new SelectionButtonDialogFieldGroup(16,
                new String[] {
                        Messages.CreateCheckBoxGroupWizardPage_compo_horizontal_direction,
                        Messages.CreateCheckBoxGroupWizardPage_combo_vertical_direction }, 2);
        layout.setDialogFieldListener(getAdapter());
        layout.setLabelText(Messages.CreateCheckBoxGroupWizardPage_label_layout);
        layout.doFillIntoGrid(composite, 3);
        // Horizontal is preselected, so no layout attribute is written unless the user picks
        // vertical.
        layout.setSelection(0, true); 
    }
}
