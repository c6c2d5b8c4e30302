/*
 * Builds the welcome view's widgets and gives them a fixed set of fonts and colors, most of them
 * scaled from the current workbench theme's banner font. One lazily created instance wraps a
 * FormToolkit on the default display. Its constructor runs initFonts, which creates every Font up
 * front and registers two bundled TrueType files for the decorative fonts. The factory methods
 * create labels, links, grid composites and icon-plus-text rows, applying one of those fonts and a
 * background, and often setting the "skip.css.background" data key so theme styling keeps that
 * background. TextTrimmer is a resize listener that shortens a control's text with an ellipsis to
 * fit its width. The static checks report whether the widget background is dark and which theme
 * preference or system property is set.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * UI helper to layout the view and editor.
 */
public class UIHelper {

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

    private static final String DEPENDENCY_NAME_STYLE = "DependencyNameStyle";

    private static final String INSTALLED_EXTENSION_NAME_STYLE = "InstalledExtensionNameStyle";

    private static final String POPUP_MESSAGE_STYLE = "PopupMessageStyle";

    /**
     * Shared instance, assigned on the first getInstance call and returned unchanged afterwards.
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

    private Font titleFont;

    private Font pageSectionTitleFont;

    private Font popupFontBold;

    private Font popupFont;

    private Font parametersNavSmallFont;

    /**
     * Holds the image label of the most recent createSectionTitle call that takes an image; each
     * such call replaces it.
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

    private Font loadingBoldFont;

    private Font loadingFontSmaller;

    private Font loadingBoldFontSmaller;

    /**
     * Starts null and is filled from the system widget foreground by the first createWebFontLink
     * call, then reused by every later link.
     */
    private Color linkForeground;

    private Font thankyouFont;

    private Font orSomethingFont;

    private Font backtoCodeFont;

    private Font headerSexyfont;

    /**
     * Binds TextTrimmer to Label's own text accessors; create it only after the label has
     * non-empty text, because the TextTrimmer constructor rejects empty text.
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
     * Hyperlink used for the web font links.
     */
    public class UnstyledLink extends Hyperlink {
        /**
         * Adds no behavior to Hyperlink; because it is a non-static inner class, every instance is
         * tied to the enclosing UIHelper object.
         */
        public UnstyledLink(Composite parent, int style) {
            super(parent, style);
        }
    }

    /**
     * Private, so getInstance is the only way in; every font is built here, once, from the theme
     * that is active at that moment.
     */
    private UIHelper(FormToolkit toolkit) {
        this.toolkit = toolkit;
        initFonts();
    }

    /**
     * Returns the shared UI helper instance, creating it on first use.
     * 
     * @return the UI helper instance
     */
    public static UIHelper getInstance() {
        // The first caller decides when the fonts are built; later calls get the same fonts even
        // if the theme has since changed.
        if (instance == null) {
            instance = new UIHelper(new FormToolkit(Display.getDefault()));
        }
        return instance;
    }

    private void initFonts() {
        // Every size below is a multiple of this height; for example, a banner height of 10 gives
        // 28 for the thank-you font, 16 for the bold header, 20 for the "or something" font and 14
        // for the back-to-code font.
        FontData bannerFontData = getFont(BANNER_FONT_ID).getFontData()[0];

        try {
            // A null name means the font file could not be registered, so that field stays null
            // and its getter returns null.
            String welcomeFontName = loadFont(CodeWelcomePlugin
                    .getResource("fonts/BilboSwashCaps-Regular.ttf"));
            if (welcomeFontName != null) {
                // The int cast truncates, so a height of 11 gives (int) 30.8 = 30.
                thankyouFont = new Font(Display.getDefault(), welcomeFontName,
                        (int) (bannerFontData.getHeight() * 2.8), SWT.NORMAL);
                headerSexyfont = new Font(Display.getDefault(),
                        welcomeFontName,
                        (int) (bannerFontData.getHeight() * 1.6), SWT.BOLD);
                orSomethingFont = new Font(Display.getDefault(),
                        welcomeFontName,
                        bannerFontData.getHeight() * 2, SWT.NORMAL);
            }
            String backToCodeFontName = loadFont(CodeWelcomePlugin
                    .getResource("fonts/Palanquin-Light.ttf"));
            if (backToCodeFontName != null) {
                backtoCodeFont = new Font(Display.getDefault(),
                        backToCodeFontName,
                        (int) (bannerFontData.getHeight() * 1.4), SWT.NORMAL);
            }
        } catch (Exception e) {
            // One exception ends the whole block, so any decorative font not created before the
            // failure stays null; the sized fonts below are still built.
            CodeWelcomePlugin.getDefault().log(e);
        }

        // Scaled from the banner font's family name, with a normal weight, so these fonts do not
        // inherit the theme font's style bits.
        FontData largeLabelData = new FontData(bannerFontData.getName(),
                (int) (bannerFontData.getHeight() * 1.8), SWT.NORMAL);
        largeLabelFont = new Font(Display.getDefault(), largeLabelData);

        FontData notConnectedFontData = new FontData(bannerFontData.getName(),
                (int) (bannerFontData.getHeight() * 1.4), SWT.NORMAL);
        notConnectedFont = new Font(Display.getDefault(), notConnectedFontData);

        FontData loadingFontData = new FontData(bannerFontData.getName(),
                (int) (bannerFontData.getHeight() * 1.1), SWT.NORMAL);
        loadingFont = new Font(Display.getDefault(), loadingFontData);

        FontData loadingFontDataSmaller = new FontData(
                bannerFontData.getName(), (int) (bannerFontData.getHeight()
                        * 0.9), SWT.NORMAL);
        loadingFontSmaller = new Font(Display.getDefault(),
                loadingFontDataSmaller);

        FontData loadingBoldFontData = new FontData(bannerFontData.getName(),
                (int) (bannerFontData.getHeight() * 1.1), SWT.BOLD);
        loadingBoldFont = new Font(Display.getDefault(), loadingBoldFontData);

        FontData loadingBoldFontDataSmaller = new FontData(
                bannerFontData.getName(), (int) (bannerFontData.getHeight()
                        * 0.9), SWT.BOLD);
        loadingBoldFontSmaller = new Font(Display.getDefault(),
                loadingBoldFontDataSmaller);

        // Reads the same theme font again as raw FontData; the remaining fonts copy its name, and
        // some also keep its style.
        FontData[] fontData = getFontData(BANNER_FONT_ID);

        FontData headerLabelData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 1.2), fontData[0].getStyle());
        headerLabelFont = new Font(Display.getDefault(), headerLabelData);

        titleFont = new Font(Display.getDefault(), fontData[0].getName(),
                (int) (fontData[0].getHeight() * 1.37), SWT.BOLD);

        pageSectionTitleFont = new Font(Display.getDefault(),
                fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);

        editorStatusBarFont = new Font(Display.getDefault(),
                fontData[0].getName(), (int) (fontData[0].getHeight() * 1.2),
                SWT.NORMAL);

        FontData normalData = new FontData(fontData[0].getName(),
                fontData[0].getHeight(), SWT.NORMAL);
        normalFont = new Font(Display.getDefault(), normalData);

        // Always at least one point smaller than normal: for height 10, min(9, 9) = 9, and for
        // height 20, min(19, 18) = 18.
        FontData reducedData = new FontData(fontData[0].getName(),
                Math.min(fontData[0].getHeight() - 1,
                        (int) (fontData[0].getHeight() * 0.94)), SWT.NORMAL);
        reducedFont = new Font(Display.getDefault(), reducedData);

        // One point below the theme height; the install link font reuses this name and height.
        FontData linkData = new FontData(fontData[0].getName(),
                fontData[0].getHeight() - 1, SWT.NORMAL);
        linkFont = new Font(Display.getDefault(), linkData);

        FontData installLinkData = new FontData(linkData.getName(),
                linkData.getHeight(), SWT.NORMAL);
        installLinkFont = new Font(Display.getDefault(), installLinkData);
        installLinkForeground = Display.getDefault().getSystemColor(
                SWT.COLOR_BLACK);

        FontData smallLinkData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 0.85), 4);
        smallLinkFont = new Font(Display.getDefault(), smallLinkData);

        FontData parametersNavSmallData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
        parametersNavSmallFont = new Font(Display.getDefault(),
                parametersNavSmallData);

        FontData descriptionData = new FontData(fontData[0].getName(),
                fontData[0].getHeight(), SWT.NORMAL);
        descriptionFont = new Font(Display.getCurrent(), descriptionData);
        // Light gray text on a dark widget background and near-black text otherwise, chosen once
        // when the fonts are built.
        descriptionForeground = (isDarkThemeUsed() ? new Color(
                Display.getDefault(), 224, 224, 224) : new Color(
                Display.getDefault(), 35, 35, 35));

        FontData sectionDescriptionData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 0.84), SWT.NORMAL);
        sectionDescriptionFont = new Font(Display.getCurrent(),
                sectionDescriptionData);
        sectionDescriptionForeground = (isDarkThemeUsed() ? new Color(
                Display.getDefault(), 224, 224, 224) : new Color(
                Display.getDefault(), 35, 35, 35));

        // Keeps the theme font's style and adds 17 percent to the height, so height 12 becomes
        // (int) 14.04 = 14.
        FontData nameData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 1.17), fontData[0].getStyle());
        nameFont = new Font(Display.getCurrent(), nameData);
        nameForeground = Display.getDefault()
                .getSystemColor(SWT.COLOR_BLACK);

        FontData dependencyData = new FontData(fontData[0].getName(),
                fontData[0].getHeight(), SWT.NORMAL);
        dependencyFont = new Font(Display.getCurrent(), dependencyData);
        dependencyForeground = Display.getDefault().getSystemColor(
                SWT.COLOR_BLACK);

        FontData installedNameData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 1.1), fontData[0].getStyle());
        installedNameFont = new Font(Display.getCurrent(), installedNameData);
        installedNameForeground = Display.getDefault().getSystemColor(
                SWT.COLOR_BLACK);

        FontData installedPublisherData = new FontData(fontData[0].getName(),
                (int) (fontData[0].getHeight() * 0.85), SWT.NORMAL);
        installedPublisherFont = new Font(Display.getCurrent(),
                installedPublisherData);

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

    public Font getLoadingFontSmaller() {
        return loadingFontSmaller;
    }

    public Font getLoadingBoldFontSmaller() {
        return loadingBoldFontSmaller;
    }

    public Font getLoadingBoldFont() {
        return loadingBoldFont;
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

    public Font getThankYouFont() {
        return thankyouFont;
    }

    public Font getHeaderSexyfont() {
        return headerSexyfont;
    }

    public Font getOrSomthingFont() {
        return orSomethingFont;
    }

    public Font getBackToCodingFont() {
        return backtoCodeFont;
    }

    private String loadFont(File file) {
        try {
            // AWT parses the file only to read the font's name, which the caller then passes to
            // SWT as the family name.
            String fontName = java.awt.Font.createFont(
                    java.awt.Font.TRUETYPE_FONT, file).deriveFont(12)
                    .getFontName();
            Display display = Display.getDefault();

            // SWT must register the file with the display before a Font can be created by that
            // name; if it refuses, null is returned and no decorative font is made.
            boolean loadFont = display.loadFont(file.getAbsolutePath());
            if (!loadFont) {
                return null;
            }
            return fontName;
        } catch (Exception e) {
            CodeWelcomePlugin.getDefault().log(e);
            return null;
        }
    }

    private Font getFont(String id) {
        // Both lookups read the current theme's font registry each time they are called.
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                .getFontRegistry().get(id);
    }

    private FontData[] getFontData(String id) {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                .getFontRegistry().getFontData(id);
    }

    /**
     * Creates a section title.
     * 
     * @param parent
     *            the parent widget
     * @param text
     *            the title text
     * @return the section title
     */
    public Label createSectionTitle(Composite parent, String text) {
        Label label = toolkit.createLabel(parent, text);
        // This data key marks the label so theme styling leaves its background as set here.
        label.setData("skip.css.background", "true");
        label.setFont(titleFont);
        return label;
    }

    /**
     * Creates a page section title using the parent's background.
     * 
     * @param parent
     *            the parent widget
     * @param text
     *            the title text
     * @return the page section title
     */
    public Label createPageSectionTitle(Composite parent, String text) {
        Label label = toolkit.createLabel(parent, text);
        label.setFont(pageSectionTitleFont);
        // Copies the parent's background at creation time, so a later change to the parent is not
        // reflected.
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createPageSectionDescription(Composite parent, String text) {
        // SWT.WRAP lets a long description break across lines when the layout limits its width.
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setFont(sectionDescriptionFont);
        label.setForeground(sectionDescriptionForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Control createSectionTitle(Composite parent, String text,
            ImageDescriptor image) {
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        Composite con = createGridComposite(parent, true, false, layout);
        // The image label is created even when image is null, so the title text always sits in the
        // second of the two columns.
        imageLabel = toolkit.createLabel(con, "");

        if (image != null) {
            Image createdImage = image.createImage();
            imageLabel.setImage(createdImage);
            // The label owns the created image, which is disposed together with it.
            imageLabel.addDisposeListener(e -> createdImage.dispose());
        }
        GridDataFactory.fillDefaults().applyTo(imageLabel);
        // applyTo just installed GridData, so the cast holds; the 32 by 32 hints reserve the icon
        // cell even when it is empty.
        GridData gd = ((GridData) imageLabel.getLayoutData());
        gd.heightHint = 32;
        gd.widthHint = 32;
        Label label = toolkit.createLabel(con, text);
        label.setFont(titleFont);
        // Returns the text label, not the two-column composite that holds it.
        return label;
    }

    public Composite createGridComposite(Composite parent,
            boolean grabHorizontal, boolean grabVertical, int hSpan, int vSpan,
            Layout layout) {
        Composite composite = toolkit.createComposite(parent);
        composite.setLayout(layout);
        // Fills its cell in both directions; the grab flags decide whether it also takes extra
        // space from the parent grid.
        GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical)
                .align(GridData.FILL, GridData.FILL).span(hSpan, vSpan)
                .applyTo(composite);
        return composite;
    }

    public Composite createGridComposite(Composite parent,
            boolean grabHorizontal, boolean grabVertical, Layout layout) {
        return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1,
                layout);
    }

    public Link createSmallLink(Composite parent, String text) {
        Link link = new Link(parent, SWT.NO_FOCUS);
        // The whole text becomes one anchor, so a click anywhere on it fires the link's selection.
        link.setText("<a>" + text + "</a>");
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

    public Label createDescriptionLabel(Composite parent, String text,
            int style) {
        // The caller supplies the style bits, for example SWT.WRAP, which the other label
        // factories fix.
        Label label = new Label(parent, style);
        label.setText(text);
        label.setFont(descriptionFont);
        label.setForeground(descriptionForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createNameLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(text);
        label.setFont(nameFont);
        label.setForeground(nameForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createDependencyNameLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(text);
        label.setFont(dependencyFont);
        label.setForeground(dependencyForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createInstalledNameLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(text);
        label.setFont(installedNameFont);
        label.setForeground(installedNameForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createPublisherNameLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(text);
        label.setFont(installedPublisherFont);
        // Publisher labels share the installed-name foreground and differ from installed names
        // only in the smaller font.
        label.setForeground(installedNameForeground);
        label.setBackground(parent.getBackground());
        return label;
    }

    public Label createPopupMessageLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(text);
        label.setFont(popupFont);
        return label;
    }

    public Label createPopupMessageLabel(Composite parent, String text,
            int style) {
        Label label = new Label(parent, style);
        label.setText(text);
        label.setFont(popupFont);
        return label;
    }

    /**
     * Class used to trim text in widgets
     */
    public static abstract class TextTrimmer<E extends Control> implements
            ControlListener {

        private static final String SHORTENED = "...";

        private E control;

        private String fullText;

        private boolean setTooltip;

        protected boolean trimmed = false;

        protected int textLength;

        /**
         * Reads the text through the subclass's getText, so it must already be set; a null or
         * empty text throws IllegalArgumentException.
         */
        protected TextTrimmer(E control) {
            this.control = control;
            fullText = getText(control);
            if (fullText == null || fullText.length() == 0) {
                throw new IllegalArgumentException(
                        "setText must be called on "
                                + "control before using the TextTrimmer");
            }
            // The trimmer manages the tooltip only when the control had no tooltip of its own, so
            // a tooltip set by the caller is never replaced.
            setTooltip = control.getToolTipText() == null
                    || control.getToolTipText().trim().length() == 0;
            // Trims once at construction in case the control already has a size, then trims again
            // on every resize.
            trimIfNeeded();
            control.addControlListener(this);

            Object layoutData = control.getLayoutData();
            // A width hint of 100 makes the grid layout ask for that width instead of the full
            // text width, so the control can shrink and be trimmed; existing GridData gets the
            // same hint and horizontal grab.
            if (layoutData == null) {
                control.setLayoutData(GridDataFactory.swtDefaults()
                        .hint(100, -1).grab(true, false)
                        .align(SWT.FILL, SWT.CENTER).create());

            } else if (layoutData instanceof GridData) {
                ((GridData) layoutData).grabExcessHorizontalSpace = true;
                ((GridData) layoutData).widthHint = 100;
            }

        }

        protected abstract String getText(E control);

        protected abstract void setText(E control, String text);

        private void trimIfNeeded() {
            // Uses the control's current width; before the first layout this is 0 and the method
            // returns below.
            Rectangle bounds = control.getBounds();
            int allowedWidth = bounds.width;
            // Controls up to 10 pixels wide, such as those not yet laid out with width 0, are
            // left untouched until a real size arrives.
            if (allowedWidth <= 10) {
                // too narrow, ignore while rendering
                return;
            }
            // A 110-pixel-wide control gives 100 pixels for the text.
            allowedWidth -= 10; // leave some padding

            GC gc = new GC(control);
            try {
                // Text is measured with the control's own font so that the measured widths match
                // what is drawn.
                gc.setFont(control.getFont());
                Point size = gc.textExtent(fullText);
                String newText;

                if (size.x <= allowedWidth) {
                    // check this before trimming, we might have more space from
                    // a previous trim
                    newText = fullText;
                    if (setTooltip) {
                        control.setToolTipText("");
                    }
                    trimmed = false;
                    // Records the pixel width of the full text; on the trimmed path this value is
                    // left unchanged.
                    textLength = size.x;
                } else {
                    // estimate the length, then adjust it one character at a time
                    int length = fullText.length();
                    // For example, 40 characters measuring 200 pixels in 100 allowed pixels gives
                    // 80, which the next line caps at 40; the loops below then adjust the count
                    // one character at a time.
                    int charsToUse = length * size.x / allowedWidth;
                    charsToUse = Math.min(charsToUse, length);
                    // Grows the prefix while one more character plus the ellipsis still fits,
                    // stopping one short of the full length.
                    while (charsToUse < length - 1
                            && gc.textExtent(fullText.substring(0,
                                    charsToUse + 1) + SHORTENED).x < allowedWidth) {
                        charsToUse++;
                    }
                    // Shrinks until the prefix with the ellipsis fits. The count
                    // never goes below 0, so a very narrow control shows just "...".
                    while (charsToUse > 0
                            && gc.textExtent(fullText
                                    .substring(0, charsToUse) + SHORTENED).x > allowedWidth) {
                        charsToUse--;
                    }

                    // With 40 characters left after the loops, the label shows those 40 characters
                    // followed by "...".
                    newText = fullText.substring(0, charsToUse) + SHORTENED;
                    if (setTooltip) {
                        control.setToolTipText(fullText);
                    }
                    trimmed = true;
                }

                // Comparing first means an unchanged result neither resets the text nor lays out
                // the parent again, which also stops a relayout-triggered resize from repeating
                // the work.
                if (!getText(control).equals(newText)) {
                    // must modify text in order to force a layout.
                    setText(control, newText);

                    // tell parent to re-layout based on the new text length
                    control.getParent().layout(true);
                }
            } finally {
                // GC holds a native resource, so it is released even if measuring throws.
                gc.dispose();
            }
        }

        public void controlMoved(ControlEvent e) {
        }

        public void controlResized(ControlEvent e) {
            // Each resize measures again from the stored full text, so a control that grows shows
            // more of it.
            trimIfNeeded();
        }

    }

    public static boolean isDarkThemeUsed() {

        // Display.getCurrent is null off the UI thread, so the color is read inside syncExec on
        // the display thread, and the one-element array carries the result out of the lambda.
        if (Display.getCurrent() == null) {
            final boolean[] dark = new boolean[1];
            Display.getDefault().syncExec(() -> {
                Color color = Display.getDefault()
                        .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
                RGB rgb = color.getRGB();
                // Dark when the integer average of the channels is below 0x7F; for example, (60,
                // 63, 65) averages 62 and counts as dark, while (240, 240, 240) does not.
                dark[0] = ((rgb.red + rgb.green + rgb.blue) / 3 < 0x7F);
            });
            return dark[0];
        }
        Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        RGB rgb = color.getRGB();
        if ((rgb.red + rgb.green + rgb.blue) / 3 < 0x7F) {
            return true;
        }
        return false;
    }

    public static boolean isDevStyleInUse() {
        // Reads the "themeid" preference of the instance scope; when the key is missing, get
        // returns null and the result is false.
        return "com.privavik.eclipse.themes.dark".equals(
                InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme")
                        .get("themeid", null));
    }

    public static boolean isDevStyleDark() {
        // Boolean.getBoolean reads a system property and is true only when that property equals
        // "true", ignoring case.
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

    public Font getSectionTitleFont() {
        return titleFont;
    }

    public Font getDescriptionFont() {
        return descriptionFont;
    }

    public Font getNormalFont() {
        return normalFont;
    }

    public Font getReducedFont() {
        return reducedFont;
    }

    public Composite createComposite(Composite content, int style,
            Color background) {
        Composite composite = new Composite(content, style);
        composite.setData("skip.css.background", "true");
        composite.setBackground(background);
        return composite;
    }

    public Label createHeader(Composite parent, String text, Color background) {
        Label label = new Label(parent, SWT.NONE);
        label.setData("skip.css.background", "true");
        label.setBackground(background);
        // Every header uses the shared normal font whatever its background.
        label.setFont(UIHelper.getInstance().getNormalFont());
        label.setText(text);
        return label;
    }

    public Composite createFeaturesGrid(Composite parent, String icon,
            IconColor color, Color background, Map<String, String> links) {
        // Two equal-width columns, with links and no width hint.
        return createFeaturesGrid(parent, icon, color, 2, background, links);
    }

    public Composite createFeaturesGrid(Composite parent, String icon,
            IconColor color, int columns, int wHint, Color background,
            Map<String, String> links) {
        // Equal-width columns with 4 pixels of spacing; every entry becomes one icon-and-link row
        // filling one cell.
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(columns).equalWidth(true).extendedMargins(0, 0, 0, 0)
                .create());

        for (Entry<String, String> entry : links.entrySet()) {
            // Rows follow the map's iteration order; the link text gets a width hint 20 pixels
            // narrower than wHint, and the icon is indented 3 pixels and aligned to the top.
            createWebFontLink(c, entry.getKey(), entry.getValue(), icon, color,
                    getNormalFont(), 14, 14, GridDataFactory.swtDefaults(), 3,
                    wHint - 20, SWT.BEGINNING, 5, background);
        }
        return c;
    }

    public Composite createFeaturesGrid(Composite parent, String icon,
            IconColor color, int columns, int wHint, Color background,
            String... text) {
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(columns).equalWidth(true).extendedMargins(0, 0, 0, 0)
                .create());
        for (String item : text) {
            // Same cell settings as the link grid, with a plain wrapping label in place of the
            // link.
            createWebFontLabel(c, item, icon, color, getNormalFont(), 14, 14,
                    GridDataFactory.swtDefaults(), 3, wHint - 20, SWT.BEGINNING,
                    5, background);
        }
        return c;
    }

    public Composite createFeaturesGrid(Composite parent, String icon,
            IconColor color, int columns, Color background,
            Map<String, String> links) {
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(columns).equalWidth(true).extendedMargins(0, 0, 0, 0)
                .create());

        for (Entry<String, String> entry : links.entrySet()) {
            createWebFontLink(c, entry.getKey(), entry.getValue(), icon, color,
                    getNormalFont(), 14, 14, GridDataFactory.swtDefaults(), 3,
                    -1, SWT.BEGINNING, 5, background);
        }
        return c;
    }

    public Composite createFeaturesGrid(Composite parent, String icon,
            IconColor color, int columns, Color background, String... text) {
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(columns).equalWidth(true).extendedMargins(0, 0, 0, 0)
                .create());
        for (String item : text) {
            // This variant uses the short form, so its icons are centered vertically with 2 pixels
            // of spacing and no width hint.
            createWebFontLabel(c, item, icon, color, background);
        }
        return c;
    }

    public Composite createWebFontLabel(Composite parent, String text,
            String icon, IconColor color, Color background) {
        return createWebFontLabel(parent, text, icon, color, getNormalFont(), background);
    }

    public Composite createWebFontLabel(Composite parent, String text,
            String icon, IconColor color, Font font, Color background) {
        // Defaults are a 14 by 14 icon, no indent, no width hint, vertical centering and 2 pixels
        // between icon and text.
        return createWebFontLabel(parent, text, icon, color, font, 14, 14, GridDataFactory.swtDefaults(), 0, -1,
                SWT.CENTER, 2, background);
    }

    public Composite createWebFontLink(Composite parent, String text,
            String url, String icon, IconColor color, Font font, int x, int y,
            GridDataFactory labelFactory, int vIndent, int wHint, int vAlign,
            int hSpacing, Color background) {
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        // Two columns, icon then link, with hSpacing pixels between them and a 1-pixel left
        // margin.
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(hSpacing, 0)
                .margins(0, 0).numColumns(2).extendedMargins(1, 0, 0, 0)
                .create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        // skip Eclipse theme styles
        Label label = new Label(c, SWT.WRAP);
        label.setData("skip.css.background", "true");
        label.setBackground(background);
        // The icon is looked up by id and drawn in the given color, with x and y passed on to
        // createImage.
        Image iconImage = WebIcon.lookupByID(icon, false).createImage(color, x, y);
        label.setImage(iconImage);
        // The icon image belongs to its label and is disposed together with it.
        label.addDisposeListener(e -> iconImage.dispose());
        label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, vAlign)
                .indent(0, vIndent).create());
        Hyperlink link = new UnstyledLink(c, SWT.NO_FOCUS | SWT.WRAP);
        link.setToolTipText("Open in browser");
        link.setUnderlined(true);
        link.setFont(font);
        // Display.getCurrent returns null off the UI thread, so the first call here must run on
        // it.
        if (linkForeground == null)
            linkForeground = Display.getCurrent()
                    .getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        link.setForeground(linkForeground);
        link.setText(text);
        // The caller's factory supplies any further grid settings; the vertical alignment and
        // width hint are applied here.
        link.setLayoutData(labelFactory.align(SWT.BEGINNING, vAlign).hint(wHint, -1).create());
        link.setData("skip.css.background", "true");
        link.setBackground(background);
        link.addHyperlinkListener(new HyperlinkAdapter() {

            public void linkActivated(HyperlinkEvent e) {
                // The URL captured from this call is opened when the link is activated.
                PlatformUIUtil.openLink(url);
            }
        });
        return c;
    }

    public Composite createWebFontLabel(Composite parent, String text,
            String icon, IconColor color, Font font, int x, int y,
            GridDataFactory labelFactory, int vIndent, int wHint, int vAlign,
            int hSpacing, Color background) {
        Composite c = UIHelper.getInstance().createComposite(parent, SWT.NONE,
                background);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(hSpacing, 0)
                .margins(0, 0).numColumns(2).extendedMargins(1, 0, 0, 0)
                .create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        // skip Eclipse theme styles
        Label label = new Label(c, SWT.WRAP);
        label.setData("skip.css.background", "true");
        label.setBackground(background);
        // Built like the link row, except that the second cell is a plain wrapping label with no
        // click handling.
        Image iconImage = WebIcon.lookupByID(icon, false).createImage(color, x, y);
        label.setImage(iconImage);
        label.addDisposeListener(e -> iconImage.dispose());
        label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, vAlign)
                .indent(0, vIndent).create());
        // Reuses the variable for the text label; the icon label above has already been added to
        // the composite.
        label = new Label(c, SWT.WRAP);
        label.setFont(font);
        label.setText(text);
        label.setLayoutData(labelFactory.align(SWT.BEGINNING, vAlign).hint(wHint, -1).create());
        label.setData("skip.css.background", "true");
        label.setBackground(background);
        return c;
    }

}
