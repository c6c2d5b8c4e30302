/*
 * Builds and shows a welcome window where the user picks an editor color theme and an icon color
 * set, sees both applied to a sample toolbar and to two read-only code samples, and gets install
 * links, news, rating buttons and share links. The constructor reads the current preferences into
 * fields, and open() builds the widgets through createContents and centers the shell over its
 * parent. Combo and radio selections only update fields (targetColorTheme, colorMode, rating). The
 * shell's dispose listener then writes those fields to preferences, applies the theme and may
 * offer a restart. Colors and fonts made for the previews are cached in two maps and released in
 * that same listener.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.ui.internal.DevStyleThemeActivationTracker;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsContentProvider;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsLabelProvider;
import com.privavik.eclipse.theming.ui.preferences.IconsSetContentProvider;
import com.privavik.eclipse.theming.ui.preferences.IconsSetLabelProvider;
import com.privavik.eclipse.theming.ui.rss.NewItemsCompositeController;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceClientService;
import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.prefs.BackingStoreException;

/**
 * An SWT Dialog subclass whose instance holds all choices between construction and shell disposal;
 * open() returns as soon as the shell is visible, so callers get no result back and everything is
 * committed by OnDisposeListener.
 */
public class WelcomeDialog extends Dialog {

	/**
	 * True only when the activator reports the feature enabled and the workbench CSS theme id is
	 * the dark theme id; when false, both combos are disabled and the dark-only filter and dark
	 * check in selectTheme are skipped.
	 */
	private boolean darkestDarkEnabled;

	/**
	 * The full set from the color theme API, used as combo input; the viewer filter, not this set,
	 * hides non-dark themes.
	 */
	private Set<ColorTheme> availableColorThemes;
	
	// Editors
	private ComboViewer editorColorsComboViewer;

	/**
	 * The sample editors are colored only through style ranges computed by indexOf on javaCode and
	 * tsCode, so those strings must stay identical to the text set into the editors or every
	 * offset goes wrong.
	 */
	private StyledText javaEditor;
	/**
	 * Null when no JDT text font preference exists; then javaFont stays null and style ranges
	 * carry only a font style, no font.
	 */
	private FontData javaFontData;
	private Font javaFont;
	private String javaCode;
	private StyledText tsEditor;
	private FontData tsFontData;
	private Font tsFont;
	private String tsCode;

	/**
	 * Reassigned in applyTSColors, so later reads in getFontDataForJava see freshly fetched nodes.
	 */
	private IEclipsePreferences workbenchInstancePrefs;
	private IEclipsePreferences workbenchDefaultPrefs;


	
	/**
	 * Reads the Integer stored under "value" on the clicked radio button (0 to 3 from
	 * createRatingSection) into rating, which is sent on disposal.
	 */
	private final class RatingSelection extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			rating = (Integer)e.widget.getData("value");
		}
	}

	/**
	 * Handles the install hyperlink: with the marketplace client bundle present it opens the
	 * marketplace wizard with the entry queued for install, otherwise, or when that fails, it
	 * installs the feature id through P2Installer.
	 */
	private final class InstallListener extends HyperlinkAdapter {
		private Display display;
		private boolean isMarketplaceAvailable = false;
		/**
		 * Holds a MarketplaceClientService after the first click and is reused for later clicks on
		 * the same link; it is typed Object and cast at each use.
		 */
		Object service;
		private String marketplaceId;
		private String featureId;
		
		public InstallListener(Display display, String marketplaceId, String featureId) {
			this.display = display;
			this.marketplaceId = marketplaceId;
			this.featureId = featureId;
			// Checked once per listener, at construction, not on each click.
			isMarketplaceAvailable = Platform.getBundle("org.eclipse.epp.mpc.ui") != null; //$NON-NLS-1$
		}
		
		@Override
		public void linkActivated(HyperlinkEvent event) {
			if (isMarketplaceAvailable) {
				if (service == null)
					service = new MarketplaceClientService();
				IMarketplaceClientConfiguration config = ((MarketplaceClientService)service).newConfiguration();
				// Maps the marketplace node id to INSTALL so the wizard opens with that one entry
				// already marked for installation.
				config.setInitialOperations(Collections.singletonMap(marketplaceId, Operation.INSTALL));
				// A failure while scheduling, such as a display disposed after the check, or one
				// thrown by openProvisioning later on the UI thread falls back to p2.
				try {
					// A null or disposed display ends the click with no install at all, not even
					// the p2 path.
					if (display == null || display.isDisposed())
						return;
					// linkActivated returns before the wizard opens; openProvisioning runs later
					// on the UI thread, so its failure is caught inside this Runnable and not by
					// the outer catch.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								((MarketplaceClientService)service).openProvisioning(config);
							} catch (Exception e) {
								new P2Installer(featureId).performInstall();
							}
						}
					});
				} catch (Exception e) {
					new P2Installer(featureId).performInstall();
				}
			} else {
				new P2Installer(featureId).performInstall();
			}
		}
	};

	/**
	 * The commit point of the dialog, run whenever the shell is disposed, by the Continue button
	 * or by any other close, so every path saves the choices. It releases cached resources, writes
	 * icon mode and flags, applies the chosen editor theme, flushes, sends the rating and, if
	 * needed, offers a restart.
	 */
	private final class OnDisposeListener implements DisposeListener {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			// These maps are the caches filled by getColorFromString and getFont; the preview
			// style ranges refer to their entries, so they are released here and nowhere earlier.
			for (Color nextColor: colors.values())
				nextColor.dispose();
			for (Font nextFont: fonts.values())
				nextFont.dispose();
			// The two plain sample fonts are made directly in createJavaExample and
			// createTypeScriptExample, outside the font cache, so they are disposed separately and
			// only when they were created.
			if (javaFont != null)
				javaFont.dispose();
			if (tsFont != null)
				tsFont.dispose();
			IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$
			// Only a change is written: with "primary" stored and "grayscale" chosen, the new mode
			// is saved and needsRestart is set; choosing the stored mode again writes nothing and
			// asks for no restart.
			if (!prefs.get("iconcolormode", "primary").equals(colorMode)) { //$NON-NLS-1$ //$NON-NLS-2$
				prefs.put("iconcolormode", colorMode); //$NON-NLS-1$
				needsRestart = true;
			}
			// Both flags are cleared on every close, whatever was chosen.
			prefs.putBoolean("showWelcomeDialog", false); //$NON-NLS-1$
			prefs.putBoolean("newinstall", false); //$NON-NLS-1$
			// The theme name left by the combo is resolved again; a name the API no longer knows
			// gives null and no theme is applied.
			ColorTheme theme = ColorThemeAPI.getInstance().getTheme(targetColorTheme);
			if (theme != null)
				DevStyleThemeActivationTracker.getInstance().refreshEditorColorTheme(theme,
						DevTheme.fromThemeID(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null)), false, false, false); //$NON-NLS-1$ //$NON-NLS-2$
			// A flush failure is swallowed, so the new values are not written to disk and nothing
			// reports it.
			try {
				prefs.flush();
			} catch (BackingStoreException e1) {
				// ignore
			}
			// rating starts at -1 and only a radio click changes it, so closing without rating
			// sends nothing.
			if (rating != -1)
				DarkestDarkMetricsProvider.rate(rating);
			// The confirm dialog is posted with asyncExec so it opens after this dispose handling
			// finishes, not in the middle of it.
			if (needsRestart) {
				Display display = Display.getDefault();
				if (display != null && !display.isDisposed()){
					display.asyncExec(new Runnable() {
						
						@Override
						public void run() {
							IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							// With no active workbench window the confirm dialog opens with a null
							// parent shell, which JFace accepts.
							Shell shell = null;
							if(activeWorkbenchWindow != null){
								shell = activeWorkbenchWindow.getShell();
							}
							boolean restart = MessageDialog.openConfirm(shell, 
									"Restart Now?", //$NON-NLS-1$
									"Given how Darkest Dark intercepts certain components of this IDE, it is recommended to restart now." + //$NON-NLS-1$
									"\n\nContinue with restart?"); //$NON-NLS-1$
							if (restart) {
								PlatformUI.getWorkbench().restart();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Keyed by the exact "r,g,b" string passed to getColorFromString; entries live until the shell
	 * is disposed.
	 */
	Map<String, Color> colors = new HashMap<String, Color>();
	/**
	 * Keyed by "name,height,style" as built in getFont.
	 */
	Map<String, Font> fonts = new HashMap<String, Font>();
	/**
	 * -1 means no rating chosen; RatingSelection sets 0 to 3.
	 */
	private int rating = -1;
	/**
	 * The editor theme name: seeded from preferences in createEditorColorCombo, updated by
	 * selectTheme and by applyJdtColors on every combo change, and read in OnDisposeListener to
	 * apply the theme.
	 */
	private String targetColorTheme;
	/**
	 * Chooses between the first-run and returning-user texts in the title and welcome labels.
	 */
	private boolean isNewInstall;
	private ComboViewer iconsSetComboViewer;
	/**
	 * One of "primary", "grayscale" or "pastel" as set by the icon combo listener; starts from the
	 * stored preference with "primary" as default and is compared with the stored value on
	 * disposal.
	 */
	private String colorMode;
	/**
	 * Null until createPreviewSection runs createToolBar; the icon combo listener checks for that.
	 */
	private ToolBar toolBar;
	
	/**
	 * Reads every preference the layout depends on before any widget exists; createContents relies
	 * on these fields being set.
	 */
	public WelcomeDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
		// Both conditions must hold: an enabled feature under a different workbench CSS theme
		// leaves the combos disabled.
		darkestDarkEnabled = ThemingActivator.getDefault().isDarkestDarkEnabled()
				&& "com.privavik.eclipse.themes.dark".equals(prefs.get("themeid", null));
		workbenchInstancePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench"); //$NON-NLS-1$
		workbenchDefaultPrefs = DefaultScope.INSTANCE.getNode("org.eclipse.ui.workbench"); //$NON-NLS-1$
		IEclipsePreferences themingPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$
		isNewInstall = themingPrefs.getBoolean("newinstall", false); //$NON-NLS-1$
		colorMode = themingPrefs.get("iconcolormode", "primary"); //$NON-NLS-1$ //$NON-NLS-2$
		// Standalone product mode: one column, no title or welcome text, and no right column with
		// install, news and rating content.
		showSimplified = PrivavikProduct.isStandaloneIDE();
	}

	
	/**
	 * Creates and packs the shell, then centers it over the parent's bounds: a parent at x=100
	 * with width 1200 and a packed shell 600 wide gives x = 100 + (1200 - 600) / 2 = 400, and y
	 * works the same way; no event loop runs here.
	 */
	public void open() {
		getParent().getDisplay();

		Shell shell = new Shell(getParent(), SWT.NONE);
		shell.setText(getText());
		createContents(shell);
		// Packing first gives the shell its preferred size, which the centering math below reads
		// from its bounds.
		shell.pack();

		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();

		shell.forceFocus();
	}

	/**
	 * Set by OnDisposeListener when the icon color mode changed, then read right after to decide
	 * on the restart prompt.
	 */
	boolean needsRestart = false;
	private boolean showSimplified;
	/**
	 * Set only when the news section is built; createRatingSection uses newsCompositeGD to limit
	 * the news width and skips that step while it is null.
	 */
	private Composite newsComposite; 
	private GridData newsCompositeGD;
	
	/**
	 * The dispose listener is attached before any content, so disposal always commits. The grid
	 * has two columns, a title row spanning both, a left column with welcome text and the tailor
	 * section, and a right column with install or news content, the love section and the buttons;
	 * simplified mode keeps one column with the tailor section and buttons only.
	 */
	private void createContents(final Shell shell) {
		shell.addDisposeListener(new OnDisposeListener());

		AdaptStyle.setNormalFontSize(shell);
		shell.setLayout(new FillLayout());

		Composite parent = new Composite(shell, SWT.NONE);
		GridLayout grid;
		// One column in simplified mode, two otherwise; the title label below spans both.
		grid = new GridLayout(showSimplified ? 1 : 2, false);
		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		grid.horizontalSpacing = 20;
		parent.setLayout(grid);

		if (!showSimplified){
			Label label = new Label(parent, SWT.NONE);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
			label.setAlignment(SWT.CENTER);
			label.setText(isNewInstall ? "Darkest Dark Engaged" : "Tailor Darkest Dark"); //$NON-NLS-1$ //$NON-NLS-2$
			AdaptStyle.setTitleFont(label);
		}

		Composite left = new Composite(parent, SWT.NONE);
		left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout leftGrid = new GridLayout(1, false);
		leftGrid.verticalSpacing = 10;
		leftGrid.marginWidth = 0;
		leftGrid.marginHeight = 0;
		leftGrid.horizontalSpacing = 0;
		left.setLayout(leftGrid);

		if (!showSimplified){
			Label weolcomeLabel = new Label(left, SWT.NONE);
			weolcomeLabel.setText(isNewInstall ? "Welcome" : "Checking in");  //$NON-NLS-1$//$NON-NLS-2$
			AdaptStyle.setHeaderFont(weolcomeLabel);
			weolcomeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			Label welcomeMessage = new Label(left, SWT.NONE);
			if (isNewInstall)
				welcomeMessage.setText("Thanks for trying out this awesome free plug-in from Examplesoft, we hope" + //$NON-NLS-1$
					"\nyou like it! In just a few months, we have hit the top-list in the marketplace and" + //$NON-NLS-1$
					"\nappreciate all the support, encouragement and great suggestions!"); //$NON-NLS-1$
			else
				welcomeMessage.setText("We're thrilled to see that you are still using Darkest Dark.  Hopefully" + //$NON-NLS-1$
					"\nyou love it as much as we did making it!  Why not take a moment to tailor" + //$NON-NLS-1$
					"\nyour editor colors?"); //$NON-NLS-1$
			welcomeMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			AdaptStyle.setNormalFontSize(welcomeMessage);
		}
		
		// The tailor section is built first since it makes the combos and preview editors the rest
		// of the dialog never depends on, while the right column's own order matters as noted
		// below.
		createTailorSection(left);
		if(showSimplified){
			createButtonsSection(left, shell);
		} else {
			Composite right = new Composite(parent, SWT.NULL);
			GridLayout layout;
			GridLayout rightGrid = layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			rightGrid.verticalSpacing = 10;
			rightGrid.marginLeft = 0;
			rightGrid.horizontalSpacing = 0;
			right.setLayout(rightGrid);
	
			right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
	
			// The install suggestions show only while the checked bundle is missing; otherwise the
			// news section takes their place.
			if (shouldDisplayFeaturesSection()){
				ArrayList<FeatureDescriptor> featuresToInstall = getFeaturesToInstall();
				// getFeaturesToInstall always adds two entries, so the section is built whenever
				// this branch runs.
				if (!featuresToInstall.isEmpty())
					createWantMoreSection(right, featuresToInstall);
			} else {
				createNewsSection(right);
			}
			
			// Must come after createNewsSection: createRatingSection, called from here, reads
			// newsCompositeGD to size the news column.
			createLoveSection(right);
			createButtonsSection(right, shell);
		}
	}

	/**
	 * A single Continue button that disposes the shell; there is no separate cancel, because any
	 * close reaches OnDisposeListener and saves the current choices.
	 */
	private void createButtonsSection(Composite parent, final Shell shell) {
		Composite buttonsComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 5;
		buttonsComp.setLayout(layout);
		buttonsComp.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
		Button continueButton = new Button(buttonsComp, SWT.PUSH);
		continueButton.setText("Continue");
		continueButton.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}

	/**
	 * True when the named bundle is not installed, which selects the install suggestions over the
	 * news section.
	 */
	private boolean shouldDisplayFeaturesSection() {
		if (Platform.getBundle("com.privavik.eclipse.javascript.jsdt.core") == null)
			return true;
		return false;
	}

	/**
	 * Adds a row of four radio buttons with values 0 (sad) to 3 (cool) after a "Rate us:" label,
	 * five cells in a five-column grid, and the row spans four columns of the love section.
	 */
	private void createRatingSection(Composite parent) {
		Composite ratingComp = new Composite(parent, SWT.NONE);
		ratingComp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 4, 1));
		GridLayout grid = new GridLayout(5, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		ratingComp.setLayout(grid);
		
		Label label = new Label(ratingComp, SWT.NONE);
		label.setText("Rate us:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Image image = WebIcon.lookupByID("materialdesign:emoticon-sad", true).createImage(IconColor.white, 20); //$NON-NLS-1$
		Button sad = new Button(ratingComp, SWT.RADIO);
		sad.setData("value", 0);
		sad.setImage(image);
		sad.setToolTipText("Not cool");
		sad.addSelectionListener(new RatingSelection());
		
		image = WebIcon.lookupByID("materialdesign:emoticon-neutral", true).createImage(IconColor.white, 20);
		Button neutral = new Button(ratingComp, SWT.RADIO);
		neutral.setData("value", 1);
		neutral.setImage(image);
		neutral.setToolTipText("Meh");
		neutral.addSelectionListener(new RatingSelection());

		image = WebIcon.lookupByID("materialdesign:emoticon-happy", true).createImage(IconColor.white, 20);
		Button happy = new Button(ratingComp, SWT.RADIO);
		happy.setData("value", 2);
		happy.setImage(image);
		happy.setToolTipText("Nice");
		happy.addSelectionListener(new RatingSelection());
		
		image = WebIcon.lookupByID("materialdesign:emoticon-cool", true).createImage(IconColor.white, 20);
		Button cool = new Button(ratingComp, SWT.RADIO);
		cool.setData("value", 3);
		cool.setImage(image);
		cool.setToolTipText("Relly cool!");
		cool.addSelectionListener(new RatingSelection());
		
		// When the news section exists, its width hint is set to this row's preferred width, so
		// the news column is sized to match the rating row.
		if (newsCompositeGD != null) {
			Point rightSize = ratingComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			newsCompositeGD.widthHint = rightSize.x;
		}
	}

	/**
	 * A header label plus items filled by NewItemsCompositeController; its GridData is kept in a
	 * field for createRatingSection to adjust.
	 */
	private void createNewsSection(Composite right) {
		newsComposite = new Composite(right, SWT.NONE);
		Label newsHeader = new Label(newsComposite, SWT.NONE);
		AdaptStyle.setHeaderFont(newsHeader);
		newsHeader.setText("New at Examplesoft");
		GridLayout grid = new GridLayout();
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		newsComposite.setLayout(grid);
		newsCompositeGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		newsComposite.setLayoutData(newsCompositeGD);
		// show news items
		new NewItemsCompositeController(newsComposite);
	}

	/**
	 * Two fixed entries, each given as name, two-line description, learn-more URL, feature id,
	 * marketplace node id and a 16-pixel logo image.
	 */
	private ArrayList<FeatureDescriptor> getFeaturesToInstall() {
		ArrayList<FeatureDescriptor> featuresToInstall = new ArrayList<FeatureDescriptor>();
		featuresToInstall.add(new FeatureDescriptor(
				"Angular IDE Plug-in", 
				"Code your next awesome app\nusing Angular 4!",
				"http://www.examplesoft.example/products/angular-ide/",
				"com.privavik.eclipse.webclipse.angular2.feature", 
				"3157661",
				ThemingActivator.getDefault().getImage("images/angular16.png")));
		featuresToInstall.add(new FeatureDescriptor(
				"Webclipse Plug-in", 
				"Enhaced JavaScript and\nTypescript coding for Eclipse",
				"http://www.examplesoft.example/products/webclipse/",
				"com.privavik.eclipse.webclipse.suite", 
				"2456312",
				ThemingActivator.getDefault().getImage("images/webclipse16.png")));
		return featuresToInstall;
	}

	/**
	 * Header and blurb, then a two-column grid where each feature fills one row: an info cell and
	 * an install cell made by createInstallSuggestion.
	 */
	private void createWantMoreSection(Composite right, ArrayList<FeatureDescriptor> featuresToInstall) {
		Label label = new Label(right, SWT.NONE);
		label.setText("Want more?");
		AdaptStyle.setHeaderFont(label);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label = new Label(right, SWT.NONE);
		label.setText("Like what you see?  Why not try out one of \nthe other great products from Examplesoft?");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		AdaptStyle.setNormalFontSize(label);

		Composite installComposite = new Composite(right, SWT.NONE);
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.horizontalSpacing = 0;
		grid.marginBottom = 10;
		grid.verticalSpacing = 10;
		installComposite.setLayout(grid);
		installComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (FeatureDescriptor nextFeature: featuresToInstall) {
			createInstallSuggestion(
					installComposite, 
					nextFeature.getName(), 
					nextFeature.getDescription(), 
					nextFeature.getUrl(),
					nextFeature.getFeatureId(),
					nextFeature.getMarketplaceId(),
					nextFeature.getLogo());
		}
	}

	/**
	 * Builds one row of the two-column install grid: a left cell with logo, bold name and "learn
	 * more" link in three columns, and the description spanning all three, then a right cell with
	 * a download image link and an "Install" caption.
	 */
	private void createInstallSuggestion(
			Composite parent, 
			String pluginName, 
			String description, 
			String learnMoreUrl, 
			String featureID, 
			String marketplaceId, 
			Image logo) {
		Composite left = new Composite(parent, SWT.NONE);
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
		AdaptStyle.setNormalFontSize(pluginLabel);
		AdaptStyle.setBoldFont(pluginLabel);
		pluginLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		Link learnMoreLink = new Link(left, SWT.NONE);
		learnMoreLink.setText("<a>learn more</a>");
		// The link opens learnMoreUrl through OpenLinkInBrowser, tied to the parent's display.
		learnMoreLink.addSelectionListener(new OpenLinkInBrowser(learnMoreUrl, parent.getDisplay()));

		Label descriptionLabel = new Label(left, SWT.NONE);
		descriptionLabel.setText(description);
		AdaptStyle.setNormalFontSize(descriptionLabel);
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 2));

		Composite installComp = new Composite(parent, SWT.NONE);
		installComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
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
		// InstallListener takes the marketplace id before the feature id, the reverse of this
		// method's parameter order.
		imageLink.addHyperlinkListener(new InstallListener(parent.getDisplay(), marketplaceId, featureID));
		Label installLabel = new Label(installComp, SWT.NONE);
		installLabel.setText("Install");
		installLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	}

	/**
	 * A four-column grid: header across four cells, the rating row across four, then a row of the
	 * "Tell the world!" label and three share icons, and finally the marketplace link across four.
	 */
	private void createLoveSection(Composite right) {
		Composite loveContent = new Composite(right, SWT.NONE);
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
		
		// Must run before the share icons so the rating row lands between the header and the share
		// row in the four-column flow.
		createRatingSection(loveContent);

		label = new Label(loveContent, SWT.NONE);
		label.setText("Tell the world!");
		
		// The share icons are ImageHyperlinks and use OpenHyperlinkInBrowser, while the text Link
		// further down uses OpenLinkInBrowser as a selection listener.
		Image image = WebIcon.lookupByID("materialdesign:twitter-box", true).createImage(IconColor.cyan, 16); //$NON-NLS-1$
		ImageHyperlink twitter = new ImageHyperlink(loveContent, SWT.NONE);
		twitter.setImage(image);
		twitter.addHyperlinkListener(new OpenHyperlinkInBrowser(
				"https://twitter.com/intent/tweet?text=Hey+%40examplesoft%2C+thanks+for+the+%23DarkestDark+theme.+Eclipse+looks+awesome+now%21+%40EclipseFdn+",
				loveContent.getDisplay()));
		twitter.setToolTipText("Twitter");

		image = WebIcon.lookupByID("materialdesign:facebook-box", true).createImage(IconColor.blue, 16); //$NON-NLS-1$
		ImageHyperlink facebook = new ImageHyperlink(loveContent, SWT.NONE);
		facebook.setImage(image);
		facebook.addHyperlinkListener(new OpenHyperlinkInBrowser(
				"https://www.facebook.com/dialog/feed" +
				"?app_id=YOUR_FACEBOOK_APP_ID" +
				"&link=https%3A%2F%2Fwww.facebook.com%2FExamplesoft%2Fposts%2F1608255965858697" +
				"&picture=http%3A%2F%2Fwww.insert-image-share-url-here.jpg" +
				"&name=This%20is%20a%20Sample%20Title" + 
				"&caption=%20" +
				"&description=This%20is%20a%20Facebook%20description." +
				"&redirect_uri=http%3A%2F%2Fwww.facebook.com%2F", 
				loveContent.getDisplay()));
		facebook.setToolTipText("Facebook");
		
		image = WebIcon.lookupByID("fontawesome:google-plus-square", true).createImage(IconColor.orange, 16); //$NON-NLS-1$
		ImageHyperlink google = new ImageHyperlink(loveContent, SWT.NONE);
		google.setImage(image);
		google.addHyperlinkListener(new OpenHyperlinkInBrowser(
				"https://plus.google.com/share" +
				"?url=https://www.examplesoft.example/tech/darkest-dark/", 
				loveContent.getDisplay()));
		google.setToolTipText("Google+");

		Link link = new Link(loveContent, SWT.NONE);
		link.setText("Favorite us on the <a>Eclipse Marketplace</a>");
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		AdaptStyle.setNormalFontSize(link);
		link.addSelectionListener(new OpenLinkInBrowser("http://marketplace.eclipse.org/content/darkest-dark-theme",
				right.getDisplay()));
	}

	/**
	 * Two equal columns: header across both, the editor and icon combos side by side, then the
	 * preview across both. The order matters: the icon combo must exist before
	 * createPreviewSection, because refreshIcons reads its selection, and the editor combo must
	 * exist before the sample editors, whose creation applies the selected theme.
	 */
	private void createTailorSection(Composite left) {
		Composite tailorSection =new Composite(left, SWT.NONE);
		tailorSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout grid = new GridLayout(2, true);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.horizontalSpacing = 10;
		grid.verticalSpacing = 10;
		tailorSection.setLayout(grid);

		Label label = new Label(tailorSection, SWT.NONE);
		label.setText("Tailor Your Darkness"); //$NON-NLS-1$
		AdaptStyle.setHeaderFont(label);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
		
		// Simplified mode has no welcome text, so a short hint is shown here instead.
		if (showSimplified) {
			label = new Label(tailorSection, SWT.NONE);
			label.setText("Take a moment to tailor how your editor and icons look. Want to use\n" //$NON-NLS-1$
							+ "a Light theme or adjust later? Head to Preferences : Appearance."); //$NON-NLS-1$
			AdaptStyle.setNormalFontSize(label);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		}

		createEditorColorCombo(tailorSection);

		createIconSetCombo(tailorSection);

		createPreviewSection(tailorSection);
	}

	/**
	 * Offers the three fixed icon color sets, sorted by label through ViewerComparator, with the
	 * initial selection taken from colorMode through getColorSet; the combo is enabled only while
	 * the feature flag is set.
	 */
	private void createIconSetCombo(Composite parent) {
		Composite iconSetSection = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		iconSetSection.setLayout(grid);
		iconSetSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(iconSetSection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText("Icons:");
		iconsSetComboViewer = new ComboViewer(iconSetSection);
		iconsSetComboViewer
				.setLabelProvider(new IconsSetLabelProvider());
		iconsSetComboViewer
				.setContentProvider(new IconsSetContentProvider());
		iconsSetComboViewer.setComparator(new ViewerComparator());
		IconColorSet[] elements = {IconColorSet.PRIMARY_COLOR_SET, IconColorSet.GRAYSCALE_COLOR_SET, IconColorSet.PASTELS_COLOR_SET};
		iconsSetComboViewer.setInput(elements);
		iconsSetComboViewer.setSelection(new StructuredSelection(getColorSet()));
		Combo iconsSetCombo = iconsSetComboViewer.getCombo();
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		iconsSetCombo.setLayoutData(layoutData);
		iconsSetCombo.setEnabled(darkestDarkEnabled);
		iconsSetCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IconColorSet colorSet = (IconColorSet) iconsSetComboViewer
					.getStructuredSelection().getFirstElement();
				if (IconColorSet.PRIMARY_COLOR_SET.equals(colorSet)) {
					colorMode = "primary"; //$NON-NLS-1$
				}else if (IconColorSet.GRAYSCALE_COLOR_SET.equals(colorSet)) {
					colorMode = "grayscale"; //$NON-NLS-1$
				}else if (IconColorSet.PASTELS_COLOR_SET.equals(colorSet)) {
					colorMode = "pastel"; //$NON-NLS-1$
				} 
				// Each item's image is read before the item is disposed, since a disposed ToolItem
				// can no longer be queried, and then released; refreshIcons refills the emptied
				// toolbar.
				if (toolBar != null && !toolBar.isDisposed()){
					for (ToolItem next: toolBar.getItems()) {
						Image image = next.getImage();
						next.dispose();
						if (image != null)
							image.dispose();
					}
					refreshIcons();
				}
			}
		});
	}

	/**
	 * Fills the toolbar once through refreshIcons; the dispose listener releases the images of
	 * items still present when the toolbar goes away, while items removed by the icon combo have
	 * their images released there.
	 */
	private void createToolBar(Composite parent) {
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP | SWT.LEFT);
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (ToolItem next: ((ToolBar)e.widget).getItems())
					if (next.getImage() != null)
						next.getImage().dispose();
			}
		});
		//create the toolbar icons
		refreshIcons();
		toolBar.pack();
	}

	/**
	 * Rebuilds the preview toolbar: eight icon items and two separators, each icon parsed from an
	 * inline JSON icon definition, recolored with the set chosen in the icons combo and rendered
	 * to a new Image. Any exception stops the sequence and is swallowed, leaving whatever items
	 * were already added.
	 */
	private void refreshIcons() {
		JSONParser jsonParser = new JSONParser();
		try {
			ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
			IconDefinition def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:window-maximize\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/new_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
			// Read once and applied to every definition below, so all preview icons share the
			// chosen set.
			IconColorSet colorSet = (IconColorSet)iconsSetComboViewer.getStructuredSelection().getFirstElement();
			def.setColorSet(colorSet);
			Image icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			item = new ToolItem(toolBar, SWT.PUSH);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save\",\"path\":\"/icons/full/etool16/save_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			item = new ToolItem(toolBar, SWT.PUSH);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.ui\",\"changed\":1480626024,\"color\":\"blue\",\"fill\":\"white\",\"icon\":\"materialdesign:content-save-all\",\"path\":\"/icons/full/etool16/saveall_edit.png\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			new ToolItem(toolBar, SWT.SEPARATOR);
			item = new ToolItem(toolBar, SWT.PUSH);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1485453677,\"color\":\"brown\",\"icon\":\"flatgenuitec:boxes\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/full/etool16/newpack_wiz.png\",\"position\":\"top_right\",\"scale\":\"large\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			item = new ToolItem(toolBar, SWT.DROP_DOWN);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"com.sap.adt.oo.ui\",\"changed\":1487883884,\"color\":\"green\",\"icon\":\"flatgenuitec:circle-class\",\"overlaycolor\":\"orange\",\"overlayicon\":\"fontawesome:plus\",\"path\":\"/icons/etool/newclass_wiz.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			new ToolItem(toolBar, SWT.SEPARATOR);
			item = new ToolItem(toolBar, SWT.PUSH);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.jdt.ui\",\"changed\":1484413190,\"color\":\"orange\",\"fill\":\"gray\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"white\",\"overlayfill\":\"blue\",\"overlayicon\":\"materialdesign:checkbox-multiple-blank-circle-outline\",\"overlayscale\":\"large\",\"path\":\"/icons/full/etool16/opentype.png\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			item = new ToolItem(toolBar, SWT.PUSH);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.mylyn.tasks.ui\",\"changed\":1480626024,\"color\":\"orange\",\"fill\":\"gray\",\"icon\":\"fontawesome:folder-open\",\"overlaycolor\":\"blue\",\"overlayfill\":\"white\",\"overlayicon\":\"ionicons:android-clipboard\",\"path\":\"/icons/etool16/open-task.gif\",\"position\":\"top_right\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"overlayed\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
			item = new ToolItem(toolBar, SWT.DROP_DOWN);
			def = IconDefinition.fromJSON((JSONObject)jsonParser.parse("{\"bundle\":\"org.eclipse.search\",\"changed\":1480626024,\"color\":\"orange\",\"icon\":\"fontawesome:search\",\"path\":\"/icons/full/etool16/search.gif\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"));
			def.setColorSet(colorSet);
			icon = new IconImageDescriptor(def).createImage();
			item.setImage(icon);
		}
		catch (Exception e) {
			//not our problem
		}
	}
	
	/**
	 * Maps the stored mode string to an IconColorSet; any other string returns null.
	 */
	private IconColorSet getColorSet(){
		switch (colorMode) {
			case "primary": //$NON-NLS-1$
				return IconColorSet.PRIMARY_COLOR_SET;
			case "grayscale": //$NON-NLS-1$
				return IconColorSet.GRAYSCALE_COLOR_SET;
			case "pastel": //$NON-NLS-1$
				return IconColorSet.PASTELS_COLOR_SET;
			default:
				return null;
		}
	}

	/**
	 * A toolbar preview above a tab folder with a Java tab and a TypeScript tab, the toolbar first
	 * so it sits on top in the one-column grid.
	 */
	private void createPreviewSection(Composite area) {
		Composite previewSection = new Composite(area, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		previewSection.setLayoutData(gd);
		GridLayout grid = new GridLayout();
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		previewSection.setLayout(grid);
		createToolBar(previewSection);
		TabFolder folder = new TabFolder(previewSection, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		createJavaExample(folder);
		createTypeScriptExample(folder);
	}

	/**
	 * A read-only StyledText holding fixed Java sample text, using the JDT editor font when that
	 * preference exists. javaCode and javaEditor must both be set before applyJdtColors, which
	 * computes every style offset against javaCode.
	 */
	private void createJavaExample(TabFolder folder) {
		TabItem javaItem = new TabItem(folder, SWT.NONE);
		javaItem.setText("HelloWorld.java"); //$NON-NLS-1$
		javaEditor = new StyledText(folder, SWT.V_SCROLL);
		javaEditor.setEditable(false);
		javaEditor.setMargins(6, 4, 6, 4);
		javaFontData = getFontDataForJava();
		if (javaFontData != null){
			// A plain-style font owned by this dialog and disposed in OnDisposeListener; bold and
			// italic variants for style ranges come from the getFont cache instead.
			javaFont = new Font(folder.getDisplay(), javaFontData.getName(), javaFontData.getHeight(), SWT.NONE);
			javaEditor.setFont(javaFont);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("//This is a Java file\n"); //$NON-NLS-1$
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
		// This is where the selected theme first reaches the sample, since selectTheme skipped
		// recoloring while javaEditor was still null.
		applyJdtColors();
		javaItem.setControl(javaEditor);
	}

	/**
	 * Same setup as the Java sample, including the JDT font preference from getFontDataForJava,
	 * with TypeScript text kept in tsCode for offset lookups.
	 */
	private void createTypeScriptExample(TabFolder folder) {
		TabItem tsItem = new TabItem(folder, SWT.NONE);
		tsItem.setText("Person.ts"); //$NON-NLS-1$
		tsEditor = new StyledText(folder, SWT.V_SCROLL);
		tsEditor.setEditable(false);
		tsEditor.setMargins(6, 4, 6, 4);

		tsFontData = getFontDataForJava();
		if (tsFontData != null){
			tsFont = new Font(folder.getDisplay(), tsFontData.getName(), tsFontData.getHeight(), SWT.NONE);
			tsEditor.setFont(tsFont);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("/*This is a Typescript file */\n"); //$NON-NLS-1$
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
		// Needs tsEditor and tsCode already set, as every offset is looked up in tsCode.
		applyTSColors();
		tsItem.setControl(tsEditor);
	}

	/**
	 * Builds the editor theme combo: the filter hides non-dark themes while the feature flag is
	 * set, entries are sorted, and the stored theme is selected. If that theme is rejected, an
	 * information message is posted and the fixed fallback theme name is tried; a failure of that
	 * second attempt is ignored and leaves the combo as it was.
	 */
	private void createEditorColorCombo(Composite area) {
		Composite editorComboSection = new Composite(area, SWT.NONE);
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		editorComboSection.setLayout(grid);
		editorComboSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(editorComboSection, SWT.NONE);
		label.setText("Editors:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		editorColorsComboViewer = new ComboViewer(editorComboSection);
		editorColorsComboViewer.setComparator(new ViewerComparator());
		editorColorsComboViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parent, Object element) {
				ColorTheme theme = (ColorTheme)element;
				if (darkestDarkEnabled) {
					return isDarkTheme(theme);
				}
				return true;
			}
		});
		editorColorsComboViewer
				.setLabelProvider(new EditorColorsLabelProvider(true));
		editorColorsComboViewer
				.setContentProvider(new EditorColorsContentProvider());
		// Read before setInput so selectTheme below can match it against the combo's entries.
		targetColorTheme = getCurrentColorTheme();
		availableColorThemes = ColorThemeAPI.getInstance().getThemes();
		editorColorsComboViewer.setInput(availableColorThemes);

		Combo editorColorsThemeCombo = editorColorsComboViewer.getCombo();
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		editorColorsThemeCombo.setLayoutData(layoutData);
		editorColorsThemeCombo.setEnabled(darkestDarkEnabled);
		// Each change recolors both samples; applyJdtColors also copies the new theme name into
		// targetColorTheme.
		editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyJdtColors();
				applyTSColors();
			}
		});
		try {
			selectTheme(targetColorTheme);
		} catch (Exception e) {
			Display display = area.getDisplay();
			final String rejectedTheme = targetColorTheme;
			// Posted asynchronously so the message opens after the dialog's contents are built,
			// parented to the dialog's parent shell.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.open(MessageDialog.INFORMATION, getParent(), 
							"Theme selection error", 
							"The currently applied color theme '" + rejectedTheme + "' is not Darkest Dark Friendly.", SWT.NONE);
				}
			});
			try {
				selectTheme("Darkest Dark");
			} catch (Exception e1) {
				//not our problem
			}
		}
	}

	/**
	 * Looks the name up in the theme API. While the feature flag is set, a theme that is not dark,
	 * including a name that is not found (isDarkTheme(null) is false), throws. Otherwise a found
	 * theme is selected and its name recorded, and an unknown name clears the selection without
	 * changing targetColorTheme. Samples are recolored only once javaEditor exists.
	 */
	private void selectTheme(String targetTheme) throws Exception {
		ColorTheme selectTheme = ColorThemeAPI.getInstance().getTheme(targetTheme);
		if (darkestDarkEnabled && !isDarkTheme(selectTheme))
			throw new Exception("The selected color theme is not Dark");
		if (selectTheme != null) {
			editorColorsComboViewer.setSelection(new StructuredSelection(selectTheme));
			targetColorTheme = targetTheme;
		} else {
			editorColorsComboViewer.setSelection(new StructuredSelection());
		}
		if (javaEditor != null){
			applyJdtColors();
			applyTSColors();
		}
	}

	/**
	 * Dark means the background entry's red, green and blue sum to less than 350: 32,36,37 sums to
	 * 105 and counts as dark, while 120,120,120 sums to 360 and does not. A null theme or one
	 * without a background entry is never dark.
	 */
	private boolean isDarkTheme(ColorTheme theme) {
		if (theme == null)
			return false;
		ColorThemeSetting bg = theme.getEntries().get("background"); //$NON-NLS-1$
		if(bg == null){
			return false;
		}
		com.privavik.taldalin.Color color = bg.getColor();
		if ((color.getR() + color.getB() + color.getG()) < 350)
			return true;
		return false;
	}

	/**
	 * Instance preference first, then the default-scope preference, then a fixed theme name when
	 * neither is set.
	 */
	private String getCurrentColorTheme() {
		IEclipsePreferences colorInstancePrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin"); //$NON-NLS-1$
		IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE.getNode("com.github.taldalin"); //$NON-NLS-1$
		String targetTheme = colorInstancePrefs.get("colorTheme", null);
		if (targetTheme == null)
			targetTheme = colorDefaultPrefs.get("colorTheme", "Darkest Dark");
		return targetTheme;
	}

	/**
	 * Colors the TypeScript sample from the selected theme and does nothing when the combo has no
	 * selection. Later setStyleRange calls replace earlier styles where ranges overlap, so the
	 * order of the passes below decides which color wins.
	 */
	private void applyTSColors() {
		workbenchInstancePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench"); //$NON-NLS-1$
		workbenchDefaultPrefs = DefaultScope.INSTANCE.getNode("org.eclipse.ui.workbench"); //$NON-NLS-1$

		ColorTheme colorTheme = (ColorTheme) editorColorsComboViewer.getStructuredSelection().getFirstElement();
		if(colorTheme == null){
			return;
		}

		// With the theme plugin installed, the background comes from the theme's own entry;
		// without it, from the text editor background preference, defaulting to "32,36,37".
		if (Platform.getBundle("com.github.taldalin") != null) {
			ColorThemeSetting bg = colorTheme.getEntries().get("background"); //$NON-NLS-1$
			if (bg != null) {
				Color bgColor = getColorFromString(bg.getColor().asRGB());
				tsEditor.setBackground(bgColor);
			}
		}
		else {
			String colorString = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors") //$NON-NLS-1$, $NON-NLS-2$
					.get("AbstractTextEditor.Color.Background", "32,36,37"); //$NON-NLS-1$, $NON-NLS-2$
			tsEditor.setBackground(getColorFromString(colorString));
		}			

		ColorThemeSetting foreground = colorTheme.getEntries().get("foreground"); //$NON-NLS-1$
		if (foreground != null) {
			Color fgColor = getColorFromString(foreground.getColor().asRGB());
			tsEditor.setForeground(fgColor);
		}
		ColorThemeSetting comment = colorTheme.getEntries().get("multiLineComment"); //$NON-NLS-1$
		// The TypeScript sample's comment uses the multi-line comment setting, while the Java
		// sample uses the single-line one.
		setStyle(tsEditor, tsCode, "/*This is a Typescript file */", comment, tsFontData); //$NON-NLS-1$

		ColorThemeSetting keyword = colorTheme.getEntries().get("keyword"); //$NON-NLS-1$
		// setStyle marks only the first match, and in this sample each of these keywords first
		// occurs where it is meant to.
		setStyle(tsEditor, tsCode, "interface", keyword, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "function", keyword, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "return", keyword, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "var", keyword, tsFontData); //$NON-NLS-1$
		// colorAll marks every occurrence, here both field types "string" in the interface.
		colorAll(tsEditor, tsCode, keyword, "string", tsFontData); //$NON-NLS-1$

		ColorThemeSetting string = colorTheme.getEntries().get("string"); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "\"Hello, \"", string, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "\" \"", string, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "\"Jane\"", string, tsFontData); //$NON-NLS-1$
		setStyle(tsEditor, tsCode, "\"User\"", string, tsFontData); //$NON-NLS-1$

		ColorThemeSetting operator = colorTheme.getEntries().get("operator"); //$NON-NLS-1$
		// Operators are colored last, so where they fall inside an earlier range their style
		// replaces it.
		colorAll(tsEditor, tsCode, operator, "+", tsFontData); //$NON-NLS-1$
		colorAll(tsEditor, tsCode, operator, "=", tsFontData); //$NON-NLS-1$
		colorAll(tsEditor, tsCode, operator, ":", tsFontData); //$NON-NLS-1$
	}

	/**
	 * Colors the Java sample from the selected theme and records that theme's name in
	 * targetColorTheme, which is what OnDisposeListener applies. Returns early with no selection.
	 * The passes run in a fixed order because later style ranges replace earlier ones where they
	 * overlap.
	 */
	private synchronized void applyJdtColors() {
		ColorTheme colorTheme = (ColorTheme) editorColorsComboViewer.getStructuredSelection().getFirstElement();
		if(colorTheme == null){
			return;
		}
		targetColorTheme = colorTheme.getName();

		if (Platform.getBundle("com.github.taldalin") != null) {
			ColorThemeSetting bg = colorTheme.getEntries().get("background"); //$NON-NLS-1$
			if (bg != null) {
				Color bgColor = getColorFromString(bg.getColor().asRGB());
				javaEditor.setBackground(bgColor);
			}
		}
		else {
			String colorString = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors") //$NON-NLS-1$, $NON-NLS-2$
					.get("AbstractTextEditor.Color.Background", "32,36,37"); //$NON-NLS-1$, $NON-NLS-2$
			javaEditor.setBackground(getColorFromString(colorString));
		}			

		ColorThemeSetting foreground = colorTheme.getEntries().get("foreground"); //$NON-NLS-1$
		if (foreground != null) {
			Color fgColor = getColorFromString(foreground.getColor().asRGB());
			javaEditor.setForeground(fgColor);
		}

		ColorThemeSetting comment = colorTheme.getEntries().get("singleLineComment"); //$NON-NLS-1$
		// The range includes the trailing newline, so the comment color runs to the end of the
		// first line.
		setStyle(javaEditor, javaCode, "//This is a Java file\n", comment, javaFontData); //$NON-NLS-1$

		ColorThemeSetting keyword = colorTheme.getEntries().get("keyword"); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "class", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "private", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "static", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "public", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "void", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "boolean", javaFontData); //$NON-NLS-1$
		// Padded with spaces so it matches only the field type and not the "int" inside "println";
		// the spaces on both sides get the keyword style too.
		colorAll(javaEditor, javaCode, keyword, " int ", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "true", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "false", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, keyword, "return", javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting operator = colorTheme.getEntries().get("operator"); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, operator, "=", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, operator, ";", javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting clazz = colorTheme.getEntries().get("class"); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "HelloWorld", clazz, javaFontData); //$NON-NLS-1$
		// colorAll catches both "String" uses: the args array type and the return type of
		// sayHello.
		colorAll(javaEditor, javaCode, clazz, "String", javaFontData); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "System", clazz, javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting bracket = colorTheme.getEntries().get("bracket"); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, bracket, "{", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, bracket, "}", javaFontData); //$NON-NLS-1$

		ColorThemeSetting field = colorTheme.getEntries().get("field"); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, field, "unusedInt", javaFontData); //$NON-NLS-1$
		colorAll(javaEditor, javaCode, field, "unusedBoolean", javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting number = colorTheme.getEntries().get("number"); //$NON-NLS-1$
		// setStyle styles only the first "0", the field's initializer.
		setStyle(javaEditor, javaCode, "0", number, javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting methodDeclaration = colorTheme.getEntries().get("methodDeclaration"); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "main", methodDeclaration, javaFontData); //$NON-NLS-1$
		// The call to sayHello comes first in the sample, so it is blanked out to reach the
		// declaration; the blank keeps the same length, so the offsets still match.
		setStyle(javaEditor, javaCode.replaceFirst("sayHello", "        "), "sayHello", methodDeclaration, javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting staticFinalField = colorTheme.getEntries().get("staticFinalField"); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "out", staticFinalField, javaFontData); //$NON-NLS-1$
		
		ColorThemeSetting staticMethod = colorTheme.getEntries().get("staticMethod"); //$NON-NLS-1$
		// This styles the first "sayHello" in the sample, the call.
		setStyle(javaEditor, javaCode, "sayHello", staticMethod, javaFontData); //$NON-NLS-1$

		ColorThemeSetting localVariable = colorTheme.getEntries().get("localVariable"); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "args", localVariable, javaFontData); //$NON-NLS-1$

		ColorThemeSetting string = colorTheme.getEntries().get("string"); //$NON-NLS-1$
		setStyle(javaEditor, javaCode, "\"Hello World\"", string, javaFontData); //$NON-NLS-1$
	}

	/**
	 * Null flags count as false. Bold only gives SWT.BOLD, italic only gives SWT.ITALIC, both give
	 * SWT.BOLD | SWT.ITALIC and neither gives SWT.NONE.
	 */
	private int getFontStyle(Boolean bold, Boolean italic) {
		int fontStyle = SWT.NONE;
		if(bold != null && bold){
			fontStyle = SWT.BOLD;
		}
		if(italic != null && italic){
			if(bold != null && bold){
				fontStyle = SWT.BOLD | SWT.ITALIC;
			}else{
				fontStyle = SWT.ITALIC;
			}
		}
		return fontStyle;
	}

	/**
	 * Styles every occurrence of toColor in code with the setting's color and font style, and does
	 * nothing when the setting is null. The search restarts one character after each match, so
	 * overlapping matches are found too: ";" in "a;b;" yields ranges at 1 and 3. No background is
	 * set, so the editor background shows through.
	 */
	private synchronized void colorAll(StyledText editor, String code, ColorThemeSetting setting, String toColor, FontData fontData) {
		if (setting == null){
			return;
		}
		int fontStyle = getFontStyle(setting.isBoldEnabled(), setting.isItalicEnabled());
		Font font = null;
		if (fontData != null)
			font = getFont(editor.getDisplay(), fontData, fontStyle);
		Color color = getColorFromString(setting.getColor().asRGB());
		StyleRange styleange = new StyleRange();
		int index = code.indexOf(toColor);
		while ( index >= 0 ) {
		    styleange = new StyleRange();
		    styleange.fontStyle = fontStyle;
		    if (font != null)
		    	styleange.font = font;
		    styleange.start = index;
		    styleange.length = toColor.length();
		    styleange.foreground = color;
		    editor.setStyleRange(styleange);
			index = code.indexOf(toColor, index +1);
		}
	}

	/**
	 * Like colorAll, but styles only the first occurrence of text, which is why callers pick
	 * strings whose first match is the one meant, or blank out earlier ones.
	 */
	private synchronized void setStyle(StyledText editor, String code, String text, ColorThemeSetting setting, FontData fontData) {
		if (setting == null){
			return;
		}
		int fontStyle = getFontStyle(setting.isBoldEnabled(), setting.isItalicEnabled());
		Font font = null;
		if (fontData != null)
			font = getFont(editor.getDisplay(), fontData, fontStyle);
		Color color = getColorFromString(setting.getColor().asRGB());
		StyleRange styleange = new StyleRange();
		styleange.fontStyle = fontStyle;
	    if (font != null)
	    	styleange.font = font;
	    styleange.start = code.indexOf(text);
	    styleange.length = text.length();
	    styleange.foreground = color;
	    editor.setStyleRange(styleange);
	}

	/**
	 * Caches one Font per name, height and style, for example "Courier,10,1" for bold, since
	 * SWT.BOLD is 1, so repeated recoloring reuses fonts instead of creating new ones; all entries
	 * are disposed in OnDisposeListener.
	 */
	private Font getFont(Display display, FontData fontData, int fontStyle) {
		String key = fontData.getName() + "," + fontData.getHeight() + "," + fontStyle; //$NON-NLS-1$ //$NON-NLS-2$
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(display, fontData.getName(), fontData.getHeight(), fontStyle);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * The JDT editor text font from the workbench node, first the instance scope, then the default
	 * scope; FontData(String) parses the stored form. Returns null when neither scope has it.
	 */
	private FontData getFontDataForJava() {
		String fontData = workbenchInstancePrefs.get("org.eclipse.jdt.ui.editors.textfont", null); //$NON-NLS-1$
		if (fontData == null)
			fontData = workbenchDefaultPrefs.get("org.eclipse.jdt.ui.editors.textfont", null); //$NON-NLS-1$
		if (fontData != null) {
			return new FontData(fontData);
		}
		return null;
	}

	/**
	 * Parses "r,g,b" into a Color on the parent's display and caches it under the exact input
	 * string: "32,36,37" gives red 32, green 36, blue 37. Tokens are trimmed, so "32, 36, 37"
	 * makes the same color but a separate cache entry. Fewer than three tokens throw
	 * NoSuchElementException, and a non-numeric token throws NumberFormatException.
	 */
	private Color getColorFromString(String colorString) {
		Color color = colors.get(colorString);
		if (color != null)
			return color;
		StringTokenizer st = new StringTokenizer(colorString, ","); //$NON-NLS-1$
		int r = Integer.valueOf(st.nextToken().trim());
		int g = Integer.valueOf(st.nextToken().trim());
		int b = Integer.valueOf(st.nextToken().trim());
		// Colors made here belong to this dialog and are disposed only by OnDisposeListener.
		color = new Color(getParent().getDisplay(), r, g, b);
		colors.put(colorString, color);
		return colors.get(colorString);
	}
}
