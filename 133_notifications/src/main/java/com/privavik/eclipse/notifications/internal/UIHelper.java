/*
 * Builds SWT labels and grid composites with shared fonts, colors and CSS class names, trims label
 * text to an ellipsis, and checks the current theme. The constructor derives every font from the
 * theme registry's banner font by scaling its height, and picks the two description colors with
 * isDarkThemeUsed. The create methods only assign these resources, which stay valid until dispose.
 * LabelTrimmer, built on TextTrimmer, shortens a label to its current width, trims again on each
 * resize and reports the trimmed state to an optional listener. Building an instance needs a
 * running workbench, because the fonts come from its theme manager.
 */
package com.privavik.eclipse.notifications.internal;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Helper methods for simplified UI element creation.
 *
 */
public class UIHelper {
	/**
	 * Registry id of the theme font that every derived font is scaled from.
	 */
	private static final String BANNER_FONT_ID = "org.eclipse.jface.bannerfont";
	private static final String HEADER_STYLE = "HeaderLabel";
	private static final String LARGE_HEADER_STYLE = "LargeHeaderLabel";
	private static final String PAGE_TITLE_STYLE = "PageTitleLabel";
	private static final String SECTION_TITLE = "SectionTitle";
	private static final String PAGE_SECTION_TITLE = "SectionTitle";
	private static final String INSTALL_LINK_STYLE = "InstallLinkStyle";
	private static final String DESCRIPTION_STYLE = "DescriptionStyle";
	private static final String SECTION_DESCRIPTION_STYLE = "SectionDescriptionStyle";
	private static final String EXTENSION_NAME_STYLE = "ExtensionNameStyle";
	private static final String INSTALLED_EXTENSION_NAME_STYLE = "InstalledExtensionNameStyle";
	
	/**
	 * CSS class given to popup message labels.
	 */
	private static final String POPUP_MESSAGE_STYLE = "PopupMessageStyle";

	/**
	 * Creates the labels and composites that take forms styling; some create methods build plain
	 * Labels instead.
	 */
	private FormToolkit toolkit;
	private Font headerLabelFont;
	private Font largeLabelFont;
	private Font notConnectedFont;
	private Font loadingFont;
	protected Font linkFont;
	protected Font installLinkFont;
	protected Font descriptionFont;
	protected Font sectionDescriptionFont;
	protected Font nameFont;
	protected Font installedNameFont;
	protected Font installedPublisherFont;
	private Font sectionTitleFont;
	private Font pageSectionTitleFont;
	private Font popupFont;
	private Font popupFontBold;
	/**
	 * Holds the image label from the most recent createSectionTitle call with an image; each such
	 * call overwrites it.
	 */
	Label imageLabel;
	private Color installLinkForeground;
	private Color descriptionForeground;
	private Color sectionDescriptionForeground;
	private Color nameForeground;
	private Color installedNameForeground;

	public static interface ILabelTrimmerListener {
		public void trimmedTextChanged(boolean trimmed);
	}

	/**
	 * Adapts TextTrimmer to Label. Trimming and listener registration happen in the constructor,
	 * so the label's text must already be set.
	 */
	public static final class LabelTrimmer extends TextTrimmer<Label> {

		public LabelTrimmer(Label control) {
			this(control, null);
		}

		public LabelTrimmer(Label control, ILabelTrimmerListener timmerListener) {
			super(control, timmerListener);
		}

		@Override
		protected String getText(Label control) {
			return control.getText();
		}

		@Override
		protected void setText(Label control, String text) {
			control.setText(text);
		}

		/**
		 * Reflects the result of the most recent trimming pass.
		 */
		public boolean isTrimmed() {
			return trimmed;
		}
	}

	public UIHelper(FormToolkit toolkit) {
		this.toolkit = toolkit;
		// Fonts are built before any create method can run.
		initFonts();
	}

	private void initFonts() {
		FontData bannerFontData = getFont(BANNER_FONT_ID).getFontData()[0];
		// Heights are truncated to int. A banner height of 10 gives 18 here, 14 for
		// notConnectedFont and 11 for loadingFont, since 10 * 1.1 truncates to 11.
		FontData largeLabelData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.8),
				SWT.NONE);
		largeLabelFont = new Font(Display.getDefault(), largeLabelData);
		FontData notConnectedFontData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.4),
				SWT.NONE);
		notConnectedFont = new Font(Display.getDefault(), notConnectedFontData);
		FontData loadingFontData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.1),
				SWT.NONE);
		loadingFont = new Font(Display.getDefault(), loadingFontData);
		FontData[] fontData = getFontData(BANNER_FONT_ID);
		// Header and link fonts use the banner height minus 1; the header keeps the banner style,
		// the link uses plain style.
		FontData headerLabelData = new FontData(fontData[0].getName(), fontData[0].getHeight() - 1,
				fontData[0].getStyle());
		headerLabelFont = new Font(Display.getDefault(), headerLabelData);
		// 1.17 times a height of 10 is 11.7, which truncates to 11.
		sectionTitleFont = new Font(Display.getDefault(), fontData[0].getName(),
				(int) (fontData[0].getHeight() * 1.17), SWT.NONE);
		pageSectionTitleFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(),
				SWT.BOLD);
		FontData linkData = new FontData(fontData[0].getName(), fontData[0].getHeight() - 1, SWT.NONE);
		linkFont = new Font(Display.getDefault(), linkData);
		FontData installLinkData = new FontData(linkData.getName(), linkData.getHeight(), SWT.NONE);
		installLinkFont = new Font(Display.getDefault(), installLinkData);
		installLinkForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		// 0.84 times a height of 10 is 8.4, which truncates to 8; the section description,
		// installed name and both popup fonts use the same factor.
		FontData descriptionData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84),
				SWT.NONE);
		descriptionFont = new Font(Display.getCurrent(), descriptionData);
		// These two colors are created with new Color, so they are the colors dispose releases;
		// the system colors assigned elsewhere are not.
		if (isDarkThemeUsed()) {
			descriptionForeground = new Color(Display.getDefault(), 0xe0, 0xe0, 0xe0);
		} else {
			descriptionForeground = new Color(Display.getDefault(), 0x23, 0x23, 0x23);
		}
		FontData sectionDescriptionData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84),
				SWT.NONE);
		sectionDescriptionFont = new Font(Display.getCurrent(), sectionDescriptionData);
		if (isDarkThemeUsed()) {
			sectionDescriptionForeground = new Color(Display.getDefault(), 0xe0, 0xe0, 0xe0);
		} else {
			sectionDescriptionForeground = new Color(Display.getDefault(), 0x23, 0x23, 0x23);
		}
		FontData nameData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 1.17),
				fontData[0].getStyle());
		nameFont = new Font(Display.getCurrent(), nameData);
		nameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		FontData installedNameData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84),
				fontData[0].getStyle());
		installedNameFont = new Font(Display.getCurrent(), installedNameData);
		installedNameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		// 0.67 times a height of 10 is 6.7, which truncates to 6.
		FontData installedPublisherData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.67),
				fontData[0].getStyle());
		installedPublisherFont = new Font(Display.getCurrent(), installedPublisherData);
		FontData popupFontData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84), SWT.NONE);
		popupFont = new Font(Display.getCurrent(), popupFontData);
		// Same size as popupFont but bold; only getPopupMessageBoldFont hands it out.
		FontData popupFontBoldData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84),
				SWT.BOLD);
		popupFontBold = new Font(Display.getCurrent(), popupFontBoldData);
	}

	private Font getFont(String id) {
		// The registry owns this font, so only FontData is copied from it and the font itself is
		// never disposed here.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
	}

	private FontData[] getFontData(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().getFontData(id);
	}

	public Label createSectionTitle(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(sectionTitleFont);
		setCSSClass(label, SECTION_TITLE);
		return label;
	}

	public Label createPageSectionTitle(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(pageSectionTitleFont);
		setCSSClass(label, SECTION_TITLE);
		return label;
	}

	public Label createPageSectionDescription(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		label.setFont(sectionDescriptionFont);
		label.setForeground(sectionDescriptionForeground);
		setCSSClass(label, SECTION_DESCRIPTION_STYLE);
		return label;
	}

	/**
	 * Lays out a two-column grid with no margins: a 32x32 image label, then the title label. It
	 * returns the title label, not the composite. With a null image, the empty label still takes
	 * the 32x32 cell.
	 */
	public Control createSectionTitle(Composite parent, String text, ImageDescriptor image) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);

		imageLabel = toolkit.createLabel(con, "");
		if (image != null) {
			Image createdImage = image.createImage();
			imageLabel.setImage(createdImage);
			// The image lives exactly as long as the label that shows it.
			imageLabel.addDisposeListener(e -> createdImage.dispose());
		}
		GridDataFactory.fillDefaults().applyTo(imageLabel);
		// applyTo has just installed a GridData, so the cast holds.
		GridData gd = (GridData) imageLabel.getLayoutData();
		gd.heightHint = 32;
		gd.widthHint = 32;
		

		Label label = toolkit.createLabel(con, text);
		label.setFont(sectionTitleFont);
		setCSSClass(label, SECTION_TITLE);
		return label;
		
	}

	public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, int hSpan,
			int vSpan, Layout layout) {
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(layout);
		// Fills both axes of its cell, grabbing spare space only in the directions asked for.
		GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical).align(SWT.FILL, SWT.FILL).span(hSpan, vSpan)
				.applyTo(composite);
		return composite;
	}

	public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, Layout layout) {
		return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
	}

	public Label createLargeLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(largeLabelFont);
		setCSSClass(label, LARGE_HEADER_STYLE);
		return label;
	}

	public Label createNotConnectedLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		// No CSS class is set on this label or the loading label, so theme CSS cannot match them
		// by class.
		label.setFont(notConnectedFont);
		return label;
	}

	public Label createLoadingLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(loadingFont);
		return label;
	}


	public Label createDescriptionLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		label.setText(text);
		label.setFont(descriptionFont);
		label.setForeground(descriptionForeground);
		setCSSClass(label, DESCRIPTION_STYLE);
		return label;
	}

	public Label createNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(nameFont);
		label.setForeground(nameForeground);
		setCSSClass(label, EXTENSION_NAME_STYLE);
		return label;
	}

	public Label createInstalledNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(installedNameFont);
		label.setForeground(installedNameForeground);
		setCSSClass(label, INSTALLED_EXTENSION_NAME_STYLE);
		return label;
	}

	public Label createPublisherNameLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setFont(installedPublisherFont);
		// Reuses the installed-name color and CSS class; only the smaller font tells it apart.
		label.setForeground(installedNameForeground);
		setCSSClass(label, INSTALLED_EXTENSION_NAME_STYLE);
		return label;
	}

	public Label createPopupMessageLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		// No foreground is set, so the label keeps the default or CSS color.
		label.setFont(popupFont);
		setCSSClass(label, POPUP_MESSAGE_STYLE);
		return label;
	}

	public Label createPopupMessageLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		label.setText(text);
		label.setFont(popupFont);
		setCSSClass(label, POPUP_MESSAGE_STYLE);
		return label;
	}

	protected void setCSSClass(Control widget, String className) {
		// The Eclipse e4 CSS engine reads this data key to match class selectors.
		widget.setData("org.eclipse.e4.ui.css.CssClassName", className);
	}

	/**
	 * The full text is read once in the constructor, and every pass trims from that copy, so text
	 * set on the control afterwards is replaced by the next resize that changes the result.
	 */
	public static abstract class TextTrimmer<E extends Control> implements ControlListener {
		private static final String SHORTENED = "..."; //$NON-NLS-1$
		private E control;
		private String fullText;
		/**
		 * The tooltip is managed only when the control had no tooltip of its own at construction.
		 */
		private boolean setTooltip;
		protected boolean trimmed = false;
		/**
		 * Pixel width of the full text when it fits; left unchanged when the text is trimmed.
		 */
		protected int textLength;
		private ILabelTrimmerListener timmerListener;

		/**
		 * Creates a new text trimmer for the specified control
		 *
		 * @param control
		 */
		protected TextTrimmer(E control, ILabelTrimmerListener timmerListener) {
			this.control = control;
			this.timmerListener = timmerListener;
			fullText = getText(control);
			if (fullText == null || fullText.length() == 0) {
				// Null or empty text is rejected because there would be nothing to trim or
				// restore.
				throw new IllegalArgumentException("setText must be called on control before using the TextTrimmer"); //$NON-NLS-1$
			}
			setTooltip = control.getToolTipText() == null || control.getToolTipText().trim().length() == 0;
			// Before the first layout the bounds are usually tiny, so this pass returns early and
			// the real trimming happens on the first resize.
			trimIfNeeded();
			control.addControlListener(this);
			// Without layout data, the control gets a GridData with a 100-pixel width hint and
			// horizontal grab, so it can shrink below its text width. An existing GridData gets
			// the same hint and grab; other layout data is left alone.
			Object layoutData = control.getLayoutData();
			if (layoutData == null) {
				control.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(true, false)
						.align(SWT.FILL, SWT.CENTER).create());
			} else if (layoutData instanceof GridData) {
				((GridData) layoutData).grabExcessHorizontalSpace = true;
				((GridData) layoutData).widthHint = 100;
			}
		}

		/**
		 *
		 * @param control the control in question
		 * @return the (non-trimmed) text associated with {@code control}
		 */
		protected abstract String getText(E control);

		/**
		 *
		 * @param control the control in question
		 * @param text the new displayed text for {@code control}
		 */
		protected abstract void setText(E control, String text);

		private void trimIfNeeded() {
			// Make sure we have a valid allowed width
			Rectangle bounds = control.getBounds();
			int allowedWidth = bounds.width;
			// Up to 10 pixels nothing changes. Otherwise 10 pixels are held back as margin, e.g.
			// 150 wide allows 140.
			if (allowedWidth <= 10) {
				return;
			}
			allowedWidth -= 10;

			// See if the existing text extent is larger than the allowed
			// width
			GC gc = new GC(control);
			try {
				gc.setFont(control.getFont());
				Point size = gc.textExtent(fullText);
				String newText;
				if (size.x <= allowedWidth) {
					newText = fullText;
					if (setTooltip)
						control.setToolTipText("");
					trimmed = false;
					textLength = size.x;
				} else {
					// The text is too wide: adjust the number of characters
					// kept before the ellipsis
					int length = fullText.length();
					// This branch runs only when size.x exceeds allowedWidth, so the ratio is
					// above 1 and the min yields length. For example, 40 characters measuring 400
					// pixels with 200 allowed gives min(80, 40) = 40, and the shrinking loop then
					// does the fitting.
					int charsToUse = Math.min(length * size.x / allowedWidth, length);
					// Grows the prefix while the next longer prefix plus the ellipsis stays under
					// the allowed width.
					while (charsToUse < length - 1
							&& gc.textExtent(fullText.substring(0, charsToUse + 1) + SHORTENED).x < allowedWidth) {
						charsToUse++;
					}
					// Shrinks until prefix plus ellipsis fits; at zero characters the result is
					// just the ellipsis.
					while (charsToUse > 0
							&& gc.textExtent(fullText.substring(0, charsToUse) + SHORTENED).x > allowedWidth) {
						charsToUse--;
					}
					newText = fullText.substring(0, charsToUse) + SHORTENED;
					if (setTooltip)
						control.setToolTipText(fullText);
					trimmed = true;
				}
				// Skipping an unchanged text avoids a parent layout that could cause another
				// resize and another pass.
				if (!getText(control).equals(newText)) { // only set if changed
					setText(control, newText);
					// Refresh parent to keep columns same
					control.getParent().layout(true);
				}
			} finally {
				gc.dispose();
				// Called after every pass that measured the text, even when nothing changed; the
				// early return for narrow bounds skips it.
				if (timmerListener != null) {
					timmerListener.trimmedTextChanged(trimmed);
				}
			}
		}

		@Override
		public void controlMoved(ControlEvent e) {
			// nothing to do
		}

		@Override
		public void controlResized(ControlEvent e) {
			// Each resize trims again from the full text, so widening the control brings back more
			// characters.
			trimIfNeeded();
		}
	}

	@SuppressWarnings("boxing")
	public static boolean isDarkThemeUsed() {
		// With no display on this thread, the color is read on the UI thread through syncExec,
		// which blocks the caller until it finishes.
		if (Display.getCurrent() == null) {
			final boolean[] dark = new boolean[1];
			Display.getDefault().syncExec(() -> {
				Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
				RGB rgb = color.getRGB();
				// Dark means the average of the three channels is below 0x7f; for example
				// 0x30,0x30,0x30 counts as dark and 0xf0,0xf0,0xf0 as light.
				dark[0] = (rgb.red + rgb.green + rgb.blue) / 3 < 0x7f;
			});
			return dark[0];
		}
		Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		RGB rgb = color.getRGB();
		if ((rgb.red + rgb.green + rgb.blue) / 3 < 0x7f) {
			return true;
		}
		return false;
	}

	public static boolean isDevStyleInUse() {
		// Compares the theme id in the instance-scope theme preferences with a fixed id; an unset
		// preference gives null and so false.
		return "com.privavik.eclipse.themes.dark"
				.equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
	}

	public static boolean isDevStyleDark() {
		// Boolean.getBoolean is true only when that system property equals "true", ignoring case.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}

	public Font getPopupMessageBoldFont() {
		return popupFontBold;
	}

	/**
	 * Releases the fonts and colors made in initFonts; the system colors are not disposed.
	 */
	public void dispose() {
		// The create methods keep handing out these disposed fonts, so the helper should not be
		// used after this call.
		largeLabelFont.dispose();
		notConnectedFont.dispose();
		loadingFont.dispose();
		headerLabelFont.dispose();
		sectionTitleFont.dispose();
		pageSectionTitleFont.dispose();
		linkFont.dispose();
		installLinkFont.dispose();
		descriptionFont.dispose();
		descriptionForeground.dispose();
		sectionDescriptionFont.dispose();
		sectionDescriptionForeground.dispose();
		nameFont.dispose();
		installedNameFont.dispose();
		installedPublisherFont.dispose();
		popupFont.dispose();
		popupFontBold.dispose();
	}
}
