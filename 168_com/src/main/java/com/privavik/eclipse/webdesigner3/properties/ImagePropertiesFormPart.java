/*
 * Builds and drives a six-column properties form for an image element, mapping its src, alt,
 * width, height, align, border, hspace and vspace attributes onto SWT controls. createPart must
 * run first: it creates the widgets and one text manager per text field. refresh then reads each
 * attribute from formInput, fills the matching control and hands a fresh manipulator to that
 * field's manager, through which later edits reach the attribute. handleEvent serves the browse
 * button, the context-relative check box and the size check box. A browsed file's pixel size is
 * kept in shared fields and written back as width and height while sizing is on.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.struts.StrutsImagePropertiesFormPart;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImagePropertiesFormPart extends GenericPropertiesFormPart implements Listener {

    /**
     * Holds the image path; refresh binds it to src, or for the Struts subclass to a manipulator
     * that is also given page and the context-relative box.
     */
    private Text url;
    private Button urlBrowse;
    private Text altText;
    private ComboPart alignment;
    private Text width;
    private ComboPart widthType;
    private Text height;
    private ComboPart heightType;
    private Button keepAspectRatio;
    private Text border;
    private Text horizontalSpacing;
    private Text verticalSpacing;

    /**
     * Managers are built in createPart but get their manipulators only in refresh, so handleEvent
     * and setDimensions, which call getXMLStringManipulator, depend on refresh having run.
     */
    private TextControlManager urlTextManager;
    private TextControlManager altTextTextManager;
    private ComboPartControlManager alignmentComboManager;
    private TextControlManager widthTextManager;
    private TextControlManager heightTextManager;
    private TextControlManager borderTextManager;
    private TextControlManager horizontalSpacingTextManager;
    private TextControlManager verticalSpacingTextManager;

    /**
     * Pixel size of the last image chosen through browse, set by loadImage.
     */
    private int actualWidth;
    private int actualHeight;
    /**
     * Width divided by height of that image, for example 200 by 100 gives 2.0, and 1 when the
     * height is 0.
     */
    private double aspectRatio;
    /**
     * Parallel arrays: index i of the combo labels in uiImageAlignments stands for
     * htmlImageAlignments[i], the value kept in the align attribute.
     */
    private String[] uiImageAlignments;
    private String[] htmlImageAlignments;

    /**
     * Check box that gates the width and height controls; clearing it writes both attributes as
     * empty strings.
     */
    private Button specifySize;

    private Label widthLabel;

    private Label heightLabel;

    /**
     * Created only for the Struts subclass and null otherwise, so every use of it must allow null.
     */
    private Button contextRelative;

    public String getTitle() {
        return Messages.ImagePropertiesFormPart_title;
    }

    public void createPart(Composite formBody, FormToolkit toolkit) {
        // Six grid columns; each row below fills exactly six cells with labels, controls and empty
        // spacers, so changing a span in one row means changing that row's spacers too.
        setupForm(6, formBody, toolkit);

        // row 1
        toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_image_url);
        url = toolkit.createText(formBody, ""); //$NON-NLS-1$
        GridData urlData = new GridData(GridData.FILL_HORIZONTAL);
        urlData.horizontalSpan = 4;
        url.setLayoutData(urlData);
        urlTextManager = new TextControlManager(url);

        urlBrowse = toolkit.createButton(formBody, Messages.ImagePropertiesFormPart_button_browse,
                SWT.PUSH);
        urlBrowse.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        // The form itself is the listener; handleEvent tells the sources apart by comparing the
        // event widget.
        urlBrowse.addListener(SWT.Selection, this);

        // row 1 1/2
        if (this instanceof StrutsImagePropertiesFormPart) {
            toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_context_relative_url);
            contextRelative = toolkit.createButton(formBody, "", SWT.CHECK);
            DialogField.createEmptySpace(formBody, 4);
            contextRelative.addListener(SWT.Selection, this);
        }

        // row2
        toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_alt_text);
        altText = toolkit.createText(formBody, ""); //$NON-NLS-1$
        GridData altData = new GridData(GridData.FILL_HORIZONTAL);
        altData.horizontalSpan = 4;
        altText.setLayoutData(altData);
        altTextTextManager = new TextControlManager(altText);

        DialogField.createEmptySpace(formBody);

        // row3
        widthLabel = toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_width);
        width = toolkit.createText(formBody, ""); //$NON-NLS-1$
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 30;
        width.setLayoutData(gd);
        widthTextManager = new TextControlManager(width);
        widthType = new ComboPart();
        widthType.createControl(formBody, toolkit, SWT.READ_ONLY);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 20;
        widthType.getControl().setLayoutData(gd);
        for (int i = 0; i < ComboConstants.sizeUnits.length; i++)
            widthType.add(ComboConstants.sizeUnits[i]);
        // Unit changes go to a UnitComboManager that is given the width text and its manager along
        // with the combo, with null as its first argument.
        UnitComboManager umgr = new UnitComboManager(null, widthType, width, widthTextManager);
        widthType.addSelectionListener(umgr);
        // The size check box sits in the width row and takes the fourth column; two spacers
        // complete the row.
        specifySize = toolkit.createButton(formBody, Messages.ImagePropertiesFormPart_button_specify_size, SWT.CHECK);
        specifySize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        specifySize.addListener(SWT.Selection, this);

        DialogField.createEmptySpace(formBody, 2);

        // row4
        heightLabel = toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_height);
        height = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 30;
        height.setLayoutData(gd);
        heightTextManager = new TextControlManager(height);
        heightType = new ComboPart();
        heightType.createControl(formBody, toolkit, SWT.READ_ONLY);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = 20;
        heightType.getControl().setLayoutData(gd);
        for (int i = 0; i < ComboConstants.sizeUnits.length; i++)
            heightType.add(ComboConstants.sizeUnits[i]);
        umgr = new UnitComboManager(null, heightType, height, heightTextManager);
        heightType.addSelectionListener(umgr);

        DialogField.createEmptySpace(formBody, 3);

        // row5
        toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_align);
        alignment = new ComboPart();
        alignment.createControl(formBody, toolkit, SWT.READ_ONLY);
        GridData alignmentData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        alignmentData.horizontalSpan = 2;
        alignment.getControl().setLayoutData(alignmentData);

        DialogField.createEmptySpace(formBody, 3);

        // init
        if (this instanceof StrutsImagePropertiesFormPart) {
            uiImageAlignments = ComboConstants.uiStrutsImageAlignments;
            htmlImageAlignments = ComboConstants.htmlStrutsImageAlignments;
        } else {
            uiImageAlignments = ComboConstants.uiImageAlignments;
            htmlImageAlignments = ComboConstants.htmlImageAlignments;
        }

        for (int i = 0; i < uiImageAlignments.length; i++)
            alignment.add(uiImageAlignments[i]);
        // Shows every alignment entry without scrolling.
        alignment.setVisibleItemCount(uiImageAlignments.length);
        // The manager is given the html values, index-aligned with the labels just added, and the
        // align attribute name.
        alignmentComboManager = new AlignmentComboManager("align", alignment, htmlImageAlignments); //$NON-NLS-1$
        alignment.addSelectionListener(alignmentComboManager);

        // row6
        if (hasBorder()) {
            toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_border);
            border = toolkit.createText(formBody, ""); //$NON-NLS-1$
            gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            gd.widthHint = 30;
            border.setLayoutData(gd);
            borderTextManager = new TextControlManager(border);

            DialogField.createEmptySpace(formBody);
            DialogField.createEmptySpace(formBody, 3);
        }

        toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_h_space);
        horizontalSpacing = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 30;
        horizontalSpacing.setLayoutData(gd);
        horizontalSpacingTextManager = new TextControlManager(horizontalSpacing);

        DialogField.createEmptySpace(formBody);

        DialogField.createEmptySpace(formBody, 3);

        // row7
        toolkit.createLabel(formBody, Messages.ImagePropertiesFormPart_label_v_space);
        verticalSpacing = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 30;
        verticalSpacing.setLayoutData(gd);
        verticalSpacingTextManager = new TextControlManager(verticalSpacing);

        // Done last so the toolkit paints borders for every control created above.
        toolkit.paintBordersFor(formBody);

    }

    protected boolean hasBorder() {
        return true;
    }

    public void refresh() {

        XMLStringManipulator manipulator;
        // Struts forms read the URL through a manipulator that also knows page and the
        // context-relative box; others edit src directly.
        if (!(this instanceof StrutsImagePropertiesFormPart)) {
            manipulator = new XMLStringManipulator(formInput, "src"); //$NON-NLS-1$
        } else {
            manipulator = new ImageURLXMLStringManipulator(formInput, "page", "src", contextRelative);
        }
        url.setText(manipulator.getValue());
        urlTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "alt"); //$NON-NLS-1$
        altText.setText(manipulator.getValue());
        altTextTextManager.setXMLStringManipulator(manipulator);

        // The stored align value is looked up in the html list and that index preselected in the
        // combo.
        int idx = PropertiesUtil.getItemIndex(htmlImageAlignments, (String) formInput
                .getPropertyValue("align"));
        alignmentComboManager.initialSelect(idx);
        // getValue returns the text for the width box and appends the unit it finds into units;
        // that unit is then looked up in sizeUnits to select the combo entry.
        manipulator = new XMLStringComboManipulator(formInput, "width", widthType); //$NON-NLS-1$
        StringBuffer units = new StringBuffer();
        width.setText(((XMLStringComboManipulator) manipulator).getValue(units));
        widthTextManager.setXMLStringManipulator(manipulator);
        int index = PropertiesUtil.getItemIndex(ComboConstants.sizeUnits, units.toString());
        widthType.select(index);

        manipulator = new XMLStringComboManipulator(formInput, "height", heightType); //$NON-NLS-1$
        // A fresh buffer keeps the width unit out of the height lookup.
        units = new StringBuffer();
        height.setText(((XMLStringComboManipulator) manipulator).getValue(units));
        heightTextManager.setXMLStringManipulator(manipulator);
        index = PropertiesUtil.getItemIndex(ComboConstants.sizeUnits, units.toString());
        heightType.select(index);

        // Sizing counts as specified when either dimension has text; only both empty clears the
        // check box.
        if (Util.isNullOrEmpty(width.getText()) && Util.isNullOrEmpty(height.getText())) {
            specifySize.setSelection(false);
        } else {
            specifySize.setSelection(true);
        }

        // Must follow the setSelection above so the dimension controls match the box.
        enableDimensionControls(specifySize.getSelection());

        // border is null when hasBorder returned false, so the border attribute is not read then.
        if (border != null) {
            manipulator = new XMLStringManipulator(formInput, "border"); //$NON-NLS-1$
            border.setText(manipulator.getValue());
            borderTextManager.setXMLStringManipulator(manipulator);
        }

        manipulator = new XMLStringManipulator(formInput, "hspace"); //$NON-NLS-1$
        horizontalSpacing.setText(manipulator.getValue());
        horizontalSpacingTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "vspace"); //$NON-NLS-1$
        verticalSpacing.setText(manipulator.getValue());
        verticalSpacingTextManager.setXMLStringManipulator(manipulator);
    }

    /**
     * Reacts only to selection events from the browse button, the context-relative box or the size
     * box; other widgets are ignored.
     */
    public void handleEvent(Event theEvent) {
        if (theEvent.type == SWT.Selection) {
            if (theEvent.widget == urlBrowse) {
                browseForImagePath(url, urlTextManager);
            } else if (theEvent.widget == contextRelative) {
                // Re-submits the current URL text so the manipulator, which was given this check
                // box in refresh, stores it again under the new setting.
                urlTextManager.getXMLStringManipulator().setValue(url.getText());
            } else if (theEvent.widget == specifySize) {
                boolean enabled = specifySize.getSelection();
                enableDimensionControls(enabled);
                // Turning sizing on writes the texts still shown in the boxes; turning it off
                // blanks both attributes but keeps the box texts, so checking again restores them.
                if (enabled) {
                    widthTextManager.getXMLStringManipulator().setValue(width.getText());
                    heightTextManager.getXMLStringManipulator().setValue(height.getText());
                } else {
                    widthTextManager.getXMLStringManipulator().setValue(""); //$NON-NLS-1$
                    heightTextManager.getXMLStringManipulator().setValue(""); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Texts are made read-only rather than disabled, so their values stay visible while labels and
     * unit combos grey out.
     */
    private void enableDimensionControls(boolean enable) {
        width.setEditable(enable);
        height.setEditable(enable);
        widthLabel.setEnabled(enable);
        heightLabel.setEnabled(enable);
        widthType.getControl().setEnabled(enable);
        heightType.getControl().setEnabled(enable);
    }

    /**
     * Requires the active editor's input to be a file editor input, since it is cast directly. The
     * dialog starts from the edited file; cancelling returns null and changes nothing.
     */
    private void browseForImagePath(Text text, TextControlManager textManager) {
        IFileEditorInput fileEditorInput = (IFileEditorInput) EditorUtil.getActiveEditor().getEditorInput();
        IFile editorFile = fileEditorInput.getFile();
        IFile imageFile = WizardUtil.showProjectFileSelectionDialog(
                Messages.ImagePropertiesFormPart_title_image_selection_dialog,
                Messages.ImagePropertiesFormPart_message_image_selection_dialog, editorFile);
        if (imageFile != null) {
            String relativePath;
            // With the Struts box checked the path is relative to the web root, otherwise relative
            // to the edited file.
            if (contextRelative != null && contextRelative.getSelection()) {
                relativePath = WizardUtil.getWebRootRelativePath(imageFile, editorFile);
            } else {
                relativePath = WizardUtil.getRelativePath(imageFile, editorFile);
            }
            text.setText(relativePath);
            // Loading the image can also rewrite width and height before the URL attribute is set.
            loadImage(imageFile);
            textManager.getXMLStringManipulator().setValue(relativePath);
        }
    }

    /**
     * Reads the chosen image's size and derives the ratio; a zero height gives 1 so the ratio
     * stays finite.
     */
    private void loadImage(IFile imageFile) {
        Point imageSize = PropertiesUtil.getImageSize(imageFile);
        actualWidth = imageSize.x;
        actualHeight = imageSize.y;
        if (actualHeight != 0)
            aspectRatio = (double) actualWidth / (double) actualHeight;
        else
            aspectRatio = 1d;
        setDimensions();
    }

    /**
     * If both dimensions are known, for example 640 by 480, the boxes get "640" and "480" and both
     * unit combos their first entry; if either is 0 both texts and combos are blanked.
     */
    private void setDimensions() {
        String wString;
        String hString;
        if (actualWidth != 0 && actualHeight != 0) {
            wString = Integer.toString(actualWidth);
            hString = Integer.toString(actualHeight);
            widthType.select(0);
            heightType.select(0);
        } else {
            wString = ""; //$NON-NLS-1$
            hString = ""; //$NON-NLS-1$
            widthType.setText(""); //$NON-NLS-1$
            heightType.setText(""); //$NON-NLS-1$
        }
        width.setText(wString);
        height.setText(hString);
        // Attributes change only while sizing is checked; otherwise just the boxes are updated.
        if (specifySize.getSelection()) {
            widthTextManager.getXMLStringManipulator().setValue(wString);
            heightTextManager.getXMLStringManipulator().setValue(hString);
        }
    }

}
