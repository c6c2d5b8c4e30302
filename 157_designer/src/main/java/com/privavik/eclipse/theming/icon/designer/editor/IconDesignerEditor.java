/*
 * Builds an Eclipse form editor for one icon's replacement definition, a JSON object taken from
 * the editor input, and keeps a rendered preview in step with it. createPartControl lays out a
 * scrollable settings column on the left and previews plus an icon browser on the right. Each
 * combo, text field and radio gets a listener that writes its value into the definition or the
 * input and then calls notifyChanged. notifyChanged fires the dirty property and re-renders
 * replacementImage from the definition, which the two replacement canvases paint. Picking an icon
 * in the browser writes its id into the current browserTarget field, whose own modify listener
 * then updates the style; init must run before createPartControl, which reads iconInput.
 */
package com.privavik.eclipse.theming.icon.designer.editor;

import com.privavik.eclipse.theming.icon.designer.IconsDesignerPlugin;
import com.privavik.eclipse.theming.icon.designer.views.IconPaintListener;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.IconPadding;
import com.privavik.eclipse.webicons.IconPaddingMode;
import com.privavik.eclipse.webicons.IconScale;
import com.privavik.eclipse.webicons.IconShift;
import com.privavik.eclipse.webicons.InvalidIconDefinition;
import com.privavik.eclipse.webicons.JSONIconStyle;
import com.privavik.eclipse.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.json.simple.JSONObject;

/**
 * Unchecked warnings are suppressed because JSONObject is used as a raw map, so every put on it is
 * an unchecked call.
 */
@SuppressWarnings("unchecked")
public class IconDesignerEditor extends EditorPart {
    /**
     * Set by the cast in init; the source of the starting definition, of string settings such as
     * type, position and padding, and of the dirty state that isDirty reports.
     */
    private IconEditorInput iconInput;

    private FormToolkit toolkit;
    private Form form;

    private Text filter;
    private WebIconsBrowser browser;
    /**
     * The definition being edited, kept for the editor's lifetime and handed to the listeners and
     * to both JSONIconStyle objects; notifyChanged renders from it.
     */
    private JSONObject definition;
    /**
     * Error image from the shared field decoration registry; it is only set on decorations and is
     * not disposed by this editor.
     */
    private Image errorDecoration;
    private Section allIconsSection;
    /**
     * Text field that receives ids picked in the browser; it starts as primaryIconText and changes
     * when an icon field gains focus or when the layout leaves overlay mode.
     */
    private Text browserTarget;
    private Text primaryIconText;
    private Text secondaryIconText;
    private Canvas smallPreview;
    private Canvas bigPreview;
    /**
     * Rendered result of the current definition, painted by smallPreview and bigPreview; the
     * editor owns it, disposing the old one when notifyChanged replaces it and the last one in
     * dispose. It stays null when the first render in createPartControl fails.
     */
    protected Image replacementImage;

    /**
     * Copies the selected icon's id into the current target field; setText raises that field's
     * modify event, so IconTextListener validates the id and updates the style. An empty selection
     * is ignored.
     */
    public class BrowseSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            WebIcon selection = browser.getSelection();
            if (selection != null) {
                browserTarget.setText(selection.id());
            }
        }
    }

    /**
     * Writes the chosen combo text under background in the definition on every change, then
     * refreshes.
     */
    public class BackgroundComboListener implements ModifyListener {
        private CCombo combo;

        public BackgroundComboListener(CCombo colorCombo) {
            this.combo = colorCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            definition.put("background", combo.getText());
            notifyChanged();
        }
    }

    /**
     * Keeps the definition's text entry in step with the field: empty or whitespace-only input
     * removes the key and shows the error decoration, anything else is stored trimmed and hides
     * it.
     */
    public class TextOnTopListener implements ModifyListener {
        private Text iconText;
        private ControlDecoration iconDecoration;

        public TextOnTopListener(ControlDecoration iconDecoration, Text iconText) {
            this.iconText = iconText;
            this.iconDecoration = iconDecoration;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            String text = this.iconText.getText().trim();
            if (text.length() == 0) {
                definition.remove("text");
                iconDecoration.show();
            } else {
                definition.put("text", text);
                iconDecoration.hide();
            }
            notifyChanged();
        }
    }

    /**
     * Shows or hides a group of controls when a radio changes. SWT radios also send a selection
     * event to the button being deselected, so choosing Standard reaches this listener on the
     * Overlay button with getSelection false and hides the group.
     */
    private final class ButtonEnablementListener extends SelectionAdapter {
        private final List<Control> controls;
        private final Button enablement;

        private ButtonEnablementListener(List<Control> controls, Button enablement) {
            this.controls = controls;
            this.enablement = enablement;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            inclusion(controls, enablement.getSelection());
            // recompute the preferred sizes
            Composite left = enablement.getParent().getParent();
            // The enablement button sits in a row composite inside the left column, so two
            // getParent calls reach the column. The scrolled composite does not stretch its
            // content vertically, so the column's size is set by hand or the scroll range keeps
            // the old height.
            left.setSize(left.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            // The third parent is the ScrolledComposite; laying it out with both flags true also
            // lays out its descendants, so excluded rows close up.
            enablement.getParent().getParent().getParent().layout(true, true);
        }
    }

    /**
     * The (no-fill) placeholder is the only item starting with a parenthesis, since enum names
     * cannot, and it clears the fill; every other item is parsed as an IconColor name.
     */
    private final class FillComboListener implements ModifyListener {
        private final CCombo fillCombo;
        private final JSONIconStyle style;

        private FillComboListener(CCombo fillCombo, JSONIconStyle style) {
            this.fillCombo = fillCombo;
            this.style = style;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            String value = fillCombo.getText();
            if (!value.startsWith("(")) {
                style.setFill(IconColor.valueOf(value));
            } else {
                style.setFill(null);
            }
            notifyChanged();
        }
    }

    /**
     * Sets the style's colour from the selected name; this combo has no placeholder item, so every
     * item is an IconColor name.
     */
    private final class ColorComboListener implements ModifyListener {
        private final JSONIconStyle style;
        private final CCombo colorCombo;

        private ColorComboListener(JSONIconStyle style, CCombo colorCombo) {
            this.style = style;
            this.colorCombo = colorCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            style.setColor(IconColor.valueOf(colorCombo.getText()));
            notifyChanged();
        }
    }

    /**
     * Stores the selected overlay position name in the input under position.
     */
    private final class PositionComboListener implements ModifyListener {
        private final CCombo postionCombo;

        private PositionComboListener(CCombo postionCombo) {
            this.postionCombo = postionCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            iconInput.setString("position", postionCombo.getText());
            notifyChanged();
        }
    }

    /**
     * Index 0 removes padding from the input instead of storing a name, so the first IconPadding
     * constant is represented by the key's absence; on reopening, a missing key selects index 0
     * again. Any other index stores the constant's name.
     */
    private final class PaddingComboListener implements ModifyListener {
        private final CCombo paddingCombo;

        private PaddingComboListener(CCombo paddingCombo) {
            this.paddingCombo = paddingCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            if (paddingCombo.getSelectionIndex() != 0) {
                iconInput.setString("padding", paddingCombo.getText());
            } else {
                iconInput.clear("padding");
            }
            notifyChanged();
        }
    }

    /**
     * Same rule as padding: index 0 clears paddingmode, any other index stores the IconPaddingMode
     * name.
     */
    private final class PaddingModeComboListener implements ModifyListener {
        private final CCombo paddingCombo;

        private PaddingModeComboListener(CCombo paddingCombo) {
            this.paddingCombo = paddingCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            if (paddingCombo.getSelectionIndex() != 0) {
                iconInput.setString("paddingmode", paddingCombo.getText());
            } else {
                iconInput.clear("paddingmode");
            }
            notifyChanged();
        }
    }

    /**
     * The (default) item clears the scale; every other item is an IconScale name, which is why
     * combo index and ordinal differ by one here.
     */
    private final class ScaleComboListener implements ModifyListener {
        private final JSONIconStyle style;
        private final CCombo scaleCombo;

        private ScaleComboListener(JSONIconStyle style, CCombo scaleCombo) {
            this.style = style;
            this.scaleCombo = scaleCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            String value = scaleCombo.getText();
            if (!value.startsWith("(")) {
                style.setScale(IconScale.valueOf(value));
            } else {
                style.setScale(null);
            }
            notifyChanged();
        }
    }

    /**
     * Converts the shift combo text to an IconShift, or to null for an item starting with a
     * parenthesis.
     */
    private final class ShiftComboListener implements ModifyListener {
        private final JSONIconStyle style;
        private final CCombo shiftCombo;

        private ShiftComboListener(JSONIconStyle style, CCombo shiftCombo) {
            this.style = style;
            this.shiftCombo = shiftCombo;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            String value = shiftCombo.getText();
            if (!value.startsWith("(")) {
                style.setShift(IconShift.valueOf(value));
            } else {
                style.setShift(null);
            }
            notifyChanged();
        }
    }

    /**
     * Validates typed or browsed ids: an id that lookupByID resolves to something other than
     * MISSING becomes the style's icon and triggers notifyChanged; an unknown id only shows the
     * error decoration and leaves the style and dirty state untouched.
     */
    private final class IconTextListener implements ModifyListener {
        private final JSONIconStyle style;
        private final ControlDecoration iconDecoration;
        private final Text iconText;

        private IconTextListener(JSONIconStyle style, ControlDecoration iconDecoration, Text iconText) {
            this.style = style;
            this.iconDecoration = iconDecoration;
            this.iconText = iconText;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            String iconID = iconText.getText().trim();
            WebIcon icon = WebIcon.lookupByID(iconID, true);
            if (icon != WebIcon.MISSING) {
                iconDecoration.hide();
                style.setIcon(icon);
                notifyChanged();
            } else {
                iconDecoration.show();
            }
        }
    }

    /**
     * Shared by both layout radios; each button's data holds the type string written to the input.
     * Only the newly selected button acts, because the deselected one also receives an event.
     */
    public class TypeRadioComboListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            Button b = (Button) e.getSource();
            if (b.getSelection()) {
                String type = (String) b.getData();
                iconInput.setString("type", type);
                if (!"overlayed".equals(type) && secondaryIconText == browserTarget) {
                    // reset the target of the browser if output is not
                    // overlay
                    // and the secondary icon was the target
                    browserTarget = primaryIconText;
                    allIconsSection.setText("Browse for Primary Icon");
                }
                notifyChanged();
            }
        }
    }

    /**
     * Saves through the input and fires PROP_DIRTY only after a successful save, so the workbench
     * asks isDirty again.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            iconInput.save();
            firePropertyChange(IEditorPart.PROP_DIRTY);
        } catch (InvalidIconDefinition definition) {
        }
    }

    /**
     * The dirty state lives in the input, so listeners report a change by firing PROP_DIRTY rather
     * than by keeping a flag here.
     */
    @Override
    public boolean isDirty() {
        return iconInput.hasChanges();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The workbench must hand this editor an IconEditorInput; any other input type fails this
        // cast with ClassCastException.
        this.iconInput = (IconEditorInput) input;
        setSite(site);
        setInput(input);
        setPartName(this.iconInput.getName());
        setTitleImage(this.iconInput.getImageToReplace().getCachedOriginalImageAt16x16());
        setTitleToolTip(this.iconInput.getToolTipText());
    }

    /**
     * Builds the whole UI in one pass: overview fields, layout radios, padding combos and primary
     * and overlay icon settings on the left; previews, filter and browser on the right. Each combo
     * gets its first selection, and each text field its first value, before the listener is
     * attached, because CCombo.select and setText raise a modify event that would otherwise run
     * the listeners and notifyChanged while the form is still being built. The first replacement
     * image is rendered last, once every widget exists.
     */
    @Override
    public void createPartControl(Composite parent) {
        errorDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                .getImage();

        definition = iconInput.getCurrentDefinition();
        toolkit = new FormToolkit(parent.getDisplay());

        form = toolkit.createForm(parent);
        Composite body = form.getBody();
        // Two columns: the scrolled settings column, held to a width hint of 300, and the right
        // column, which grabs the remaining space.
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        body.setLayout(layout);
        form.setText("Darkest Dark - Flat Icon for " + iconInput.getName());

        ScrolledComposite sc = new ScrolledComposite(body, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setExpandHorizontal(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
        gd.widthHint = 300;
        sc.setLayoutData(gd);

        Composite left = new Composite(sc, SWT.NONE);
        // Three columns in the settings column: a label takes one, and a value either spans the
        // other two or two one-column combos share them, as with padding and padding mode, scale
        // and shift, and colour and fill.
        layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        left.setLayout(layout);

        Composite right = new Composite(body, SWT.NONE);
        layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        right.setLayout(layout);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        right.setLayoutData(gd);

        Section section = toolkit.createSection(left, Section.TITLE_BAR);
        section.setText("Overview of Icon");
        section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));

        createLabel(left, "Name");
        toolkit.createText(left, iconInput.getImageToReplace().getShortName(), SWT.READ_ONLY)
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        createLabel(left, "Bundle");
        gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        gd.widthHint = 50;
        toolkit.createText(left, iconInput.getImageToReplace().getBundle(), SWT.READ_ONLY).setLayoutData(gd);

        createLabel(left, "Size");
        // Original pixel size, also used below to size the preview canvases.
        XY size = iconInput.getImageToReplace().getOriginalImageSize();
        toolkit.createText(left, size.toString(), SWT.READ_ONLY).setLayoutData(
                new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        Section settings = toolkit.createSection(left, Section.TITLE_BAR | Section.DESCRIPTION);
        settings.setText("Settings for Replacement");
        settings.setDescription("Control how the replacement icon will be rendered when flattening this icon.");
        gd = new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1);
        gd.verticalIndent = 8;
        settings.setLayoutData(gd);

        gd = new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1);
        gd.horizontalIndent = 8;
        toolkit.createLabel(left, "Icon layout:").setLayoutData(gd);
        Composite iconModeComp = new Composite(left, SWT.NONE);
        layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        layout.marginLeft = 8;
        iconModeComp.setLayout(layout);
        iconModeComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));

        SelectionListener typeRadio = new TypeRadioComboListener();
        Button standard = createRadio(iconModeComp, "materialdesign:checkbox-blank-outline", typeRadio, "Standard",
                "standard");
        Button overlay = createRadio(iconModeComp, "materialdesign:checkbox-multiple-blank-outline", typeRadio,
                "Overlay", "overlayed");
        // A missing type counts as standard; a value that is neither type leaves both radios
        // unselected.
        String type = iconInput.getString("type");
        if (type == null)
            type = "standard";
        switch (type) {
            case "overlayed":
                overlay.setSelection(true);
                break;
            case "standard":
                standard.setSelection(true);
                break;
            default:
        }

        createLabel(left, "Padding:");
        // No placeholder item here, so combo index equals IconPadding ordinal; a stored name that
        // is not an IconPadding constant makes valueOf throw IllegalArgumentException and the form
        // is not built.
        CCombo paddingCombo = createCombo(left, IconPadding.values(), null, 1);
        String padding = (String) definition.get("padding");
        if (padding != null) {
            paddingCombo.select(IconPadding.valueOf(padding).ordinal());
        } else {
            paddingCombo.select(0);
        }
        paddingCombo.addModifyListener(new PaddingComboListener(paddingCombo));

        // Shares the padding row with the combo above and follows the same index rule with
        // IconPaddingMode.
        CCombo paddingModeCombo = createCombo(left, IconPaddingMode.values(), null, 1);
        String paddingMode = (String) definition.get("paddingmode");
        if (paddingMode != null) {
            paddingModeCombo.select(IconPaddingMode.valueOf(paddingMode).ordinal());
        } else {
            paddingModeCombo.select(0);
        }
        paddingModeCombo.addModifyListener(new PaddingModeComboListener(paddingModeCombo));

        // Both styles receive the same definition object; the overlay one passes overlay as its
        // second argument. Only the overlay settings get the Overlay radio, which adds the
        // position row and hides the block while that radio is off.
        primaryIconText = createIconSettings(left, "Primary icon:", new JSONIconStyle(definition, null, null),
                null);
        // The browser writes into the primary field until an icon field gains focus.
        browserTarget = primaryIconText;
        secondaryIconText = createIconSettings(left, "Overlay icon:", new JSONIconStyle(definition, "overlay", null),
                overlay);

        // preview
        section = toolkit.createSection(right, Section.TITLE_BAR);
        section.setText("Preview of Icon");
        section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Composite imagesPreview = new Composite(right, SWT.NONE);
        // Seven columns hold a single row: four canvases of the original, the arrow label and the
        // two replacement canvases.
        layout = new GridLayout(7, false);
        layout.marginWidth = 15;
        layout.marginHeight = 5;
        layout.horizontalSpacing = 15;
        imagesPreview.setLayout(layout);
        gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        imagesPreview.setLayoutData(gd);

        Canvas canvas = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // Small canvases are the icon size plus a 2 pixel margin, capped at 82; a 16 by 16 icon
        // gets an 18 by 18 canvas.
        gd.heightHint = Math.min(82, (int) size.y + 2);
        gd.widthHint = Math.min(82, (int) size.x + 2);
        canvas.setLayoutData(gd);
        // The four original previews pair a small and a large canvas with each value of the
        // IconPaintListener flag.
        canvas.addPaintListener(new IconPaintListener(true) {
            @Override
            protected Image getImage() {
                return iconInput.getImageToReplace().getCachedOriginalImage();
            }
        });

        canvas = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.heightHint = Math.min(82, (int) size.y + 2);
        gd.widthHint = Math.min(82, (int) size.x + 2);
        canvas.setLayoutData(gd);
        canvas.addPaintListener(new IconPaintListener(false) {
            @Override
            protected Image getImage() {
                return iconInput.getImageToReplace().getCachedOriginalImage();
            }
        });

        canvas = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.heightHint = 82;
        // Large canvases are 82 high and 80 pixels per unit of aspect ratio wide plus 2, capped at
        // 100: a square icon gets 82, while a 32 by 16 icon would need 162 and is capped to 100.
        gd.widthHint = Math.min(100, (int) (size.x / size.y * 80) + 2);
        canvas.setLayoutData(gd);
        canvas.addPaintListener(new IconPaintListener(true) {
            @Override
            protected Image getImage() {
                return iconInput.getImageToReplace().getCachedOriginalImage();
            }
        });

        canvas = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.heightHint = 82;
        gd.widthHint = Math.min(100, (int) (size.x / size.y * 80) + 2);
        canvas.setLayoutData(gd);
        canvas.addPaintListener(new IconPaintListener(false) {
            @Override
            protected Image getImage() {
                return iconInput.getImageToReplace().getCachedOriginalImage();
            }
        });

        Label l = toolkit.createLabel(imagesPreview, "");
        // The arrow image is created here, so it is tied to the label and freed when the label is
        // disposed.
        l.setImage(WebIcon.lookupByID("materialdesign:chevron-double-right", true).createImage(IconColor.white, 32));
        disposeWithControl(l, l.getImage());
        l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        smallPreview = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.heightHint = Math.min(82, (int) size.y + 2);
        gd.widthHint = Math.min(82, (int) size.x + 2);
        smallPreview.setLayoutData(gd);
        smallPreview.addPaintListener(new IconPaintListener(false) {
            @Override
            protected Image getImage() {
                // Read on every paint, so once notifyChanged swaps the image, the next redraw
                // shows the new one.
                return replacementImage;
            }
        });

        bigPreview = new Canvas(imagesPreview, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.heightHint = 82;
        gd.widthHint = Math.min(100, (int) (size.x / size.y * 80) + 2);
        bigPreview.setLayoutData(gd);
        bigPreview.addPaintListener(new IconPaintListener(false) {
            @Override
            protected Image getImage() {
                return replacementImage;
            }
        });

        // actual browser UI
        allIconsSection = toolkit.createSection(right, Section.TITLE_BAR);
        allIconsSection.setText("Browse for Primary Icon");
        allIconsSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        filter = toolkit.createText(right, "");
        filter.setMessage("Filter");
        gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.horizontalIndent = 8;
        filter.setLayoutData(gd);

        // linkFilter makes typing in the filter field narrow the browser; a browser selection
        // fills browserTarget.
        browser = new WebIconsBrowser(right);
        browser.linkFilter(filter);
        browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        browser.addSelectionListener(new BrowseSelectionListener());

        try {
            // First render of the definition; if it is invalid, the failure is logged and
            // replacementImage stays null.
            replacementImage = new IconImageDescriptor(IconDefinition.fromJSON(definition)).createImage();
        } catch (InvalidIconDefinition e) {
            IconsDesignerPlugin.getDefault().log(e);
        }

        // The scrolled composite stretches its content only horizontally, so the column's
        // preferred size is set before handing it over; otherwise the content would have no height
        // to scroll.
        left.setSize(left.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setContent(left);
        parent.layout(true);
    }

    /**
     * Builds the text-on-top group: a text field stored under text and a background colour combo,
     * in the same three columns as the icon settings. With an enablement button, the group is
     * hidden while the button is off and is toggled by ButtonEnablementListener.
     */
    private void createTextOnTopSettings(Composite parent, String heading, Button enablement) {
        List<Control> controls = new ArrayList<>(16);

        // heading
        GridData gd = new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1);
        gd.horizontalIndent = 8;
        Label headingLabel = toolkit.createLabel(parent, heading);
        headingLabel.setLayoutData(gd);
        controls.add(headingLabel);

        // text
        {
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            gd.horizontalIndent = 8;
            Label iconLabel = toolkit.createLabel(parent, "Text");
            iconLabel.setLayoutData(gd);
            controls.add(iconLabel);

            // the text
            Text iconText = toolkit.createText(parent, "");
            // The decoration starts hidden and appears only once the listener sees an empty field.
            ControlDecoration iconDecoration = new ControlDecoration(iconText, SWT.TOP);
            iconDecoration.hide();
            iconDecoration.setImage(errorDecoration);
            iconDecoration.setDescriptionText("Overlay text not provided");
            iconText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            // initialize
            if (definition.get("text") != null) {
                iconText.setText((String) definition.get("text"));
            }

            ModifyListener iconTextListener = new TextOnTopListener(iconDecoration, iconText);
            iconText.addModifyListener(iconTextListener);
            controls.add(iconText);
        }

        {
            // background
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            gd.horizontalIndent = 8;
            Label colorLabel = toolkit.createLabel(parent, "Behind");
            colorLabel.setLayoutData(gd);
            controls.add(colorLabel);

            CCombo colorCombo = createCombo(parent, IconColor.values(), null, 2);
            if (definition.get("background") != null) {
                colorCombo.select(IconColor.valueOf((String) definition.get("background")).ordinal());
            } else {
                // Without a stored background, index 1, the second IconColor constant, is
                // preselected; because this happens before the listener is attached, that choice
                // is not written to the definition until the user changes it.
                colorCombo.select(1);
            }
            colorCombo.addModifyListener(new BackgroundComboListener(colorCombo));
            controls.add(colorCombo);
        }

        if (enablement != null) {
            // initially unselected, so the controls should be hidden
            if (!enablement.getSelection()) {
                inclusion(controls, false);
            }
            // attach listener for control management
            enablement.addSelectionListener(new ButtonEnablementListener(controls, enablement));
        }
    }

    /**
     * Builds one icon's rows (optional position, icon id, scale and shift, colour and fill) bound
     * to the given style and returns the icon text field so the editor can point the browser at
     * it. A non-null enablement marks the overlay block: it adds the position row, retitles the
     * browser section for the secondary icon on focus, and hides every row while the button is
     * off.
     */
    private Text createIconSettings(Composite parent, String heading, JSONIconStyle style, Button enablement) {
        List<Control> controls = new ArrayList<>(16);

        // heading
        GridData gd = new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1);
        gd.horizontalIndent = 8;
        Label headingLabel = toolkit.createLabel(parent, heading);
        headingLabel.setLayoutData(gd);
        controls.add(headingLabel);

        if (enablement != null) {
            // position
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            gd.horizontalIndent = 8;
            Label positionLabel = toolkit.createLabel(parent, "Position");
            positionLabel.setLayoutData(gd);
            controls.add(positionLabel);

            // Without a stored position the combo shows bottom_right, which is written to the
            // input only once the user changes the selection.
            CCombo positionCombo = createCombo(parent, OverlayedIconDefinition.OverlayPosition.values(), null, 2);
            String position = iconInput.getString("position");
            if (position != null) {
                positionCombo.select(OverlayedIconDefinition.OverlayPosition.valueOf(position).ordinal());
            } else {
                positionCombo.select(OverlayedIconDefinition.OverlayPosition.bottom_right.ordinal());
            }
            positionCombo.addModifyListener(new PositionComboListener(positionCombo));
            controls.add(positionCombo);
        }

        // icon
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.horizontalIndent = 8;
        Label iconLabel = toolkit.createLabel(parent, "Icon");
        iconLabel.setLayoutData(gd);
        controls.add(iconLabel);

        // the icon
        final Text iconText = toolkit.createText(parent, "");
        ControlDecoration iconDecoration = new ControlDecoration(iconText, SWT.TOP);
        iconDecoration.hide();
        iconDecoration.setImage(errorDecoration);
        iconDecoration.setDescriptionText("Icon not recognized");
        iconText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        ModifyListener iconTextListener = new IconTextListener(style, iconDecoration, iconText);
        // initialize
        if (style.getIcon() != null && style.getIcon() != WebIcon.MISSING) {
            iconText.setText(style.getIcon().id());
        }
        iconText.addModifyListener(iconTextListener);
        // Focusing a field makes it the browser target, so a browser pick fills whichever icon
        // field had focus last.
        iconText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                browserTarget = iconText;
                if (enablement != null) {
                    allIconsSection.setText("Browse for Secondary Icon");
                } else {
                    allIconsSection.setText("Browse for Primary Icon");
                }
            }
        });
        controls.add(iconText);

        {
            // size mode
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            gd.horizontalIndent = 8;
            Label sizeLabel = toolkit.createLabel(parent, "Scale");
            sizeLabel.setLayoutData(gd);
            controls.add(sizeLabel);

            // The (default) item moves every IconScale down one place: a stored scale with ordinal
            // 2 is selected at index 3, and index 0 means no scale.
            CCombo scaleCombo = createCombo(parent, IconScale.values(), "(default)", 1);
            if (style.getScale() != null) {
                scaleCombo.select(style.getScale().ordinal() + 1);
            } else {
                scaleCombo.select(0);
            }
            scaleCombo.addModifyListener(new ScaleComboListener(style, scaleCombo));
            controls.add(scaleCombo);

            CCombo shiftCombo = createCombo(parent, IconShift.values(), null, 1);
            if (style.getShift() != null) {
                shiftCombo.select(style.getShift().ordinal());
            } else {
                shiftCombo.select(0);
            }
            shiftCombo.addModifyListener(new ShiftComboListener(style, shiftCombo));
            controls.add(shiftCombo);
        }

        {
            // color
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            gd.horizontalIndent = 8;
            Label colorLabel = toolkit.createLabel(parent, "Color");
            colorLabel.setLayoutData(gd);
            controls.add(colorLabel);

            CCombo colorCombo = createCombo(parent, IconColor.values(), null, 1);
            if (style.getColor() != null) {
                colorCombo.select(style.getColor().ordinal());
            } else {
                colorCombo.select(0);
            }
            colorCombo.addModifyListener(new ColorComboListener(style, colorCombo));
            controls.add(colorCombo);

            // fill
            CCombo fillCombo = createCombo(parent, IconColor.values(), "(no-fill)", 1);
            if (style.getFill() != null) {
                fillCombo.select(style.getFill().ordinal() + 1);
            } else {
                fillCombo.select(0);
            }
            fillCombo.addModifyListener(new FillComboListener(fillCombo, style));
            controls.add(fillCombo);
        }

        // Controls are collected from the heading on, so hiding the block also removes its
        // heading.
        if (enablement != null) {
            // initially unselected, so the controls should be hidden
            if (!enablement.getSelection()) {
                inclusion(controls, false);
            }
            // attach listener for control management
            enablement.addSelectionListener(new ButtonEnablementListener(controls, enablement));
        }
        return iconText;
    }

    /**
     * Hides or shows controls and sets exclude so that hidden rows take no grid space. Every
     * control passed must carry GridData layout data or the cast fails; both builders set GridData
     * on each control before adding it.
     */
    public void inclusion(List<Control> controls, boolean show) {
        for (Control next : controls) {
            ((GridData) next.getLayoutData()).exclude = !show;
            next.setVisible(show);
        }
    }

    /**
     * Makes a read-only drop-down spanning span columns, adapts it to the toolkit's look, and adds
     * an optional placeholder first and then each enum name in ordinal order, so index equals
     * ordinal without a placeholder and ordinal plus one with it.
     */
    private CCombo createCombo(Composite parent, Enum<?>[] values, String includeDefault, int span) {
        CCombo combo = new CCombo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
        toolkit.adapt(combo, true, true);
        if (includeDefault != null)
            combo.add(includeDefault);
        for (Enum<?> next : values) {
            combo.add(next.name());
        }
        return combo;
    }

    /**
     * Common path for every edit: refresh the input's starting definition in moderator view mode,
     * tell the workbench the dirty state may have changed, then re-render and repaint.
     */
    protected void notifyChanged() {
        if (iconInput.isModeratorViewMode()) {
            // flag the start definition as changes are applied
            iconInput.refreshTheStartingDefinition();
        }
        firePropertyChange(IEditorPart.PROP_DIRTY);
        // The preview is rebuilt only when an image already exists. The old image is disposed
        // once it is replaced, because SWT images hold native resources; an invalid definition
        // keeps the old image.
        if (replacementImage != null) {
            try {
                Image newImage = new IconImageDescriptor(IconDefinition.fromJSON(definition)).createImage();
                replacementImage.dispose();
                replacementImage = newImage;
            } catch (InvalidIconDefinition e) {
                IconsDesignerPlugin.getDefault().log(e);
            }
            // Both canvases are redrawn even when rendering failed, in which case they paint the
            // previous image.
            smallPreview.redraw();
            bigPreview.redraw();
        }
    }

    /**
     * Creates a radio with a 16 pixel cyan icon image that is freed with the button; the data
     * string is what TypeRadioComboListener writes as the type.
     */
    private Button createRadio(Composite parent, String icon, SelectionListener listener, String label, String data) {
        Button b = toolkit.createButton(parent, label, SWT.RADIO);
        b.setImage(WebIcon.lookupByID(icon, true).createImage(IconColor.cyan, 16));
        disposeWithControl(b, b.getImage());
        b.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        b.setData(data);
        b.addSelectionListener(listener);
        return b;
    }

    /**
     * First-column labels are indented 8 pixels to line up with the other indented rows.
     */
    private void createLabel(Composite parent, String text) {
        Label l = toolkit.createLabel(parent, text);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.horizontalIndent = 8;
        l.setLayoutData(gd);
    }

    /**
     * Ties an image's native resources to a widget's lifetime; used for images this class creates
     * for radios and the arrow label.
     */
    private void disposeWithControl(Control control, final Image image) {
        control.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }

    /**
     * Frees the last rendered image and the toolkit's resources; the per-widget images are freed
     * by their dispose listeners.
     */
    @Override
    public void dispose() {
        if (replacementImage != null) {
            replacementImage.dispose();
        }
        if (toolkit != null) {
            toolkit.dispose();
        }
        super.dispose();
    }

    @Override
    public void setFocus() {
        // Relies on createPartControl having run, since the field is created there.
        primaryIconText.setFocus();
    }
}
