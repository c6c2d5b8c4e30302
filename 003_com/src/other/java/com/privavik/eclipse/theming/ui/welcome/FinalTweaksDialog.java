/*
 * Shows a modal welcome window where the user picks a workbench color, an editor color theme and
 * breadcrumb visibility against a live preview, and applies those choices when Continue is
 * pressed. The constructor reads the starting state from preferences and services. open builds and
 * centers the shell, and createContents lays out a tailoring column plus, outside simplified mode,
 * a second column with install suggestions or news, a rating and sharing area, and the Continue
 * button. The combos and the checkbox write into shared fields (selectedWorkbenchColor,
 * targetColorTheme, breadCrumbSelection) and refresh the preview. The workbench combo also
 * re-filters the editor combo and adds or removes the HSL spinners for custom colors. Nothing is
 * saved until the Continue handler passes these fields to ThemingConfigurationService.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.CustomWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;
import com.privavik.eclipse.theming.ui.controls.PreviewThemeControl;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsContentProvider;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsLabelProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeContentProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeLabelProvider;
import com.privavik.eclipse.theming.ui.rss.NewItemsCompositeController;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Dialog for making final adjustments to the workbench and editor themes.
 */

public class FinalTweaksDialog extends Dialog {

    /**
     * Vertical indent for the editor and toolbar rows: 4 pixels on macOS and 10 elsewhere. The
     * workbench row uses a literal 10 instead of this constant.
     */
    private static final int VINDENT = PlatformUtil.isMacPlatform() ? 4 : 10;
    private int rating = -1;    // holds user rating selection
    boolean needsRestart;
    /**
     * True for any product other than the one compared in the constructor. It switches
     * createContents to one column holding only the tailoring section and the Continue button.
     */
    private boolean showSimplified;
    private Composite newsComposite;
    /**
     * Stays null unless createNewsSection runs. createRatingSection checks it before copying the
     * rating row's width into the news area.
     */
    private GridData newsCompositeGD;
    private DevTheme theme;
    /**
     * Starting breadcrumb state taken over all windows: true when shown everywhere or when windows
     * differ. The Continue handler compares the checkbox against it to decide whether to touch the
     * windows.
     */
    private boolean breadcrumbEnabled;

    private PreviewThemeControl previewComposite;
    private String targetColorTheme;
    private ComboViewer editorColorsComboViewer;
    private Set<ColorTheme> availableColorThemes;

    /**
     * Starts as the service's current workbench color and is replaced when the combo selection
     * changes. It is read by the editor combo filter, getCurrentColorTheme, the HSL spinners and
     * the Continue handler.
     */
    protected IWorkbenchColor selectedWorkbenchColor;
    private Button breadcrumbButton;
    /**
     * Mirrors the checkbox after each click. The Continue handler reads the checkbox itself rather
     * than this field.
     */
    public boolean breadCrumbSelection;
    /**
     * Set by createTailorSection using the encoding explained there. It stays -1 when the
     * workbench reports no windows.
     */
    private int initialBCstate;

    private ComboViewer workbenchThemeComboViewer;
    /**
     * Workbench color at construction time. The shown code never reassigns it after the
     * constructor.
     */
    public IWorkbenchColor startingWbtheme;
    /**
     * Created once, on the first call to refreshWorkbenchColorCustomizationArea, and then reused.
     * Its children, the three HSL spinners, are added or disposed as a custom color is selected or
     * left.
     */
    private Composite hslComp;
    /**
     * Set by a spinner listener when it hands a value to refreshUIJob. While it is true, every
     * spinner listener returns at once and ignores further edits.
     */
    protected boolean customColorChanged;
    private Shell shell;
    /**
     * The job is given the dialog itself and receives new hue, saturation or luminance values from
     * the spinner listeners.
     */
    protected RefreshWorkbenchJob refreshUIJob = new RefreshWorkbenchJob(this);
    protected IWorkbenchColor lastSelectedWorkbenchColor;
    /**
     * Icon set shown in the preview only. Continue saves the service's own icon color mode, not
     * this field.
     */
    private IconColorSet currentIconColorSet;

    public FinalTweaksDialog(Shell parent) {
        // Modal to the whole application, with a title bar, close box and border but no resize or
        // minimize trims.
        super(parent, SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        IEclipsePreferences prefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.e4.ui.css.swt.theme");
        // Theme ID comes from the E4 CSS theme preference node, with null passed when the key is
        // absent. The theme's isEnhanced result later enables or disables both combos.
        this.theme = DevTheme.fromThemeID(prefs.get("themeid", null));
        this.showSimplified = !PrivavikProduct.getCurrentProduct().equals(PrivavikProduct.DEVSTYLE);
        this.selectedWorkbenchColor = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
        // Both fields reference the same object until the workbench combo assigns a different
        // color to selectedWorkbenchColor.
        this.startingWbtheme = this.selectedWorkbenchColor;
        this.currentIconColorSet = ThemingConfigurationService.getInstance().getCurrentIconColorSet();
    }

    /**
     * Opens the dialog.
     */
    public void open() {
        // create shell
        shell = new Shell(getParent(), getStyle());
        shell.setText(getText());
        createContents(shell);
        // pack sizes the shell to its contents' preferred size, so the bounds read below for
        // centering are final.
        shell.pack();

        // position shell in the middle of the parent
        Rectangle bounds = getParent().getBounds();
        Rectangle rect = shell.getBounds();
        // Centers on the parent. For example, a parent at x=100 with width 1000 and a dialog 600
        // wide gives x = 100 + 200 = 300. A dialog wider than the parent gets a negative offset
        // and starts left of the parent.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);

        // open the dialog
        shell.open();
        // open returns as soon as the shell is shown; there is no event loop here, so the choices
        // take effect only through the Continue listener.
        shell.forceFocus();

    }

    /**
     * Creates the content in the newly made shell.
     * 
     * @param shell
     */
    private void createContents(Shell shell) {
        // The font is set on the shell first; the labels below set their own fonts afterwards.
        AdaptStyle.setNormalFont(shell);

        shell.setLayout(new FillLayout());
        Composite parent = new Composite(shell, SWT.NONE);
        // Two columns put the tailoring section on the left and the news, rating and button area
        // on the right; simplified mode stacks everything in one column.
        int numCols = showSimplified ? 1 : 2;

        GridLayout grid = new GridLayout(numCols, false);
        grid.marginBottom = 10;
        grid.marginLeft = 10;
        grid.marginRight = 10;
        grid.marginTop = 10;
        grid.horizontalSpacing = 20;
        parent.setLayout(grid);

        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
        label.setAlignment(SWT.CENTER);
        label.setText("Tweak the Workbench");
        AdaptStyle.setTitleFont(label);

        Composite left = new Composite(parent, SWT.NONE);
        left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout leftGrid = new GridLayout(1, false);
        leftGrid.verticalSpacing = 10;
        leftGrid.marginWidth = 0;
        leftGrid.marginHeight = 0;
        leftGrid.horizontalSpacing = 0;
        left.setLayout(leftGrid);

        Label weolcomeLabel = new Label(left, SWT.NONE);
        weolcomeLabel.setText("Welcome");
        AdaptStyle.setHeaderFont(weolcomeLabel);
        weolcomeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        Label welcomeMessage = new Label(left, SWT.NONE);
        welcomeMessage.setText("We know every developer is a little different so take a moment to make final \n" +
                "adjustments to get things \"just right!\"");
        welcomeMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        AdaptStyle.setNormalFont(welcomeMessage);

        // The tailoring section is built first so it takes the left column. In simplified mode the
        // Continue button is placed directly under it.
        createTailorSection(left);
        if (showSimplified) {
            createButtonsSection(left, shell);
        } else {
            Composite right = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            GridLayout rightGrid = layout;
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            rightGrid.verticalSpacing = 10;
            rightGrid.marginLeft = 0;
            rightGrid.horizontalSpacing = 0;
            right.setLayout(rightGrid);
            GridData gridDataForRightSection = new GridData(SWT.FILL, SWT.FILL, false, true);
            right.setLayoutData(gridDataForRightSection);
            // Either install suggestions or the news section fills the top of the right column,
            // never both. Suggestions appear only when getFeaturesToInstall returns at least one
            // entry.
            if (shouldDisplayFeaturesSection()) {
                ArrayList<FeatureDescriptor> featuresToInstall = getFeaturesToInstall();
                if (!featuresToInstall.isEmpty()) {
                    createWantMoreSection(right, featuresToInstall);
                }
            } else
                createNewsSection(right);

            // The love section must come after createNewsSection, because its rating row reads
            // newsCompositeGD to size the news area.
            createLoveSection(right);
            createButtonsSection(right, shell);
        }
    }

    private void createButtonsSection(Composite parent, Shell shell) {
        Composite buttonsComp = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 5;
        buttonsComp.setLayout(layout);
        // The button composite sits at the bottom-right of its cell, so Continue stays in the
        // lower corner in both layouts.
        GridData gridDataForButtons = new GridData(SWT.END, SWT.END, false, false);
        buttonsComp.setLayoutData(gridDataForButtons);

        Button continueButton = new Button(buttonsComp, SWT.PUSH);
        continueButton.setText("Continue");
        GridData gridDataForContinueButton = new GridData(SWT.END, SWT.END, false, false);
        continueButton.setLayoutData(gridDataForContinueButton);
        continueButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The choices take effect on Continue: the workbench color and editor theme are
                // saved, and a changed breadcrumb choice is set on every window.
                ThemingConfigurationService service = ThemingConfigurationService.getInstance();
                // Icon mode, forced editor background and replacement-icon settings are read back
                // from the service, so Continue leaves them as they were. Only the workbench
                // color, editor theme name and breadcrumb value come from this dialog.
                service.saveConfiguration(selectedWorkbenchColor, service.getIconColorMode(), targetColorTheme,
                        service.isForceEditorThemebackground(), breadcrumbButton.getSelection(), false, true,
                        service.useReplacementIcons());
                // Compares against the starting state, not against each window. With mixed windows
                // breadcrumbEnabled is true, so leaving the box checked keeps the windows mixed,
                // while unchecking it hides breadcrumbs in every window.
                if (breadcrumbButton.getSelection() != breadcrumbEnabled) {
                    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                        BreadCrumbModelManager.getInstance().setBreadCrumbVisible(window, breadcrumbButton.getSelection());
                    }
                }
                // Disposing the shell disposes all child controls, which fires the disposeWith
                // listeners that free the icon images.
                shell.dispose();
            }

        });
    }

    private boolean shouldDisplayFeaturesSection() {

        // Returns false only when the first bundle is installed together with at least one of the
        // two UI bundles. For example, with only the first bundle present the method returns true
        // and suggestions are considered.
        if (Platform.getBundle("com.privavik.eclipse.code.core") != null && (Platform.getBundle("com.privavik.eclipse.modernweb.angular2.ui") != null || Platform.getBundle("com.privavik.eclipse.code.angular.ui") != null))
            return false;
        else
            return true;
    }

    //rating buttons, each one stores its value in the "value" data key
    private void createRatingSection(Composite parent) {
        Image image;
        Composite ratingComp = new Composite(parent, SWT.NONE);
        ratingComp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
                false, 4, 1));
        // Five columns hold the caption and four radio buttons in one row; the composite spans all
        // four columns of the love section grid.
        GridLayout grid = new GridLayout(5, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        ratingComp.setLayout(grid);
        Label label = new Label(ratingComp, SWT.NONE);
        label.setText("Rate us:");
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // Each button gets its own 20-pixel white image, which disposeWith frees when that button
        // is disposed.
        image = WebIcon.lookupByID("materialdesign:emoticon-sad", true)
                .createImage(IconColor.white, 20);
        Button sad = new Button(ratingComp, SWT.RADIO);
        // Values run from 0 for the sad face to 3 for the cool face. Radio buttons sharing one
        // parent are mutually exclusive in SWT, so at most one value is selected.
        sad.setData("value", 0);
        sad.setImage(image);
        disposeWith(sad, image);
        sad.setToolTipText("Not cool");
        sad.addSelectionListener(new RatingSelection());
        image = WebIcon.lookupByID("materialdesign:emoticon-neutral", true)
                .createImage(IconColor.white, 20);
        Button neutral = new Button(ratingComp, SWT.RADIO);
        neutral.setData("value", 1);
        neutral.setImage(image);
        disposeWith(neutral, image);
        neutral.setToolTipText("Meh");
        neutral.addSelectionListener(new RatingSelection());
        image = WebIcon.lookupByID("materialdesign:emoticon-happy", true)
                .createImage(IconColor.white, 20);
        Button happy = new Button(ratingComp, SWT.RADIO);
        happy.setData("value", 2);
        happy.setImage(image);
        disposeWith(happy, image);
        happy.setToolTipText("Nice");
        happy.addSelectionListener(new RatingSelection());
        image = WebIcon.lookupByID("materialdesign:emoticon-cool", true)
                .createImage(IconColor.white, 20);
        Button cool = new Button(ratingComp, SWT.RADIO);
        cool.setData("value", 3);
        cool.setImage(image);
        disposeWith(cool, image);
        cool.setToolTipText("Really cool!");
        cool.addSelectionListener(new RatingSelection());

        // The news composite is given the rating row's preferred width, so both line up in the
        // right column. In the features layout newsCompositeGD is null and this step is skipped.
        if (newsCompositeGD != null) {
            Point rightSize = ratingComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            newsCompositeGD.widthHint = rightSize.x;
        }

    }

    //displays the news items
    private void createNewsSection(Composite right) {
        newsComposite = new Composite(right, SWT.NONE);
        Label newsHeader = new Label(newsComposite, SWT.NONE);
        AdaptStyle.setHeaderFont(newsHeader);
        newsHeader.setText("New at Examplesoft");
        GridLayout grid = new GridLayout();
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        newsComposite.setLayout(grid);
        // The news area grabs horizontal space; its width hint is set later from the rating row.
        newsCompositeGD = new GridData(SWT.FILL, SWT.FILL, true, false);
        newsComposite.setLayoutData(newsCompositeGD);
        // The controller is handed the composite that already holds the header. No reference to
        // the controller is kept here.
        new NewItemsCompositeController(newsComposite);

    }

    private ArrayList<FeatureDescriptor> getFeaturesToInstall() {

        ArrayList<FeatureDescriptor> featuresToInstall = new ArrayList();

        // A suggestion is added only when neither of the two UI bundles is installed.
        if (Platform.getBundle("com.privavik.eclipse.modernweb.angular2.ui") == null &&
                Platform.getBundle("com.privavik.eclipse.code.angular.ui") == null) {
            featuresToInstall.add(new FeatureDescriptor("Angular IDE Plug-in", "Code your next awesome app\nusing Angular and TypeScript", "https://www.examplesoft.example/products/angular-ide/", "com.privavik.eclipse.webclipse.angular2.feature", "3157661", ThemingActivator.getDefault().getImage("images/angular16.png")));
        }

        // A second suggestion is added when the core bundle is missing, so the list holds zero,
        // one or two entries.
        if (Platform.getBundle("com.privavik.eclipse.code.core") == null) {

            featuresToInstall.add(new FeatureDescriptor("CodeMix Plug-in", "Add VS Code smarts to your\nEclipse IDE", "https://www.examplesoft.example/products/codemix/", "com.privavik.eclipse.code.feature", "4008412", ThemingActivator.getDefault().getImage("images/codemix16.png")));

        }

        return featuresToInstall;

    }

    //displays "Want more features" section
    private void createWantMoreSection(Composite right, ArrayList<FeatureDescriptor> featuresToInstall) {
        Label label = new Label(right, SWT.NONE);
        label.setText("Want more?");
        AdaptStyle.setHeaderFont(label);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label = new Label(right, SWT.NONE);
        label.setText("Like what you see?  Why not try out one of \nthe other great products from Examplesoft?");
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        AdaptStyle.setNormalFont(label);

        Composite installComposite = new Composite(right, SWT.NONE);
        // Each suggestion adds exactly two children, the details block and the install block, so
        // every suggestion fills one row of this two-column grid.
        GridLayout grid = new GridLayout(2, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.horizontalSpacing = 0;
        grid.marginBottom = 10;
        grid.verticalSpacing = 10;
        installComposite.setLayout(grid);
        installComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Descriptors are shown in list order, one row per descriptor.
        for (FeatureDescriptor nextFeature : featuresToInstall) {
            createInstallSuggestion(installComposite, nextFeature.getName(), nextFeature.getDescription(), nextFeature.getUrl(), nextFeature.getFeatureId(), nextFeature.getMarketplaceId(), nextFeature.getLogo());
        }

    }

    private void createInstallSuggestion(Composite parent, String pluginName, String description, String learnMoreUrl, String featureID, String marketplaceId, Image logo) {

        Composite left = new Composite(parent, SWT.NONE);
        // Logo, name and link share the first row; the description below spans all three columns
        // and two rows.
        GridLayout grid = new GridLayout(3, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.marginLeft = 0;
        grid.horizontalSpacing = 5;
        left.setLayout(grid);
        left.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));

        Label imageLabel = new Label(left, SWT.NONE);
        imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        imageLabel.setImage(logo);

        Label pluginLabel = new Label(left, SWT.NONE);
        pluginLabel.setText(pluginName);
        AdaptStyle.setNormalFont(pluginLabel);
        AdaptStyle.setBoldFont(pluginLabel);
        pluginLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

        Link learnMoreLink = new Link(left, SWT.NONE);
        learnMoreLink.setText("<a>learn more</a>");
        // Only the text inside the anchor tags is clickable. The listener receives the URL and the
        // display to open it in a browser.
        learnMoreLink.addSelectionListener(new OpenLinkInBrowser(learnMoreUrl, parent.getDisplay()));

        Label descriptionLabel = new Label(left, SWT.NONE);
        descriptionLabel.setText(description);
        AdaptStyle.setNormalFont(descriptionLabel);
        descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 2));

        Composite installComp = new Composite(parent, SWT.NONE);
        installComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
                false));
        grid = new GridLayout(1, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.verticalSpacing = 0;
        grid.horizontalSpacing = 0;
        installComp.setLayout(grid);
        Image installImage = ThemingActivator.getDefault().getImage("images/download.png");

        ImageHyperlink imageLink = new ImageHyperlink(installComp, SWT.NONE);
        imageLink.setImage(installImage);
        imageLink.setToolTipText("Install " + pluginName);
        imageLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        // Clicking the download icon hands the marketplace ID and the feature ID to the install
        // listener.
        imageLink.addHyperlinkListener(new InstallListener(parent.getDisplay(), marketplaceId, featureID));

        Label installLabel = new Label(installComp, SWT.NONE);
        installLabel.setText("Install");
        installLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

    }

    private void createLoveSection(Composite right) {
        // Sharing URLs are fixed strings whose query parts are already percent-encoded.
        String twitterUrl = "https://twitter.com/home?status=Thanks%20%40examplesoft%20for%20the%20%23DarkestDark%20theme%20and%20more%20in%20%23DevStyle.%20Eclipse%20looks%20awesome%20now!%20%40EclipseFdn";
        String facebookUrl = "https://www.facebook.com/sharer/sharer.php?u=https%3A//www.examplesoft.example/products/devstyle/";
        String googleUrl = "https://plus.google.com/share?url=https%3A//www.examplesoft.example/products/devstyle/";
        Image image;

        Composite loveContent = new Composite(right, SWT.NONE);
        // Four columns: the header, the rating row and the marketplace link each span all four,
        // and the sharing row fills them with a caption and three icons.
        GridLayout grid = new GridLayout(4, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.marginBottom = 10;
        loveContent.setLayout(grid);
        loveContent.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));

        Label label = new Label(loveContent, SWT.NONE);
        label.setText("Love it?");
        AdaptStyle.setHeaderFont(label);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

        // The rating composite spans four columns, so it takes a row of its own under the header.
        createRatingSection(loveContent);

        label = new Label(loveContent, SWT.NONE);
        label.setText("Tell the world!");

        // 16-pixel icons, each freed with its hyperlink through disposeWith.
        image = WebIcon.lookupByID("materialdesign:twitter-box", true)
                .createImage(IconColor.blue, 16);

        ImageHyperlink twitter = new ImageHyperlink(loveContent, SWT.NONE);
        twitter.setImage(image);
        disposeWith(twitter, image);
        twitter.addHyperlinkListener(new OpenHyperlinkInBrowser(twitterUrl, loveContent.getDisplay()));
        twitter.setToolTipText("Twitter");
        image = WebIcon.lookupByID("materialdesign:facebook-box", true)
                .createImage(IconColor.blue, 16);

        ImageHyperlink facebook = new ImageHyperlink(loveContent, SWT.NONE);
        facebook.setImage(image);
        disposeWith(facebook, image);
        facebook.addHyperlinkListener(new OpenHyperlinkInBrowser(facebookUrl, loveContent.getDisplay()));
        facebook.setToolTipText("Facebook");
        image = WebIcon.lookupByID("fontawesome:google-plus-square", true)
                .createImage(IconColor.red, 16);

        ImageHyperlink google = new ImageHyperlink(loveContent, SWT.NONE);
        google.setImage(image);
        disposeWith(google, image);
        google.addHyperlinkListener(new OpenHyperlinkInBrowser(googleUrl, loveContent.getDisplay()));
        google.setToolTipText("Google+");
        Link link = new Link(loveContent, SWT.NONE);
        link.setText("Favorite us on the <a>Eclipse Marketplace</a>");
        link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

        AdaptStyle.setNormalFont(link);
        // The marketplace link uses the right column's display for the browser listener.
        link.addSelectionListener(new OpenLinkInBrowser(
                "http://marketplace.eclipse.org/content/darkest-dark-theme", right.getDisplay()));

    }

    private void createTailorSection(Composite left) {
        Composite tailorSection = new Composite(left, SWT.NONE);
        tailorSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Two columns pair a caption with its control: workbench combo, editor combo and
        // breadcrumb checkbox. The header and the HSL row span both columns.
        GridLayout grid = new GridLayout(2, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.horizontalSpacing = 10;
        grid.verticalSpacing = 0;
        tailorSection.setLayout(grid);

        Label label = new Label(tailorSection, SWT.NONE);
        label.setText("Fine Tuning");
        AdaptStyle.setHeaderFont(label);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
        createWorkbenchThemeCombo(tailorSection);
        // The HSL composite is created here so that it lies between the two combos in the grid. On
        // this first call previewComposite is still null, and the method avoids refreshPage
        // because hslComp was just created.
        refreshWorkbenchColorCustomizationArea(tailorSection);
        // The editor combo is built after the workbench combo, whose listener calls
        // editorColorsComboViewer; that listener only runs after both exist.
        createEditorColorCombo(tailorSection);

        label = new Label(tailorSection, SWT.NONE);
        label.setText("Toolbar");
        AdaptStyle.setNormalFont(label);
        GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        ld.verticalIndent = VINDENT;
        label.setLayoutData(ld);
        breadcrumbButton = new Button(tailorSection, SWT.CHECK);
        ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        ld.verticalIndent = VINDENT;
        breadcrumbButton.setLayoutData(ld);
        breadcrumbButton.setText("Show breadcrumbs");
        // Starts at -1 meaning no window has been examined yet. The loop below moves it to 0, 1 or
        // 2.
        this.initialBCstate = -1;

        // 0 = hidden everywhere, 1 = shown everywhere, 2 = differs between windows
        BreadCrumbModelManager manager = BreadCrumbModelManager.getInstance();
        // Each window's visibility is folded into one value. For example, visible and visible
        // gives 1, while visible then hidden gives 2 and stops the loop early. With no windows the
        // value stays -1.
        for (IWorkbenchWindow window : PlatformUI.getWorkbench()
                .getWorkbenchWindows()) {
            boolean currentState = manager.getIsBreadcrumbVisible(window);
            int enabledState = (currentState) ? 1 : 0;
            if (initialBCstate == -1) {
                initialBCstate = enabledState;
            }
            else if (initialBCstate != enabledState) {
                initialBCstate = 2;
                break;
            }
        }

        // now set the UI
        breadcrumbEnabled = initialBCstate != 0;
        this.breadcrumbButton.setSelection(breadcrumbEnabled);
        // A grayed check marks the mixed case where windows disagree.
        this.breadcrumbButton.setGrayed(initialBCstate == 2);
        breadcrumbButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The preview toggles rather than reading the value, so it stays in step only
                // because it started from breadcrumbEnabled and flips on every click.
                breadCrumbSelection = breadcrumbButton.getSelection();
                previewComposite.toggleBreadcrumbsDisplay();
            }
        });

        // the grayscale icon set is replaced by the primary one on light workbench colors
        if (!selectedWorkbenchColor.isDark() && IconColorSet.GRAYSCALE_COLOR_SET.equals(currentIconColorSet)) {
            // Only the local field changes; the saved icon mode is untouched.
            currentIconColorSet = IconColorSet.PRIMARY_COLOR_SET;
        }

        // The preview's editor theme comes from a fresh getCurrentColorTheme call, and its
        // breadcrumbs start from breadcrumbEnabled.
        previewComposite = new PreviewThemeControl(tailorSection, 0, selectedWorkbenchColor, currentIconColorSet, ColorThemeAPI.getInstance().getTheme(getCurrentColorTheme()), breadcrumbEnabled, false, false, true);
        previewComposite.refreshPreviewUI();
    }

    //creates the workbench theme selection box in the final tweaks page
    private void createWorkbenchThemeCombo(Composite area) {
        Label label = new Label(area, SWT.NONE);
        label.setText("Workbench");
        AdaptStyle.setNormalFont(label);
        GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        ld.verticalIndent = 10;
        label.setLayoutData(ld);

        workbenchThemeComboViewer = new ComboViewer(area);
        // A plain ViewerComparator sorts entries by the text the label provider returns.
        workbenchThemeComboViewer.setComparator(new ViewerComparator());
        // Hides every workbench color whose base color name equals the GREEN constant, ignoring
        // case. Elements of any other type pass.
        workbenchThemeComboViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                if (element instanceof IWorkbenchColor) {
                    IWorkbenchColor color = (IWorkbenchColor) element;
                    return !IWorkbenchColor.GREEN.equalsIgnoreCase(color
                            .getBaseColorName());
                }
                return true;
            }
        });
        workbenchThemeComboViewer.setLabelProvider(new WbThemeLabelProvider());
        workbenchThemeComboViewer
                .setContentProvider(new WbThemeContentProvider());
        workbenchThemeComboViewer.setInput(WorkbenchColorService.getInstance()
                .getThemes());
        // If the current color is filtered out, JFace finds no matching item and the combo shows
        // no selection.
        workbenchThemeComboViewer.setSelection(new StructuredSelection(
                selectedWorkbenchColor));
        Combo workbenchThemeCombo = workbenchThemeComboViewer.getCombo();
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        layoutData.verticalIndent = 10;
        workbenchThemeCombo.setLayoutData(layoutData);
        // Both combos are usable only when the active theme reports isEnhanced.
        workbenchThemeCombo.setEnabled(theme.isEnhanced());
        workbenchThemeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) workbenchThemeComboViewer
                        .getSelection();
                IWorkbenchColor currentTheme = (IWorkbenchColor) selection
                        .getFirstElement();
                // Colors are compared by ID, so reselecting the same entry does nothing.
                if (!currentTheme.getId().equals(
                        selectedWorkbenchColor.getId())) {
                    selectedWorkbenchColor = (IWorkbenchColor) selection
                            .getFirstElement();
                    // Refreshing re-runs the editor filter against the new color's darkness. If
                    // the selected editor theme is filtered out, the selection becomes empty.
                    editorColorsComboViewer.refresh();
                    if (editorColorsComboViewer.getSelection().isEmpty()) {
                        try {
                            // For example, going from a dark to a light color while a dark editor
                            // theme is selected empties the selection, so the light color's
                            // default editor theme is selected and stored in targetColorTheme.
                            // Exceptions are swallowed and the selection stays empty.
                            selectTheme(selectedWorkbenchColor.getDefaultEditorTheme());
                        } catch (Exception ex) {
                        }
                    }

                    // Adds or removes the HSL spinners depending on whether the new color is
                    // custom.
                    refreshWorkbenchColorCustomizationArea(area);
                    previewComposite.refreshPreviewUI();
                }
            }
        });
    }

    //creates the editor theme selection box in the final tweaks page
    private void createEditorColorCombo(Composite area) {

        Label label = new Label(area, SWT.NONE);
        label.setText("Editors");
        AdaptStyle.setNormalFont(label);
        GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        ld.verticalIndent = VINDENT;
        label.setLayoutData(ld);

        editorColorsComboViewer = new ComboViewer(area);
        editorColorsComboViewer.setComparator(new ViewerComparator());
        // The default Eclipse colors theme is always offered. Other themes appear only when their
        // darkness matches selectedWorkbenchColor, which is read each time the filter runs.
        editorColorsComboViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                if (element instanceof ColorTheme) {
                    ColorTheme colorTheme = (ColorTheme) element;
                    // only offer editor themes matching the workbench brightness
                    return isDefaultTheme(colorTheme)
                            || colorTheme.isDark() == selectedWorkbenchColor.isDark();
                }

                return true;
            }

        });
        editorColorsComboViewer.setLabelProvider(new EditorColorsLabelProvider(
                false));
        editorColorsComboViewer
                .setContentProvider(new EditorColorsContentProvider());
        // The starting theme name is resolved, and checked against the workbench darkness, before
        // the combo is filled.
        targetColorTheme = getCurrentColorTheme();
        availableColorThemes = ColorThemeAPI.getInstance().getThemes();
        editorColorsComboViewer.setInput(availableColorThemes);

        Combo editorColorsThemeCombo = editorColorsComboViewer.getCombo();
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        layoutData.verticalIndent = VINDENT;
        editorColorsThemeCombo.setLayoutData(layoutData);
        // Enabled under the same isEnhanced condition as the workbench combo.
        editorColorsThemeCombo.setEnabled(theme.isEnhanced());
        editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) editorColorsComboViewer
                        .getSelection();
                ColorTheme newEditorsColorTheme = (ColorTheme) selection
                        .getFirstElement();

                // Only the name is kept; Continue passes this name to the service.
                targetColorTheme = newEditorsColorTheme.getName();
                previewComposite.refreshPreviewUI();
            }
        });

        // Selects the resolved theme. If that throws, the current workbench theme's default editor
        // theme is tried, and a second failure is ignored, leaving no selection.
        try {
            selectTheme(targetColorTheme);
        } catch (Exception e) {

            // This fallback asks the service for the current workbench theme rather than
            // selectedWorkbenchColor; at construction time both are the same.
            try {
                selectTheme(WorkbenchColorService.getInstance()
                        .getCurrentWorkbenchTheme().getDefaultEditorTheme());
            } catch (Exception e1) {
            }
        }

    }

    /**
     * On a known name, selects it and records it in targetColorTheme. On an unknown name the combo
     * selection is cleared and targetColorTheme keeps its previous value.
     */
    private void selectTheme(String targetTheme) throws Exception {
        ColorTheme selectTheme = ColorThemeAPI.getInstance().getTheme(
                targetTheme);
        if (selectTheme != null) {
            editorColorsComboViewer.setSelection(new StructuredSelection(
                    selectTheme));
            targetColorTheme = targetTheme;
        }
        else {
            editorColorsComboViewer.setSelection(new StructuredSelection());
        }
    }

    /**
     * Resolution order: the instance-scope colorTheme value, then the default-scope value, then
     * the current workbench theme's default editor theme.
     */
    private String getCurrentColorTheme() {
        IEclipsePreferences colorInstancePrefs = InstanceScope.INSTANCE
                .getNode("com.github.taldalin");
        IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
                .getNode("com.github.taldalin");
        String targetTheme = colorInstancePrefs.get(
                "colorTheme", null);
        if (targetTheme == null)
            targetTheme = colorDefaultPrefs.get("colorTheme",
                    WorkbenchColorService.getInstance()
                            .getCurrentWorkbenchTheme().getDefaultEditorTheme());
        ColorTheme editorTheme = ColorThemeAPI.getInstance().getTheme(
                targetTheme);
        // A theme that is missing, or that is not the default theme and does not match the
        // workbench darkness, is replaced. For example, a stored dark theme on a light workbench
        // yields the light workbench's default editor theme. The replacement itself is not checked
        // again.
        if (editorTheme == null
                || (!isDefaultTheme(editorTheme) && editorTheme.isDark() != selectedWorkbenchColor
                        .isDark()))
            targetTheme = WorkbenchColorService.getInstance()
                    .getCurrentWorkbenchTheme().getDefaultEditorTheme();
        return targetTheme;
    }

    private boolean isDefaultTheme(ColorTheme editorTheme) {
        // Compares by name with the constant on the left, so a theme with a null name counts as
        // not default.
        return ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName());
    }

    private void disposeWith(Control control, Image image) {
        // Ties the image's lifetime to the control. The image must not be used by another control
        // that outlives this one.
        control.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }

    protected void refreshWorkbenchColorCustomizationArea(Composite area) {
        // isCustom decides whether the HSL spinners should exist for the selected color.
        boolean isCustom = WorkbenchColorService.getInstance().isCustom(selectedWorkbenchColor);

        // When a previous color has been recorded, its hue, saturation and luminance are copied
        // into the custom color, which is cast to CustomWorkbenchColor.
        if (isCustom && lastSelectedWorkbenchColor != null) {
            ((CustomWorkbenchColor) selectedWorkbenchColor).setHue(lastSelectedWorkbenchColor.getHue());
            ((CustomWorkbenchColor) selectedWorkbenchColor).setSat(lastSelectedWorkbenchColor.getSat());
            ((CustomWorkbenchColor) selectedWorkbenchColor).setLum(lastSelectedWorkbenchColor.getLum());
        }

        boolean needsRefresh = true;
        // needsRefresh is false only on the first call, which creates hslComp before
        // previewComposite exists; refreshPage would otherwise call the preview while it is still
        // null.
        if (hslComp == null) {
            needsRefresh = false;
            hslComp = new Composite(area, SWT.NONE);
            hslComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
            GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = 0;
            layout.marginBottom = 0;
            layout.verticalSpacing = 0;
            hslComp.setLayout(layout);
        }

        // Spinners are built only when the color is custom and none exist yet, so repeated calls
        // never duplicate them.
        if (isCustom && hslComp.getChildren().length == 0) {
            createSpinner(hslComp, "H:", 360, selectedWorkbenchColor.getHue(), new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    Spinner spinner = (Spinner) e.widget;
                    if (customColorChanged)
                        return;
                    // Skips the edit when a change is already pending, the value is out of range,
                    // or it equals the current hue.
                    if (spinner.getSelection() < 0 || spinner.getSelection() > 360 || spinner.getSelection() == selectedWorkbenchColor.getHue())
                        return;
                    customColorChanged = true;
                    // Marks a change as pending before handing the new hue to the job, which
                    // blocks any further spinner edits while the flag stays set.
                    refreshUIJob.setHue(spinner.getSelection());
                }
            });
            createSpinner(hslComp, "S:", 100, selectedWorkbenchColor.getSat(), new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    Spinner spinner = (Spinner) e.widget;
                    if (customColorChanged)
                        return;
                    if (spinner.getSelection() < 0 || spinner.getSelection() > 100 || spinner.getSelection() == selectedWorkbenchColor.getSat())
                        return;
                    customColorChanged = true;
                    refreshUIJob.setSat(spinner.getSelection());
                }
            });
            // The luminance spinner shows the masked 0 to 100 value. Its listener compares masked
            // values and passes the masked value, not the raw luminance, to the job.
            createSpinner(hslComp, "L:", 100, getMaskedLum(selectedWorkbenchColor), new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    Spinner spinner = (Spinner) e.widget;
                    if (customColorChanged)
                        return;
                    if (spinner.getSelection() < 0 || spinner.getSelection() > 100 || getMaskedLum(selectedWorkbenchColor) == spinner.getSelection())
                        return;
                    customColorChanged = true;
                    refreshUIJob.setLum(spinner.getSelection());
                }
            });
            // On later calls the newly added spinners need a relayout and a preview refresh.
            if (needsRefresh)
                refreshPage();
        }
        else if (!isCustom && hslComp.getChildren().length > 0) {
            // Leaving a custom color disposes the three spinner composites and then relays out the
            // page without them.
            for (Control nextControl : hslComp.getChildren()) {
                nextControl.dispose();
            }
            refreshPage();
        }
    }

    private void createSpinner(Composite hslComp, String text, int max, int selection, ModifyListener listener) {
        Composite spinnerComp = new Composite(hslComp, SWT.NONE);
        spinnerComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // Each spinner sits with its caption in its own two-column composite, so the three fill
        // one row of hslComp.
        spinnerComp.setLayout(new GridLayout(2, false));
        Label label = new Label(spinnerComp, SWT.NONE);
        label.setText(text);
        Spinner spinner = new Spinner(spinnerComp, SWT.BORDER);
        spinner.setMinimum(0);
        spinner.setMaximum(max);
        spinner.setSelection(selection);
        // The listener is added after setSelection, so setting the initial value does not trigger
        // it.
        spinner.addModifyListener(listener);

    }

    //scales the luminance so that 0.4 maps to 100 on the spinner
    public int getMaskedLum(IWorkbenchColor selectedWorkbenchColor) {
        // Worked values: a luminance of 0.2 shows as 50, and 0.13 gives 32.5, which the int cast
        // truncates to 32.
        return (int) (selectedWorkbenchColor.getLum() / .4 * 100);

    }

    //converts a spinner value back to the luminance of the color
    public void setMaskedLum(IWorkbenchColor wbColor, int maskedLum) {
        ((CustomWorkbenchColor) wbColor).setLum((maskedLum * .4) / 100);
    }

    private void refreshPage() {
        // syncExec runs the update on the UI thread and blocks until it finishes; when already on
        // the UI thread it runs at once.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                previewComposite.refreshPreviewUI();
                // The preview is refreshed first so that layout(true, true) re-lays every
                // descendant with its new size. The shell is not packed again, so its size stays
                // the same.
                shell.layout(true, true);

            }

        });

    }

}
