/*
 * Dialog with two text fields for entering or editing one key/value entry of a Spring props
 * element. Its fields are created through the owning wizard page. They are filled from the entry
 * being edited when one was given, and checked by validate. getData packs the current text into a
 * fresh PropData. PropData writes itself as a prop element with a key attribute and a text body,
 * and can be read back from such an element.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SpringPropsDialog extends SpringCommonDialog implements IDialogFieldListener {

    private static final String WINDOW_TITLE = Messages.SpringPropsDialog_title_Prop_Wizard;

    private String title;
    private String message;
    /**
     * Entry being edited; null when the dialog adds a new entry, in which case initData leaves
     * both fields as they were created.
     */
    private PropData editData;

    private NewSpringWizardPage springWizardPage;

    public SpringPropsDialog(Shell parentShell, String title, String message, NewSpringWizardPage wizardPage, PropData editData) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.springWizardPage = wizardPage;
        this.editData = editData;
    }

    private StringDialogField keyDF;
    private StringDialogField valueDF;

    /**
     * initData runs last because it writes into both fields, which exist only once the two
     * getStringDialogField calls above have run.
     */
    protected Control createDialogArea(Composite parent) {
        setTitle(title);
        setMessage(message);
        getShell().setText(WINDOW_TITLE);

        Composite control= new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        control.setLayoutData(gd);

        keyDF = springWizardPage.getStringDialogField(control, Messages.SpringPropsDialog_dialogField_Key, 2);
        LayoutUtil.setHorizontalGrabbing(keyDF.getTextControl(control));
        keyDF.setDialogFieldListener(this);

        valueDF = springWizardPage.getStringDialogField(control, Messages.SpringPropsDialog_dialogFiled_Value, 2);
        valueDF.setDialogFieldListener(this);

        initData();

        return control;
    }

    private void initData() {
        if(editData != null){
            keyDF.setText(editData.key);
            valueDF.setText(editData.value);
        }
    }

    /**
     * Builds a new PropData from whatever the fields hold at call time, so edits are reflected;
     * the editData object passed in is not modified.
     */
    public Object getData() {
        return new PropData(keyDF.getText(), valueDF.getText());
    }

    public static class PropData implements SpringPropertiesDialog.IXMLGenerator {

        protected String key;
        protected String value;

        public PropData() {
        }

        public PropData(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String toString() {
            return MessageFormat.format(Messages.SpringPropsDialog_message_Prop, new Object[] { this.key, this.value });
        }

        /**
         * Writes the key as an attribute and the value as a text child, e.g. key timeout and value
         * 30 give a prop element keyed timeout containing 30. The parent argument is not read, and
         * the element is returned without being attached to any node.
         */
        public Element toXML(Document document, Element parent) {
            Element element = document.createElement("prop");//$NON-NLS-1$
            NewSpringBeanWizardPage.addAttribute(element, "key", this.key);//$NON-NLS-1$
            element.appendChild(document.createTextNode(this.value));
            return element;
        }

        /**
         * Reverses toXML: a null key attribute becomes an empty string, and the body is taken from
         * the first child only.
         */
        public void initFromXML(Element elementNode) {
            key = getStringAttribute(elementNode, "key");//$NON-NLS-1$
            value = getStringValue(elementNode);
        }

        protected static String getStringAttribute(Element element, String attribute) {
            String value = element.getAttribute(attribute);
            return (value != null) ? value : "";//$NON-NLS-1$
        }

        /**
         * Returns an empty string when the first child is absent or is not a text node, e.g. a
         * comment placed before the text; otherwise the text is trimmed, so " 30 " reads back as
         * "30".
         */
        protected static String getStringValue(Element element) {
            Object child = element.getFirstChild();
            if (!(child instanceof TextImpl)) {
                return "";//$NON-NLS-1$
            }

            String value = ((TextImpl) child).getNodeValue();
            return (value != null) ? value.trim() : "";//$NON-NLS-1$
        }
    }

    @Override
    protected IStatus validate() {
        // The key is checked before the value, so when both are empty only the key error is
        // reported; OK comes back only when both are non-empty.
        IStatus status = NewCoreWizardPage.OK_STATUS;
        if (Util.isNullOrEmpty(keyDF.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.SpringPropsDialog_message_Key_is_Empty);
        } else if (Util.isNullOrEmpty(valueDF.getText())) {
            status = new StatusInfo(IStatus.ERROR, Messages.SpringPropsDialog_message_Value_is_Empty);
        }
        return status;
    }

}
