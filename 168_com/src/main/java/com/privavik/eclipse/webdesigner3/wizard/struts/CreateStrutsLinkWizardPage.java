/*
 * Collects the settings for a Struts link tag: a link type, a URL that can be browsed to from the
 * project, a target window, a bean name, a property and an anchor. createControl builds the
 * fields, fills the defaults and runs validate, which keeps the page incomplete while the URL is
 * empty. The browse button leads to dialogFieldControlPressed, which writes a web-root-relative
 * path into the URL field. The editor's file is resolved once in the constructor and is the
 * reference point for both the selection dialog and that relative path. The public getters read
 * fields created in createControl, so they only work after the page's control has been built.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.CreateLinkWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

public class CreateStrutsLinkWizardPage extends StrutsWizardPage {

    private static final String PAGE_NAME = "CreateStrutsLinkWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsLinkWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsLinkWizardPage_description;
    /**
     * Labels for the link type combo, in combo order; getLinkType returns the lower-cased label of
     * the chosen one, and validate puts it into the blank-URL error.
     */
    public static final String[] linkTypeStrings = new String[] { Messages.CreateStrutsLinkWizardPage_combo_type_action, Messages.CreateStrutsLinkWizardPage_combo_type_forward,
            Messages.CreateStrutsLinkWizardPage_combo_type_href, Messages.CreateStrutsLinkWizardPage_combo_type_page };

    private ComboDialogField linkType;
    private StringDialogField anchor;
    private StringButtonDialogField url;
    private ComboDialogField targetType;
    private StringDialogField linkName;
    /**
     * File behind the editor input, resolved once by adapting the input to IFile; it is handed
     * unchanged to the selection dialog and to the relative-path computation.
     */
    private final IFile editorFile;
    /**
     * Refers to the same array held by CreateLinkWizardPage (the reference is assigned, not a
     * copy), so both pages offer the same targets and getLinkTarget maps against that same list.
     */
    private static String[] targetStrings = CreateLinkWizardPage.targetStrings;
    /**
     * Lazily filled cache of the IFile Class object, shared by all instances so the lookup by name
     * only has to succeed once.
     */
    static Class iFileClass;
    
    public CreateStrutsLinkWizardPage( IEditorInput input ) {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.link"); //$NON-NLS-1$
        Class c = iFileClass;
        if (c == null) {
            try {
                c = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                // A missing IFile class is turned into an Error rather than a checked exception,
                // so page construction cannot continue without it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            iFileClass = c;
        }
        this.editorFile = (IFile) input.getAdapter( c );
    }

    /**
     * Displays a dialog allowing the user to select a file from this
     * project and puts its web-root-relative path into the URL field.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        // Any control press opens the selection dialog; url is the only field on this page created
        // with a button, so this acts as its browse action.
        IFile imageFile = WizardUtil.showProjectFileSelectionDialog(
                Messages.CreateStrutsLinkWizardPage_title_target_selection_dialog, 
                Messages.CreateStrutsLinkWizardPage_message_target_selection_dialog, 
                editorFile );
        // A null result from the dialog leaves the URL field as it was.
        if( imageFile == null ) return;
        
        // The selected file's path is computed relative to the web root with the editor file as
        // reference, and replaces whatever the URL field held.
        String relativePath = WizardUtil.getWebRootRelativePath( imageFile, editorFile );
        url.setText( relativePath );
    }
    
    public void createControl( Composite parent ) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: label, field, and a third cell used by the URL's browse button; fields
        // spanning two columns are followed by createEmptySpace to fill out their row.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        linkType = new ComboDialogField(SWT.READ_ONLY);
        linkType.setItems(linkTypeStrings);
        linkType.setLabelText(Messages.CreateStrutsLinkWizardPage_label_link_type);
        linkType.doFillIntoGrid( composite, 2 );
        // A fresh GridData without horizontal grab keeps the combo at its natural width instead of
        // stretching across the page.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        linkType.getComboControl( composite ).setLayoutData(gridData);
        DialogField.createEmptySpace( composite );

        url = new StringButtonDialogField( getAdapter() );
        url.setLabelText(Messages.CreateStrutsLinkWizardPage_label_link_url);
        url.setButtonLabel(Messages.CreateStrutsLinkWizardPage_button_browse);
        url.doFillIntoGrid(composite, 3);
        // Only url and linkName report edits to the adapter; property and anchor are given no
        // listener, so typing in them raises no field event.
        url.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(url.getTextControl(composite));

        targetType = new ComboDialogField(SWT.READ_ONLY);
        targetType.setLabelText(Messages.CreateStrutsLinkWizardPage_label_target);
        targetType.setItems(targetStrings);
        targetType.doFillIntoGrid(composite, 2);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        targetType.getComboControl( composite ).setLayoutData(gridData);
        DialogField.createEmptySpace( composite );
        
        linkName = new StringDialogField();
        linkName.setLabelText(Messages.CreateStrutsLinkWizardPage_label_bean_name);
        linkName.doFillIntoGrid(composite, 2);
        linkName.setDialogFieldListener(getAdapter());
        DialogField.createEmptySpace( composite );
        
        property = new StringDialogField();
        property.setLabelText(Messages.CreateStrutsLinkWizardPage_label_property);
        property.doFillIntoGrid(composite, 2);
        DialogField.createEmptySpace( composite );

        anchor = new StringDialogField();
        anchor.setLabelText(Messages.CreateStrutsLinkWizardPage_label_anchor);
        anchor.doFillIntoGrid(composite, 2);
        DialogField.createEmptySpace( composite );
        
        // Must come after all fields exist, because initializeDefaults selects items in both
        // combos.
        initializeDefaults();

        setControl(composite);

        // Runs once the control is set; the URL field is still empty at this point, so the page
        // starts out incomplete.
        IStatus status = validate();
        setPageComplete(status.isOK());
    }

    protected IStatus validate() {
        IStatus status = OK_STATUS;

        // The URL is the only required value; the error text is formatted with the currently
        // selected link type label.
        if (Util.isNullOrEmpty(url.getText())) {
            status = new StatusInfo( IStatus.ERROR, Util.format(Messages.CreateStrutsLinkWizardPage_error_attribute_is_blank, linkType.getText() ) );
        }
        return status;
    }

    protected void initializeDefaults() {
        // Index 0 picks the first entry of each list: the first link type label and the first
        // target label.
        linkType.selectItem(0);
        targetType.selectItem(0);
    }
    
    public String getAnchor() {
        return anchor.getText();
    }

    public String getLinkName() {
        return linkName.getText();
    }
    
    public String getLinkType() {
        // Returns the display label lower-cased, so a label such as "Forward" comes back as
        // "forward".
        return linkType.getText().toLowerCase();
    }

    public String getURL() {
        return url.getText();
    }

    public String getLinkTarget() {
        // Mapping the selected target label to a value is left to WizardUtil, given the same array
        // the combo was filled from.
        return WizardUtil.getLinkTarget( targetType, targetStrings );
    }
}
