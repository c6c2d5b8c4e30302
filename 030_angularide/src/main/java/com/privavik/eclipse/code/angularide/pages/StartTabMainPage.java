/*
 * Builds the welcome dialog's start page. It has a "Start New" section with one icon button per
 * available project wizard, an "Actions" section, and a link added through the parent factory's
 * createUseClassicLink. createContents stacks these top to bottom in a one-column grid.
 * checkAddWizardButton adds a button only when the stacking controller reports its page id as
 * available, and it raises webAppCount or backendAppCount. createStartNewComposite then uses those
 * counts to size the separator bars, the group captions and the final column count. Clicks go to
 * the controller's shared mouse listener, and each button carries its page id under the "PageId"
 * data key.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.dialogs.tabs.InitialPageFactory;
import com.privavik.eclipse.startup.dialogs.tabs.TitledImageButton;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.IconType;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.json.simple.JSONObject;

public class StartTabMainPage extends InitialPageFactory implements
        IBaseWizardPageFactory {
    /**
     * Width and height in pixels of both the normal and the hovered icon image on each wizard
     * button.
     */
    private static final int NEW_BUTTON_IMG_SIZE = 68;

    /**
     * Initial column count of the button grid; createStartNewComposite replaces it once it knows
     * how many buttons were really added.
     */
    private final int maxTotalItems = 7;

    /**
     * Filled by checkAddWizardButton while buttons are added; they must be final before separators
     * and group captions are created, because those use them as column spans.
     */
    private int webAppCount = 0;
    private int backendAppCount = 0;

    public StartTabMainPage(Composite parent, AbstractWelcomeDialog hostDialog) {
        super(parent, hostDialog, null);
    }

    @Override
    public String getWizardPageId() {
        return "StartTabMainPage";
    }

    @Override
    public String getMainWizardPageId() {
        return "StartTabMainPage";
    }

    @Override
    public void createContents() {
        // Sets the inherited pageComposite and, at the end, isPageContentCreated; the three
        // sections are added in this order, so they stack in this order in the single column.
        pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.pageComposite.setLayout(gridLayout);
        createStartNewComposite(pageComposite, toolkit);
        createExistingWorkComposite(pageComposite, toolkit);
        createUseClassicLink(pageComposite);
        isPageContentCreated = true;
    }

    // ************************************************************************
    // ************************************************************************
    // Start New
    // ************************************************************************
    // ************************************************************************
    private void createStartNewComposite(Composite con, FormToolkit toolkit) {
        Label header = UIHelper.createSectionLabel(toolkit, con, "Start New");
        header.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING,
                SWT.BEGINNING).create());
        Label lbl = toolkit
                .createLabel(con,
                        "Get started quick with technology wizards.", SWT.NONE); //$NON-NLS-1$
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 8).applyTo(lbl);
        lbl.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
        lbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
        // The seven equal columns only hold the buttons while they are created; numColumns is
        // overwritten at the end of this method.
        GridLayout layout = new GridLayout(maxTotalItems, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginTop = 20;
        Composite newItemsComposite = toolkit.createComposite(con);
        newItemsComposite.setLayout(layout);

        GridDataFactory.fillDefaults().grab(true, true)
                .align(SWT.CENTER, SWT.BEGINNING).applyTo(newItemsComposite);

        // Web buttons are added before the backend one, so columns fill web-first from the left,
        // which lets the bar and caption rows below sit under their own buttons.
        checkAddWizardButton(toolkit, newItemsComposite, "Angular", "Create a new modern web application using Angular", "materialdesign:angular", IconColor.red, IconColor.white, "NewAngularApp", true);
        checkAddWizardButton(toolkit, newItemsComposite, "HTML", "Create a new HTML5 Web application", "fontawesome:html5",  IconColor.orange, null, "HTML5WebApp", true);
        checkAddWizardButton(toolkit, newItemsComposite, "Node", "Create a new Web Service application using Node", "materialdesign:nodejs", IconColor.green, null, "NewNodeWebServiceApp", false);

        // This yields a row of blue and orange bars and then a row of captions under the buttons;
        // a group with no buttons gets span 0 and is excluded from layout.
        createSeparator(newItemsComposite, toolkit, webAppCount, ColorProvider.getInstance().getColor("BLUE"));
        createSeparator(newItemsComposite, toolkit, backendAppCount, ColorProvider.getInstance().getColor("ORANGE"));

        createGroupName(newItemsComposite, "Web Application", toolkit, webAppCount, ColorProvider.getInstance().getColor("BLUE"));
        createGroupName(newItemsComposite, "Backend Service", toolkit, backendAppCount, ColorProvider.getInstance().getColor("ORANGE"));
        // Making the column count equal the button total puts all buttons in one row so the spans
        // line up. Example: Angular and HTML available, Node not, gives 2 + 0 = 2 columns, with
        // the blue bar and "Web Application" each spanning both; all three available gives 3
        // columns, blue spanning two and orange one.
        layout.numColumns = webAppCount + backendAppCount;
    }

    /**
     * Adds a colored caption centered over its group's buttons, spanning appCount columns; with no
     * buttons the label is still created but excluded, so it takes no grid cell.
     */
    protected void createGroupName(Composite newItemsComposite, String name, FormToolkit toolkit, int appCount, Color color) {
        Font subtitleFont = FontProvider.getInstance().getFont("SUBTITLE_FONT");

        Label label = toolkit.createLabel(newItemsComposite, name);
        label.setForeground(color);
        label.setFont(subtitleFont);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.TOP).span(appCount, 1).applyTo(label);
        if (appCount == 0) {
            ((GridData) label.getLayoutData()).exclude = true;
        }
    }

    /**
     * Adds a composite 3 pixels high, filled with bgColor, as a bar across the group's columns; it
     * follows the same span and exclusion rule as createGroupName.
     */
    protected void createSeparator(Composite newItemsComposite, FormToolkit toolkit, int appCount, Color bgColor) {
        Composite separator = toolkit.createComposite(newItemsComposite);
        separator.setBackground(bgColor);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(appCount, 1).hint(SWT.DEFAULT, 3).applyTo(separator);
        if (appCount == 0) {
            ((GridData) separator.getLayoutData()).exclude = true;
        }
    }

    @SuppressWarnings("unused")
    private void addEmptyLabelToFillRow(FormToolkit toolkit,
            Composite newItemsComposite) {
        int horizontalSpan = maxTotalItems - webAppCount - backendAppCount;
        if (horizontalSpan > 0) {
            Label label = toolkit.createLabel(newItemsComposite, ""); //$NON-NLS-1$
            label.setVisible(false);
            GridDataFactory.fillDefaults().grab(true, false)
                    .span(horizontalSpan, 1).applyTo(label);
        }
    }

    /**
     * Unavailable page ids get no button and change no counter; isWebApp chooses which counter
     * grows, and that later decides the column spans of the bars and captions.
     */
    protected void checkAddWizardButton(FormToolkit toolkit,
            Composite newItemsComposite, String name, String tooltip,
            String iconId, IconColor hoverColor, IconColor fillColor, String pageId, boolean isWebApp) {
        if (WizardPageStackingController.getInstance().isAvail(pageId)) {
            TitledImageButton wizButton = createNewItemButton(toolkit, newItemsComposite,
                    name, iconId, hoverColor, fillColor);
            wizButton.setToolTipText(tooltip);
            wizButton.setData("PageId", pageId);
            wizButton.addMouseListener(WizardPageStackingController.getInstance()
                    .getMouseListener());
            wizButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

            if (isWebApp) {
                webAppCount++;
            } else {
                backendAppCount++;
            }
        }
    }

    // ************************************************************************
    // ************************************************************************
    // Existing Work
    // ************************************************************************
    // ************************************************************************
    private void createExistingWorkComposite(Composite con, FormToolkit toolkit) {
        // Puts the "Actions" caption in a grid composite aligned to the bottom of its cell, then
        // passes con rather than that composite to createStartWorkLinks.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        Composite existing = UIHelper.createGridComposite(con, toolkit, true,
                true, layout);
        GridData layoutData = (GridData) existing.getLayoutData();
        layoutData.verticalAlignment = SWT.BOTTOM;
        Label label = toolkit.createLabel(existing, "Actions");
        label.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT")); //$NON-NLS-1$
        label.setForeground(ColorProvider.getInstance().getColor("LIGHT_BLUE"));
        createStartWorkLinks(con, toolkit);
    }

    // ************************************************************************
    // ************************************************************************
    // Helpers
    // ************************************************************************
    // ************************************************************************

    private TitledImageButton createNewItemButton(

            FormToolkit toolkit,

            Composite newItemsComposite,

            String label,

            String imageId,

            IconColor hoverColor,

            IconColor fillColor

            ) {

        // Two images come from the same icon id: the normal one in the foreground color, and the
        // hovered one from an icon definition using hoverColor as color and fillColor as fill
        // (null for HTML and Node).
        WebIcon webIcon = WebIcon.lookupByID(imageId, true);
        Image img = UIHelper.createIcon(webIcon, NEW_BUTTON_IMG_SIZE, IconColor.foreground);

        StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
        def.getIcon().setIcon(WebIcon.lookupByID(imageId, true));
        def.getIcon().setColor(hoverColor);
        def.getIcon().setFill(fillColor);
        def.setSize(new XY(NEW_BUTTON_IMG_SIZE, NEW_BUTTON_IMG_SIZE));
        Image hoveredImg = new IconImageDescriptor(def).createImage();

        // The dark variant of the primary color set maps hoverColor to an AWT color; its red,
        // green and blue parts become the SWT RGB given to the button with both images.
        IconColorSet colorSet = ((DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET).dark();
        java.awt.Color color = colorSet.asPrimary(hoverColor, IconType.STANDALONE);


        TitledImageButton button = new TitledImageButton(newItemsComposite,
                label, img, hoveredImg, new RGB(color.getRed(), color.getGreen(), color.getBlue()));

        // Adapting to the toolkit gives the button the form's look and turns on focus and keyboard
        // tracking.
        toolkit.adapt(button, true, true);
        return button;
    }

}
