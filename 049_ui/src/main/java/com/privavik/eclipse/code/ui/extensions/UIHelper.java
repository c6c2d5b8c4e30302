/*
 * Builds the styled SWT labels, links, check boxes and composites used by the extensions pages,
 * all from one lazily created shared instance. The constructor derives every font from the
 * workbench banner font and fixes the description colours for the dark or light theme. Each create
 * method sets a font, often a foreground and the parent's background, plus a CSS class. The nested
 * TextTrimmer listens for resizes and cuts a control's text down to its width with an ellipsis.
 * Static helpers report whether a dark theme or the dev style is active.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * UI definitions and methods to create UI elements.
 */

public class UIHelper {

    /**
     * CSS class names passed to WidgetElement.setCSSClass so theme stylesheets can target the
     * created widgets.
     */
    private static final String HEADER_STYLE = "HeaderLabel"; //$NON-NLS-1$

    private static final String LARGE_HEADER_STYLE = "LargeHeaderLabel"; //$NON-NLS-1$

    private static final String PAGE_TITLE_STYLE = "PageTitleLabel"; //$NON-NLS-1$

    private static final String SECTION_TITLE = "SectionTitle"; //$NON-NLS-1$

    private static final String PAGE_SECTION_TITLE = "SectionTitle"; //$NON-NLS-1$

    private static final String INSTALL_LINK_STYLE = "InstallLinkStyle";

    private static final String DESCRIPTION_STYLE = "DescriptionStyle";

    private static final String SECTION_DESCRIPTION_STYLE = "SectionDescriptionStyle"; //$NON-NLS-1$

    private static final String EXTENSION_NAME_STYLE = "ExtensionNameStyle";

    private static final String DEPENDENCY_NAME_STYLE = "DependencyNameStyle";

    private static final String INSTALLED_EXTENSION_NAME_STYLE = "InstalledExtensionNameStyle";

    private static final String POPUP_MESSAGE_STYLE = "PopupMessageStyle";

    /**
     * Created on the first getInstance call and kept for the life of the class; there is no reset.
     */
    private static UIHelper instance;

    /**
     * Forms toolkit used by the create methods that call toolkit.createLabel or
     * toolkit.createComposite; the others construct SWT widgets directly.
     */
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

    private static final String BANNER_FONT_ID = "org.eclipse.jface.bannerfont"; //$NON-NLS-1$

    private Font popupFontBold;

    private Font popupFont;

    private Font parametersNavSmallFont;

    /**
     * Overwritten on every call to the image variant of createSectionTitle, so it holds only the
     * image label from the latest call.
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

    private Font normalBoldFont;

    private Font reducedFont;

    private Font largeHeaderFont;

    /**
     * Fonts are built here, so construction needs the running workbench theme that initFonts
     * reads.
     */
    private UIHelper(FormToolkit toolkit) {
	this.toolkit = toolkit;
	initFonts();
    }

    /**
     * The null check is not synchronized, so the first call should come from a single thread such
     * as the UI thread.
     */
    public static UIHelper getInstance() {
	if (instance == null) {
	    instance = new UIHelper(new FormToolkit(Display.getDefault()));
	}
	return instance;
    }

    /**
     * Each size scales the banner font height and casts to int, which truncates. With a height of
     * 10: large label 18, large header 12, not-connected 14, loading 11, header 9, section title
     * 13, small link 8, name 11, popup 8, bold popup 9.
     */
    private void initFonts() {
	// Only the first FontData entry is used, both here and for the array fetched below.
	FontData bannerFontData = getFont(BANNER_FONT_ID).getFontData()[0];
	FontData largeLabelData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.8),
	        SWT.NORMAL);
	largeLabelFont = new Font(Display.getDefault(), largeLabelData);

	FontData largeHeaderData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.2),
	        SWT.BOLD);
	largeHeaderFont = new Font(Display.getDefault(), largeHeaderData);

	FontData notConnectedFontData = new FontData(bannerFontData.getName(),
	        (int) (bannerFontData.getHeight() * 1.4), SWT.NORMAL);
	notConnectedFont = new Font(Display.getDefault(), notConnectedFontData);
	FontData loadingFontData = new FontData(bannerFontData.getName(), (int) (bannerFontData.getHeight() * 1.1),
	        SWT.NORMAL);
	loadingFont = new Font(Display.getDefault(), loadingFontData);
	FontData fontData[] = getFontData(BANNER_FONT_ID);
	FontData headerLabelData = new FontData(fontData[0].getName(), fontData[0].getHeight() - 1, fontData[0]
	        .getStyle());
	headerLabelFont = new Font(Display.getDefault(), headerLabelData);
	sectionTitleFont = new Font(Display.getDefault(), fontData[0].getName(),
	        (int) (fontData[0].getHeight() * 1.37), SWT.NORMAL);
	pageSectionTitleFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);

	editorStatusBarFont = new Font(Display.getDefault(), fontData[0].getName(),
	        (int) (fontData[0].getHeight() * 1.2), SWT.NORMAL);
	FontData normalData = new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.NORMAL);
	normalFont = new Font(Display.getDefault(), normalData);
	FontData normalBoldData = new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
	normalBoldFont = new Font(Display.getDefault(), normalBoldData);

	// The size is the smaller of one point less and 94 percent. A height of 10 gives min(9, 9) =
	// 9, while a height of 20 gives min(19, 18) = 18, so larger fonts shrink by more than a point.
	FontData reducedData = new FontData(fontData[0].getName(), Math.min(fontData[0].getHeight() -1, (int) (fontData[0].getHeight() * 0.94)), SWT.NORMAL);
	reducedFont = new Font(Display.getDefault(), reducedData);
	FontData linkData = new FontData(fontData[0].getName(), fontData[0].getHeight() - 1, SWT.NORMAL);
	linkFont = new Font(Display.getDefault(), linkData);

	// Copies linkData's name and height, so the install link font matches the link font.
	FontData installLinkData = new FontData(linkData.getName(), linkData.getHeight(), SWT.NORMAL);
	installLinkFont = new Font(Display.getDefault(), installLinkData);
	installLinkForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	FontData smallLinkData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
	smallLinkFont = new Font(Display.getDefault(), smallLinkData);
	FontData parametersNavSmallData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.85),
	        SWT.NORMAL);
	parametersNavSmallFont = new Font(Display.getDefault(), parametersNavSmallData);
	FontData descriptionData = new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.NORMAL);
	descriptionFont = new Font(Display.getCurrent(), descriptionData);
	// The theme is checked once here, so these RGB colours stay as chosen even if the theme
	// changes after the singleton exists.
	descriptionForeground = (UIHelper.isDarkThemeUsed()) ? new Color(Display.getDefault(), 224, 224, 224)
	        : new Color(Display.getDefault(), 35, 35, 35);

	FontData sectionDescriptionData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84),
	        SWT.NORMAL);
	sectionDescriptionFont = new Font(Display.getCurrent(), sectionDescriptionData);
	sectionDescriptionForeground = (UIHelper.isDarkThemeUsed()) ? new Color(Display.getDefault(), 224, 224, 224)
	        : new Color(Display.getDefault(), 35, 35, 35);

	FontData nameData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 1.17), fontData[0]
	        .getStyle());
	nameFont = new Font(Display.getCurrent(), nameData);
	nameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	FontData dependencyData = new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.NORMAL);
	dependencyFont = new Font(Display.getCurrent(), dependencyData);
	dependencyForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	FontData installedNameData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 1.1),
	        fontData[0].getStyle());
	installedNameFont = new Font(Display.getCurrent(), installedNameData);
	installedNameForeground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	FontData installedPublisherData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.85),
	        SWT.NORMAL);
	installedPublisherFont = new Font(Display.getCurrent(), installedPublisherData);

	FontData popupFontData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.84), SWT.NORMAL);
	popupFont = new Font(Display.getCurrent(), popupFontData);

	FontData popupFontBoldData = new FontData(fontData[0].getName(), (int) (fontData[0].getHeight() * 0.94),
	        SWT.BOLD);
	popupFontBold = new Font(Display.getCurrent(), popupFontBoldData);
    }

    public Font getSmallLinkFont() {
	return smallLinkFont;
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
     * Both lookups go through the current theme's font registry by id, so the result follows the
     * active theme when this is called.
     */
    private Font getFont(String id) {
	return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
    }

    private FontData[] getFontData(String id) {
	return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().getFontData(id);
    }

    /**
     * Uses only sectionTitleFont and the SECTION_TITLE class, with no explicit colours, so the
     * theme CSS decides the colours.
     */
    public Label createSectionTitle(Composite parent, String text) {
	Label label = toolkit.createLabel(parent, text);
	label.setFont(sectionTitleFont);
	WidgetElement.setCSSClass(label, SECTION_TITLE);
	return label;
    }

    public Label createPageSectionTitle(Composite parent, String text) {
	Label label = toolkit.createLabel(parent, text);
	label.setFont(pageSectionTitleFont);
	// Copying the parent's background makes the label blend into a parent that is not styled by
	// the toolkit.
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, PAGE_SECTION_TITLE);
	return label;
    }

    public Label createPageSectionDescription(Composite parent, String text) {
	// SWT.WRAP lets long descriptions break across lines once the layout gives the label a width.
	Label label = new Label(parent, SWT.WRAP);
	label.setText(text);
	label.setFont(sectionDescriptionFont);
	label.setForeground(sectionDescriptionForeground);

	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.SECTION_DESCRIPTION_STYLE);
	return label;
    }

    public Button createCheckBoxTitle(Composite parent, String text) {
	Button button = new Button(parent, SWT.CHECK);

	button.setText(text);
	button.setFont(pageSectionTitleFont);
	button.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(button, PAGE_SECTION_TITLE);
	return button;
    }

    /**
     * Puts a two-column, margin-free composite into parent: the image in the first cell and the
     * title in the second.
     */
    public Control createSectionTitle(Composite parent, String text, ImageDescriptor image) {
	GridLayout layout = new GridLayout(2, false);
	layout.marginWidth = 0;
	layout.marginHeight = 0;
	Composite con = createGridComposite(parent, true, false, layout);

	// The label is created even when image is null, so the 32x32 cell is kept and titles stay
	// aligned with or without an icon.
	imageLabel = toolkit.createLabel(con, "");

	if (image != null) {
	    Image createdImage = image.createImage();
	    imageLabel.setImage(createdImage);
	    // The Image comes from the descriptor and is owned here, so it is disposed together with
	    // the label.
	    imageLabel.addDisposeListener(e -> createdImage.dispose());
	}
	GridDataFactory.fillDefaults().applyTo(imageLabel);
	// fillDefaults applied GridData just above, which makes this cast valid.
	GridData gd = (GridData) imageLabel.getLayoutData();
	gd.heightHint = 32;
	gd.widthHint = 32;

	Label label = toolkit.createLabel(con, text);
	label.setFont(sectionTitleFont);
	WidgetElement.setCSSClass(label, SECTION_TITLE);
	// Returns the text label, not the enclosing composite; callers that lay out the result are
	// placing the label inside con.
	return label;
    }

    public Composite createComposite(Composite content, int style, Color background) {
	Composite composite = new Composite(content, style);
	// Sets the e4 CSS "skip.css.background" key so that a background set below is the one the
	// composite shows.
	composite.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	if (background != null) {
	    composite.setBackground(background);
	}
	return composite;
    }

    public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, int hSpan,
	    int vSpan, Layout layout) {
	Composite composite = toolkit.createComposite(parent);
	composite.setLayout(layout);
	// Always fills in both directions; only grabbing excess space and the spans vary with the
	// arguments.
	GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical).align(SWT.FILL, SWT.FILL).span(hSpan, vSpan)
	        .applyTo(composite);
	return composite;
    }

    public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, Layout layout) {
	// Shorthand for a one-column, one-row span.
	return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
    }

    public Link createSmallLink(Composite parent, String text) {
	Link link = new Link(parent, SWT.NO_FOCUS);
	// Wraps the whole text in an anchor, so all of it is one clickable link;
	// createSmallLinkFromText expects the caller to supply its own anchor markup.
	link.setText("<a>" + text + "</a>");
	link.setFont(smallLinkFont);
	return link;
    }

    public Link createSmallLinkFromText(Composite parent, String text) {
	Link link = new Link(parent, SWT.NO_FOCUS);
	link.setText(text);
	link.setFont(smallLinkFont);
	return link;
    }

    public Label createLargeLabel(Composite parent, String text) {
	Label label = toolkit.createLabel(parent, text);
	label.setFont(largeLabelFont);
	WidgetElement.setCSSClass(label, UIHelper.LARGE_HEADER_STYLE);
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
     * Unlike the other label methods, this one passes the caller's style through, for example
     * SWT.WRAP.
     */
    public Label createDescriptionLabel(Composite parent, String text, int style) {
	Label label = new Label(parent, style);
	label.setText(text);
	label.setFont(descriptionFont);
	label.setForeground(descriptionForeground);
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.DESCRIPTION_STYLE);
	return label;
    }

    public Label createNameLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.NORMAL);
	label.setText(text);
	label.setFont(nameFont);
	label.setForeground(nameForeground);
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.EXTENSION_NAME_STYLE);
	return label;
    }

    public Label createDependencyNameLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.NORMAL);
	label.setText(text);
	label.setFont(dependencyFont);
	label.setForeground(dependencyForeground);
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.DEPENDENCY_NAME_STYLE);
	return label;
    }

    public Label createInstalledNameLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.NORMAL);
	label.setText(text);
	label.setFont(installedNameFont);
	label.setForeground(installedNameForeground);
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.INSTALLED_EXTENSION_NAME_STYLE);
	return label;
    }

    public Label createPublisherNameLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.NORMAL);
	label.setText(text);
	label.setFont(installedPublisherFont);
	// Reuses the installed-name colour and CSS class, so publisher names are styled like installed
	// names and differ only in the smaller font.
	label.setForeground(installedNameForeground);
	label.setBackground(parent.getBackground());
	WidgetElement.setCSSClass(label, UIHelper.INSTALLED_EXTENSION_NAME_STYLE);
	return label;
    }

    public Label createPopupMessageLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.NORMAL);
	label.setText(text);
	label.setFont(popupFont);
	WidgetElement.setCSSClass(label, UIHelper.POPUP_MESSAGE_STYLE);
	return label;
    }

    public Label createPopupMessageLabel(Composite parent, String text, int style) {
	Label label = new Label(parent, style);
	label.setText(text);
	label.setFont(popupFont);
	WidgetElement.setCSSClass(label, UIHelper.POPUP_MESSAGE_STYLE);
	return label;
    }

    /**
     * Trimmer to truncate a control's text to fit the visible area.
     * 
     * @param <E> the type of the control holding the text
     */
    public abstract static class TextTrimmer<E extends Control> implements ControlListener {

	/**
	 * Suffix appended to every trimmed text; its measured width counts toward the fit.
	 */
	private static final String SHORTENED = "..."; //$NON-NLS-1$

	private E control;

	/**
	 * Original text captured at construction; each trim starts again from it, so growing the
	 * control brings back characters trimmed earlier.
	 */
	private String fullText;

	/**
	 * True only when the control had no tooltip of its own; only then does the trimmer set and
	 * clear tooltips.
	 */
	private boolean setTooltip;

	protected boolean trimmed = false;

	/**
	 * Measured pixel width of the full text, updated only on passes where it fits untrimmed.
	 */
	protected int textLength;

	protected TextTrimmer(E control) {
	    this.control = control;
	    this.fullText = getText(control);
	    // The text must already be non-empty, because it becomes the fixed source for every later
	    // trim.
	    if (this.fullText == null || fullText.length() == 0) {
		throw new IllegalArgumentException("setText must be called on control before using the TextTrimmer");
	    }
	    setTooltip = control.getToolTipText() == null || control.getToolTipText().trim().length() == 0;
	    // Trims once right away, then again on every resize through the listener added next.
	    trimIfNeeded();
	    control.addControlListener(this);
	    // A 100-pixel width hint plus horizontal grab keeps the preferred width small, so the
	    // layout sizes the control from the available space rather than from the full text width.
	    Object layoutData = control.getLayoutData();
	    if (layoutData == null) {
		control.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(true, false)
		        .align(SWT.FILL, SWT.CENTER).create());
	    } else if (layoutData instanceof GridData) {
		((GridData) layoutData).grabExcessHorizontalSpace = true;
		((GridData) layoutData).widthHint = 100;
	    }
	}

	protected abstract String getText(E control);

	protected abstract void setText(E control, String text);

	private void trimIfNeeded() {
	    Rectangle bounds = control.getBounds();
	    int allowedWidth = bounds.width;
	    // Controls 10 pixels wide or less, such as ones not yet laid out with zero bounds, are
	    // left alone. Otherwise 10 pixels are kept as margin.
	    if (allowedWidth <= 10) {
		return;
	    }
	    allowedWidth -= 10;
	    GC gc = new GC(control);
	    try {
		gc.setFont(control.getFont());
		Point size = gc.textExtent(fullText);
		String newText;
		// If the full text fits, it is restored and any tooltip set by this trimmer is cleared.
		if (size.x <= allowedWidth) {
		    newText = fullText;
		    if (setTooltip) {
			control.setToolTipText("");
		    }
		    trimmed = false;
		    textLength = size.x;
		} else {
		    int length = fullText.length();
		    // This first guess is capped at the text length. For example, 20 characters measuring
		    // 200 px with 100 px allowed gives min(40, 20) = 20, so the forward loop is skipped
		    // and the backward loop does the work.
		    int charsToUse = Math.min((length * size.x) / allowedWidth, length);
		    // Grows the prefix while one more character plus the ellipsis still stays under the
		    // allowed width.
		    while (charsToUse < length - 1) {
			size = gc.textExtent(fullText.substring(0, charsToUse + 1) + SHORTENED);
			if (size.x >= allowedWidth) {
			    break;
			}
			charsToUse++;
		    }
		    // Shrinks the prefix until it plus the ellipsis fits. If nothing fits, charsToUse
		    // reaches 0 and the text becomes just the ellipsis.
		    while (charsToUse > 0) {
			size = gc.textExtent(fullText.substring(0, charsToUse) + SHORTENED);
			if (size.x <= allowedWidth) {
			    break;
			}
			charsToUse--;
		    }
		    newText = fullText.substring(0, charsToUse) + SHORTENED;
		    if (setTooltip) {
			control.setToolTipText(fullText);
		    }
		    trimmed = true;
		}
		// The text is set and the parent laid out only when the result changed, so resizes that
		// trim to the same text cause no extra layout.
		if (!getText(control).equals(newText)) {
		    setText(control, newText);
		    control.getParent().layout(true);
		}
	    } finally {
		// The GC is an OS resource and is disposed in finally, even if measuring throws.
		gc.dispose();
	    }
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * Each resize recomputes the trim from fullText against the new bounds.
	 */
	public void controlResized(ControlEvent e) {
	    trimIfNeeded();
	}
    }

    /**
     * Connects the generic trimmer to Label's getText and setText.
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

    /**
     * Gives the same answer whether or not the caller is on the UI thread.
     */
    public static boolean isDarkThemeUsed() {
	if (Display.getCurrent() == null) {
	    // Off the UI thread the check runs through syncExec, which blocks the caller until the
	    // display thread has run it. The one-element array carries the result out, because a
	    // lambda cannot assign a local variable.
	    boolean dark[] = new boolean[1];
	    Runnable r = () -> dark[0] = PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme();
	    Display.getDefault().syncExec(r);
	    return dark[0];
	} else {
	    if (PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme()) {
		return true;
	    }
	    return false;
	}
    }

    /**
     * Compares the instance-scope theme preference "themeid" with one theme id; a missing
     * preference yields null and so false.
     */
    public static boolean isDevStyleInUse() {
	return "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE
	        .getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
    }

    /**
     * Boolean.getBoolean reads a system property and is true only when that property equals
     * "true", ignoring case.
     */
    public static boolean isDevStyleDark() {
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

    public Font getHeaderLabelFont() {
	return headerLabelFont;
    }

    public Font getLargeHeaderFont() {
        return largeHeaderFont;
    }
    
    public Font getLargeLabelFont() {
	return largeLabelFont;
    }

    public Font getSectionTitleFont() {
	return sectionTitleFont;
    }

    public Font getDescriptionFont() {
	return descriptionFont;
    }

    public Font getNormalFont() {
	return normalFont;
    }

    public Font getNormalBoldFont() {
	return normalBoldFont;
    }

    public Font getReducedFont() {
        return reducedFont;
    }
}
