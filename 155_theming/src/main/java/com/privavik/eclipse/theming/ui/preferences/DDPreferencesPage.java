/*
 * Builds a preference page for choosing the icon color set and the editor color theme, with live
 * previews of both. The constructor reads the stored theme id and icon color mode; createContents
 * then builds the combos first, because the toolbar and the two sample editors read those combos'
 * selections when they are built. Picking an icon color set rebuilds the toolbar icons, and
 * picking an editor theme restyles the Java and TypeScript samples. The choices are only stored by
 * applyChanges, which runs on Apply or OK. The combos are enabled, and changes are stored, only
 * when darkestDarkEnabled is true.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.ui.internal.DevStyleThemeActivationTracker;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Darkest Dark preferences page.
 * 
 * It lets the user pick the color set of the generated icons and the color
 * theme of the editors (using the taldalin.org lib), with a preview.
 *
 */
public class DDPreferencesPage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Viewer for the workbench theme; it holds one fixed entry and stays disabled.
     */
    private ComboViewer workbenchThemeComboViewer;
    private ComboViewer iconsSetComboViewer;
    private ComboViewer editorColorsComboViewer;
    private Display display;
    private FontData javaFontData;
    private StyledText javaEditor;
    private String javaCode;
    /**
     * Cache of colors keyed by their "r,g,b" text, filled by getColorFromString and disposed in
     * dispose().
     */
    Map<String, Color> colors;
    private IEclipsePreferences workbenchDefaultPrefs;
    private IEclipsePreferences workbenchInstancePrefs;

    /**
     * Fixed at construction. When false, a warning is shown, the combos are disabled, Apply stores
     * nothing, and the theme filter shows every theme.
     */
    private boolean darkestDarkEnabled = false;

    private StyledText tsEditor;

    /**
     * Themes last read from ColorThemeAPI and given to the editor colors viewer as its input.
     */
    private Set<ColorTheme> availableColorThemes;

    private Font javaFont;

    private String tsCode;

    private FontData tsFontData;

    private Font tsFont;

    /**
     * Cache of the styled preview fonts, disposed in dispose().
     */
    private Map<String, Font> fonts = new HashMap<String, Font>();

    /**
     * Icon color mode picked on this page but not yet stored: "primary", "grayscale" or "pastel".
     * It is only written to preferences by applyChanges.
     */
    private String colorMode;

    /**
     * Preview toolbar, also read by the icon combo listener to rebuild its items.
     */
    private ToolBar toolBar;

    /**
     * Reads every preference the page needs before any widget exists, so createContents can decide
     * whether to show the warning and enable the combos.
     */
    public DDPreferencesPage() {
        super("Darkest Dark");

        // Both workbench scopes are needed because getFontDataForJava tries the instance value
        // first and falls back to the default.
        workbenchInstancePrefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");
        workbenchDefaultPrefs = DefaultScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");

        colors = new HashMap<String, Color>();

        IEclipsePreferences prefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.e4.ui.css.swt.theme");
        // Both conditions must hold: the activator must report the feature as enabled, and the
        // stored workbench theme id must be the dark theme. A missing themeid gives null, which
        // fails the equals check.
        darkestDarkEnabled = ThemingActivator.getDefault()
                .isDarkestDarkEnabled()
                && "com.privavik.eclipse.themes.dark".equals(prefs.get("themeid",
                        null));

        // Defaults to "primary" when nothing is stored, so getColorSet finds a match on first use.
        colorMode = InstanceScope.INSTANCE
                .getNode("com.privavik.eclipse.theming.ui").get("iconcolormode",
                        "primary");
    }

    /* (non-javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // Kept so that later Color and Font objects can be created without looking up a widget.
        display = parent.getDisplay();

        // Only the warning differs when the feature is off. The full area is still built below,
        // but the combos in it are disabled.
        if (!darkestDarkEnabled) {
            Composite warningComp = new Composite(parent, SWT.NONE);
            warningComp.setLayout(new GridLayout(2, false));

            // The warning icon is taken from the JFace registry. If no descriptor is registered,
            // the message is shown without an icon.
            ImageDescriptor descriptor = JFaceResources.getImageRegistry()
                    .getDescriptor("org.eclipse.jface.fieldassist.IMG_DEC_FIELD_WARNING");
            if (descriptor != null) {
                Label imgLabel = new Label(warningComp, SWT.NONE);
                // createImage returns a new image that this page owns, so it is disposed together
                // with its label.
                final Image warningImage = descriptor.createImage();
                imgLabel.setImage(warningImage);
                imgLabel.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e) {
                        warningImage.dispose();
                    }
                });
            }

            Link messageLink = new Link(warningComp, SWT.NONE);
            messageLink
                    .setText("Please enable the Darkest Dark theme in the <a>Appearance page</a> first, then restart.");
            // The link opens the workbench preference dialog on the Appearance page, where the
            // theme must be switched before the restart.
            messageLink.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    PreferencesUtil.createPreferenceDialogOn(getShell(),
                            "org.eclipse.ui.preferencePages.Views", //$NON-NLS-1$
                            null, null);
                }
            });
        }

        // The three columns hold a label, a combo and a note on each row. createCombos fills these
        // rows three cells at a time.
        Composite area = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 2;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = 20;
        area.setLayout(gridLayout);

        // Must run before createPreviewEditorsAndToolBar, since refreshIcons and the apply methods
        // read selections from the combos built here.
        createCombos(area);

        // Create import and browse links
        new Label(area, SWT.NONE);
        // Sits in the middle column under the combos; the blank label before it fills the first
        // column.
        Composite underCombo = new Composite(area, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
        underCombo.setLayoutData(gd);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 10;
        underCombo.setLayout(gridLayout);
        underCombo.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP,
                false, false));

        // The import handler stores the chosen file as a new theme, reloads the list and tries to
        // select it.
        Link importLink = new Link(underCombo, SWT.NONE);
        importLink.setToolTipText("Import XML from file System");
        importLink.setText("<a>Import a theme...</a>");
        importLink.addSelectionListener(new ImportListener());
        importLink.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP,
                false, true, 1, 1));

        // Passes a fixed search address to OpenLinkListener, which opens it when the link is
        // clicked.
        Link DownloadLink = new Link(underCombo, SWT.NONE);
        DownloadLink.setToolTipText("Open browser to search for themes");
        DownloadLink.setText("<a>Browse</a>");
        DownloadLink.addSelectionListener(new OpenLinkListener(
                "http://www.eclipsecolorthemes.org/?list=downloads&filter=dark&q="));
        DownloadLink.setLayoutData(new GridData(SWT.LEFT,
                SWT.TOP, false, true, 1, 1));

        // Create example viewers
        createPreviewEditorsAndToolBar(area);

        // create note label
        Label note = new Label(area, SWT.NONE);
        // setIndent is called before the layout data below, which then replaces it. The note ends
        // up right-aligned across all three columns.
        setIndent(note);
        note.setText("Note: Some editors won't take colors until reopened");

        note.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 3,
                1));

        return area;
    }

    /**
     * Places the icon toolbar above a tab folder holding the two read-only sample editors. The
     * composite spans all three grid columns and takes the remaining space.
     */
    private void createPreviewEditorsAndToolBar(Composite area) {
        Composite previewComp = new Composite(area, SWT.NONE);
        GridLayout grid = new GridLayout();
        grid.verticalSpacing = 2;
        // The negative side margins pull the toolbar and tabs outward so they line up with the
        // outer area.
        grid.marginLeft = -7;
        grid.marginRight = -7;
        previewComp.setLayout(grid);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 10;
        gd.horizontalSpan = 3;
        previewComp.setLayoutData(gd);

        // Built first so the toolbar sits above the tab folder in the single-column layout.
        createToolBar(previewComp);

        TabFolder folder = new TabFolder(previewComp, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        createJavaExample(folder);
        createTypeScriptExample(folder);
    }

    /**
     * Adds the Java tab. The sample text is kept in javaCode because every style offset is found
     * by searching that string, so it must match the widget text exactly.
     */
    private void createJavaExample(TabFolder folder) {
        TabItem javaItem = new TabItem(folder, SWT.NONE);
        javaItem.setText("HelloWorld.java");

        // Read-only, so the style ranges set later stay aligned with the fixed text.
        javaEditor = new StyledText(folder, SWT.V_SCROLL);
        javaEditor.setEditable(false);
        javaEditor.setMargins(6, 4, 6, 4);

        // The font comes from the Java editor's text font preference. When none is stored, the
        // widget keeps its default font and the style ranges carry no font.
        javaFontData = getFontDataForJava();
        if (javaFontData != null) {
            javaFont = new Font(display, javaFontData.getName(),
                    javaFontData.getHeight(), SWT.NORMAL);
            javaEditor.setFont(javaFont);
        }

        // The words searched for in applyJdtColors must exist in this text; changing it can shift
        // which occurrence a first-match lookup finds.
        StringBuffer sb = new StringBuffer();
        sb.append("//This is a Java file\n");
        sb.append("public class HelloWorld {\n");
        sb.append("\tprivate int unusedInt = 0;\n");
        sb.append("\tprivate boolean unusedBoolean = true;\n\n");
        sb.append("\tpublic static void main(String[] args) {\n");
        sb.append("\t\tSystem.out.println(sayHello());\n");
        sb.append("\t}\n\n");
        sb.append("\tprivate static String sayHello(){\n");
        sb.append("\t\treturn \"Hello World\";\n");
        sb.append("\t}\n");
        sb.append("}");
        javaCode = sb.toString();
        javaEditor.setText(javaCode);

        // Runs after setText, because style ranges can only be set on text that is already in the
        // widget.
        applyJdtColors();

        javaItem.setControl(javaEditor);
    }

    /**
     * Same setup as the Java tab, with a TypeScript sample kept in tsCode for the offset searches
     * in applyTSColors.
     */
    private void createTypeScriptExample(TabFolder folder) {
        TabItem tsItem = new TabItem(folder, SWT.NONE);
        tsItem.setText("Person.ts");

        tsEditor = new StyledText(folder, SWT.V_SCROLL);
        tsEditor.setEditable(false);
        tsEditor.setMargins(6, 4, 6, 4);

        // Uses the Java editor font preference for this tab too, so both samples look alike.
        tsFontData = getFontDataForJava();
        if (tsFontData != null) {
            tsFont = new Font(display, tsFontData.getName(),
                    tsFontData.getHeight(), SWT.NORMAL);
            tsEditor.setFont(tsFont);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("/*This is a Typescript file */\n");
        sb.append("interface Person {\n");
        sb.append("\tfirstName: string;\n");
        sb.append("\tlastName: string;\n");
        sb.append("}\n\n");
        sb.append("function greeter(person: Person) {\n");
        sb.append("\treturn \"Hello, \" + person.firstName + \" \" + person.lastName;\n");
        sb.append("}\n\n");
        sb.append("var user = { firstName: \"Jane\", lastName: \"User\" };\n\n");
        sb.append("document.body.innerHTML = greeter(user);");
        tsCode = sb.toString();
        tsEditor.setText(tsCode);

        applyTSColors();

        tsItem.setControl(tsEditor);
    }

    /**
     * Restyles the TypeScript sample from the theme selected in the editor colors combo.
     * Background and foreground are set first, then one style range per token. Called when the tab
     * is built and on each theme selection. It returns at once when nothing is selected.
     */
    private void applyTSColors() {
        // The workbench preference nodes are fetched again here; the same happens in
        // applyJdtColors.
        workbenchInstancePrefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");
        workbenchDefaultPrefs = DefaultScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");

        ColorTheme colorTheme = (ColorTheme) editorColorsComboViewer
                .getStructuredSelection().getFirstElement();
        if (colorTheme == null) {
            return;
        }

        // With the taldalin bundle installed, the theme's own background is used.
        // Otherwise the editors' stored background is used, or 32,36,37 when none is stored. The
        // foreground below always comes from the theme.
        if (Platform.getBundle("com.github.taldalin") != null) {
            ColorThemeSetting bg = colorTheme.getEntries().get("background"); //$NON-NLS-1$
            if (bg != null) {
                Color bgColor = getColorFromString(bg.getColor().asRGB());
                tsEditor.setBackground(bgColor);
            }
        } else {
            String colorString = InstanceScope.INSTANCE
                    .getNode("org.eclipse.ui.editors").get( //$NON-NLS-1$
                            "AbstractTextEditor.Color.Background", "32,36,37"); //$NON-NLS-1$ //$NON-NLS-2$
            tsEditor.setBackground(getColorFromString(colorString));
        }

        // When the theme has no foreground entry, the editor keeps its previous foreground.
        ColorThemeSetting foreground = colorTheme.getEntries().get("foreground"); //$NON-NLS-1$
        if (foreground != null) {
            Color fgColor = getColorFromString(foreground.getColor().asRGB());
            tsEditor.setForeground(fgColor);
        }

        // Each setStyle or colorAll call is skipped when the theme lacks that entry, so a partial
        // theme leaves those tokens in the foreground color.
        ColorThemeSetting comment = colorTheme.getEntries().get(
                "multiLineComment");
        setStyle(tsEditor, tsCode, "/*This is a Typescript file */", comment,
                tsFontData);

        ColorThemeSetting keyword = colorTheme.getEntries().get("keyword"); //$NON-NLS-1$
        // These words each occur once in the sample, so first-match setStyle is enough. The
        // lowercase "string" occurs twice and needs colorAll.
        setStyle(tsEditor, tsCode, "interface", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "function", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "return", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "var", keyword, tsFontData);
        colorAll(tsEditor, tsCode, keyword, "string", tsFontData);

        ColorThemeSetting string = colorTheme.getEntries().get("string");
        setStyle(tsEditor, tsCode, "\"Hello, \"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\" \"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\"Jane\"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\"User\"", string, tsFontData);

        // colorAll styles every ":" including those in the object literal, for example the ones
        // after firstName and lastName on the "var user" line.
        ColorThemeSetting operator = colorTheme.getEntries().get("operator");
        colorAll(tsEditor, tsCode, operator, "+", tsFontData);
        colorAll(tsEditor, tsCode, operator, "=", tsFontData);
        colorAll(tsEditor, tsCode, operator, ":", tsFontData);
    }

    @Override
    public void dispose() {
        // Releases every Color created through getColorFromString and every preview Font. The
        // preview widgets reference them, so they must stay alive until the page goes.
        for (Color nextColor : colors.values()) {
            nextColor.dispose();
        }
        for (Font nextFont : fonts.values()) {
            nextFont.dispose();
        }
        if (javaFont != null) {
            javaFont.dispose();
        }
        if (tsFont != null) {
            tsFont.dispose();
        }
        super.dispose();
    }

    /**
     * Restyles the Java sample from the selected theme, the same way applyTSColors does.
     * setStyleRange replaces any earlier style on the same characters, so a later call wins where
     * ranges overlap. This is also why the comment range is set before the keywords.
     */
    private synchronized void applyJdtColors() {
        workbenchInstancePrefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");
        workbenchDefaultPrefs = DefaultScope.INSTANCE
                .getNode("org.eclipse.ui.workbench");

        // A null selection happens when selectTheme cleared the combo; the sample then keeps its
        // current styles.
        ColorTheme colorTheme = (ColorTheme) editorColorsComboViewer
                .getStructuredSelection().getFirstElement();
        if (colorTheme == null) {
            return;
        }

        // This branch also decides between the theme's own background and the stored editor
        // background. The else branch parses a string like "32,36,37" through getColorFromString.
        if (Platform.getBundle("com.github.taldalin") != null) {
            ColorThemeSetting bg = colorTheme.getEntries().get("background"); //$NON-NLS-1$
            if (bg != null) {
                Color bgColor = getColorFromString(bg.getColor().asRGB());
                javaEditor.setBackground(bgColor);
            }
        } else {
            String colorString = InstanceScope.INSTANCE
                    .getNode("org.eclipse.ui.editors").get( //$NON-NLS-1$
                            "AbstractTextEditor.Color.Background", "32,36,37"); //$NON-NLS-1$ //$NON-NLS-2$
            javaEditor.setBackground(getColorFromString(colorString));
        }

        ColorThemeSetting foreground = colorTheme.getEntries().get("foreground"); //$NON-NLS-1$
        if (foreground != null) {
            Color fgColor = getColorFromString(foreground.getColor().asRGB());
            javaEditor.setForeground(fgColor);
        }

        ColorThemeSetting comment = colorTheme.getEntries().get("singleLineComment");
        setStyle(javaEditor, javaCode, "//This is a Java file\n", comment,
                javaFontData);

        // Keywords go through colorAll because words such as "private" and "static" occur several
        // times in the sample.
        ColorThemeSetting keyword = colorTheme.getEntries().get("keyword"); //$NON-NLS-1$
        colorAll(javaEditor, javaCode, keyword, "class", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "private", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "static", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "public", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "void", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "boolean", javaFontData);
        // the spaces keep "println" from matching
        colorAll(javaEditor, javaCode, keyword, " int ", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "true", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "false", javaFontData);
        colorAll(javaEditor, javaCode, keyword, "return", javaFontData);

        ColorThemeSetting operator = colorTheme.getEntries().get("operator"); //$NON-NLS-1$
        colorAll(javaEditor, javaCode, operator, "=", javaFontData);
        colorAll(javaEditor, javaCode, operator, ";", javaFontData);

        // "String" occurs twice, in the main parameter type and the return type, so it needs
        // colorAll. "HelloWorld" and "System" each appear once.
        ColorThemeSetting clazz = colorTheme.getEntries().get("class"); //$NON-NLS-1$
        setStyle(javaEditor, javaCode, "HelloWorld", clazz, javaFontData);
        colorAll(javaEditor, javaCode, clazz, "String", javaFontData);
        setStyle(javaEditor, javaCode, "System", clazz, javaFontData);

        // Braces come after the keywords; the ranges do not overlap, so the order between them
        // does not matter here.
        ColorThemeSetting bracket = colorTheme.getEntries().get("bracket");
        colorAll(javaEditor, javaCode, bracket, "{", javaFontData);
        colorAll(javaEditor, javaCode, bracket, "}", javaFontData);

        ColorThemeSetting field = colorTheme.getEntries().get("field");
        colorAll(javaEditor, javaCode, field, "unusedInt", javaFontData);
        colorAll(javaEditor, javaCode, field, "unusedBoolean", javaFontData);

        // The first "0" in the sample is the initializer of unusedInt, the only digit in the text.
        ColorThemeSetting number = colorTheme.getEntries().get("number");
        setStyle(javaEditor, javaCode, "0", number, javaFontData);

        ColorThemeSetting methodDeclaration = colorTheme.getEntries().get(
                "methodDeclaration");
        setStyle(javaEditor, javaCode, "main", methodDeclaration, javaFontData);
        // The call to sayHello comes first in the sample, so it is blanked out to reach the
        // declaration; the blank keeps the same length, so the offsets still match.
        setStyle(javaEditor, javaCode.replaceFirst("sayHello", "        "),
                "sayHello", methodDeclaration, javaFontData);

        ColorThemeSetting staticFinalField = colorTheme.getEntries().get(
                "staticFinalField");
        setStyle(javaEditor, javaCode, "out", staticFinalField, javaFontData);

        ColorThemeSetting staticMethod = colorTheme.getEntries().get(
                "staticMethod");
        // This styles only the first "sayHello", which is the call inside main.
        setStyle(javaEditor, javaCode, "sayHello", staticMethod, javaFontData);

        ColorThemeSetting localVariable = colorTheme.getEntries().get(
                "localVariable");
        setStyle(javaEditor, javaCode, "args", localVariable, javaFontData);

        ColorThemeSetting string = colorTheme.getEntries().get("string");
        setStyle(javaEditor, javaCode, "\"Hello World\"", string, javaFontData);
    }

    /**
     * Turns the theme's nullable bold and italic flags into an SWT style mask; null counts as
     * false. For example bold=true with italic=true gives SWT.BOLD | SWT.ITALIC (1|2 = 3), italic
     * alone gives SWT.ITALIC, and both null give SWT.NONE.
     */
    private int getFontStyle(Boolean bold, Boolean italic) {
        int fontStyle = SWT.NONE;
        if (bold != null && bold) {
            fontStyle = SWT.BOLD;
        }
        if (italic != null && italic) {
            // The bold flag is checked again so that italic adds to bold instead of replacing it.
            fontStyle = (bold != null && bold) ? SWT.BOLD | SWT.ITALIC
                    : SWT.ITALIC;
        }
        return fontStyle;
    }

    /**
     * Styles every occurrence of toColor in code with the setting's color and style. Offsets come
     * from code, which must be the same text the editor shows. A null setting leaves the text
     * unchanged.
     */
    private synchronized void colorAll(StyledText editor, String code,
            ColorThemeSetting setting, String toColor, FontData fontData) {
        if (setting == null) {
            return;
        }

        int fontStyle = getFontStyle(setting.isBoldEnabled(),
                setting.isItalicEnabled());
        // One cached font is shared by every range this call adds.
        Font font = null;
        if (fontData != null) {
            font = getFont(fontData, fontStyle);
        }
        Color color = getColorFromString(setting.getColor().asRGB());
        StyleRange styleRange = new StyleRange();

        // The next search starts one character after the last match, so overlapping matches are
        // found too. For example, "=" in "unusedInt = 0;" is found at its offset, then the scan
        // moves on to the "=" on the next line.
        int index = code.indexOf(toColor);
        while (index >= 0) {
            styleRange = new StyleRange();
            styleRange.fontStyle = fontStyle;
            if (font != null) {
                styleRange.font = font;
            }
            styleRange.start = index;
            styleRange.length = toColor.length();
            styleRange.foreground = color;
            editor.setStyleRange(styleRange);
            index = code.indexOf(toColor, index + 1);
        }
    }

    @Override
    protected void performDefaults() {
        // Without the feature, the defaults button leaves the theme selection alone.
        if (!darkestDarkEnabled) { // validation
            return;
        }

        // Reads the default-scope colorTheme, falling back to "Darkest Dark", and reselects it.
        // If that theme is rejected, an error is shown and super.performDefaults is skipped.
        IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
                .getNode("com.github.taldalin");

        try {
            String targetTheme = colorDefaultPrefs.get("colorTheme",
                    "Darkest Dark");
            selectTheme(targetTheme);
        } catch (Exception e) {
            MessageDialog.open(MessageDialog.ERROR, getShell(),
                    "Theme selection error",
                    "The selected color theme is not Dark", SWT.NONE);
            return;
        }

        super.performDefaults();
    }

    /**
     * Applies the style of the setting to the first occurrence of the text.
     */
    private synchronized void setStyle(StyledText editor, String code,
            String text, ColorThemeSetting setting, FontData fontData) {
        // A null setting means the theme lacks that entry, so the first occurrence keeps its
        // current style.
        if (setting == null) {
            return;
        }

        // The font and the fontStyle field carry the same style, so it applies even when no
        // preview font could be made.
        int fontStyle = getFontStyle(setting.isBoldEnabled(),
                setting.isItalicEnabled());
        Font font = null;
        if (fontData != null) {
            font = getFont(fontData, fontStyle);
        }
        Color color = getColorFromString(setting.getColor().asRGB());
        StyleRange styleRange = new StyleRange();
        styleRange.fontStyle = fontStyle;
        if (font != null) {
            styleRange.font = font;
        }
        // Only the first occurrence is styled; callers rely on the sample text order to pick the
        // token they mean.
        styleRange.start = code.indexOf(text);
        styleRange.length = text.length();
        styleRange.foreground = color;
        editor.setStyleRange(styleRange);
    }

    /**
     * Looks up the serialized text font from the instance scope, then the default scope, and
     * parses it with FontData's string constructor. It returns null when neither scope has a
     * value.
     */
    private FontData getFontDataForJava() {
        String fontData = workbenchInstancePrefs.get(
                "org.eclipse.jdt.ui.editors.textfont", null);

        if (fontData == null) {
            fontData = workbenchDefaultPrefs.get(
                    "org.eclipse.jdt.ui.editors.textfont", null);
        }

        if (fontData != null) {
            return new FontData(fontData);
        }

        return null;
    }

    /**
     * Parses an "r,g,b" string into a Color, creating it only once per exact string. For example
     * "32,36,37" makes Color(32,36,37) and caches it under that key; a later "32, 36, 37" is a
     * different key and makes a second Color. All cached colors are disposed in dispose().
     */
    private Color getColorFromString(String colorString) {
        Color color = colors.get(colorString);
        if (color != null) {
            return color;
        }

        // The values are split on commas and trimmed, so spaces after the commas are accepted.
        StringTokenizer st = new StringTokenizer(colorString, ","); //$NON-NLS-1$
        int r = Integer.valueOf(st.nextToken().trim());
        int g = Integer.valueOf(st.nextToken().trim());
        int b = Integer.valueOf(st.nextToken().trim());
        color = new Color(display, r, g, b);
        colors.put(colorString, color);
        return colors.get(colorString);
    }

    /**
     * Returns the cached Font for this face, height and style, creating it on first request. For
     * face name N at height 10 with SWT.BOLD, the key is "N,10,1". The fonts stay in the map until
     * dispose() releases them.
     */
    private Font getFont(FontData fontData, int fontStyle) {
        String key = fontData.getName() + "," + fontData.getHeight() + "," + fontStyle;
        Font font = fonts.get(key);
        if (font == null) {
            font = new Font(display, fontData.getName(), fontData.getHeight(),
                    fontStyle);
            fonts.put(key, font);
        }
        return font;
    }

    /**
     * Creates the preview toolbar and fills it through refreshIcons. The dispose listener frees
     * the images of the items still on the toolbar when it goes away.
     */
    private void createToolBar(Composite parent) {
        toolBar = new ToolBar(parent,
                SWT.FLAT | SWT.LEFT | SWT.WRAP);

        toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Images set on ToolItems are owned here, so they must be disposed together with the
        // toolbar. The color combo listener disposes the images of the items it removes.
        toolBar.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                for (ToolItem next : toolBar.getItems()) {
                    Image image = next.getImage();
                    if (image != null) {
                        image.dispose();
                    }
                }
            }
        });

        refreshIcons();

        toolBar.pack();
    }

    /**
     * Appends preview tool items, each with an icon built from a JSON icon definition using the
     * color set selected in the icons combo. Each image made by createImage belongs to its item
     * and is disposed when the toolbar or the item is rebuilt. If any step throws, the remaining
     * items are skipped and the ones already added stay.
     */
    private void refreshIcons() {
        JSONParser jsonParser = new JSONParser();

        try {
            // The item is created before the icon, so a failure during parsing or rendering leaves
            // an item without an image.
            ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            IconDefinition def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:window-maximize\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/new_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
            // The color set is read once and given to every definition, so all icons in one
            // rebuild share the same set.
            IconColorSet colorSet = (IconColorSet) iconsSetComboViewer
                    .getStructuredSelection().getFirstElement();
            def.setColorSet(colorSet);
            Image icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.PUSH);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save\",\"path\":\"/icons/full/etool16/save_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.PUSH);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save-all\",\"path\":\"/icons/full/etool16/saveall_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            // Separator items have no image, which the dispose loops handle by checking for null.
            item = new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1485453677,\"color\":\"brown\",\"icon\":\"flatgenuitec:boxes\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/newpack_wiz.png\",\"position\":\"top_right\",\"scale\":\"large\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"com.sap.adt.oo.ui\",\"changed\":1487883884,\"color\":\"green\",\"icon\":\"flatgenuitec:circle-class\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/etool/newclass_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1484413190,\"color\":\"orange\",\"fill\":\"gray\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"white\",\"overlayfill\":\"blue\",\"overlayicon\":\"materialdesign:checkbox-multiple-blank-circle-outline\",\"overlayscale\":\"large\",\"path\":\"/icons/full/etool16/opentype.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.PUSH);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.mylyn.tasks.ui\",\"changed\":1480626024,\"color\":\"orange\",\"fill\":\"gray\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"blue\",\"overlayfill\":\"white\",\"overlayicon\":\"ionicons:android-clipboard\",\"path\":\"/icons/etool16/open-task.gif\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            def = IconDefinition
                    .fromJSON((JSONObject) jsonParser
                            .parse("{\"bundle\":\"org.eclipse.search\",\"changed\":1480626024,\"color\":\"orange\",\"icon\":\"fontawesome:search\",\"path\":\"/icons/full/etool16/search.gif\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            item.setImage(icon);
        } catch (Exception e) {
            // ignore, the preview icons are best effort
        }
    }

    /**
     * Builds the three label-combo-note rows of the three-column grid. The icon combo's listener
     * records the mode and rebuilds the toolbar. The editor combo's listener restyles both
     * samples. The editor combo's starting selection comes from the stored theme, with a fallback
     * when that theme is not accepted.
     */
    private void createCombos(Composite area) {

        Label label = new Label(area, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        label.setText("Workbench:");

        // This viewer gets one plain string entry; its combo is then disabled and preselected.
        workbenchThemeComboViewer = new ComboViewer(area);
        workbenchThemeComboViewer.setLabelProvider(new WbThemeLabelProvider());
        workbenchThemeComboViewer.setContentProvider(new WbThemeContentProvider());
        Combo wbThemeCombo = workbenchThemeComboViewer.getCombo();
        workbenchThemeComboViewer.add("Dark Charcoal");

        GridData layoutData = new GridData(GridData.FILL, SWT.CENTER, true,
                false, 1, 1);

        wbThemeCombo.setLayoutData(layoutData);
        wbThemeCombo.setEnabled(false);
        wbThemeCombo.select(0);

        label = new Label(area, SWT.NONE);
        label.setText("Coming soon");

        // End workbench
        label = new Label(area, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        label.setText("Icons Color:");
        setIndent(label);

        // Offers the three fixed color sets. ViewerComparator sorts them by their label text, so
        // the display order can differ from the array order.
        iconsSetComboViewer = new ComboViewer(area);
        iconsSetComboViewer.setLabelProvider(new IconsSetLabelProvider());
        iconsSetComboViewer.setContentProvider(new IconsSetContentProvider());
        iconsSetComboViewer.setComparator(new ViewerComparator());
        iconsSetComboViewer
                .setInput(new IconColorSet[] { IconColorSet.PRIMARY_COLOR_SET,
                        IconColorSet.GRAYSCALE_COLOR_SET,
                        IconColorSet.PASTELS_COLOR_SET });
        // The starting selection comes from colorMode as read in the constructor.
        iconsSetComboViewer.setSelection(new StructuredSelection(
                getColorSet()));

        Combo iconsSetCombo = iconsSetComboViewer.getCombo();

        layoutData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
        layoutData.verticalIndent = 8;
        iconsSetCombo.setLayoutData(layoutData);
        // When the feature is off, the combo still shows the stored set but cannot be changed.
        iconsSetCombo.setEnabled(darkestDarkEnabled);
        // Only colorMode changes here; the mode is written to preferences by applyChanges, which
        // then offers a restart.
        iconsSetCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IconColorSet colorSet = (IconColorSet) iconsSetComboViewer
                        .getStructuredSelection().getFirstElement();
                if (IconColorSet.PRIMARY_COLOR_SET.equals(colorSet)) {
                    colorMode = "primary";
                } else if (IconColorSet.GRAYSCALE_COLOR_SET.equals(colorSet)) {
                    colorMode = "grayscale";
                } else if (IconColorSet.PASTELS_COLOR_SET.equals(colorSet)) {
                    colorMode = "pastel";
                }

                // Each item is disposed before its image; getItems returns an array, so disposing
                // while looping does not skip items. refreshIcons then appends a new set.
                if (toolBar != null && !toolBar.isDisposed()) {
                    // rebuild the preview icons with the new color set
                    for (ToolItem next : toolBar.getItems()) {
                        Image image = next.getImage();
                        next.dispose();
                        if (image != null) {
                            image.dispose();
                        }
                    }
                    refreshIcons();
                }
            }
        });

        // End Icons color
        label = new Label(area, SWT.NONE);
        label.setText("Requires restart");

        label = new Label(area, SWT.NONE);
        label.setText("Editor Colors:");
        setIndent(label);

        editorColorsComboViewer = new ComboViewer(area);
        editorColorsComboViewer.setComparator(new ViewerComparator());
        // With the feature on, only themes that isDarkTheme accepts are listed; otherwise every
        // theme is listed.
        editorColorsComboViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object element) {
                ColorTheme theme = (ColorTheme) element;
                if (darkestDarkEnabled) {
                    return isDarkTheme(theme);
                }
                return true;
            }
        });
        editorColorsComboViewer
                .setLabelProvider(new EditorColorsLabelProvider());
        editorColorsComboViewer
                .setContentProvider(new EditorColorsContentProvider());

        // Set current selection
        String targetTheme = getCurrentColorTheme();

        // Initial values:
        availableColorThemes = ColorThemeAPI.getInstance().getThemes();
        // The stored theme name is read before the input is set, so selectTheme can look it up
        // right after the input is in place.
        editorColorsComboViewer.setInput(availableColorThemes);

        Combo editorColorsThemeCombo = editorColorsComboViewer.getCombo();

        layoutData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
        layoutData.verticalIndent = 8;
        editorColorsThemeCombo.setLayoutData(layoutData);
        editorColorsThemeCombo.setEnabled(darkestDarkEnabled);
        // Reapplies both sample styles on each pick; nothing is stored until Apply or OK.
        editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                applyJdtColors();
                applyTSColors();
            }
        });
        // At this point javaEditor is still null, so selectTheme only sets the selection. The
        // samples get their first styles when they are built later.
        try {
            selectTheme(targetTheme);
        } catch (Exception e1) {
            // The message is posted with asyncExec so it appears after the page has been built.
            // Meanwhile the combo falls back to the "Darkest Dark" theme.
            Display display = area.getDisplay();
            display.asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.open(MessageDialog.INFORMATION, getShell(),
                            "Theme selection error",
                            "The currently applied color theme '"
                                    + targetTheme
                                    + "' is not Darkest Dark Friendly.",
                            SWT.NONE);
                }
            });

            // If the fallback is also rejected, the combo is left without a selection and the
            // samples keep their widget colors.
            try {
                selectTheme("Darkest Dark");
            } catch (Exception e) {
            }
        }

        // Final spacer
        label = new Label(area, SWT.NONE);
    }

    /**
     * Maps the stored mode string to its color set; any other string gives null.
     */
    private IconColorSet getColorSet() {
        switch (colorMode) {
        case "primary":
            return IconColorSet.PRIMARY_COLOR_SET;
        case "pastel":
            return IconColorSet.PASTELS_COLOR_SET;
        case "grayscale":
            return IconColorSet.GRAYSCALE_COLOR_SET;
        }
        return null;
    }

    /**
     * Left-aligned with an 8-pixel top gap, the same vertical indent the combos use, so the rows
     * line up.
     */
    private void setIndent(Label label) {
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER,
                false, false, 1, 1);
        layoutData.verticalIndent = 8;
        label.setLayoutData(layoutData);
    }

    /**
     * Calls a theme dark when its background's R+G+B sum is below 350. For example 32,36,37 sums
     * to 105 and passes, while 200,200,200 sums to 600 and fails. A null theme or a missing
     * background entry counts as not dark.
     */
    private boolean isDarkTheme(ColorTheme theme) {
        if (theme == null) {
            return false;
        }
        ColorThemeSetting bg = theme.getEntries().get("background");
        if (bg == null) {
            return false;
        }

        com.privavik.taldalin.Color color = bg.getColor();
        if ((color.getR() + color.getB() + color.getG()) < 350) {
            return true;
        }

        return false;
    }

    /**
     * Looks up the theme by name and selects it in the editor combo, restyling the samples once
     * they exist. With the feature on, an unknown name or a theme that is not dark throws before
     * the selection changes. With it off, an unknown name clears the selection.
     */
    private void selectTheme(String targetTheme) throws Exception {
        ColorTheme selectTheme = ColorThemeAPI.getInstance().getTheme(
                targetTheme);

        // isDarkTheme returns false for null, so an unknown name also throws here when the feature
        // is on.
        if (darkestDarkEnabled && !isDarkTheme(selectTheme)) {
            throw new Exception("The selected color theme is not Dark");
        }

        if (selectTheme != null) {
            editorColorsComboViewer
                    .setSelection(new StructuredSelection(selectTheme));
        } else {
            editorColorsComboViewer.setSelection(new StructuredSelection());
        }

        // The first time at load it might be null
        if (javaEditor != null) {
            applyJdtColors();
            applyTSColors();
        }
    }

    /**
     * Opens a browser with a specific url selection listener to be used from
     * Links.
     *
     */
    private static final class OpenLinkListener extends SelectionAdapter {

        /**
         * The url of the link.
         */
        private String url;

        /**
         * Creates a selection listener, which will open the browser with the
         * given URL.
         */
        public OpenLinkListener(String url) {
            // The address is fixed for the listener's lifetime and is opened on each click.
            this.url = url;
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
         * .swt.events.SelectionEvent)
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            PlatformUIUtil.openLink(this.url);
        }

    }

    /**
     * Imports a theme file chosen by the user, reloads the theme list, and selects the new theme.
     * If the import fails, an error is shown and nothing changes. If the new theme is rejected, an
     * error is shown and the stored theme is selected again.
     */
    private final class ImportListener extends SelectionAdapter {

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
         * .swt.events.SelectionEvent)
         */
        @Override
        public void widgetSelected(SelectionEvent event) {
            Link link = (Link) event.getSource();
            Composite parent = link.getParent();

            FileDialog dialog = new FileDialog(parent.getShell());
            // open() returns null when the dialog is cancelled.
            String file = dialog.open();
            if (file == null || file.isEmpty()) {
                return;
            }

            BufferedInputStream bufferedFileStream = null;
            String themeName = null;
            try {
                bufferedFileStream = new BufferedInputStream(
                        new FileInputStream(file));
                // saveTheme returns the name under which the theme was stored; that name is then
                // used to select it.
                themeName = ColorThemeAPI.getInstance()
                        .saveTheme(bufferedFileStream);
            } catch (CharConversionException e) {
                MessageDialog.open(MessageDialog.ERROR,
                        parent.getShell(), "Import error",
                        "Invalid file encoding.",
                        SWT.NONE);
                return;
            } catch (Exception e) {
                MessageDialog.open(MessageDialog.ERROR,
                        parent.getShell(), "Import error",
                        "This is not a valid theme file.",
                        SWT.NONE);
                return;
            } finally {
                // Closing is done in finally so the file is released on success and on both error
                // paths. A close failure is only logged.
                try {
                    if (bufferedFileStream != null) {
                        bufferedFileStream.close();
                    }
                } catch (IOException e) {
                    ThemingActivator.getDefault().log(e);
                }
            }
            // The list must be reloaded before selecting, or the new theme would not be among the
            // viewer's elements.
            reloadAvailableThemes();
            try {
                selectTheme(themeName);
            } catch (Exception e) {
                MessageDialog.open(MessageDialog.ERROR,
                        parent.getShell(), "Import error", e.getMessage(),
                        SWT.NONE);
                // This reverts to the stored preference, not to whatever was selected in the combo
                // before the import.
                try {
                    selectTheme(getCurrentColorTheme());
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the theme name from the instance scope, then from the default scope, and finally the
     * literal "Darkest Dark" when neither has a value.
     */
    private String getCurrentColorTheme() {
        IEclipsePreferences colorInstancePrefs = InstanceScope.INSTANCE
                .getNode("com.github.taldalin");
        IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
                .getNode("com.github.taldalin");

        String targetTheme = colorInstancePrefs.get("colorTheme", null); //$NON-NLS-1$
        if (targetTheme == null) {
            targetTheme = colorDefaultPrefs.get("colorTheme", "Darkest Dark"); //$NON-NLS-1$
        }
        return targetTheme;
    }

    /**
     * Replacing the input rebuilds the combo's items, and the dark-only filter is applied again to
     * the new list.
     */
    private void reloadAvailableThemes() {
        availableColorThemes = ColorThemeAPI.getInstance().getThemes();
        editorColorsComboViewer.setInput(availableColorThemes);
    }

    @Override
    protected void performApply() {
        // Nothing is stored while the feature is off.
        if (!darkestDarkEnabled) { // validation
            return;
        }
        applyChanges();
    }

    /**
     * Stores the icon color mode if it changed and pushes the selected editor theme to the
     * activation tracker, along with the current workbench theme. Only a changed icon mode sets
     * needsRestart; a new editor theme does not.
     */
    private void applyChanges() {
        boolean needsRestart = false;

        IEclipsePreferences themingPrefs = InstanceScope.INSTANCE
                .getNode("com.privavik.eclipse.theming.ui");
        if (!themingPrefs.get("iconcolormode", "primary").equals(colorMode)) {
            themingPrefs.put("iconcolormode", colorMode);
            // A failed flush is ignored, and the restart is still offered.
            try {
                themingPrefs.flush();
            } catch (BackingStoreException e1) {
            }
            needsRestart = true;
        }

        StructuredSelection selection = (StructuredSelection) editorColorsComboViewer
                .getSelection();
        ColorTheme theme = (ColorTheme) selection.getFirstElement();
        if (theme != null) {
            // The theme is handed over together with the workbench theme resolved from the stored
            // theme id. Without a selection the editor colors are left as they are.
            DevStyleThemeActivationTracker.getInstance().refreshEditorColorTheme(theme,
                    DevTheme.fromThemeID(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null)), false, false, false); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (needsRestart) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    IWorkbenchWindow activeWorkbenchWindow = PlatformUI
                            .getWorkbench().getActiveWorkbenchWindow();

                    Shell shell = null;
                    if (activeWorkbenchWindow != null)
                        shell = activeWorkbenchWindow.getShell();

                    boolean restart = MessageDialog.openConfirm(shell,
                            "Restart Now?",
                            "Given how Darkest Dark intercepts certain components of this IDE, it is recommended to restart now.\n\nContinue with restart?");

                    if (restart) {
                        PlatformUI.getWorkbench().restart();
                    }
                }
            };

            // Posted with asyncExec so the question is asked after the current preference action
            // has finished; the shell may be null when no workbench window is active.
            Display.getDefault().asyncExec(runnable);
        }
    }

    /**
     * Returns the result of super.performOk either way; the changes are applied only when the
     * feature is on.
     */
    @Override
    public boolean performOk() {
        if (!darkestDarkEnabled) { // validation
            return super.performOk();
        }

        applyChanges();
        return super.performOk();
    }

    /**
     * The page needs nothing from the workbench, since all of its state is read in the constructor
     * and in createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
    }

}
