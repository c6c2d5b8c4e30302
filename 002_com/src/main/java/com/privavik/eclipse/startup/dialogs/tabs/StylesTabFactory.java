/*
 * Builds the welcome dialog's "Style" page, where the user picks a light, a dark and, when
 * allowed, a classic theme by clicking preview images. One shared hyperlink listener records the
 * choice in selectedTheme, recolors the captions, hides the orange hint icon, enables Next and
 * repaints the previews. On each repaint SelectionPatinter draws a thick colored border around the
 * chosen preview and a gray one around the others. switchToNextPage writes the choice to the
 * theming configuration service before moving on. An "Advanced" link can append a ThemesTabFactory
 * tab when this page is the last one.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.config.StartupDialogConfig;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.SideTabFolder;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.StandardWorkbenchColor;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Theme settings tab initializer.
 */
public class StylesTabFactory extends WelcomeModeTabFactory {
	/**
	 * These strings are both the caption text and the key stored on each preview; the painter, the
	 * listener and switchToNextPage all compare against them.
	 */
	private static final String THEME_CLASSIC = "Eclipse Classic Theme"; //$NON-NLS-1$
	private static final String THEME_LIGHT = "Fresh Light Theme";       //$NON-NLS-1$
	private static final String THEME_DARK = "Darkest Dark Theme";       //$NON-NLS-1$

	private ThemesTabFactory themesTabFactory;
	
	protected String themeSelection;
	/**
	 * Caption constant of the clicked preview; null until the first click.
	 */
	protected String selectedTheme;
	private Label decoratorLabel;
	private Image decoratorImage;
	private ImageHyperlink lightImage;
	private ImageHyperlink darkImage;
	private ImageHyperlink classicImage;
	private Label lightLbl;
	private Label darkLbl;
	private Label classicLbl;

	/**
	 * One instance serves every preview; each preview reads its own "theme" data to decide whether
	 * it is the selected one.
	 */
	private class SelectionPatinter implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
			Composite comp = (Composite)e.widget;
			String theme = (String)comp.getData("theme");
			
			if (selectedTheme!=null && selectedTheme.equals(theme)){
				// A 5-pixel line marks the selection; unselected previews keep the default line
				// width with a gray border.
				e.gc.setLineWidth(5);
				
				if (THEME_DARK.equals(theme)) {
					e.gc.setForeground(ColorProvider.getInstance().getColor("SELECTED_THEME_DARK")); //$NON-NLS-1$
				} else {
					e.gc.setForeground(ColorProvider.getInstance().getColor("SELECTED_THEME_LIGHT")); //$NON-NLS-1$
				}
			} else {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
			}
			// Subtracting one keeps the right and bottom edges inside the control: a 100x60
			// preview gets a rectangle from (0,0) to (99,59).
			e.gc.drawRectangle(0, 0, comp.getSize().x-1, comp.getSize().y-1);
		}
	}
	
	public StylesTabFactory(AbstractWelcomeDialog hostDialog) {
		super("Styles", hostDialog); //$NON-NLS-1$
	}

	@Override
	protected void createContentArea(Composite contentComposite, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 15;
		layout.marginBottom = 20;
		contentComposite.setLayout(layout);


		Label titleLabel = toolkit.createLabel(contentComposite, "Style"); //$NON-NLS-1$
		titleLabel.setFont(FontProvider.getInstance().getFont("LARGE_TITLE_FONT")); //$NON-NLS-1$
		titleLabel.setForeground(ColorProvider.getInstance().getColor("PAGE_NAME")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(titleLabel);
		
		Label subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(contentComposite, SWT.NONE, toolkit, "What's Your Preference?"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(false,  false).indent(0, 20).align(SWT.FILL, SWT.CENTER).applyTo(subTitleLabel);
		
		decoratorLabel = toolkit.createLabel(contentComposite, ""); //$NON-NLS-1$
		decoratorLabel.setToolTipText("Please choose a theme option below by clicking on any image"); //$NON-NLS-1$
		decoratorLabel.setImage(getDecoratorImage());
		
		GridDataFactory.fillDefaults().indent(0, 20).align(SWT.BEGINNING, SWT.CENTER).applyTo(decoratorLabel);
		// Advanced adds the detailed themes tab only when this page is the last tab, reusing one
		// ThemesTabFactory across clicks. It then advances through the base class's
		// switchToNextPage, which skips this class's theme saving.
		createSeeMoreOptionsLink(contentComposite, "Choose your favorite theme below. <a>Advanced</a>", ()-> { //$NON-NLS-1$
			SideTabFolder sideTabFolder = hostDialog.getSideTabFolder();
			if(sideTabFolder.getSelectedIndex() == (sideTabFolder.getTabCount()-1)){
				if(themesTabFactory == null){
					themesTabFactory = new ThemesTabFactory(hostDialog);					
				}		
				sideTabFolder.addTab(themesTabFactory);
			}
		
			super.switchToNextPage();
		});
	
		// Classic is offered for non-standalone launches, and also for standalone MYECLIPSE
		// launches.
		boolean showClassic = !((StartupDialogConfig)hostDialog.getDialogConfig()).getLaunchState().isStandalone() ||  ((StartupDialogConfig)hostDialog.getDialogConfig()).getLaunchState().getProduct() == PrivavikProduct.MYECLIPSE;
		// Equal-width columns, one per option, so the images fill the first row and their captions
		// wrap into the second: with three options, cells 0 to 2 are images and cells 3 to 5 are
		// captions.
		GridLayout gridLayout = new GridLayout(showClassic? 3:2, true);
		gridLayout.horizontalSpacing = 8;
		gridLayout.verticalSpacing = 10;
		// Without the classic column, the two options get side margins of 15 pixels on macOS and
		// 25 elsewhere.
		gridLayout.marginWidth = showClassic? 0 : "macosx".equals(Platform.getOS())? 15 : 25; //$NON-NLS-1$
		Composite con = UIHelper.createGridComposite(contentComposite, toolkit, true, false, gridLayout);
		GridData gridData = (GridData) con.getLayoutData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		// The 200-pixel hint caps the composite's preferred width, while grabbing excess space
		// lets it widen with the page.
		gridData.widthHint = 200;
		
		gridData.grabExcessHorizontalSpace = true;	
		
		
		IHyperlinkListener linkListener = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Each preview's data holds one of the three constants, so the switch below always
				// finds a matching case.
				selectedTheme = (String) e.widget.getData("theme");
				
				switch(selectedTheme) {
				case THEME_LIGHT:
					lightLbl.setForeground(ColorProvider.getInstance().getColor("WHITE_FG")); //$NON-NLS-1$
					darkLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					if (classicLbl != null) {
						classicLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					}
					break;
				case THEME_DARK: 
					darkLbl.setForeground(ColorProvider.getInstance().getColor("WHITE_FG")); //$NON-NLS-1$
					lightLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					if (classicLbl != null) {
						classicLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					}
					break;
				case THEME_CLASSIC:
					if (classicLbl != null) {
						classicLbl.setForeground(ColorProvider.getInstance().getColor("WHITE_FG")); //$NON-NLS-1$
					}
					lightLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					darkLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
					break;
				}
				
				((GridData)decoratorLabel.getLayoutData()).exclude = true;
				decoratorLabel.setVisible(false);
				
				// This is what enables Next on this page, which createButtonComposite left
				// disabled.
				getNextButton().setEnabled(true);
				updateSelection();
			}
		};
			
		SelectionPatinter selectionPainter = new SelectionPatinter();
		
		lightImage = createThemeOption(toolkit, "images/light.png", con, linkListener, selectionPainter, THEME_LIGHT); //$NON-NLS-1$
		darkImage = createThemeOption(toolkit, "images/dark.png", con, linkListener, selectionPainter, THEME_DARK); //$NON-NLS-1$
		if (showClassic) {
			classicImage = createThemeOption(toolkit, "images/classic.png", con, linkListener, selectionPainter, THEME_CLASSIC); //$NON-NLS-1$
		}
		
		// Add labels
		lightLbl = toolkit.createLabel(con, THEME_LIGHT, SWT.WRAP);
		lightLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).applyTo(lightLbl);
		
		darkLbl = toolkit.createLabel(con, THEME_DARK, SWT.WRAP);
		darkLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).applyTo(darkLbl);
		
		if (showClassic) {
			classicLbl = toolkit.createLabel(con, THEME_CLASSIC, SWT.WRAP);
			classicLbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).applyTo(classicLbl);
		}
	}

	/**
	 * The image goes to addImageToDispose for release with the tab, and the data value becomes the
	 * key that the listener and painter read.
	 */
	private ImageHyperlink createThemeOption(FormToolkit toolkit, String path, Composite parent, IHyperlinkListener linkListener, SelectionPatinter selectionPainter, String data) {
		ImageHyperlink imageHyperlink = toolkit.createImageHyperlink(parent, SWT.NONE);
			
		Image image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", path).createImage(); //$NON-NLS-1$
		addImageToDispose(image);
		imageHyperlink.setImage(image);
		imageHyperlink.setData("theme", data); //$NON-NLS-1$
		imageHyperlink.addHyperlinkListener(linkListener);
		imageHyperlink.addPaintListener(selectionPainter);
		
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(imageHyperlink);
		return imageHyperlink;
	}
	
	private void createSeeMoreOptionsLink(Composite parent, String text, Runnable okRunnable) {
		// When PrivavikProduct.hasCodeMix() is true, the anchor is replaced by plain text. The
		// link then has no anchor, and okRunnable cannot be triggered.
		if (PrivavikProduct.hasCodeMix()) {
			text = text.replace("<a>Advanced</a>", "More options available later!"); //$NON-NLS-1$ $NON-NLS-2$
		}			
		_createSeeMoreOptionsLink(parent, text, okRunnable);
	}

	private void _createSeeMoreOptionsLink(Composite parent, String text, Runnable okRunnable) {
		Link infoLink = new Link(parent, SWT.CENTER);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(infoLink);
		infoLink.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT")); //$NON-NLS-1$
		infoLink.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
		// Copying the parent's background makes the link blend into the page.
		infoLink.setBackground(parent.getBackground());
		infoLink.setLinkForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$

		infoLink.setText(text);
		
		infoLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent theE) {
				okRunnable.run();
			}
		});

	}
	
	
	/**
	 * Repaints each preview so the painter redraws its border for the new selectedTheme;
	 * classicImage exists only when showClassic was true.
	 */
	private synchronized void updateSelection() {
		lightImage.redraw();
		darkImage.redraw();
		if (classicImage!=null) {
			classicImage.redraw();
		}
	}
	/**
	 * Creates the hint icon once and caches it, so repeated calls return the same image.
	 */
	private Image getDecoratorImage() {
		if (decoratorImage != null) {
			return decoratorImage;
		}
		
		decoratorImage = UIHelper.createIcon(
				WebIcon.lookupByID("materialdesign:information-outline", true), 10, IconColor.orange);
		addImageToDispose(decoratorImage);
		
		return decoratorImage;
	}
	
	@Override
	protected void createButtonComposite(FormToolkit toolkit, Composite parent2) {
		super.createButtonComposite(toolkit, parent2);
		// Next starts disabled after the base builds the buttons; the preview listener enables it.
		getNextButton().setEnabled(false);
	}
	

	
	@Override
	public String getImageId() {
		return "materialdesign:theme-light-dark";
	}

	protected void switchToNextPage() {
		SideTabFolder sideTabFolder = hostDialog.getSideTabFolder();
		
		// When leaving the second-to-last tab, the last tab is hidden: with 5 tabs, leaving index
		// 3 hides index 4.
		if(sideTabFolder.getSelectedIndex() == (sideTabFolder.getTabCount()-2)){
			sideTabFolder.setTabVisible((sideTabFolder.getTabCount()-1), false);
		}
		
		// Light and dark each save a workbench color with the same flags and mark the
		// configuration changed; classic instead turns theming off.
		switch(selectedTheme) {
		case THEME_LIGHT: {
			// Use the light gray theme
			ThemingConfigurationService.getConfigurationScopeInstance().saveConfiguration(StandardWorkbenchColor.LIGHT_GRAY, 
					"primary", null, false, false, true, false, true);
			ThemingConfigurationService.getConfigurationScopeInstance().markChanged();
			break;
		}
		
		case THEME_DARK: {
			// Use the dark gray theme
			ThemingConfigurationService.getConfigurationScopeInstance().saveConfiguration(StandardWorkbenchColor.DARK_GRAY, 
					"primary", null, false, false, true, false, true);
			ThemingConfigurationService.getConfigurationScopeInstance().markChanged();
			break;
		}
		case THEME_CLASSIC:
			// Disable theming
			ThemingConfigurationService.getConfigurationScopeInstance().setThemingDisabled(true);
			break;
		}
		
		// The base class makes the actual page change only after the choice has been saved.
		super.switchToNextPage();
	}
}
