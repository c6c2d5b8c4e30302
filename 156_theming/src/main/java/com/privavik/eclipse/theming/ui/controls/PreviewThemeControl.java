/*
 * Builds a read-only theme preview: a bordered composite holding an optional toolbar of sample
 * icons and a tab folder. The tab folder has a Java sample and, when the TypeScript bundle is
 * installed, a TypeScript sample, each in a StyledText. Callers push the chosen workbench color,
 * icon color set and editor color theme through the setters. refreshPreviewUI then recolors the
 * container and tabs from fixed CSS colors converted for the workbench color. applyEditorColors
 * reads editor preferences through a DevStyleThemeCalculator and paints style ranges over the
 * sample code. Colors, fonts and generated images are cached in maps and lists and released in
 * dispose(), which also runs when the parent is disposed.
 */
package com.privavik.eclipse.theming.ui.controls;

import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.rendering.SquareTabRenderer;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconColorSet.ColorSetChoice;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.internal.css.swt.ICTabRendering;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Extends Composite so it sits in a parent's GridLayout like any widget; it sets its own layout
 * data while building its children.
 */
public class PreviewThemeControl extends Composite {

    /**
     * Keys into lightStandardColors; each picks the fixed RGB string used for one token kind when
     * the default editor theme is shown on a light workbench.
     */
    private static final String LOCALVARIABLE = "localvariable";
    private static final String STATICFINAL = "staticfinal";
    private static final String OPERATOR = "operator";
    private static final String RETURN = "return";
    private static final String COMMENT = "comment";
    private static final String STRING = "string";
    private static final String KEYWORD = "keyword";
    private static final String DEFAULT = "default";
    private Display display;
    private FontData javaFontData;
    private StyledText javaEditor;
    private String javaCode;
    /**
     * Color cache keyed by the exact "r,g,b" string each Color was parsed from; getColorFromString
     * and getCachedColor fill it and dispose() releases every entry.
     */
    Map<String, Color> colors = new HashMap<String, Color>();
    private StyledText tsEditor;
    private Font javaFont;
    private String tsCode;
    private FontData tsFontData;
    private Font tsFont;

    /**
     * Static, so it is shared by all instances; it holds stock toolbar images loaded by image()
     * under their file name. Its entries are never put into imagesToDispose, so dispose() leaves
     * them for other previews.
     */
    private static Map<String, Image> standardIconsCache = new HashMap<String, Image>();
    private ToolBar toolBar;
    /**
     * Current selections; refreshPreviewUI, refreshIcons and applyEditorColors read these at call
     * time, so setters only need to update them before the next refresh.
     */
    private IWorkbenchColor workbenchColorSelected;
    private IconColorSet iconSetColorSelected;
    private ColorTheme editorColorSelected;
    private CTabFolder tabFolder;
    /**
     * Passed to each new DevStyleThemeCalculator; changing this flag has no effect until editor
     * colors are applied again.
     */
    private boolean forceEditorThemeBackground = false;
    /**
     * Chooses configuration scope over instance scope when reading the editor font, and is handed
     * to every SquareTabRenderer created here.
     */
    private boolean useConfigurationScope;
    /**
     * Target composite for the breadcrumb labels and their colors; createBreadCrumbBarLabels and
     * applyColorsOnBreadCrumbBar dereference it directly.
     */
    private Composite bcAreaComp;
    /**
     * Fixed at construction: when false no toolbar is built, toolBar stays null, and refreshIcons
     * and refreshPreviewUI skip it.
     */
    private boolean showToolBar;
    private boolean forceEditorColors;
    private boolean hasWorkspace;

    /**
     * Every Font and Image created here is appended to these lists and released in dispose() at the
     * latest. Styled fonts are shared through styledFonts, so a repaint reuses them.
     */
    private List<Font> fontsToDispose = new ArrayList<>();
    private List<Image> imagesToDispose = new ArrayList<>();
    /**
     * Key format is font name, height and style joined by commas, as built in getStyledFont.
     */
    private Map<String, Font> styledFonts = new HashMap<String, Font>();

    public PreviewThemeControl(Composite parent, int style, IWorkbenchColor workbenchColorSelected,
            IconColorSet iconColorSelected, ColorTheme editorColorSelected, boolean breadCrumbEnabled,
            boolean useConfigurationScope, boolean showToolBar, boolean hasWorkspace) {
        super(parent, style);
        // The flags are stored before initialize because createContents reads showToolBar and
        // useConfigurationScope while building widgets.
        this.useConfigurationScope = useConfigurationScope;
        this.showToolBar = showToolBar;
        this.hasWorkspace = hasWorkspace;

        initialize(workbenchColorSelected, iconColorSelected, editorColorSelected, breadCrumbEnabled);

        // Disposing the parent releases this control's fonts, images and colors through dispose();
        // the isDisposed checks there let a repeated call pass over resources already released.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });
    }

    private void initialize(IWorkbenchColor wbColorSelected, IconColorSet iconColorSelected,
            ColorTheme editorColorSelected, boolean breadCrumbEnabled) {
        this.workbenchColorSelected = wbColorSelected;
        this.iconSetColorSelected = iconColorSelected;
        this.editorColorSelected = editorColorSelected;
        // Reads the workbench color field assigned just above, so those assignments must come
        // first. The dynamic set is pinned before createContents because refreshIcons builds
        // toolbar images from it during construction.
        if (iconColorSelected instanceof DynamicIconColorSet) {
            ((DynamicIconColorSet) iconColorSelected)
                    .force(workbenchColorSelected.isDark() ? ColorSetChoice.Dark : ColorSetChoice.Light);
        }
        createContents();
    }

    private void createContents() {
        createPreviewEditorsAndToolBar();
    }

    /**
     * Sets up this composite's grid layout and layout data, a border painter, the optional toolbar
     * and the tab folder with its sample tabs. GridLayout defaults to one column, so children
     * stack in creation order with the toolbar on top.
     */
    private void createPreviewEditorsAndToolBar() {
        GridLayout controlLayout = new GridLayout();
        controlLayout.verticalSpacing = 2;
        controlLayout.horizontalSpacing = 10;
        controlLayout.marginLeft = 0;
        controlLayout.marginRight = 0;
        setLayout(controlLayout);

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 10;
        // Spans three columns of the parent's grid and fills both directions.
        gd.horizontalSpan = 3;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        setLayoutData(gd);

        // Draws a one-pixel gray frame. drawRectangle puts the right edge at x + width, so size -
        // 1 keeps it inside: a 200-pixel-wide control gets edges at columns 0 and 199.
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                Composite comp = (Composite) e.widget;
                Display d = comp.getDisplay();
                // Skips painting while the display is going away.
                if (d == null || d.isDisposed()) {
                    return;
                }
                e.gc.setForeground(d.getSystemColor(SWT.COLOR_GRAY));
                e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
            }
        });

        if (showToolBar) {
            createToolBar(this);
        }

        tabFolder = new CTabFolder(this, SWT.NONE);
        // SquareTabRenderer is installed up front; refreshPreviewUI installs a new one if another
        // renderer has replaced it.
        tabFolder.setRenderer(new SquareTabRenderer(tabFolder, useConfigurationScope));
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Each tab switch schedules a UI job instead of refreshing inline, so the recolor runs
        // after the selection event has finished. The job first checks that neither the display
        // nor this control has been disposed in the meantime.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                UIJob job = new UIJob(tabFolder.getDisplay(), "refreshPreviewTabs") { //$NON-NLS-1$
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        if (getDisplay() != null && !getDisplay().isDisposed() && !isDisposed()) {
                            refreshPreviewUI();
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        });

        // The Java tab is created first and selected. The TypeScript tab exists only when its
        // bundle is installed, and applyTSColors makes the same bundle check before touching
        // tsEditor.
        createJavaExample(tabFolder);

        if (Platform.getBundle("com.privavik.eclipse.typescript") != null) {
            createTypeScriptExample(tabFolder);
        }
    }

    /**
     * Fills bcAreaComp with a breadcrumb path: folder icon, separator, project icon and name,
     * separator, source folder icon and name, separator, file icon and name. Each icon label
     * carries its IconDefinition as widget data; no image is set on these labels here. Any parse
     * error is swallowed, and the labels created before it stay in place.
     */
    private void createBreadCrumbBarLabels() {
        JSONParser jsonParser = new JSONParser();
        try {

            // --- START Root Project Folder Label ---
            Label rootIcon = new Label(bcAreaComp, SWT.NONE);
            JSONObject workspaceIconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"com.genuitec.eclipse.meexplorer\",\"changed\":1480626024,\"color\":\"orange\",\"icon\":\"ionicons:android-folder\",\"overlaycolor\":\"blue\",\"overlayicon\":\"fontawesome:folder-open\",\"overlayscale\":\"xlarge\",\"path\":\"/icons/breadcrumb/workspace.png\",\"scale\":\"large\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            IconDefinition def = IconDefinition.fromJSON(workspaceIconJSON);
            rootIcon.setData(def);

            Label separatorIcon1 = new Label(bcAreaComp, SWT.NONE);
            JSONObject separatorIconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"com.genuitec.eclipse.meexplorer\",\"changed\":1480626024,\"color\":\"foreground\",\"icon\":\"ionicons:ios-arrow-forward\",\"path\":\"/icons/breadcrumb/arror_black.png\",\"scale\":\"large\",\"size\":\"6x10\",\"status\":\"live\",\"type\":\"standard\"}");
            // The separator definition is parsed once and reused for every later separator label.
            IconDefinition separatorIconDef = IconDefinition.fromJSON(separatorIconJSON);
            separatorIcon1.setData(separatorIconDef);
            // --- END Root Project Folder Label ---

            // --- START Java Project ---
            Label javaProjectIcon = new Label(bcAreaComp, SWT.NONE);
            JSONObject javaProjectIconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1495833379,\"color\":\"brown\",\"end.user.genuitec.id\":\"sampleuser\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"blue\",\"overlayicon\":\"flatgenuitec:java\",\"overlayscale\":\"medium\",\"path\":\"/icons/full/etool16/newjprj_wiz.png\",\"position\":\"top_right\",\"scale\":\"full\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            def = IconDefinition.fromJSON(javaProjectIconJSON);
            javaProjectIcon.setData(def);

            Label javaProjectName = new Label(bcAreaComp, SWT.NONE);
            javaProjectName.setText("MyProject");

            Label separatorIcon2 = new Label(bcAreaComp, SWT.NONE);
            separatorIcon2.setData(separatorIconDef);
            // --- END Java Project ---

            // --- START Source Folder ---
            Label sourceFolderIcon = new Label(bcAreaComp, SWT.NONE);
            JSONObject sourceFolderIconJSON = (JSONObject) jsonParser.parse(
                    "{\"overlaycolor\":\"blue\",\"overlayicon\":\"flatgenuitec:boxes\",\"color\":\"brown\",\"end.user.genuitec.id\":\"sampleuser\",\"overlayscale\":\"small\",\"icon\":\"fontawesome:folder-open\",\"scale\":\"full\",\"position\":\"top_right\",\"type\":\"overlayed\"}");
            def = IconDefinition.fromJSON(sourceFolderIconJSON);
            sourceFolderIcon.setData(def);

            Label sourceFolderName = new Label(bcAreaComp, SWT.NONE);
            sourceFolderName.setText("src");

            Label separatorIcon3 = new Label(bcAreaComp, SWT.NONE);
            separatorIcon3.setData(separatorIconDef);
            // --- END Source Folder ---

            // --- START Java File ---
            Label javaFileIcon = new Label(bcAreaComp, SWT.NONE);
            JSONObject javaFileIconJSON = (JSONObject) jsonParser.parse(
                    "{\"padding\":\"tiny\",\"overlaycolor\":\"blue\",\"overlayicon\":\"flatgenuitec:java\",\"color\":\"blue\",\"end.user.genuitec.id\":\"sampleuser\",\"overlayscale\":\"small\",\"shift\":\"left\",\"icon\":\"flatgenuitec:java\",\"scale\":\"xlarge\",\"position\":\"center\",\"fill\":\"foreground\",\"type\":\"standard\"}");
            def = IconDefinition.fromJSON(javaFileIconJSON);
            javaFileIcon.setData(def);

            Label fileNameLabel = new Label(bcAreaComp, SWT.NONE);
            fileNameLabel.setText("HelloWorld.java");
            GridData data = new GridData();
            data.horizontalIndent = 0;
            fileNameLabel.setLayoutData(data);
            // --- END Java File ---

        } catch (Exception e) {
            // Do nothing
        }

    }

    /**
     * Builds the wrapping flat toolbar, fills it through refreshIcons and packs it to its items'
     * size. It must run before refreshPreviewUI, which colors toolBar whenever showToolBar is
     * true.
     */
    void createToolBar(final Composite parent) {
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP | SWT.LEFT);
        toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        refreshIcons();
        toolBar.pack();
    }

    /**
     * Appends tool items to the existing toolBar without removing old ones, so a second call
     * without clearing would add a duplicate row; setIconColorSelected disposes the items first.
     * Both branches add the same sequence: new, save, save all, separator, new package, new class,
     * separator, open type, search.
     */
    private void refreshIcons() {
        if (!showToolBar) {
            return;
        }
        IconColorSet colorSet;
        // With no icon set, stock preview images from the shared static cache are used and the
        // method ends here; those images are not tracked for disposal.
        if (iconSetColorSelected == null) {
            ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setImage(image("new_wiz.png")); //$NON-NLS-1$

            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(image("save_edit.png")); //$NON-NLS-1$
            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(image("saveall_edit.png")); //$NON-NLS-1$
            new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(image("newpack_wiz.png")); //$NON-NLS-1$
            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setImage(image("newclass_wiz.png")); //$NON-NLS-1$
            new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(image("opentype.png")); //$NON-NLS-1$

            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setImage(image("search.png")); //$NON-NLS-1$
            return;
        } else {
            colorSet = iconSetColorSelected;
        }
        // Otherwise each icon is rebuilt from an inline JSON icon definition bound to the chosen
        // color set. Every generated image is recorded in imagesToDispose so setIconColorSelected
        // and dispose() can release it. A failure at any item stops the rest silently, and items
        // added before it remain.
        JSONParser jsonParser = new JSONParser();
        try {
            ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            JSONObject iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:window-maximize\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/new_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            IconDefinition def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            Image icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.PUSH);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save\",\"path\":\"/icons/full/etool16/save_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.PUSH);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save-all\",\"path\":\"/icons/full/etool16/saveall_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1485453677,\"color\":\"brown\",\"icon\":\"flatgenuitec:boxes\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/newpack_wiz.png\",\"position\":\"top_right\",\"scale\":\"large\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"com.sap.adt.oo.ui\",\"changed\":1487883884,\"color\":\"green\",\"icon\":\"flatgenuitec:circle-class\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/etool/newclass_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            new ToolItem(toolBar, SWT.SEPARATOR);

            item = new ToolItem(toolBar, SWT.PUSH);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1484413190,\"color\":\"orange\",\"fill\":\"gray\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"white\",\"overlayfill\":\"blue\",\"overlayicon\":\"materialdesign:checkbox-multiple-blank-circle-outline\",\"overlayscale\":\"large\",\"path\":\"/icons/full/etool16/opentype.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);

            item = new ToolItem(toolBar, SWT.DROP_DOWN);
            iconJSON = (JSONObject) jsonParser.parse(
                    "{\"bundle\":\"org.eclipse.search\",\"changed\":1480626024,\"color\":\"orange\",\"icon\":\"fontawesome:search\",\"path\":\"/icons/full/etool16/search.gif\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}");
            def = IconDefinition.fromJSON(iconJSON);
            def.setColorSet(colorSet);
            icon = new IconImageDescriptor(def).createImage();
            imagesToDispose.add(icon);
            item.setImage(icon);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Looks up a stock image by file name in the static cache and loads it from the theming UI
     * bundle's /images/preview/ folder on a miss. Later calls for the same name, from any
     * instance, return the cached Image.
     */
    private Image image(String name) {
        Image image = standardIconsCache.get(name);
        if (image != null) {
            return image;
        }
        image = ThemingActivator.getDefault().getImage("com.privavik.eclipse.theming.ui", "/images/preview/" + name); //$NON-NLS-1$
        standardIconsCache.put(name, image);
        return standardIconsCache.get(name);
    }

    /**
     * Creates the Java tab, selects it and fills a read-only StyledText with the sample class.
     * javaCode keeps the exact text because applyJdtColors finds token offsets in it by string
     * search.
     */
    private void createJavaExample(CTabFolder parent) {

        CTabItem javaItem = new CTabItem(parent, SWT.NONE);
        javaItem.setText("HelloWorld.java");
        parent.setSelection(0); // forcing the java tab to be active.

        javaEditor = new StyledText(parent, SWT.NONE);
        javaEditor.setEditable(false);
        javaEditor.setMargins(6, 4, 6, 4);

        // The editor font comes from the workbench text font preference. When none is found the
        // StyledText keeps its default font and javaFontData stays null, so colorAll and setStyle
        // set no per-range font.
        javaFontData = getFontDataForJava();
        if (javaFontData != null) {
            javaFont = new org.eclipse.swt.graphics.Font(display, javaFontData.getName(), javaFontData.getHeight(),
                    SWT.NONE);
            fontsToDispose.add(javaFont);
            javaEditor.setFont(javaFont);
        }

        // Any change to this text must keep the substrings applyJdtColors searches for, such as
        // "HelloWorld", "sayHello" and the quoted greeting, or the coloring lands on different
        // text.
        StringBuffer sb = new StringBuffer();
        sb.append("//This is a Java file").append("\n");
        sb.append("public class HelloWorld {").append("\n");
        sb.append("\tprivate int unusedInt = 0;").append("\n");
        sb.append("\tprivate boolean unusedBoolean = true;").append("\n\n");
        sb.append("\tpublic static void main(String[] args) {").append("\n");
        sb.append("\t\tSystem.out.println(sayHello());").append("\n");
        sb.append("\t}").append("\n\n");
        sb.append("\tprivate static String sayHello() {").append("\n");
        sb.append("\t\treturn \"Hello World\";").append("\n");
        sb.append("\t}").append("\n");
        sb.append("}");
        javaCode = sb.toString();
        javaEditor.setText(javaCode);
        javaItem.setControl(javaEditor);

    }

    /**
     * Reads the serialized text font from the workbench preference node, in configuration or
     * instance scope depending on useConfigurationScope. Returns null when the instance location
     * is unset or no value is found. The default scope is consulted only on the instance-scope
     * path.
     */
    private FontData getFontDataForJava() {
        if (!Platform.getInstanceLocation().isSet()) {
            return null;
        }
        IEclipsePreferences workbenchInstancePrefs;
        if (useConfigurationScope) {
            workbenchInstancePrefs = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.workbench");
        } else {
            workbenchInstancePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench");
        }
        String fontData = workbenchInstancePrefs.get("org.eclipse.jdt.ui.editors.textfont", null);
        if (fontData == null && !useConfigurationScope) {
            fontData = DefaultScope.INSTANCE.getNode("org.eclipse.ui.workbench").get("org.eclipse.jdt.ui.editors.textfont",
                    null);
        }
        if (fontData != null) {
            // FontData(String) parses the serialized form stored in the preference.
            FontData data = new FontData(fontData);
            return data;
        } else {
            return null;
        }
    }

    /**
     * Parses an "r,g,b" string into a Color and caches it under that same string, so "0,0,0" is
     * created once and then reused. Each part is trimmed, so "0, 0, 0" parses too but is cached as
     * a separate entry. Fewer than three comma-separated parts raise NoSuchElementException, and a
     * non-numeric part raises NumberFormatException.
     */
    private Color getColorFromString(String colorString) {
        Color color = colors.get(colorString);
        if (color != null) {
            return color;
        }

        StringTokenizer st = new StringTokenizer(colorString, COMMASTRING);
        int r = Integer.valueOf(st.nextToken().trim());
        int g = Integer.valueOf(st.nextToken().trim());
        int b = Integer.valueOf(st.nextToken().trim());
        color = new Color(display, r, g, b);
        colors.put(colorString, color);

        return colors.get(colorString);
    }

    /**
     * Colors the Java sample: editor background and foreground first, then one setting per token
     * kind, applied with colorAll for every match or setStyle for the first match. Ranges set
     * later replace earlier ones where they overlap. For example, sayHello is first colored
     * everywhere as a method declaration, then its first occurrence, the call inside println, is
     * recolored as an invocation. On a light default theme, lightStandardColors replace most
     * preference colors, while bold and italic still come from the settings.
     */
    private synchronized void applyJdtColors(DevStyleThemeCalculator calculator) {
        ColorTheme colorTheme = editorColorSelected;
        if (colorTheme == null) {
            return;
        }

        // For the default theme without JDT, nothing is applied and the StyledText colors are left
        // as they are.
        if (isDefault(colorTheme) && Platform.getBundle("org.eclipse.jdt.ui") == null) {
            return;
        }

        ColorThemeSetting defaultBg = getColorSetting(calculator, EDITORS_PLUGIN, BACKGROUNDCOLORPROPERTY);
        javaEditor.setBackground(getColorFromString(defaultBg.getColor().asRGB()));
        ColorThemeSetting defaultFg = getColorSetting(calculator, EDITORS_PLUGIN, FOREGROUNDCOLORPROPERTY);
        // On a light default theme the foreground comes from the DEFAULT entry of
        // lightStandardColors; otherwise the preference value is used.
        String rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT)
                : defaultFg.getColor().asRGB();
        javaEditor.setForeground(getColorFromString(rgbString));

        ColorThemeSetting comment = getColorSetting(calculator, JDT_PLUGIN, SYNTAX_SINGLELINECOMMENT);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(COMMENT) : comment.getColor().asRGB();
        // Only the first occurrence is styled, and the matched text includes the trailing newline.
        setStyle(javaEditor, javaCode, "//This is a Java file" + "\n", comment, rgbString, javaFontData);

        ColorThemeSetting keyword = getColorSetting(calculator, JDT_PLUGIN, SYNTAX_KEYWORD);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(KEYWORD) : keyword.getColor().asRGB();
        colorAll(javaEditor, javaCode, keyword, rgbString, "class", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "private", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "static", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "public", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "void", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "boolean", javaFontData);
        // The spaces around int keep the match off the "int" inside "println"; the range therefore
        // also covers the two spaces around the word.
        colorAll(javaEditor, javaCode, keyword, rgbString, " int ", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "true", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "false", javaFontData);
        colorAll(javaEditor, javaCode, keyword, rgbString, "return", javaFontData);

        ColorThemeSetting operator = getColorSetting(calculator, JDT_PLUGIN, "java_operator");
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(OPERATOR) : operator.getColor().asRGB();
        // Matches both assignments, "= 0" and "= true", and every semicolon.
        colorAll(javaEditor, javaCode, operator, rgbString, "=", javaFontData);
        colorAll(javaEditor, javaCode, operator, rgbString, ";", javaFontData);

        ColorThemeSetting clazz = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_CLASS);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT) : clazz.getColor().asRGB();
        // setStyle styles only the first match: here the class name, and the single System.
        setStyle(javaEditor, javaCode, "HelloWorld", clazz, rgbString, javaFontData);
        colorAll(javaEditor, javaCode, clazz, rgbString, "String", javaFontData);
        setStyle(javaEditor, javaCode, "System", clazz, rgbString, javaFontData);

        ColorThemeSetting bracket = getColorSetting(calculator, JDT_PLUGIN, "java_bracket");
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT) : bracket.getColor().asRGB();
        colorAll(javaEditor, javaCode, bracket, rgbString, "{", javaFontData);
        colorAll(javaEditor, javaCode, bracket, rgbString, "}", javaFontData);

        // Field and number settings use the preference color even on a light default theme,
        // because no rgb override is passed.
        ColorThemeSetting field = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_FIELD);
        colorAll(javaEditor, javaCode, field, "unusedInt", javaFontData);
        colorAll(javaEditor, javaCode, field, "unusedBoolean", javaFontData);

        ColorThemeSetting number = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_NUMBER);
        // The first "0" in the code is the initializer of unusedInt.
        setStyle(javaEditor, javaCode, "0", number, javaFontData);

        ColorThemeSetting methodDeclaration = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_METHOD_DECLARATION);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT)
                : methodDeclaration.getColor().asRGB();
        setStyle(javaEditor, javaCode, "main", methodDeclaration, rgbString, javaFontData);

        // Same preference key as the declaration above. colorAll marks both the declaration and
        // the call, and the later setStyle recolors the first of them, the call.
        ColorThemeSetting staticMethod = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_METHOD_DECLARATION);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT) : staticMethod.getColor().asRGB();
        colorAll(javaEditor, javaCode, staticMethod, rgbString, "sayHello", javaFontData);

        ColorThemeSetting methodInv = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_METHOD);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(DEFAULT) : methodInv.getColor().asRGB();
        setStyle(javaEditor, javaCode, "println", methodInv, rgbString, javaFontData);
        setStyle(javaEditor, javaCode, "sayHello", methodInv, rgbString, javaFontData);

        ColorThemeSetting staticFinalField = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_STATICFINAL);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(STATICFINAL)
                : staticFinalField.getColor().asRGB();
        // The first "out" in the code is the one in System.out.
        setStyle(javaEditor, javaCode, "out", staticFinalField, rgbString, javaFontData);

        ColorThemeSetting localVariable = getColorSetting(calculator, JDT_PLUGIN, SEMANTIC_LOCALVARIABLE);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(LOCALVARIABLE)
                : localVariable.getColor().asRGB();
        // The key behind SEMANTIC_LOCALVARIABLE is the parameter-variable color, applied to main's
        // parameter args.
        setStyle(javaEditor, javaCode, "args", localVariable, rgbString, javaFontData);

        ColorThemeSetting string = getColorSetting(calculator, JDT_PLUGIN, SYNTAX_STRING);
        rgbString = isDefaultLight(colorTheme) ? lightStandardColors.get(STRING) : string.getColor().asRGB();
        // The quotes are part of the styled range.
        setStyle(javaEditor, javaCode, "\"Hello World\"", string, rgbString, javaFontData);
    }

    /**
     * True only for the default editor theme on a non-dark workbench, the one case in which
     * lightStandardColors supply fixed colors.
     */
    private boolean isDefaultLight(ColorTheme colorTheme) {
        if (isDefault(colorTheme) && !workbenchColorSelected.isDark()) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a preference value into a ColorThemeSetting. For semantic keys the matching enable
     * flag is read first: semanticHighlighting.field.color checks
     * semanticHighlighting.field.enabled. Unless that flag is exactly "true", the editor
     * foreground setting is returned instead, so disabled semantic highlighting shows as plain
     * text. A missing value reaches ColorThemeSetting as null.
     */
    private ColorThemeSetting getColorSetting(DevStyleThemeCalculator calculator, String plugin, String key) {
        if (key.startsWith(SEMANTIC_BASE)) {
            String enabled = calculator.getPreference(plugin, key.replace(".color", ".enabled"), null);
            if (!"true".equals(enabled)) {
                return getColorSetting(calculator, EDITORS_PLUGIN, FOREGROUNDCOLORPROPERTY);
            }
        }
        String value = calculator.getPreference(plugin, key, null);
        return new ColorThemeSetting(value);
    }

    /**
     * Compares by theme name against the Eclipse colors constant, so any theme object with that
     * name counts as default.
     */
    private boolean isDefault(ColorTheme colorTheme) {
        return ColorThemeAPI.ECLIPSE_COLORS.equals(colorTheme.getName());
    }

    /**
     * Maps nullable bold and italic flags to SWT style bits, treating null as off. Bold with
     * italic gives SWT.BOLD | SWT.ITALIC, italic alone SWT.ITALIC, and neither SWT.NONE.
     */
    private int getFontStyle(Boolean bold, Boolean italic) {
        int fontStyle = SWT.NONE;
        if (bold != null && bold) {
            fontStyle = SWT.BOLD;
        }
        if (italic != null && italic) {
            fontStyle = bold != null && bold ? SWT.BOLD | SWT.ITALIC : SWT.ITALIC;
        }

        return fontStyle;
    }

    /**
     * Returns one Font per name, height and style, creating it on first use; a 10-point font
     * requested bold twice yields the same Font. New fonts also go to fontsToDispose, so dispose()
     * releases them.
     */
    private Font getStyledFont(FontData fontData, int fontStyle) {
        String key = fontData.getName() + COMMASTRING + fontData.getHeight() + COMMASTRING + fontStyle;
        Font font = styledFonts.get(key);
        if (font == null) {
            font = new Font(display, fontData.getName(), fontData.getHeight(), fontStyle);
            styledFonts.put(key, font);
            fontsToDispose.add(font);
        }
        return font;
    }

    /**
     * Converts an RGB to the "r,g,b" key so converted CSS colors share the cache with preference
     * strings; RGB(10, 20, 30) becomes "10,20,30".
     */
    private Color getCachedColor(RGB rgb) {
        return getColorFromString(rgb.red + COMMASTRING + rgb.green + COMMASTRING + rgb.blue);
    }

    /**
     * Overload without an rgb override: the setting's own color is used.
     */
    private synchronized void colorAll(StyledText editor, String code, ColorThemeSetting setting, String toColor,
            FontData fontData) {
        colorAll(editor, code, setting, null, toColor, fontData);
    }

    /**
     * Styles every occurrence of toColor in code. After each match the search resumes one
     * character later, so overlapping matches are found too, and text with no match gets no range.
     * A non-null rgbColor replaces the setting's color, while bold and italic always come from the
     * setting.
     */
    private synchronized void colorAll(StyledText editor, String code, ColorThemeSetting setting, String rgbColor,
            String toColor, FontData fontData) {
        if (setting == null) {
            return;
        }
        int fontStyle = getFontStyle(setting.isBoldEnabled(), setting.isItalicEnabled());

        org.eclipse.swt.graphics.Font font = null;
        if (fontData != null) {
            // A Font with the bold or italic style of the setting is looked up so that style is
            // applied to the editor font.
            font = getStyledFont(fontData, fontStyle);
        }

        Color color = getColorFromString(rgbColor != null ? rgbColor : setting.getColor().asRGB());

        int index = code.indexOf(toColor);
        StyleRange styleange;
        while (index >= 0) {
            styleange = new StyleRange();
            styleange.fontStyle = fontStyle;
            if (font != null) {
                styleange.font = font;
            }
            styleange.start = index;
            styleange.length = toColor.length();
            styleange.foreground = color;
            editor.setStyleRange(styleange);

            index = code.indexOf(toColor, index + 1);
        }
    }

    /**
     * Overload without an rgb override: the setting's own color is used.
     */
    private synchronized void setStyle(StyledText editor, String code, String text, ColorThemeSetting setting,
            FontData fontData) {
        setStyle(editor, code, text, setting, null, fontData);
    }

    /**
     * Styles only the first occurrence of text in code, with the same color and font rules as
     * colorAll.
     */
    private synchronized void setStyle(StyledText editor, String code, String text, ColorThemeSetting setting,
            String rgbString, FontData fontData) {
        if (setting == null) {
            return;
        }
        int fontStyle = getFontStyle(setting.isBoldEnabled(), setting.isItalicEnabled());

        org.eclipse.swt.graphics.Font font = null;
        if (fontData != null) {
            font = getStyledFont(fontData, fontStyle);
        }

        Color color = getColorFromString(rgbString != null ? rgbString : setting.getColor().asRGB());

        StyleRange styleange = new StyleRange();
        styleange.fontStyle = fontStyle;
        if (font != null) {
            styleange.font = font;
        }
        styleange.start = code.indexOf(text);
        styleange.length = text.length();
        styleange.foreground = color;
        editor.setStyleRange(styleange);
    }

    /**
     * Creates the TypeScript tab with its own read-only StyledText; tsCode keeps the text so
     * applyTSColors can locate tokens by string search.
     */
    private void createTypeScriptExample(CTabFolder parent) {
        CTabItem tsItem = new CTabItem(parent, SWT.NONE);
        tsItem.setText("Person.ts");

        tsEditor = new StyledText(parent, SWT.NONE);
        tsEditor.setEditable(false);
        tsEditor.setMargins(6, 4, 6, 4);

        // Uses the same workbench text font preference as the Java sample.
        tsFontData = getFontDataForJava();
        if (tsFontData != null) {
            tsFont = new org.eclipse.swt.graphics.Font(display, tsFontData.getName(), tsFontData.getHeight(),
                    SWT.NONE);
            fontsToDispose.add(tsFont);
            tsEditor.setFont(tsFont);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("/*This is a Typescript file */").append("\n");
        sb.append("interface Person {").append("\n");
        sb.append("\tfirstName: string;").append("\n");
        sb.append("\tlastName: string;").append("\n");
        sb.append("}").append("\n\n");
        sb.append("function greeter(person: Person) {").append("\n");
        sb.append("\treturn \"Hello, \" + person.firstName + \" \" + person.lastName;").append("\n");
        sb.append("}").append("\n\n");
        sb.append("var user = { firstName: \"Jane\", lastName: \"User\" };").append("\n\n");
        sb.append("document.body.innerHTML = greeter(user);");
        tsCode = sb.toString();

        tsEditor.setText(tsCode);
        tsItem.setControl(tsEditor);
    }

    /**
     * Releases every tracked font, styled ones included, every image still in imagesToDispose and
     * every cached color, then disposes the widget itself. Stock images in standardIconsCache are
     * not touched.
     */
    @Override
    public void dispose() {

        // dispose all the fonts created
        for (Font font : fontsToDispose) {
            if (!font.isDisposed()) {
                font.dispose();
            }
        }
        // dispose all the images created
        for (Image image : imagesToDispose) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        for (Color color : colors.values()) {
            if (!color.isDisposed()) {
                color.dispose();
            }
        }
        super.dispose();
    }

    /**
     * Colors the TypeScript sample from the TypeScript bundle's syntaxColoring preferences, with
     * no light-theme overrides. Ranges applied later win where they overlap. For example, the
     * comma inside "Hello, " first gets the operator color and then the string color, because
     * string literals are styled last.
     */
    private void applyTSColors(DevStyleThemeCalculator calculator) {
        ColorTheme colorTheme = editorColorSelected;
        if (colorTheme == null) {
            return;
        }

        // Matches the check that decided whether tsEditor was created.
        if (Platform.getBundle("com.privavik.eclipse.typescript") == null) {
            return;
        }

        ColorThemeSetting defaultBg = getColorSetting(calculator, EDITORS_PLUGIN, BACKGROUNDCOLORPROPERTY);
        tsEditor.setBackground(getColorFromString(defaultBg.getColor().asRGB()));

        ColorThemeSetting defaultFg = getColorSetting(calculator, EDITORS_PLUGIN, FOREGROUNDCOLORPROPERTY);
        tsEditor.setForeground(getColorFromString(defaultFg.getColor().asRGB()));

        ColorThemeSetting comment = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.comment.color");
        setStyle(tsEditor, tsCode, "/*This is a Typescript file */", comment, tsFontData);

        ColorThemeSetting identifier = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.identifier.color");
        // The search is case-sensitive: "Person" hits the interface name and the parameter type,
        // and "person" hits the parameter and its two uses.
        colorAll(tsEditor, tsCode, identifier, "Person", tsFontData);
        colorAll(tsEditor, tsCode, identifier, "person", tsFontData);
        colorAll(tsEditor, tsCode, identifier, "firstName", tsFontData);
        colorAll(tsEditor, tsCode, identifier, "lastName", tsFontData);
        colorAll(tsEditor, tsCode, identifier, "greeter", tsFontData);
        colorAll(tsEditor, tsCode, identifier, "user", tsFontData);
        // Each of these occurs once, in the last line.
        setStyle(tsEditor, tsCode, "document", identifier, tsFontData);
        setStyle(tsEditor, tsCode, "body", identifier, tsFontData);
        setStyle(tsEditor, tsCode, "innerHTML", identifier, tsFontData);

        ColorThemeSetting punctuation = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.punctuation.color");
        colorAll(tsEditor, tsCode, punctuation, ".", tsFontData);
        colorAll(tsEditor, tsCode, punctuation, ";", tsFontData);
        colorAll(tsEditor, tsCode, punctuation, ":", tsFontData);
        colorAll(tsEditor, tsCode, punctuation, "(", tsFontData);
        colorAll(tsEditor, tsCode, punctuation, ")", tsFontData);

        ColorThemeSetting bracket = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.bracket.color");
        colorAll(tsEditor, tsCode, bracket, "{", tsFontData);
        colorAll(tsEditor, tsCode, bracket, "}", tsFontData);

        ColorThemeSetting operator = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.operator.color");
        colorAll(tsEditor, tsCode, operator, "+", tsFontData);
        colorAll(tsEditor, tsCode, operator, "=", tsFontData);
        colorAll(tsEditor, tsCode, operator, ",", tsFontData);

        ColorThemeSetting keyword = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.keyword.color");
        // Each keyword here is styled at its first occurrence only, while string is matched in
        // both property types.
        setStyle(tsEditor, tsCode, "interface", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "function", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "return", keyword, tsFontData);
        setStyle(tsEditor, tsCode, "var", keyword, tsFontData);
        colorAll(tsEditor, tsCode, keyword, "string", tsFontData);

        ColorThemeSetting string = getColorSetting(calculator, "com.privavik.eclipse.typescript", "syntaxColoring.stringLiteral.color");
        setStyle(tsEditor, tsCode, "\"Hello, \"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\" \"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\"Jane\"", string, tsFontData);
        setStyle(tsEditor, tsCode, "\"User\"", string, tsFontData);
    }

    /**
     * Updates the workbench color and re-pins a dynamic icon set to dark or light without
     * redrawing. Nothing changes on screen until refreshPreviewUI runs, and existing toolbar
     * images keep their colors until setIconColorSelected rebuilds them.
     */
    public void setWorkbenchThemeSelected(IWorkbenchColor colorThemeSelected) {
        this.workbenchColorSelected = colorThemeSelected;
        if (iconSetColorSelected instanceof DynamicIconColorSet) {
            ((DynamicIconColorSet) iconSetColorSelected)
                    .force(workbenchColorSelected.isDark() ? ColorSetChoice.Dark : ColorSetChoice.Light);
        }
    }

    /**
     * Workbench color must already be set, because a dynamic set is pinned from its isDark(). Old
     * toolbar items are disposed and rebuilt. Their generated images are disposed with them.
     */
    public void setIconColorSelected(IconColorSet iconColorSelected) {
        this.iconSetColorSelected = iconColorSelected;
        if (iconColorSelected instanceof DynamicIconColorSet) {
            ((DynamicIconColorSet) iconColorSelected)
                    .force(workbenchColorSelected.isDark() ? ColorSetChoice.Dark : ColorSetChoice.Light);
        }
        // Without a toolbar only the selection is stored.
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }
        ToolItem[] items = toolBar.getItems();
        for (ToolItem next : items) {
            Image oldImage = next.getImage();
            next.dispose();
            // Only images found in imagesToDispose are disposed. List.remove returns false for the
            // shared stock images, which stay alive in the static cache.
            if (oldImage != null && imagesToDispose.remove(oldImage) && !oldImage.isDisposed()) {
                oldImage.dispose();
            }
        }
        refreshIcons();
    }

    /**
     * Applies editor colors at once; the theme must be non-null because applyEditorColors reads
     * its name.
     */
    public void setEditorColorSelected(ColorTheme editorColorSelected) {
        this.editorColorSelected = editorColorSelected;
        applyEditorColors();
    }

    /**
     * Stored only; the next calculator built in applyEditorColors uses it.
     */
    public void setForceEditorColors(boolean forceEditorColors) {
        this.forceEditorColors = forceEditorColors;
    }

    /**
     * Builds one calculator from the current selections and flags and shares it between the Java
     * and TypeScript coloring passes.
     */
    private void applyEditorColors() {
        DevStyleThemeCalculator calculator = new DevStyleThemeCalculator(workbenchColorSelected,
                editorColorSelected.getName(), forceEditorThemeBackground, forceEditorColors, hasWorkspace);
        applyJdtColors(calculator);
        applyTSColors(calculator);
    }

    public void setForceThemeEditorBackground(boolean forceEditorThemeBackground) {
        this.forceEditorThemeBackground = forceEditorThemeBackground;
    }

    /**
     * Recolors the whole preview for the current workbench color. Fixed CSS colors are converted
     * through ConvertCSS, turned into cached Colors and set on this composite, the toolbar, the
     * tab folder and its renderer; then editor colors are applied and the tree is laid out again.
     * It needs toolBar when showToolBar is true and a non-null editor theme.
     */
    public synchronized void refreshPreviewUI() {
        RGB backgroundRGB = ConvertCSS.getConvertedRGB("#2f3436", workbenchColorSelected);
        RGB foregroundRGB = ConvertCSS.getConvertedRGB("#eeeeee", workbenchColorSelected);

        final Color bgColor = getCachedColor(backgroundRGB);
        final Color fgColor = getCachedColor(foregroundRGB);

        setBackground(bgColor);

        if (showToolBar) {
            toolBar.setBackground(bgColor);
            toolBar.setForeground(fgColor);
        }

        tabFolder.setBackground(bgColor);

        Color selectedTabBG = getCachedColor(ConvertCSS.getConvertedRGB("#2c3135", workbenchColorSelected));
        tabFolder.setSelectionBackground(selectedTabBG);
        tabFolder.setSelectionForeground(fgColor);
        tabFolder.setForeground(fgColor);

        // The renderer fill setters exist only on ICTabRendering, so any other renderer is first
        // replaced with a new SquareTabRenderer.
        CTabFolderRenderer renderer = tabFolder.getRenderer();
        if (!(renderer instanceof ICTabRendering)) {
            tabFolder.setRenderer(new SquareTabRenderer(tabFolder, useConfigurationScope));
            renderer = tabFolder.getRenderer();
        }
        if (renderer instanceof ICTabRendering) {
            ((ICTabRendering) renderer).setSelectedTabFill(selectedTabBG);
            ((ICTabRendering) renderer).setUnselectedTabsColor(bgColor);
            ((ICTabRendering) renderer)
                    .setOuterKeyline(getCachedColor(ConvertCSS.getConvertedRGB("#3e464c", workbenchColorSelected)));
        }

        // The tab highlight color comes straight from the workbench color, not from a converted
        // CSS value.
        if (renderer instanceof SquareTabRenderer) {
            ((SquareTabRenderer) renderer)
                    .setSelectedTabHighlightColor(getCachedColor(workbenchColorSelected.getTabHighlightColor()));
        }
        applyEditorColors();
        // layout(true, true) lays out all descendants again after the color and font changes;
        // syncExec runs it on the default display's UI thread and waits for it.
        org.eclipse.swt.widgets.Display.getDefault().syncExec(new Runnable() {
            public void run() {
                PreviewThemeControl.this.layout(true, true);
            }
        });
    }

    /**
     * Paints the breadcrumb composite and sets only the foreground of its Label children, icon
     * labels included.
     */
    private void applyColorsOnBreadCrumbBar(Color bgColor, Color fgColor) {
        bcAreaComp.setBackground(bgColor);
        bcAreaComp.setForeground(fgColor);
        for (Control control : bcAreaComp.getChildren()) {
            if (control instanceof Label) {
                Label label = (Label) control;
                label.setForeground(fgColor);
            }
        }
    }

    /**
     * Always reports false.
     */
    public boolean isShowBreadCrumbBar() {
        return false;
    }

    public void setShowBreadCrumbBar(boolean showBreadCrumbBar) {

    }

    /**
     * Text editors plugin preference keys for the editor background and foreground colors.
     */
    private static final String BACKGROUNDCOLORPROPERTY = "AbstractTextEditor.Color.Background"; //$NON-NLS-1$

    private static final String FOREGROUNDCOLORPROPERTY = "AbstractTextEditor.Color.Foreground"; //$NON-NLS-1$

    private static final String EDITORS_PLUGIN = "org.eclipse.ui.editors"; //$NON-NLS-1$

    /**
     * Separator for "r,g,b" color keys and for font cache keys.
     */
    private static final String COMMASTRING = ",";

    private static final String JDT_PLUGIN = "org.eclipse.jdt.ui";

    /**
     * Every semantic key starts with this prefix, which getColorSetting uses to decide whether an
     * enable flag must be checked.
     */
    private static final String SEMANTIC_BASE = "semanticHighlighting";
    private static final String SEMANTIC_FIELD = SEMANTIC_BASE + ".field.color";
    private static final String SEMANTIC_CLASS = SEMANTIC_BASE + ".class.color";
    private static final String SEMANTIC_METHOD = SEMANTIC_BASE + ".method.color";
    private static final String SEMANTIC_NUMBER = SEMANTIC_BASE + ".number.color";
    private static final String SEMANTIC_METHOD_DECLARATION = SEMANTIC_BASE + ".methodDeclarationName.color";
    private static final String SEMANTIC_STATICFINAL = SEMANTIC_BASE + ".staticFinalField.color";
    private static final String SEMANTIC_LOCALVARIABLE = SEMANTIC_BASE + ".parameterVariable.color";

    private static final String SYNTAX_KEYWORD = "java_keyword";
    private static final String SYNTAX_STRING = "java_string";
    private static final String SYNTAX_SINGLELINECOMMENT = "java_single_line_comment";

    /**
     * Fixed "r,g,b" strings that applyJdtColors uses in place of preference colors when
     * isDefaultLight holds; getColorFromString parses and caches each one.
     */
    private static Map<String, String> lightStandardColors = new HashMap<>();

    static {
        lightStandardColors.put(KEYWORD, "127,0,85");
        lightStandardColors.put(STRING, "42,0,255");
        lightStandardColors.put(DEFAULT, "0,0,0");
        lightStandardColors.put(COMMENT, "63,127,95");
        lightStandardColors.put(RETURN, "127,0,85");
        lightStandardColors.put(OPERATOR, "0,0,0");
        lightStandardColors.put(STATICFINAL, "0,0,192");
        lightStandardColors.put(LOCALVARIABLE, "106,62,62");
    }

}
