/*
 * Collects the attributes for inserting an image into the file open in an editor, in one of three
 * modes chosen by an int: plain image, image button or struts image. createControl builds the
 * fields for the mode and initializeDefaults presets them, after which field events reach the
 * dialogField* callbacks. Browsing picks a project file, writes its relative path into the URL
 * field and loads the file to read its pixel size and aspect ratio, which then drive the width,
 * height and keep-aspect logic. Each change is revalidated, and the public getters hand the
 * entered values to the caller.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Suppresses restriction warnings because the page builds on JDT internal classes such as
 * StatusInfo and the dialogfields package.
 */
@SuppressWarnings("restriction")
public class InsertImageWizardPage extends NewCoreWizardPage {

    /**
     * Mode values for the constructor; any value other than IMG_WIZARD or IMAGE_BUTTON_WIZARD
     * falls into the constructor's else branch and behaves as STRUTS_IMG_WIZARD.
     */
    public final static int IMG_WIZARD = 0;
    public final static int IMAGE_BUTTON_WIZARD = 1;
    
    public final static int STRUTS_IMG_WIZARD = 2;
    
    private static final String PAGE_NAME = "InsertImageWizardPage";
    private static final String IMG_PAGE_TITLE = Messages.InsertImageWizardPage_title_image_mode;
    private static final String IMAGE_PAGE_TITLE = Messages.InsertImageWizardPage_title_image_button_mode;
    private static final String STRUTS_IMG_PAGE_TITLE = Messages.InsertImageWizardPage_title_struts_image_mode;
    private static final String IMG_PAGE_DESC = Messages.InsertImageWizardPage_description_image_mode;
    private static final String IMAGE_PAGE_DESC = Messages.InsertImageWizardPage_description_image_button_mode;
    private static final String STRUTS_IMG_PAGE_DESC = Messages.InsertImageWizardPage_description_struts_image_mode;

    /**
     * Replaced by the struts list in the constructor, which must happen before createLayoutGroup
     * fills the alignment combo from it.
     */
    private String[] alignmentStrings = ComboConstants.uiImageAlignments;
    
    private StringButtonDialogField url;
    private StringDialogField altText;
    private ComboDialogField alignment;
    private StringDialogField hSpacing;
    /**
     * Stays null in image-button mode, so every use of it elsewhere is null-checked.
     */
    private StringDialogField borderThickness;
    private StringDialogField vSpacing;
    private StringDialogField imageWidth;
    private ComboDialogField widthUnits;
    private StringDialogField imageHeight;
    private ComboDialogField heightUnits;
    private SelectionButtonDialogField specifySize;
    private SelectionButtonDialogField keepAspect;
    /**
     * Created only in struts mode; other code reads it only after checking wizType.
     */
    private SelectionButtonDialogField contextRelative;
    
    /**
     * Stays null when the editor input is not file based; it is the base for relative paths and
     * the file dialog.
     */
    private IFile editorFile;
    
    /**
     * Width divided by height of the loaded image, e.g. 400 by 300 gives 1.333; reset to 1.0 when
     * loading fails.
     */
    private double aspectRatio = 1.0;
    /**
     * Guard set while code itself writes width or height, so the resulting change events do not
     * rescale the other field and loop back.
     */
    private boolean modifyingRatio;
    /**
     * Pixel size of the loaded image; zero means nothing loaded yet or the file could not be read
     * as an image.
     */
    private int actualHeight;
    private int actualWidth;
    
    private int wizType;
    
    /**
     * Sets title, description and banner image by mode and keeps the editor's file when the input
     * provides one.
     */
    public InsertImageWizardPage(IEditorInput input, int type) { 
        super(PAGE_NAME);
        wizType = type;
        if (type == IMG_WIZARD) {
            setTitle(IMG_PAGE_TITLE);
            setDescription(IMG_PAGE_DESC);
            setImageDescriptor(WebDesignerImages.getDescriptor("wizard.imagebutton"));       //$NON-NLS-1$
        } else if (type == IMAGE_BUTTON_WIZARD) {
            setTitle(IMAGE_PAGE_TITLE);
            setDescription(IMAGE_PAGE_DESC);
            setImageDescriptor(WebDesignerImages.getDescriptor("wizard.image.button")); 	//$NON-NLS-1$
        } else { // struts img wizard
            setTitle(STRUTS_IMG_PAGE_TITLE);
            setDescription(STRUTS_IMG_PAGE_DESC);
            setImageDescriptor(WebDesignerImages.getDescriptor("wizard.imagebutton"));       //$NON-NLS-1$
            alignmentStrings = ComboConstants.uiStrutsImageAlignments;
        }
        
        if (input instanceof IFileEditorInput) {
            editorFile = ((IFileEditorInput)input).getFile();
        }
    }

    /**
     * Handles the URL field's Browse button; a cancelled dialog returns null and leaves the URL
     * unchanged.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        IFile imageFile = WizardUtil.showProjectFileSelectionDialog(Messages.InsertImageWizardPage_title_image_selection_dialog, 
		        										Messages.InsertImageWizardPage_message_image_selection_dialog,
														editorFile);
        if (imageFile == null) {
            return;
        }
        
        String relativePath;
        // wizType is tested first so contextRelative, which exists only in struts mode, is never
        // read in other modes.
        if (wizType == STRUTS_IMG_WIZARD && contextRelative.isSelected()) {
        	relativePath = WizardUtil.getWebRootRelativePath(imageFile, editorFile);
        } else {
	        relativePath = WizardUtil.getRelativePath(imageFile, editorFile);
        }
        // Setting the URL fires the change listener, which revalidates the page before the image
        // is loaded.
        url.setText(relativePath);
        
        // Loading also replaces width and height with the image's own pixel size.
        loadImage(imageFile);
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int buttonIndex) {
    }

    /**
     * Central change handler: the size checkbox toggles the size controls, width or height edits
     * keep the proportion, unit changes gate keep-aspect, and the page is revalidated after every
     * change.
     */
    protected void dialogFieldChanged(DialogField field) {
        if (specifySize.equals(field)) {
            boolean enable = specifySize.isSelected();
            updateSizeControls(enable);
        } else if (imageWidth.equals(field) || imageHeight.equals(field)) {
            manageAspectRatio((StringDialogField)field);
        } else if (widthUnits.equals(field) || heightUnits.equals(field)) {
            // The ratio is in image pixels, so keep-aspect is enabled only while both unit combos
            // show their first entry, the one loadImage selects with pixel sizes.
            keepAspect.setEnabled((widthUnits.getSelectionIndex() == 0) && (heightUnits.getSelectionIndex() == 0));
        }
        updateStatus(validate());
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    /**
     * Reads the image's bounds to fill width and height and compute the aspect ratio;
     * modifyingRatio is held so the two setText calls do not rescale each other.
     */
    private void loadImage(IFile imageFile) {
        Image image = null;
        boolean invalidImage = false;
        try {
            modifyingRatio = true;
            image = new Image(Display.getDefault(), imageFile.getLocation().toOSString());
            Rectangle bounds = image.getBounds();
            actualWidth = bounds.width;
            actualHeight = bounds.height;
            imageWidth.setText(Integer.toString(actualWidth));
            imageHeight.setText(Integer.toString(actualHeight));
            aspectRatio = (double) actualWidth / actualHeight;
            image.dispose();
        } catch (Exception e) {
            invalidImage = true;
            actualWidth = 0;
            actualHeight = 0;
            imageWidth.setText(""); //$NON-NLS-1$
            imageHeight.setText(""); //$NON-NLS-1$
            aspectRatio = 1.0;
        }
        finally {
            modifyingRatio = false;
            if (image != null) {
                image.dispose();
                image = null;
            }
        }
        // Sizes are now pixel counts or empty, so both unit combos return to their first entry.
        widthUnits.selectItem(0);
        heightUnits.selectItem(0);
        // Shown after the validations that the setText calls triggered, so the warning stays until
        // the next field change revalidates.
        if (invalidImage) {
            updateStatus(new StatusInfo(IStatus.WARNING, Messages.InsertImageWizardPage_warning_invalid_image_format));
        }
    }
    
    /**
     * Order matters: all fields must exist before initializeDefaults touches them, and the page
     * starts incomplete because the URL is still empty.
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite imageDetails = new Composite(composite, SWT.NONE);
        imageDetails.setLayout(new GridLayout(3, false));
        imageDetails.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        url = new StringButtonDialogField(getAdapter());
        url.setLabelText(Messages.InsertImageWizardPage_label_image_url);
        url.setButtonLabel(Messages.InsertImageWizardPage_button_browse);
        url.doFillIntoGrid(imageDetails, 3);
        url.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(url.getTextControl(imageDetails));
		
		if (wizType == STRUTS_IMG_WIZARD) {
			Label label = new Label(imageDetails, SWT.NONE);
			label.setText(Messages.InsertImageWizardPage_label_context_relative_url);
			// No listener is attached, so toggling it only affects the path written by the next
			// Browse.
			contextRelative = new SelectionButtonDialogField(SWT.CHECK);
			contextRelative.doFillIntoGrid(imageDetails, 2);
		}
		
        altText = new StringDialogField();
        altText.setLabelText(Messages.InsertImageWizardPage_label_alt_text);
        altText.doFillIntoGrid(imageDetails, 2);
        altText.setDialogFieldListener(getAdapter());
        
        DialogField.createEmptySpace(composite);
        
        createLayoutGroup(composite);
        
        createSizeGroup(composite);
        
        initializeDefaults();
        
        setControl(composite);
        setPageComplete(false);
    }

    /**
     * The right column uses three grid columns so each size row holds a label, a text and its unit
     * combo.
     */
    private void createSizeGroup(Composite parent) {
        Group sizeGroup = new Group(parent, SWT.NONE);
        sizeGroup.setText(Messages.InsertImageWizardPage_group_size);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        sizeGroup.setLayout(gridLayout);
        sizeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite left = new Composite(sizeGroup, SWT.NONE);
        left.setLayout(new GridLayout(2, false));

        Composite right = new Composite(sizeGroup, SWT.NONE);
        right.setLayout(new GridLayout(3, false));
        
        imageWidth = new StringDialogField();
        imageWidth.setLabelText(Messages.InsertImageWizardPage_label_width);
        imageWidth.doFillIntoGrid(right, 2);
        imageWidth.setDialogFieldListener(getAdapter());
        widthUnits = new ComboDialogField(SWT.READ_ONLY);
        widthUnits.setItems(CreateTableWizardPage.unitStrings);
        // Creates the combo in the third cell of the row that doFillIntoGrid started.
        widthUnits.getComboControl(right);
        widthUnits.setDialogFieldListener(getAdapter());

        imageHeight= new StringDialogField();
        imageHeight.setLabelText(Messages.InsertImageWizardPage_label_height);
        imageHeight.doFillIntoGrid(right, 2);
        imageHeight.setDialogFieldListener(getAdapter());
        heightUnits= new ComboDialogField(SWT.READ_ONLY);
        heightUnits.setItems(CreateTableWizardPage.unitStrings);
        heightUnits.getComboControl(right);
        heightUnits.setDialogFieldListener(getAdapter());
        
        // Only specifySize reports changes; keepAspect has no listener and is read directly in
        // manageAspectRatio.
        specifySize = new SelectionButtonDialogField(SWT.CHECK);
        specifySize.doFillIntoGrid(left, 1);
        specifySize.setDialogFieldListener(getAdapter());
        Label label = new Label(left, SWT.NONE);
        label.setText(Messages.InsertImageWizardPage_label_specify_size);
        keepAspect = new SelectionButtonDialogField(SWT.CHECK);
        keepAspect.doFillIntoGrid(left, 1);
        label = new Label(left, SWT.NONE);
        label.setText(Messages.InsertImageWizardPage_check_keep_aspect_ratio);
    }
    
    /**
     * Builds alignment and border on the left and the spacing fields on the right; border is left
     * out in image-button mode.
     */
    private void createLayoutGroup(Composite parent) {
        Group layoutGroup = new Group(parent, SWT.NONE);
        layoutGroup.setText(Messages.InsertImageWizardPage_group_layout);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        layoutGroup.setLayout(gridLayout);
        layoutGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite left = new Composite(layoutGroup, SWT.NONE);
        left.setLayout(new GridLayout(2, false));
        left.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Composite right = new Composite(layoutGroup, SWT.NONE);
        right.setLayout(new GridLayout(2, false));
        
        alignment = new ComboDialogField(SWT.READ_ONLY);
        alignment.setLabelText(Messages.InsertImageWizardPage_label_alignment);
        alignment.setItems(alignmentStrings);
        alignment.doFillIntoGrid(left, 2);
        // Lets the combo show every alignment entry at once without a scrollbar.
        alignment.getComboControl(null).setVisibleItemCount(alignmentStrings.length);
        
        if (wizType != IMAGE_BUTTON_WIZARD) {
	        borderThickness = new StringDialogField();
	        borderThickness.setLabelText(Messages.InsertImageWizardPage_label_border);
	        borderThickness.doFillIntoGrid(left, 2);
	        borderThickness.setDialogFieldListener(getAdapter());
        }
        
        hSpacing = new StringDialogField();
        hSpacing.setLabelText(Messages.InsertImageWizardPage_laber_horizontal_spacing);
        hSpacing.doFillIntoGrid(right, 2);
        hSpacing.setDialogFieldListener(getAdapter());

        vSpacing = new StringDialogField();
        vSpacing.setLabelText(Messages.InsertImageWizardPage_label_vertical_spacing);
        vSpacing.doFillIntoGrid(right, 2);
        vSpacing.setDialogFieldListener(getAdapter());

    }
    
    /**
     * Size controls start disabled; with no image loaded actualWidth is zero, so their texts are
     * left empty.
     */
    private void initializeDefaults() {
        widthUnits.selectItem(0);
        heightUnits.selectItem(0);
        alignment.selectItem(0);
        if (borderThickness != null)
        	borderThickness.setText("0"); //$NON-NLS-1$
        
        updateSizeControls(false);
        keepAspect.setSelection(true);
        if (wizType == STRUTS_IMG_WIZARD)
        	contextRelative.setSelection(true); // Default
    }

    /**
     * Turning the size option off while an image is loaded restores its pixel size and discards
     * edits; with no image the texts stay as they are.
     */
    private void updateSizeControls(boolean enable) {
        imageWidth.setEnabled(enable);
        widthUnits.setEnabled(enable);
        imageHeight.setEnabled(enable);
        heightUnits.setEnabled(enable);
        if (!enable && actualWidth != 0) {
            imageWidth.setText(Integer.toString(actualWidth));
            widthUnits.selectItem(0);
            imageHeight.setText(Integer.toString(actualHeight));
            heightUnits.selectItem(0);
        }
    }
    
    /**
     * Recomputes the partner field from the edited one, truncating toward zero: with ratio 1.333 a
     * width of 200 gives height 150, and a height of 150 gives width 199 due to rounding of the
     * ratio.
     */
    private void manageAspectRatio(StringDialogField field) {
        if (!keepAspect.isSelected() || modifyingRatio) {
            return;
        }
        try {
            modifyingRatio = true;
            int value = Integer.parseInt(field.getText());
            if (imageWidth.equals(field)) {
                int height = (int)(value / aspectRatio);
                imageHeight.setText(Integer.toString(height));
            } else if (imageHeight.equals(field)) {
                int width = (int)(value * aspectRatio);
                imageWidth.setText(Integer.toString(width));
            }
        }
        catch (NumberFormatException e) {
            // ignore
        }
        finally {
            modifyingRatio = false;
        }
    }
    
    /**
     * Returns the first failing check in order, starting with the URL; empty numeric fields are
     * allowed.
     */
    protected IStatus validate() {
        IStatus status = OK_STATUS;
        
        if (Util.isNullOrEmpty(url.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_empty_image_url);
        }
        
        if (!WizardUtil.isEmptyOrPositive(imageWidth.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_width_not_integer);
        }
        
        if (!WizardUtil.isEmptyOrPositive(imageHeight.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_height_not_integer);
        }
        
        // The border check is skipped in image-button mode, where the field was never created.
        if (borderThickness != null && !WizardUtil.isEmptyOrPositive(borderThickness.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_border_thickness_not_integer);
        }
        
        if (!WizardUtil.isEmptyOrPositive(hSpacing.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_horizontal_spacing_not_integer);
        }
        
        if (!WizardUtil.isEmptyOrPositive(vSpacing.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.InsertImageWizardPage_error_vertical_spacing_not_integer);
        }
        
        return status;
    }

    /**
     * Empty or non-numeric text comes back as -1 from getIntValue.
     */
    public int getImageWidth() {
        return getIntValue(imageWidth.getText());
    }

    public int getImageHeight() {
        return getIntValue(imageHeight.getText());
    }

    public String getURL() {
        return url.getText();
    }

    /**
     * Always false outside struts mode.
     */
    public boolean isContextRelative() {
    	return (wizType == STRUTS_IMG_WIZARD) ? contextRelative.isSelected() : false;
    }
    
    public String getAltText() {
        return altText.getText();
    }
    
    /**
     * Reads a field that exists only outside image-button mode.
     */
    public int getBorderThickness() {
        return getIntValue(borderThickness.getText());
    }

    public int getHorizontalSpacing() {
        return getIntValue(hSpacing.getText());
    }

    public int getVerticalSpacing() {
        return getIntValue(vSpacing.getText());
    }

    public boolean getSpecifySize() {
        return specifySize.isSelected();
    }

    /**
     * Index 0 yields null; any other index picks the HTML value at the same position, from the
     * struts array in struts mode.
     */
    public String getImageAlignment() {
        int index = alignment.getSelectionIndex(); 
        if (index > 0) {
        	if (wizType == STRUTS_IMG_WIZARD) {
        		return ComboConstants.htmlStrutsImageAlignments[index];
        	}
        	else {
        		return ComboConstants.htmlImageAlignments[index];
        	}
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the unit string at the combo's selected position.
     */
    public String getHeightUnits() {
        return CreateTableWizardPage.unitStrings[heightUnits.getSelectionIndex()];
    }
    
    public String getWidthUnits() {
        return CreateTableWizardPage.unitStrings[widthUnits.getSelectionIndex()];
    }

    /**
     * Parses the field text and maps any parse failure to -1.
     */
    private int getIntValue(String text) {
        try {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }
}
