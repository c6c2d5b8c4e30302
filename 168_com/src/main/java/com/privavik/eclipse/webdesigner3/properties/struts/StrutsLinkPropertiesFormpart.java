/*
 * Property form part for a Struts link tag whose URL is stored under whichever link-type attribute
 * the combo selects. Each entry of linkTypeStrings is both a combo item and an attribute name,
 * matched by index. refresh finds the first set link-type attribute, selects it, fills the URL
 * field from it, and installs a LinkURLStringManipulator that sends URL edits to the attribute
 * chosen in the combo. Changing the combo commits through LinkTypeComboPartControlManager, which
 * clears the other link-type attributes and moves the URL to the new one. Target, bean name,
 * property and anchor are plain attribute bindings.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;
import com.privavik.eclipse.webdesigner3.wizard.CreateLinkWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsLinkWizardPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;

public class StrutsLinkPropertiesFormpart extends GenericPropertiesFormPart {

    /**
     * Shared with the link wizard; index i is both the i-th combo entry and the attribute that
     * holds the URL for that link type.
     */
    private static final String[] linkTypeStrings = CreateStrutsLinkWizardPage.linkTypeStrings;

    private static final String[] targetStrings = CreateLinkWizardPage.targetStrings;

    private ComboPart linkCombo;

    private WebdesignerFormPart.TextControlManager urlTextManager;

    private ComboPart targetCombo;

    private WebdesignerFormPart.TextControlManager nameTextManager;

    private WebdesignerFormPart.TextControlManager propertyTextManager;

    private WebdesignerFormPart.TextControlManager anchorTextManager;

    private LinkTypeComboPartControlManager linkComboControlManager;

    private WebdesignerFormPart.TargetComboManager targetComboManager;

    public String getTitle() {
        return Messages.StrutsLinkPropertiesFormpart_title;
    }

    /**
     * If a file is chosen, writes its web-root-relative path through the URL manipulator installed
     * by refresh, so it lands in the attribute of the selected link type; the text field itself is
     * not set here.
     */
    protected void pickImage() {
        IFile resource = ((IFileEditorInput) Util.getActiveEditor()
                .getEditorInput()).getFile();
        IFile file = WizardUtil
                .showProjectFileSelectionDialog(
                        Messages.StrutsLinkPropertiesFormpart_title_target_selection_dialog,
                        Messages.StrutsLinkPropertiesFormpart_message_target_selection_dialog,
                        resource);

        if (file != null) {
            urlTextManager.getXMLStringManipulator().setValue(
                    WizardUtil.getWebRootRelativePath(file, resource));
        }
    }

    public void createPart(Composite formBody, FormToolkit toolkit) {
        setupForm(3, formBody, toolkit);

        linkComboControlManager = new LinkTypeComboPartControlManager("type"); //$NON-NLS-1$
        linkCombo = createComboField(
                Messages.StrutsLinkPropertiesFormpart_combo_link_type,
                linkTypeStrings, linkComboControlManager, formBody, toolkit);

        // Empty label fills the third grid cell after the combo so the next field starts a new
        // row.
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        urlTextManager = createTextField(
                Messages.StrutsLinkPropertiesFormpart_label_link_url, formBody,
                toolkit);

        toolkit.createButton(formBody,
                Messages.StrutsLinkPropertiesFormpart_button_browse,
                SWT.NONE).addSelectionListener(new SelectionAdapter() {
            // Both plain selection and default selection open the file chooser.
            public void widgetSelected(SelectionEvent e) {
                pickImage();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                pickImage();
            }
        });

        targetComboManager = new WebdesignerFormPart.TargetComboManager("target"); //$NON-NLS-1$
        targetCombo = createComboField(
                Messages.StrutsLinkPropertiesFormpart_combo_target,
                targetStrings, targetComboManager, formBody, toolkit);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        nameTextManager = createTextField(
                Messages.StrutsLinkPropertiesFormpart_label_bean_name,
                formBody, toolkit);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        propertyTextManager = createTextField(
                Messages.StrutsLinkPropertiesFormpart_label_properties,
                formBody, toolkit);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        anchorTextManager = createTextField(
                Messages.StrutsLinkPropertiesFormpart_label_anchor, formBody,
                toolkit);
        
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$
        
        toolkit.paintBordersFor(formBody);
    }

    public void refresh() {
        // -1 means no link-type attribute is set, so the combo is blanked instead of selecting an
        // entry.
        int index = getLinkTypeIndex();
        if (index != -1)
            linkComboControlManager.initialSelect(index);
        else
            linkCombo.setText(""); //$NON-NLS-1$

        // Built anew on each refresh against the current formInput; the URL text is filled from it
        // before it is attached to the field.
        LinkURLStringManipulator urlManipulator = new LinkURLStringManipulator(
                formInput);
        urlTextManager.getTextControl().setText(urlManipulator.getValue());

        urlTextManager.setXMLStringManipulator(urlManipulator);

        String target = (String) formInput.getPropertyValue("target"); //$NON-NLS-1$
        // The raw target attribute is turned into a combo index by getTargetIndex before
        // selecting.
        targetComboManager.initialSelect(getTargetIndex(target));

        refreshText("name", nameTextManager); //$NON-NLS-1$
        refreshText("property", propertyTextManager); //$NON-NLS-1$
        refreshText("anchor", anchorTextManager); //$NON-NLS-1$
    }

    /**
     * Sends URL field edits to the attribute named by the current link-type selection rather than
     * to a fixed attribute.
     */
    class LinkURLStringManipulator extends WebdesignerFormPart.XMLStringManipulator {

        public LinkURLStringManipulator(XMLPropertySource propertySource) {
            super(propertySource);
        }

        /**
         * Returns the value of the first set link-type attribute, or an empty string when none is
         * set.
         */
        public String getValue() {
            return getLinkTypeValue();
        }

        public void setValue(String value) {
            int index = linkCombo.getSelectionIndex();
            // With no link type selected there is no attribute to write, so the edit is dropped.
            if (index == -1)
                return;
            String property = linkTypeStrings[index];
            // A null or empty value removes the attribute instead of storing an empty string.
            if (!Util.isNullOrEmpty(value))
                propertySource.setPropertyValue(property, value);
            else
                propertySource.resetPropertyValue(property);
        }
    }

    /**
     * Commit handler for the link-type combo that leaves at most one link-type attribute set,
     * holding the current URL text.
     */
    class LinkTypeComboPartControlManager extends WebdesignerFormPart.ComboPartControlManager {

        public LinkTypeComboPartControlManager(String property) {
            super(property);
        }

        public void commit() {
            // Input must be non-blank
            String value = urlTextManager.getTextControl().getText();
            if (!Util.isNullOrEmpty(value)) {
                // For example, with three link types and index 1 selected, attributes 0 and 2 are
                // reset and attribute 1 receives the URL text.
                int index = comboPart.getSelectionIndex();

                // First reset all other properties
                for (int i = 0; i < linkTypeStrings.length; i++)
                    if (i != index)
                        formInput.resetPropertyValue(linkTypeStrings[i]);

                // Now set value of this one
                formInput.setPropertyValue(linkTypeStrings[index], value);
            }
        }
    }

    /**
     * Scans in array order and returns the index of the first set link-type attribute, so if
     * several are set the earliest wins; -1 if none.
     */
    private int getLinkTypeIndex() {
        for (int i = 0; i < linkTypeStrings.length; i++)
            if (formInput.isPropertySet(linkTypeStrings[i]))
                return i;
        return -1;
    }

    /**
     * Same scan order as getLinkTypeIndex, so the combo selection and the URL text refer to the
     * same attribute.
     */
    private String getLinkTypeValue() {
        for (int i = 0; i < linkTypeStrings.length; i++)
            if (formInput.isPropertySet(linkTypeStrings[i]))
                return (String) formInput.getPropertyValue(linkTypeStrings[i]);
        return ""; //$NON-NLS-1$
    }
}
