package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Owns a modal dialog that will allow the user to edit an option element in
 * SELECT.
 */
public final class OptionDialog extends Dialog {

    // Controls
    private Text value;
    private Text text;

    // The option element being edited.
    private final IDOMElement optionElement;

    /**
     * Handles the modification of the state of the text controls by enabling
     * the OK button.
     */
    private final class ModificationListener implements ModifyListener {

        public void modifyText(ModifyEvent e) {
            // Any edit to either field enables OK, even one that restores the original text.
            // Nothing disables it again.
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }

    /**
     * Creates the dialog.
     * 
     * @param shell
     *            the parent shell
     * @param optionElement
     *            the option element to edit
     */
    public OptionDialog(Shell shell, IDOMElement optionElement) {
        super(shell);
        this.optionElement = optionElement;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.OptionDialog_title);
    }

    protected Control createDialogArea(Composite parent) {
        Composite root = (Composite) super.createDialogArea(parent);
        root.setLayout(new GridLayout(2, false));
        new Label(root, SWT.NONE).setText(Messages.OptionDialog_label_text);
        text = createText(root);
        new Label(root, SWT.NONE).setText(Messages.OptionDialog_label_value);
        value = createText(root);
        initControls();
        return root;
    }

    /**
     * Initializes the value of the controls from the property value of the
     * given option element. In addition, it assigns the listeners.
     */
    private void initControls() {
        // The fields are filled before the listeners are added, so this initial fill does not
        // enable OK.
        value.setText(emptyIfNull(optionElement.getAttribute("value"))); //$NON-NLS-1$
        value.addModifyListener(new ModificationListener());
        // The text field starts from the option's first child when that child is a text node.
        // Otherwise it starts empty.
        text.setText(emptyIfNull(PropertiesUtil.getOptionElementName(optionElement)));
        text.addModifyListener(new ModificationListener());
    }

    /**
     * Returns a non-<code>null</code> string.
     * 
     * @param string
     *            the string to inspect for <code>null</code>
     * @return if string is <code>null</code>, returns an empty string, else
     *         the given string
     */
    private static String emptyIfNull(String string) {
        return string == null ? "" : string; //$NON-NLS-1$
    }

    protected void okPressed() {

        // The attribute change and the child replacement are recorded as one change, which is
        // closed by the matching endRecording below.
        optionElement.getModel().beginRecording(this,
                Messages.OptionDialog_taskname_edit_option);
        // set the attribute
        if (!Util.isNullOrEmpty(value.getText())) {
            // An empty value field leaves any existing value attribute as it is. The attribute
            // name's case follows the wizard's upper-case preference.
            optionElement.setAttribute(WizardUtil
                    .shouldGenUpperCaseHTMLAttributes() ? "VALUE" : "value", //$NON-NLS-1$ //$NON-NLS-2$
                    value.getText());
        }

        // remove all children;
        while (optionElement.hasChildNodes()) {
            // Every child is removed, elements and comments included, so the option ends with
            // exactly one text node.
            optionElement.removeChild(optionElement.getFirstChild());
        }
        // set the text node
        org.w3c.dom.Text valueNode = optionElement.getOwnerDocument()
                .createTextNode(text.getText());
        // The text node is appended even when the text field is empty.
        optionElement.appendChild(valueNode);

        optionElement.getModel().endRecording(this);
        super.okPressed();
    }

    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // OK starts disabled until the user edits a field. The button exists only after the
        // superclass call.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Creates a text control.
     * 
     * @param root
     *            the parent composite
     * @return the new text control instance
     */
    private Text createText(Composite root) {
        Text text = new Text(root, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }
}
