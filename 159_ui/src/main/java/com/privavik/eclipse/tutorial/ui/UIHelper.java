/*
 * Holds one shared FormToolkit together with fonts and colors derived from the theme's banner
 * font, and creates labels, links and composites styled with them. getInstance builds the single
 * instance on first use, and its constructor runs initFonts once, scaling the banner font height
 * by fixed factors, so later theme changes are not picked up. The nested TextTrimmer listens to a
 * control's resizes and cuts its text to the width with a trailing "...", and LabelTrimmer applies
 * it to Label. Static helpers tell whether a dark theme is active, from the widget background
 * brightness or from preferences and system properties.
 */
package com.privavik.eclipse.tutorial.ui;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UIHelper {

	private static final String BANNER_FONT_ID = "org.eclipse.jface.bannerfont";
	private static final String HEADER_STYLE = "HeaderLabel";
	private static final String LARGE_HEADER_STYLE = "LargeHeaderLabel";
	private static final String PAGE_TITLE_STYLE = "PageTitleLabel";
	private static final String SECTION_TITLE = "SectionTitle";
	private static final String PAGE_SECTION_TITLE = "SectionTitle";
	private static final String INSTALL_LINK_STYLE = "InstallLinkStyle"; //$NON-NLS-1$
	private static final String DESCRIPTION_STYLE = "DescriptionStyle"; //$NON-NLS-1$

	private static final String SECTION_DESCRIPTION_STYLE = "SectionDescriptionStyle"; //$NON-NLS-1$

	private static final String EXTENSION_NAME_STYLE = "ExtensionNameStyle"; //$NON-NLS-1$
	private static final String DEPENDENCY_NAME_STYLE = "DependencyNameStyle"; //$NON-NLS-1$
	private static final String INSTALLED_EXTENSION_NAME_STYLE = "InstalledExtensionNameStyle"; //$NON-NLS-1$
	private static final String POPUP_MESSAGE_STYLE = "PopupMessageStyle"; //$NON-NLS-1$

	/**
	 * Holds the only instance, created lazily by getInstance and kept for the rest of the session.
	 */
	private static UIHelper instance;

	private FormToolkit toolkit;
	private Font headerLabelFont;
	private Font largeLabelFont;
	private Font smallLinkFont;
	private Font notConnectedFont;
	private Font loadingFont;
	protected Font linkFont;
	protected Font installLinkFont;
	protected Font descriptionFont;
	protected Font sectionDescriptionFont;
	protected Font nameFont;
	protected Font dependencyFont;
	protected Font installedNameFont;
	protected Font installedPublisherFont;
	private Font sectionTitleFont;
	private Font pageSectionTitleFont;
	private Font popupFontBold;
	private Font popupFont;
	private Font parametersNavSmallFont;

	/**
	 * Overwritten by every call of the three-argument createSectionTitle, so it refers to the
	 * image label created last.
	 */
	Label imageLabel;

	private Color installLinkForeground;
	private Color descriptionForeground;
	private Color sectionDescriptionForeground;
	private Color nameForeground;
	private Color installedNameForeground;
	private Color dependencyForeground;
	private Font editorStatusBarFont;

	private Font normalFont;

	private Font reducedFont;

	private Font increasedFont;

	/**
	 * Plugs Label's getText and setText into TextTrimmer; the label must already have non-empty
	 * text when this is constructed.
	 */
	public static final class LabelTrimmer extends TextTrimmer<Label> {
		public LabelTrimmer(Label control) {
			super(control);
		}

		@Override
		protected String getText(Label control) {
			return control.getText();
		}

		@Override
		protected void setText(Label control, String text) {
			control.setText(text);
		}
	}

	private UIHelper(FormToolkit toolkit) {
		this.toolkit = toolkit;
		initFonts();
	}

	/**
	 * Creating the instance needs a running workbench, because initFonts reads the theme's font
	 * registry through PlatformUI.getWorkbench().
	 */
	public static UIHelper getInstance() {
		if (instance == null)
			instance = new UIHelper(new FormToolkit(Display.getDefault()));
		return instance;
	}

	private void initFonts() {
		// Only the first FontData of the banner font is used; every font below is derived from its
		// name and height.
		FontData bannerFontData = getFont(BANNER_FONT_ID).getFontData()[0];

		// Heights are truncated by the int cast: with a banner height of 10, the large label is
		// 18, the not-connected font 14 and the loading font 11.
		FontData largeLabelData = new FontData(bannerFontData.getName(),
				(int) (bannerFontData.getHeight() * 1.8), SWT.NORMAL);
		largeLabelFont = new Font(Display.getDefault(), largeLabelData);

		FontData notConnectedFontData = new FontData(
				bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.4), SWT.NORMAL);
		notConnectedFont = new Font(Display.getDefault(), notConnectedFontData);
		
		FontData loadingFontData = new FontData(
				bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.1), SWT.NORMAL);
		loadingFont = new Font(Display.getDefault(), loadingFontData);

		// The same banner font id is read again, now as FontData, and the remaining fonts are
		// derived from this array's first entry.
		FontData[] fontData = getFontData(BANNER_FONT_ID);
		// The header keeps the banner font's style and scales its height by 1.2, so a height of 10
		// gives 12.
		FontData headerLabelData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 1.2), fontData[0].getStyle());
		headerLabelFont = new Font(Display.getDefault(), headerLabelData);
		
		sectionTitleFont = new Font (Display.getDefault(),
				fontData[0].getName(), 
				(int) (fontData[0].getHeight() * 1.37), SWT.NORMAL);
		pageSectionTitleFont = new Font (Display.getDefault(),
				fontData[0].getName(),
				fontData[0].getHeight(), SWT.BOLD);
		
		editorStatusBarFont = new Font (Display.getDefault(),
				fontData[0].getName(), (int) (fontData[0].getHeight() * 1.2), SWT.NORMAL);
		
		// A factor of 1.15 turns a height of 10 into 11 after truncation, and a height of 20 into
		// 23.
		FontData increasedData = new FontData(
				fontData[0].getName(), (int) (fontData[0].getHeight() * 1.15), SWT.NORMAL);
		increasedFont = new Font(Display.getDefault(), increasedData);
		
		FontData normalData = new FontData(
				fontData[0].getName(), fontData[0].getHeight(), SWT.NORMAL);
		normalFont = new Font(Display.getDefault(), normalData);		

		// Taking the smaller of height minus one and 94 percent keeps the result at least one
		// point below the banner height: 10 gives min(9, 9) = 9, and 20 gives min(19, 18) = 18.
		FontData reducedData = new FontData(
				fontData[0].getName(), Math.min(fontData[0].getHeight() - 1, (int) (fontData[0].getHeight() * 0.94)), SWT.NORMAL);
		reducedFont = new Font(Display.getDefault(), reducedData);		
		
		// the link font is one point smaller than the banner font
		FontData linkData = new FontData(
				fontData[0].getName(), fontData[0].getHeight()-1, SWT.NORMAL);
		linkFont = new Font(Display.getDefault(), linkData);
		
		FontData installLinkData = new FontData(
				linkData.getName(), linkData.getHeight(), SWT.NORMAL);
		installLinkFont = new Font(Display.getDefault(), installLinkData);
		// System colors belong to the Display, so these foregrounds are looked up rather than
		// allocated.
		installLinkForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
				
		// The small link font and the parameters navigation font use the same 0.85 factor: a
		// height of 10 gives 8.
		FontData smallLinkData = new FontData(
				fontData[0].getName(), (int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
		smallLinkFont = new Font(Display.getDefault(), smallLinkData);
		
		FontData parametersNavSmallData = new FontData(
				fontData[0].getName(), (int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
		parametersNavSmallFont = new Font(Display.getDefault(), parametersNavSmallData);

		FontData descriptionData = new FontData(fontData[0].getName(),
				fontData[0].getHeight(), SWT.NORMAL);
		descriptionFont = new Font(Display.getCurrent(), descriptionData);
		// Chosen once at initialization: light gray 224 when the widget background is dark,
		// near-black 35 otherwise.
		descriptionForeground = isDarkThemeUsed() ? 
				new Color(Display.getDefault(), 224, 224, 224) :
					new Color(Display.getDefault(), 35, 35, 35);
		
		// A 0.84 factor turns a height of 10 into 8; the popup font below uses the same factor.
		FontData sectionDescriptionData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 0.84), SWT.NORMAL);
         sectionDescriptionFont = new Font(Display.getCurrent(), sectionDescriptionData);
         sectionDescriptionForeground = isDarkThemeUsed() ? 
                 new Color(Display.getDefault(), 224, 224, 224) :
                     new Color(Display.getDefault(), 35, 35, 35);		

		// Name and installed-name fonts keep the banner style, unlike most other fonts, which are
		// forced to SWT.NORMAL.
		FontData nameData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 1.17), fontData[0].getStyle());
		nameFont = new Font(Display.getCurrent(), nameData);
		nameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		
		FontData dependencyData = new FontData(fontData[0].getName(),
				fontData[0].getHeight(), SWT.NORMAL);
		dependencyFont = new Font(Display.getCurrent(), dependencyData);
		dependencyForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);		
		
		FontData installedNameData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 1.1), fontData[0].getStyle());
		installedNameFont = new Font(Display.getCurrent(), installedNameData);
		installedNameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		
		FontData installedPublisherData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
		installedPublisherFont = new Font(Display.getCurrent(), installedPublisherData);
		
		FontData popupFontData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 0.84), SWT.NORMAL);
		popupFont = new Font(Display.getCurrent(), popupFontData);
		
		FontData popupFontBoldData = new FontData(fontData[0].getName(),
				(int) (fontData[0].getHeight() * 0.94), SWT.BOLD);
		popupFontBold = new Font(Display.getCurrent(), popupFontBoldData);

	}
	
	public Font getSmallLinkFont() {
		return smallLinkFont;
	}

	public Font getLoadingFont() {
		return loadingFont;
	}

	public Font getLinkFont() {
		return linkFont;
	}

	public Font getSectionDescriptionFont() {
		return sectionDescriptionFont;
	}

	public Color getSectionDescriptionForeground() {
		return sectionDescriptionForeground;
	}

	public Font getParametersNavSmallFont() {
		return parametersNavSmallFont;
	}

	/**
	 * Both lookups go through the current theme's font registry, so the values depend on the theme
	 * active when initFonts runs.
	 */
	private Font getFont(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
				.getFontRegistry().get(id);
	}

	private FontData[] getFontData(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
				.getFontRegistry().getFontData(id);
	}

	public Label createSectionTitle(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(this.sectionTitleFont);
		return label;
	}
	
	/**
	 * Bold at the banner height; copying the parent background keeps the label from showing the
	 * toolkit's own background on a differently colored parent.
	 */
	public Label createPageSectionTitle(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(this.pageSectionTitleFont);
		label.setBackground (parent.getBackground());
		return label;
	}

	/**
	 * SWT.WRAP allows the text to break over several lines when the layout limits its width.
	 */
	public Label createPageSectionDescription(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		label.setFont(sectionDescriptionFont);
		label.setForeground(this.sectionDescriptionForeground);
		label.setBackground(parent.getBackground());
		return label;
	}
	
	/**
	 * Builds a borderless two-column composite that grabs horizontal space: a 32 by 32 image cell,
	 * then the title text.
	 */
	public Control createSectionTitle(Composite parent, String text, ImageDescriptor image) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);
		// The image label is created and sized even when image is null, so titles with and without
		// an image line up.
		imageLabel = toolkit.createLabel(con, "");
		if (image != null) {
			Image createdImage = image.createImage();
			imageLabel.setImage(createdImage);
			// The Image is created here and has no other owner, so it is disposed together with
			// its label.
			imageLabel.addDisposeListener(e -> createdImage.dispose());
		}
		GridDataFactory.fillDefaults().applyTo(imageLabel);
		// The cast holds because fillDefaults().applyTo has just set a GridData on the label.
		GridData gd = (GridData) imageLabel.getLayoutData();
		gd.heightHint = 32;
		gd.widthHint = 32;
		Label label = toolkit.createLabel(con, text);
		label.setFont(sectionTitleFont);
		// Only the text label is returned; a caller that needs the surrounding composite reaches
		// it through getParent.
		return label;
	}

	/**
	 * The composite fills its cell in both directions and spans hSpan columns and vSpan rows of
	 * the parent's GridLayout.
	 */
	public Composite createGridComposite(Composite parent,
			boolean grabHorizontal, boolean grabVertical, int hSpan, int vSpan,
			Layout layout) {
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical)
				.align(SWT.FILL, SWT.FILL).span(hSpan, vSpan)
				.applyTo(composite);
		return composite;
	}

	public Composite createGridComposite(Composite parent,
			boolean grabHorizontal, boolean grabVertical, Layout layout) {
		// Same as the full variant with a span of one column and one row.
		return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1,
				layout);
	}

	public Link createSmallLink(Composite parent, String text) {
		Link link = new Link(parent, SWT.NO_FOCUS);
		// Wrapping the whole text in an anchor makes the entire text the clickable part of the
		// Link.
		link.setText("<a>" + text + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.setFont(smallLinkFont);
		return link;
	}

	public Label createLargeLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(largeLabelFont);
		return label;
	}

	public Label createNotConnectedLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(notConnectedFont);
		return label;
	}
	
	public Label createLoadingLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(loadingFont);
		return label;
	}

	
	/**
	 * The style is passed straight to the Label, for example SWT.WRAP for wrapping descriptions.
	 */
	public Label createDescriptionLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		label.setText(text);
		label.setFont(descriptionFont);
		label.setForeground(this.descriptionForeground);
		label.setBackground(parent.getBackground());
		return label;
	}	
	
	public Label createNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(nameFont);
		label.setForeground(this.nameForeground);
		label.setBackground(parent.getBackground());
		return label;
	}

	public Label createDependencyNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(dependencyFont);
		label.setForeground(this.dependencyForeground);
		label.setBackground(parent.getBackground());
		return label;
	}
	
	public Label createInstalledNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(installedNameFont);
		label.setForeground(this.installedNameForeground);
		label.setBackground(parent.getBackground());
		return label;
	}	
	
	public Label createPublisherNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(installedPublisherFont);
		// Publisher labels share the installed-name foreground but use the smaller publisher font.
		label.setForeground(this.installedNameForeground);
		label.setBackground(parent.getBackground());
		return label;
	}	
	
	public Label createPopupMessageLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(popupFont);
		return label;
	}

	// variant that accepts the label style as a parameter
	public Label createPopupMessageLabel(Composite parent, String text, int style) {
		// Same as the two-argument version except that the caller picks the Label style instead of
		// SWT.NONE.
		Label label = new Label(parent, style);
		label.setText(text);
		label.setFont(popupFont);
		return label;
	}
	
	/**
	 * Attaching a trimmer keeps a control's text fitted to its current width, showing the full
	 * text as a tooltip whenever it has to be shortened.
	 */
	public static abstract class TextTrimmer<E extends Control> implements
			ControlListener {
		private static final String SHORTENED = "..."; //$NON-NLS-1$

		private E control;

		/**
		 * The untrimmed text is kept, so widening the control later can restore it.
		 */
		private String fullText;
		private boolean setTooltip;

		protected boolean trimmed = false;
		protected int textLength;

		protected TextTrimmer(E control) {
			this.control = control;
			this.fullText = getText(control);
			// The text is captured at construction, so it must already be set; empty or null text
			// is rejected.
			if (this.fullText == null || this.fullText.length() == 0)
				throw new IllegalArgumentException(
						"setText must be called on control before using the TextTrimmer"); //$NON-NLS-1$
			// The trimmer manages the tooltip only when the control had none of its own, so a
			// caller's tooltip is never overwritten.
			this.setTooltip = control.getToolTipText() == null
					|| control.getToolTipText().trim().length() == 0;
			trimIfNeeded();
			control.addControlListener(this);
			Object layoutData = control.getLayoutData();
			// A 100 pixel width hint with horizontal grab lets the parent shrink the control below
			// its text width, which is what makes trimming happen; an existing GridData is changed
			// in the same way, other layout data is left alone.
			if (layoutData == null) {
				control.setLayoutData(GridDataFactory.swtDefaults().hint(100, -1).grab(true, false).align(SWT.FILL, SWT.CENTER)
				    .create());
			} else if (layoutData instanceof GridData) {
				((GridData) layoutData).grabExcessHorizontalSpace = true;
				((GridData) layoutData).widthHint = 100;
			}
		}

		protected abstract String getText(E control);

		protected abstract void setText(E control, String text);

		/**
		 * Called once from the constructor and again on every resize.
		 */
		private void trimIfNeeded() {
			Rectangle bounds = control.getBounds();
			// Before the first layout the width is usually 0, so nothing is trimmed until a later
			// resize event.
			int allowedWidth = bounds.width;
			// Controls up to 10 px wide are left as is. Otherwise 10 px is held back, so a 110
			// px wide control allows 100 px of text.
			if (allowedWidth <= 10)
				return;
			allowedWidth -= 10;
			// The GC is disposed in the finally block even if measuring throws.
			GC gc = new GC(control);
			try {
				gc.setFont(control.getFont());
				Point size = gc.textExtent(this.fullText);
				String newText;
				// When the whole text fits, it is restored, any managed tooltip is cleared and its
				// pixel width is stored in textLength.
				if (size.x <= allowedWidth) {
					newText = this.fullText;
					if (this.setTooltip)
						control.setToolTipText(""); //$NON-NLS-1$
					trimmed = false;
					textLength = size.x;
				} else {
					// Here size.x exceeds allowedWidth, so length * size.x / allowedWidth is at
					// least length and charsToUse starts at length; for example 20 characters
					// measuring 150 px against 100 px gives 30, capped to 20, and the growing loop
					// is skipped.
					int length = fullText.length();
					int charsToUse = Math.min(length * size.x
							/ allowedWidth, length);
					// grow while the next longer prefix still fits
					while (charsToUse < length - 1) {
						final String text = this.fullText.substring(0, charsToUse + 1)
								+ SHORTENED;
						if (gc.textExtent(text).x >= allowedWidth)
							break;
						charsToUse++;
					}
					// shrink while the prefix is still too wide
					while (charsToUse > 0) {
						// Characters are dropped one at a time until the prefix plus "..." is no
						// wider than allowedWidth; at 0 only "..." remains.
						final String text = this.fullText.substring(0, charsToUse)
								+ SHORTENED;
						if (gc.textExtent(text).x <= allowedWidth)
							break;
						charsToUse--;
					}
					newText = fullText.substring(0, charsToUse) + SHORTENED;
					if (this.setTooltip)
						control.setToolTipText(fullText);
					trimmed = true;
				}
				// Setting text and laying out the parent only when the text changes avoids a
				// relayout on every resize that leaves the text as it is.
				if (!getText(control).equals(newText)) {
					setText(control, newText);
					control.getParent().layout(true);
				}
			} finally {
				gc.dispose();
			}
		}

		public void controlMoved(ControlEvent e) {
		}

		/**
		 * Both narrowing and widening are handled, since trimming always starts again from
		 * fullText.
		 */
		public void controlResized(ControlEvent e) {
			trimIfNeeded();
		}
	}

	/**
	 * @return true if the current theme is a dark theme
	 */
	public static boolean isDarkThemeUsed() {
		// The background counts as dark when the integer average of its RGB channels is below 127:
		// 60, 60, 60 is dark, while 100, 100, 160 averages 120 and is also dark.
		if (Display.getCurrent() == null) {
			// Off the UI thread the check runs through syncExec, which blocks until the UI thread
			// has run it; the one-element array carries the result out of the Runnable.
			final boolean[] dark = new boolean[1];
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
					RGB rgb = color.getRGB();
					dark[0] = (rgb.red + rgb.green + rgb.blue)/3 < 127;
				}
			});
			return dark[0];
		} else {
			Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			RGB rgb = color.getRGB();
			if ((rgb.red + rgb.green + rgb.blue)/3 < 127) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static boolean isDevStyleInUse() {
		// Reads the e4 CSS theme id from the instance-scope preferences and compares it with one
		// fixed id; an unset key gives null and so false.
		return "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
	}
	
	public static boolean isDevStyleDark() {
		// Boolean.getBoolean is true only when the named system property exists and equals "true",
		// ignoring case.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}

	public Font getPopupMessageBoldFont() {
		return popupFontBold;
	}
	
	public Font getPopupMessageFont() {
		return popupFont;
	}
	
	public Font getEditorStatusBarFont() {
		return editorStatusBarFont;
	}

	/**
	 * @return the headerLabelFont
	 */
	public Font getHeaderLabelFont() {
		return headerLabelFont;
	}

	/**
	 * @return the sectionTitleFont
	 */
	public Font getSectionTitleFont() {
		return sectionTitleFont;
	}

	/**
	 * @return the descriptionFont
	 */
	public Font getDescriptionFont() {
		return descriptionFont;
	}

	/**
	 * @return the normal font, 100%
	 */
	public Font getNormalFont () {
		return normalFont;
	}

	/**
	 * @return the font increased by 15%
	 */
	public Font getIncreasedFont () {
		return increasedFont;
	}
	
	/**
	 * @return the reduced font, at least one point smaller
	 */
	public Font getReducedFont () {
		return reducedFont;
	}
}
