/*
 * Builds the top page of the Start tab in one grid column: a "Start New" row of hero buttons for
 * the available wizards, an "Actions" section, and a link to the classic view. A hero button is
 * added only when WizardPageStackingController reports its page id as available. The web or
 * backend counter that each button bumps later sets how many columns its group's separator bar and
 * caption span. The hero grid starts with maxTotalItems columns and is cut down to the number of
 * buttons actually made once the counters are final.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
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

public class StartTabMainPage extends InitialPageFactory implements IBaseWizardPageFactory {
	/**
	 * Edge length in pixels of both the plain and the hovered hero icon.
	 */
	private final static int NEW_BUTTON_IMG_SIZE = 68;
	/**
	 * Column count the hero grid is created with before it is reduced to the real button count; it
	 * is also the row width that addEmptyLabelToFillRow pads up to.
	 */
	private final int maxTotalItems = 7;	//if new group or type added, adjust this value
	
	/**
	 * Counts of hero buttons actually created in each group; they start at zero and only
	 * checkAddWizardButton increments them.
	 */
	private int webAppCount = 0;
	private int backendAppCount = 0;
	
	public StartTabMainPage(Composite parent, AbstractWelcomeDialog hostDialog) {
		// No parent page id is passed, because this page is the one the other Start pages name as
		// their parent.
		super(parent, hostDialog, null);
	}

	@Override
	public String getWizardPageId() {
		// Same value as getMainWizardPageId, because this page is its own main page;
		// StartTabFactory hands this id to every page it stacks.
		return "StartTabMainPage";
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage";
	}
	
	@Override
	public void createContents() {
		// StartTabFactory gives this page the StackLayout composite as its parent, so this
		// composite becomes one layer of that stack.
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		pageComposite.setLayout(gridLayout);

		createStartNewComposite(pageComposite, toolkit);
		
		createExistingWorkComposite(pageComposite, toolkit);
		
		createUseClassicLink(pageComposite);

		isPageContentCreated = true;
	}


	private void createStartNewComposite(final Composite con, FormToolkit toolkit) {
		Label header = UIHelper.createSectionLabel(toolkit, con, "Start New");
		header.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		// Layout for top-level label that provides background information
		Label lbl = toolkit.createLabel(con, "Get started quick with technology wizards.", SWT.NONE);
		
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 8) 
				.applyTo(lbl);
		lbl.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
		lbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));	
		
		// Layout for the new item type heroes that groups vertically of components
		GridLayout layout = new GridLayout(maxTotalItems, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 20;
		Composite newItemsComposite = toolkit.createComposite(con);
		newItemsComposite.setLayout(layout);
		
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.BEGINNING).applyTo(newItemsComposite);
		
		// Buttons are created first because the separators and group names read webAppCount and
		// backendAppCount, so both counts must be complete before any of those is built.
		checkAddWizardButton(toolkit, newItemsComposite, "Angular", "Create a new modern web application using Angular", 
				"materialdesign:angular", IconColor.red, IconColor.white, "NewAngularApp", true);
		checkAddWizardButton(toolkit, newItemsComposite, "HTML", "Create a new HTML5 Web application", 
				"fontawesome:html5", IconColor.orange, null, "HTML5WebApp", true);
		
		checkAddWizardButton(toolkit, newItemsComposite, "Node", "Create a new Web Service application using Node", 
				"materialdesign:nodejs", IconColor.green, null, "NewNodeWebServiceApp", false);

		
		// The grid fills row by row. With all three buttons available (two web, one backend), the
		// buttons take the first row, the blue and orange bars take the second row with spans of
		// two and one, and the captions take the third row with the same spans.
		createSeparator(newItemsComposite, toolkit, webAppCount, ColorProvider.getInstance().getColor("BLUE"));	
		createSeparator(newItemsComposite, toolkit, backendAppCount, ColorProvider.getInstance().getColor("ORANGE"));
		createGroupName(newItemsComposite, "Web Application", toolkit, webAppCount, ColorProvider.getInstance().getColor("BLUE"));
		createGroupName(newItemsComposite, "Backend Service", toolkit, backendAppCount, ColorProvider.getInstance().getColor("ORANGE"));
		
		// Setting the column count to the number of buttons lines the rows up, so three buttons
		// give three columns; SWT computes the layout later, so only this final value takes
		// effect.
		layout.numColumns = webAppCount + backendAppCount;
		
	}

	protected void createGroupName(Composite newItemsComposite, String name, FormToolkit toolkit, int appCount
			, Color color) {
		Font subtitleFont = FontProvider.getInstance().getFont("SUBTITLE_FONT");
		Label label = toolkit.createLabel(newItemsComposite, name);
		label.setForeground(color);
		label.setFont(subtitleFont);
		// The span equals the group's button count, so the caption is centered under that group's
		// own buttons.
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.TOP).span(appCount, 1).applyTo(label);
		// A group with no buttons has its caption excluded from the layout rather than given a
		// zero span.
		if (appCount == 0) {
			((GridData)label.getLayoutData()).exclude = true;
		}
	}

	protected void createSeparator(Composite newItemsComposite, FormToolkit toolkit, int appCount, Color bgColor) {
		Composite separator  = toolkit.createComposite(newItemsComposite);
		separator.setBackground(bgColor);
		// This is a three-pixel-high bar stretched over its group's columns, and only its
		// background color shows.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
			.span(appCount, 1).hint(SWT.DEFAULT, 3).applyTo(separator);
		if (appCount == 0) {
			((GridData)separator.getLayoutData()).exclude = true;
		}
	}
	
	private void addEmptyLabelToFillRow(FormToolkit toolkit, Composite newItemsComposite) {
		// Counts the cells left empty in a maxTotalItems-wide row: two web buttons and one backend
		// button give 7 - 2 - 1 = 4, so one invisible label spans four columns, and nothing is
		// added when the row is already full.
		int horizontalSpan = maxTotalItems - webAppCount - backendAppCount;		
		if (horizontalSpan > 0) {
			Label label = toolkit.createLabel(newItemsComposite, "");
			label.setVisible(false);
			GridDataFactory.fillDefaults().grab(true, false).span(horizontalSpan, 1).applyTo(label);
		}
	}
	
	protected void checkAddWizardButton(FormToolkit toolkit, Composite newItemsComposite,
			String name, String tooltip, String iconId, IconColor hoverColor, IconColor fillColor,
			String pageId, boolean isWebApp) 
	{
		// A button whose page id the controller does not report as available is skipped entirely,
		// and neither counter changes.
		if(WizardPageStackingController.getInstance().isAvail(pageId)) {
			TitledImageButton wizButton = 
					createNewItemButton(toolkit, newItemsComposite, name, iconId, hoverColor, fillColor);
			
			wizButton.setToolTipText(tooltip);
			// The button carries its page id under the key "PageId" together with the controller's
			// mouse listener, which is what a click on it is wired to.
			wizButton.setData("PageId", pageId);
			wizButton.addMouseListener(WizardPageStackingController.getInstance().getMouseListener());
			wizButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
			
			if (isWebApp) {
				webAppCount++;
			} else {
				backendAppCount++;
			}
		}
	}
	
	private void createExistingWorkComposite(final Composite con, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		Composite existing = UIHelper.createGridComposite(con, toolkit, true, true, layout);

		// The cast assumes createGridComposite set GridData; BOTTOM alignment pushes the Actions
		// block to the foot of the page's column.
		GridData layoutData = (GridData) existing.getLayoutData();
		layoutData.verticalAlignment = SWT.BOTTOM;
		Label label = toolkit.createLabel(existing, "Actions");
		label.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
		label.setForeground(ColorProvider.getInstance().getColor("LIGHT_BLUE"));

		// The links are added to con, the page composite, not to existing, so they follow the
		// Actions block as further rows of the page's single column.
		createStartWorkLinks(con, toolkit);
	}
	
	private TitledImageButton createNewItemButton(FormToolkit toolkit, Composite newItemsComposite, 
			String label, String imageId, IconColor hoverColor, IconColor fillColor) {
		
		WebIcon webIcon = WebIcon.lookupByID(imageId, true);
		// The resting image is the icon drawn in the foreground color at 68 pixels.
		Image img = webIcon.createImage(IconColor.foreground, NEW_BUTTON_IMG_SIZE);
		
		// The hover image comes from an icon definition that starts from an empty JSON object and
		// is given the hover color, the fill color (null for HTML and Node) and a 68 by 68 size.
		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.getIcon().setIcon(WebIcon.lookupByID(imageId, true));
		def.getIcon().setColor(hoverColor);
		def.getIcon().setFill(fillColor);
		def.setSize(new XY(NEW_BUTTON_IMG_SIZE, NEW_BUTTON_IMG_SIZE));
		Image hoveredImg = new IconImageDescriptor(def).createImage();
		
		// The hover color is resolved through the dark variant of the primary color set for a
		// standalone icon, and its AWT red, green and blue parts become the SWT RGB passed to the
		// button.
		IconColorSet colorSet = ((DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET).dark();
		java.awt.Color color = colorSet.asPrimary(hoverColor, IconType.STANDALONE);
		
		TitledImageButton button = new TitledImageButton(newItemsComposite, label, img, hoveredImg,
				new RGB(color.getRed(),color.getGreen(),color.getBlue()));
		// FormToolkit.adapt gives the button the toolkit's form colors and turns on focus and
		// keyboard tracking for it.
		toolkit.adapt(button, true, true);
		return button;
	}
}
