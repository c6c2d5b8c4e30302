/*
 * Builds and runs a modal welcome dialog that lets the user pick a workbench color theme, an
 * editor color theme, custom HSL values and breadcrumb visibility, with a live preview control.
 * Each combo, spinner and checkbox listener updates the shared selection fields and the preview,
 * then schedules one reusable RefreshWorkbenchJob, which either refreshes only the editor colors
 * or saves the whole configuration and resets the CSS theme. When the current product differs from
 * the one compared in the constructor, the dialog shows only the tuning column and the Continue
 * button. Otherwise it also shows a right column with an install suggestion or a bundled-feature
 * note, plus rating and sharing links. Continue writes preferences, applies breadcrumb changes,
 * records metrics, may offer a restart, and disposes the shell, which releases every image
 * collected in toDispose.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.CustomWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;
import com.privavik.eclipse.theming.ui.controls.PreviewThemeControl;
import com.privavik.eclipse.theming.ui.internal.DevStyleThemeActivationTracker;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.monitor.DevStyleThemeUsageMetricsProvider;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsContentProvider;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsLabelProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeContentProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeLabelProvider;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.eclipse.codetogether.ui.trans.DeliveryBrandingProvider;
import com.privavik.eclipse.codetogether.ui.trans.TransNotificationCountdownPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngineManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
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
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Allow the consumer to choose their workbench and editor color themes.
 */
@SuppressWarnings("restriction")
public class FinalTweaksDialog extends Dialog {

	/**
	 * Stores the clicked radio button's rating into the dialog's rating field. createRatingSection
	 * attaches the value under the "value" key: 0 for sad, 1 for neutral, 2 for happy and 3 for
	 * cool.
	 */
	private final class RatingSelection extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			rating = (Integer) e.widget.getData("value");
		}
	}

	/**
	 * Installs a suggested feature when its download hyperlink is clicked. It goes through the
	 * marketplace client when that bundle is present, and falls back to a p2 install from the
	 * given update site otherwise.
	 */
	private final class InstallListener extends HyperlinkAdapter {
		private Display display;
		/**
		 * Checked once in the constructor, so a marketplace bundle that appears later is not
		 * noticed by an existing listener.
		 */
		private boolean isMarketplaceAvailable = false;
		Object service;
		private String marketplaceId;
		private String featureId;
		private String updateSite;

		public InstallListener(Display display, String marketplaceId, String featureId, String updateSite) {
			this.display = display;
			this.marketplaceId = marketplaceId;
			this.featureId = featureId;
			this.updateSite = updateSite;
			// Platform.getBundle returns null when the bundle is not installed, so this flag picks
			// the install path used for every later click.
			this.isMarketplaceAvailable = Platform.getBundle("org.eclipse.epp.mpc.ui") != null; //$NON-NLS-1$
		}

		@Override
		public void linkActivated(HyperlinkEvent event) {
			if (isMarketplaceAvailable) {
				MarketplaceInstaller marketplaceInstaller = new MarketplaceInstaller(display, marketplaceId, featureId,
						updateSite);
				marketplaceInstaller.install();

			} else {
				new P2Installer(featureId, updateSite).performInstall();
			}
		}

	}

	/**
	 * A single instance is shared by every listener and by Continue, so repeated changes all reuse
	 * the same job rather than creating new ones.
	 */
	private class RefreshWorkbenchJob extends UIJob {

		/**
		 * Set by the HSL spinners so the next run takes the full save path. Editing a custom color
		 * changes its values but not its identity, so the equality check below would otherwise
		 * treat it as unchanged.
		 */
		protected boolean force = false;

		public RefreshWorkbenchJob() {
			super("Refreshing workbench");
		}

		/**
		 * Runs on the UI thread because it touches the theme engine and the preview widget.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			// If a new workbench was not selected, only refresh the
			// editors.
			if (!force && selectedWorkbenchColor
					.equals(WorkbenchColorService.getInstance().getCurrentWorkbenchTheme())) {
				// Looked up by name from targetColorTheme; an unknown name yields null, and then
				// no editor refresh happens.
				ColorTheme theme = ColorThemeAPI.getInstance().getTheme(targetColorTheme);
				if (theme != null) {
					IEclipsePreferences swtPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme"); //$NON-NLS-1$
					// Reads the CSS theme id stored by the e4 theme engine, which
					// DevTheme.fromThemeID maps before the editor theme is reapplied.
					DevTheme devTheme = DevTheme.fromThemeID(swtPrefs.get("themeid", null)); //$NON-NLS-1$
					DevStyleThemeActivationTracker.getInstance().refreshEditorColorTheme(theme, devTheme, false, false,
							false);
				}
			} else {

				// Persists the new workbench color together with the current icon color mode, the
				// chosen editor theme and the breadcrumb checkbox state, then resets the CSS theme
				// so the workbench picks it up.
				ThemingConfigurationService.getInstance().saveConfiguration(selectedWorkbenchColor,
						ThemingConfigurationService.getInstance().getIconColorMode(), targetColorTheme, false,
						breadCrumbSelection, false, true, false);

				((ThemeEngine) new ThemeEngineManager().getEngineForDisplay(getDisplay())).resetCurrentTheme();
				// Cleared here so a later combo-only change can go back to the cheaper editor-only
				// path.
				force = false;
			}

			// The dialog may be closed before the delayed job runs, so the preview is refreshed
			// only while it still exists.
			if ( previewComposite != null && ! previewComposite.isDisposed() ) {
				previewComposite.refreshPreviewUI();
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Vertical indent for the rows in the tuning grid: 4 pixels on macOS and 10 elsewhere.
	 */
	private static final int VINDENT = PlatformUtil.isMacPlatform() ? 4 : 10;
	private Set<ColorTheme> availableColorThemes;
	private ComboViewer editorColorsComboViewer;
	private ComboViewer workbenchThemeComboViewer;
	/**
	 * -1 means no rating was chosen, and Continue then skips sending a rating; otherwise it holds
	 * 0 to 3.
	 */
	private int rating = -1;
	/**
	 * Name of the editor color theme to apply; the editor combo and selectTheme keep it in step
	 * with the selection.
	 */
	private String targetColorTheme;
	boolean needsRestart = false;
	private boolean showSimplified;
	private Composite newsComposite;
	private GridData newsCompositeGD;
	private DevTheme theme;
	private boolean breadcrumbEnabled;
	/**
	 * Created last in createTailorSection. Listeners that use it only run after the dialog is
	 * open, by which time it exists.
	 */
	private PreviewThemeControl previewComposite;
	/**
	 * Current choice in the dialog; it starts as the active workbench theme and changes with the
	 * workbench combo.
	 */
	protected IWorkbenchColor selectedWorkbenchColor;
	private IconColorSet currentIconColorSet;
	private Button breadcrumbButton;
	public boolean breadCrumbSelection;
	/**
	 * Breadcrumb state across all windows: 0 means hidden everywhere, 1 shown everywhere, 2 mixed,
	 * and -1 means no window was examined yet.
	 */
	private int initialBCstate;
	/**
	 * Snapshot taken at construction; Continue compares the final selection with it to decide
	 * whether to offer a restart.
	 */
	public IWorkbenchColor startingWbtheme;
	/**
	 * Holds the H, S and L spinners. It is created on the first refresh of the customization area
	 * and its children are then added or removed as the selection changes.
	 */
	private Composite hslComp;
	protected boolean customColorChanged;
	private Shell shell;
	protected RefreshWorkbenchJob refreshUIJob = new RefreshWorkbenchJob();
	/**
	 * The workbench color chosen before the latest combo change; its HSL values are copied into a
	 * newly selected custom color.
	 */
	protected IWorkbenchColor lastSelectedWorkbenchColor;
	/**
	 * Images created by this dialog, disposed together when the shell is disposed.
	 */
	List<Image> toDispose = new ArrayList<Image>();

	/**
	 * Reads the active CSS theme id and the current workbench color and icon set before any widget
	 * is built, because createContents relies on these fields.
	 */
	public FinalTweaksDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme"); //$NON-NLS-1$
		this.theme = DevTheme.fromThemeID(prefs.get("themeid", null)); //$NON-NLS-1$

		// Any product other than the one compared here gets the single-column layout without the
		// right-hand sections.
		showSimplified = !PrivavikProduct.getCurrentProduct().equals(PrivavikProduct.DEVSTYLE);
		selectedWorkbenchColor = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
		startingWbtheme = selectedWorkbenchColor;
		currentIconColorSet = ThemingConfigurationService.getInstance().getCurrentIconColorSet();

	}

	/**
	 * Builds the contents, packs the shell and centers it on the parent. For example, a parent at
	 * (100, 50) sized 1000x800 and a dialog sized 600x400 gives x = 100 + 200 = 300 and y = 50 +
	 * 200 = 250.
	 */
	public void open() {
		// Assigned to the field before createContents, because refreshPage packs this shell when
		// the customization area changes.
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		createContents(shell);
		// Packing happens before the location is computed, since centering needs the final shell
		// size.
		shell.pack();

		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();
		shell.forceFocus();

		// Images created by SWT must be disposed explicitly, so everything gathered in toDispose
		// is released when the shell goes away.
		shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				for (Image image : toDispose) {
					image.dispose();
				}
			}
		});
	}

	/**
	 * Lays out a title row, a left column with the welcome text and tuning controls, and either
	 * the buttons in the left column (simplified) or a right column with the extra sections and
	 * the buttons.
	 */
	private void createContents(Shell shell) {
		AdaptStyle.setNormalFont(shell);
		shell.setLayout(new FillLayout());
		Composite parent = new Composite(shell, SWT.NONE);
		// Two columns hold the left and right panes; in simplified mode there is a single column,
		// and the title still asks for a span of 2.
		GridLayout grid = new GridLayout(showSimplified ? 1 : 2, false);
		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		grid.horizontalSpacing = 20;
		parent.setLayout(grid);

		Label label;
		label = new Label(parent, SWT.NONE);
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
		welcomeMessage.setText(
				"We know every developer is a little different so take a moment to make final \nadjustments to get things \"just right!\"");
		welcomeMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		AdaptStyle.setNormalFont(welcomeMessage);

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
			right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

			// This check and the one before createCodeTogetherSection test the same bundle with
			// opposite outcomes, so exactly one of the two sections appears.
			if (shouldDisplayFeaturesSection()) {
				ArrayList<FeatureDescriptor> featuresToInstall = getFeaturesToInstall();
				createWantMoreSection(right, featuresToInstall);
			}

			if (Platform.getBundle("com.privavik.eclipse.codetogether.ui") != null){ //$NON-NLS-1$
				createCodeTogetherSection(right);
			}


			createLoveSection(right);

			createButtonsSection(right, shell);
		}

	}

	/**
	 * Adds a header and a link to the right column; the link opens an external page in the
	 * browser.
	 */
	private void createCodeTogetherSection(Composite right) {
		Composite content = new Composite(right, SWT.NONE);
		GridLayout grid = new GridLayout(4, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.marginBottom = 10;
		content.setLayout(grid);
		// SWT.END with vertical grab pushes this block toward the bottom of the right column.
		content.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));

		Label label = new Label(content, SWT.NONE);
		label.setText("CodeTogether Bundled");
		AdaptStyle.setHeaderFont(label);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

		Link link = new Link(content, SWT.NO_FOCUS);
		link.setText("DevStyle includes free pair programming.\nLive share this IDE to a browser.\n<a>Learn more</a>");
		link.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUIUtil.openLink("https://www.pair-share.example/live/");
			}

		});
	}

	/**
	 * Creates the Continue button, which commits all pending choices and closes the dialog.
	 */
	private void createButtonsSection(Composite parent, Shell shell) {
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
		continueButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// This local shadows the field of the same name. A restart is offered when the
				// chosen workbench color differs from the starting one or, for the same object,
				// when its hue was changed.
				boolean needsRestart = !startingWbtheme.equals(selectedWorkbenchColor);

				if ( ! needsRestart ) {
					needsRestart = startingWbtheme.getHue() != selectedWorkbenchColor.getHue();
				}

				// Clearing these flags and flushing at once keeps the welcome dialog from
				// appearing again on the next start.
				IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
				prefs.putBoolean("showWelcomeDialog", false);
				prefs.putBoolean("newinstall", false);
				try {
					prefs.flush();
				} catch (BackingStoreException e1) {
				}

				// A grayed checkbox means the windows disagreed and the user never touched it, so
				// nothing is applied. The state is also applied only when it differs from the
				// recorded one, and the checkbox listener updates initialBCstate when it applies a
				// change itself.
				if (!breadcrumbButton.getGrayed() && initialBCstate != (breadcrumbButton.getSelection() ? 1 : 0)) {
					boolean enable = breadcrumbButton.getSelection();
					DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(enable
							? DevStyleThemeUsageMetricsProvider.PATH_ENABLE_BREADCRUMB_FROM_PREFERENCES_COUNT
							: DevStyleThemeUsageMetricsProvider.PATH_DISABLE_BREADCRUMB_FROM_PREFERENCES_COUNT);
					BreadCrumbModelManager manager = BreadCrumbModelManager.getInstance();
					 for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
					      manager.setBreadCrumbVisible(window, enable);
					}
					// Recorded so a repeated apply with the same state is skipped.
					initialBCstate = enable ? 1 : 0;
				}

				String themeName = selectedWorkbenchColor.getName();
				DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(DevStyleThemeUsageMetricsProvider.PATH_DEVSTYLE_THEME_USED
						.append(themeName.replaceAll("\\s+", "_")));

				// Runs the refresh once more without delay so the final choices are applied even
				// if no earlier change scheduled it.
				refreshUIJob.schedule();

				if ( rating != -1 ) {
					DarkestDarkMetricsProvider.rate(rating);
				}

				// The restart prompt is scheduled 2000 ms later, after this dialog is gone and the
				// refresh job has had a chance to run.
				if ( needsRestart ) {
					new SafeUIJob("Restart") {
							@Override
							public IStatus runSafelyInUIThread(IProgressMonitor monitor) {
								IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow();
								Shell shell = null;
								if ( activeWorkbenchWindow != null ) {
									shell = activeWorkbenchWindow.getShell();
								}
								// A 60-second countdown popup with two buttons; index 0 is
								// "Restart Now" and index 1 is "Continue".
								TransNotificationCountdownPopup popup = new TransNotificationCountdownPopup(
										new DeliveryBrandingProvider(), shell, 60,
										"Changes Applied",
										"Your DevStyle Theme settings are now active. "
										+ "A few areas may not update until the next restart.\n\n"
										+ "This message will hide in {0} seconds.",
										2,
										new String[] { "Restart Now", "Continue" });
								int result = popup.open();
								// A restart is requested only for the first button, and not while
								// the workbench is already shutting down.
								if ( result == 0 && ! PlatformUI.getWorkbench().isClosing()  ) {
									PlatformUI.getWorkbench().restart(true);
								}
								return Status.OK_STATUS;
							}
					}.schedule(2000);
				}

				// Disposing the shell also fires the dispose listener added in open, which frees
				// the collected images.
				shell.dispose();
			}
		});
	}

	/**
	 * Returns true only when the bundle is absent, which is also the case where
	 * getFeaturesToInstall offers it.
	 */
	private boolean shouldDisplayFeaturesSection() {
		if ( Platform.getBundle("com.privavik.eclipse.codetogether.ui") == null){
			return true;
		}

		return false;
	}

	/**
	 * Builds a row of a label plus four image radio buttons. The inner grid has 5 columns for
	 * them, and the row spans all 4 columns of the love section.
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

		// Each icon is rendered white at size 20 and tracked for disposal.
		Image image = WebIcon.lookupByID("materialdesign:emoticon-sad", true).createImage(IconColor.white, 20);
		toDispose.add(image);
		Button sad = new Button(ratingComp, SWT.RADIO);
		sad.setData("value", 0);
		sad.setImage(image);
		sad.setToolTipText("Not cool");
		sad.addSelectionListener(new RatingSelection());

		image = WebIcon.lookupByID("materialdesign:emoticon-neutral", true).createImage(IconColor.white, 20);
		toDispose.add(image);
		Button neutral = new Button(ratingComp, SWT.RADIO);
		neutral.setData("value", 1);
		neutral.setImage(image);
		neutral.setToolTipText("Meh");
		neutral.addSelectionListener(new RatingSelection());

		image = WebIcon.lookupByID("materialdesign:emoticon-happy", true).createImage(IconColor.white, 20);
		toDispose.add(image);
		Button happy = new Button(ratingComp, SWT.RADIO);
		happy.setData("value", 2);
		happy.setImage(image);
		happy.setToolTipText("Nice");
		happy.addSelectionListener(new RatingSelection());

		image = WebIcon.lookupByID("materialdesign:emoticon-cool", true).createImage(IconColor.white, 20);
		toDispose.add(image);
		Button cool = new Button(ratingComp, SWT.RADIO);
		cool.setData("value", 3);
		cool.setImage(image);
		cool.setToolTipText("Really cool!");
		cool.addSelectionListener(new RatingSelection());

		if (newsCompositeGD != null) {
			Point rightSize = ratingComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);

			newsCompositeGD.widthHint = rightSize.x;
		}
	}

	/**
	 * Builds the install suggestions; with the bundle present the list is empty, and otherwise it
	 * holds one descriptor with name, description, link, feature id, marketplace id, update site
	 * and logo.
	 */
	private ArrayList<FeatureDescriptor> getFeaturesToInstall() {
		ArrayList<FeatureDescriptor> featuresToInstall = new ArrayList<FeatureDescriptor>();

		if ( Platform.getBundle("com.privavik.eclipse.codetogether.ui") == null){
			featuresToInstall.add(new FeatureDescriptor(
					"CodeTogether Live", //$NON-NLS-1$
					"Live share this IDE for free to a browser\nto unlock easy pair programming.", //$NON-NLS-1$
					"https://pair-share.example/live/", //$NON-NLS-1$
					"com.privavik.eclipse.codetogether.feature", //$NON-NLS-1$
					"5012014", //$NON-NLS-1$
					"https://www.pair-share.example/updates/ci/",  //$NON-NLS-1$
					ThemingActivator.getDefault().getImage("images/codetogether-16px.png"))); //$NON-NLS-1$
		}

		return featuresToInstall;
	}

	/**
	 * Adds a header and a blurb, then a 2-column grid in which each suggestion fills one row:
	 * details on the left and the install button on the right, followed by a fixed external-link
	 * row.
	 */
	private void createWantMoreSection(Composite right, ArrayList<FeatureDescriptor> featuresToInstall) {
		Label label;
		label = new Label(right, SWT.NONE);
		label.setText("Want more?");
		AdaptStyle.setHeaderFont(label);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		label = new Label(right, SWT.NONE);
		label.setText("Like what you see? Why not try out one of \nthe other great products from us?");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		AdaptStyle.setNormalFont(label);

		Composite installComposite = new Composite(right, SWT.NONE);
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.horizontalSpacing = 0;
		grid.marginBottom = 10;
		grid.verticalSpacing = 10;
		installComposite.setLayout(grid);
		installComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (FeatureDescriptor nextFeature : featuresToInstall) {
			createInstallSuggestion(installComposite, nextFeature.getName(), nextFeature.getDescription(),
					nextFeature.getUrl(), nextFeature.getFeatureId(), nextFeature.getMarketplaceId(),
					nextFeature.getUpdateSite(), nextFeature.getLogo());
		}

		createAboutHQ(installComposite);
	}

	/**
	 * Fills two cells of the 2-column parent. The left cell is a 3-column grid of logo, name and
	 * About link with the description spanning all three, and the right cell holds the install
	 * hyperlink and its label.
	 */
	private void createInstallSuggestion(Composite parent, String pluginName, String description, String learnMoreUrl,
			String featureID, String marketplaceId, String updateSite, Image logo) {

		Composite left = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout(3, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.marginLeft = 0;
		grid.marginRight = 10;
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
		pluginLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Link learnMoreLink = new Link(left, SWT.NONE);
		learnMoreLink.setText("<a>About</a>");
		learnMoreLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		learnMoreLink.addSelectionListener(new OpenLinkInBrowser(learnMoreUrl, parent.getDisplay()));

		Label descriptionLabel = new Label(left, SWT.NONE);
		descriptionLabel.setText(description);
		AdaptStyle.setNormalFont(descriptionLabel);
		// Spans the 3 columns under the logo, name and link so the description sits below them.
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 2));

		Composite installComp = new Composite(parent, SWT.NONE);
		installComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		grid = new GridLayout(1, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		grid.horizontalSpacing = 0;
		installComp.setLayout(grid);

		// Hints a 60-pixel width so the install column lines up across rows.
		GridDataFactory.swtDefaults().hint(60, SWT.DEFAULT).applyTo(installComp);

		Image installImage = ThemingActivator.getDefault().getImage("images/download.png");

		final ImageHyperlink imageLink = new ImageHyperlink(installComp, SWT.NONE);
		imageLink.setImage(installImage);
		imageLink.setToolTipText("Install " + pluginName); //$NON-NLS-1$;
		imageLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		// Uses the InstallListener to choose between marketplace and p2 install when the link is
		// clicked.
		imageLink.addHyperlinkListener(new InstallListener( parent.getDisplay(), marketplaceId, featureID, updateSite));
		Label installLabel = new Label(installComp, SWT.NONE);
		installLabel.setText("Install");
		installLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

	}

	/**
	 * Same two-cell shape as createInstallSuggestion, but with a 2-column detail grid and a
	 * hyperlink that opens a page in the browser instead of installing.
	 */
	private void createAboutHQ(Composite parent) {
		Composite left = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.marginLeft = 0;
		grid.marginRight = 10;
		grid.horizontalSpacing = 5;
		left.setLayout(grid);
		left.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));

		Label imageLabel = new Label(left, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		imageLabel.setImage(ThemingActivator.getDefault().getImage("images/codetogether-16px.png"));

		Label pluginLabel = new Label(left, SWT.NONE);
		pluginLabel.setText("CodeTogether HQ");
		AdaptStyle.setNormalFont(pluginLabel);
		AdaptStyle.setBoldFont(pluginLabel);
		pluginLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		Label descriptionLabel = new Label(left, SWT.NONE);
		descriptionLabel.setText("Transform the way you understand and\nenhance your development process.");
		AdaptStyle.setNormalFont(descriptionLabel);
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 2));

		Composite installComp = new Composite(parent, SWT.NONE);
		installComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		grid = new GridLayout(1, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		grid.horizontalSpacing = 0;
		installComp.setLayout(grid);

		GridDataFactory.swtDefaults().hint(60, SWT.DEFAULT).applyTo(installComp);

		WebIcon webIcon = WebIcon.lookupByID("ionicons:android-open", true);
		Image installImage = webIcon.createImageDescriptor(IconColor.blue, IconColor.blue,16,16)
				.createImage();
		// This icon is created here, unlike the activator images, so it must be disposed with the
		// dialog.
		toDispose.add(installImage);
		final ImageHyperlink imageLink = new ImageHyperlink(installComp, SWT.NONE);
		imageLink.setImage(installImage);
		imageLink.setToolTipText("Learn about HQ"); //$NON-NLS-1$;
		imageLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		imageLink.addHyperlinkListener(new OpenHyperlinkInBrowser("https://www.pair-share.example/hq/", imageLink.getDisplay()));

		Label installLabel = new Label(installComp, SWT.NONE);
		installLabel.setText("Explore");
		installLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

	}

	/**
	 * Builds a 4-column grid. The header, the rating row and the marketplace link each span 4
	 * columns, while the "Tell the world!" label and three share icons fill one row of 4 cells.
	 */
	private void createLoveSection(Composite right) {
		Composite loveContent = new Composite(right, SWT.NONE);
		GridLayout grid = new GridLayout(4, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.marginBottom = 10;
		loveContent.setLayout(grid);
		loveContent.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		Label label = new Label(loveContent, SWT.NONE);
		label.setText("Love it?");
		AdaptStyle.setHeaderFont(label);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

		// The rating composite spans all 4 columns, so the share label and icons start on the next
		// row.
		createRatingSection(loveContent);

		// The label and the three share icons that follow use exactly the 4 cells of one row.
		label = new Label(loveContent, SWT.NONE);
		label.setText("Tell the world!");

		WebIcon webIcon = WebIcon.lookupByID("materialdesign:twitter-box", true);
		Image image = webIcon.createImageDescriptor(IconColor.blue, IconColor.white, 16, 16)
				.createImage();
		toDispose.add(image);
		ImageHyperlink twitter = new ImageHyperlink(loveContent, SWT.NONE);
		twitter.setImage(image);
		twitter.addHyperlinkListener(
				new OpenHyperlinkInBrowser(
						"https://twitter.com/intent/tweet?text=Thanks%20%40ExampleVendorTeam%20for%20the%20%23DarkestDark%20theme%20and%20more%20in%20%23DevStyle.%20Eclipse%20looks%20awesome%20now!%20%40EclipseFdn",
						loveContent.getDisplay()));
		twitter.setToolTipText("Twitter");

		webIcon = WebIcon.lookupByID("materialdesign:facebook-box", true);
		image = webIcon.createImageDescriptor(IconColor.blue, IconColor.white, 16, 16)
				.createImage();
		toDispose.add(image);
		ImageHyperlink facebook = new ImageHyperlink(loveContent, SWT.NONE);
		facebook.setImage(image);
		facebook.addHyperlinkListener(new OpenHyperlinkInBrowser(
				"https://www.facebook.com/sharer/sharer.php?u=https%3A//marketplace.eclipse.org/content/darkest-dark-theme-devstyle",
				loveContent.getDisplay()));
		facebook.setToolTipText("Facebook");

		webIcon = WebIcon.lookupByID("fontawesome:linkedin-square", true);
		image = webIcon.createImageDescriptor(IconColor.blue, IconColor.white, 16, 16)
				.createImage();
		toDispose.add(image);
		ImageHyperlink linkedIn = new ImageHyperlink(loveContent, SWT.NONE);
		linkedIn.setImage(image);
		linkedIn.addHyperlinkListener(new OpenHyperlinkInBrowser(
				"https://www.linkedin.com/shareArticle?mini=true&url=https://marketplace.eclipse.org/content/darkest-dark-theme-devstyle",
				loveContent.getDisplay()));
		linkedIn.setToolTipText("LinkedIn");

		Link link = new Link(loveContent, SWT.NONE);
		link.setText("Favorite us on the <a>Eclipse Marketplace</a>");
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		AdaptStyle.setNormalFont(link);
		// Opens the marketplace listing in a browser through the shared link helper.
		link.addSelectionListener(new OpenLinkInBrowser("http://marketplace.eclipse.org/content/darkest-dark-theme",
				right.getDisplay()));

	}

	/**
	 * Builds a 2-column grid of label and control rows: workbench combo, HSL area, editor combo
	 * and breadcrumb checkbox, with the preview last. The workbench combo listener uses the editor
	 * combo, but it only runs after both exist.
	 */
	private void createTailorSection(Composite left) {
		Composite tailorSection = new Composite(left, SWT.NONE);
		tailorSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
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

		refreshWorkbenchColorCustomizationArea(tailorSection);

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
		// Reset before the scan. If there are no windows it stays -1, which is not 0, so the
		// checkbox then starts checked.
		initialBCstate = -1;
		BreadCrumbModelManager manager = BreadCrumbModelManager.getInstance();
		 // The first window sets the state, and any later window that disagrees turns it into 2
		 // (mixed) and ends the scan. For example, visible, visible, hidden gives 1, 1, then 2.
		 for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
		      int enabledState = manager.getIsBreadcrumbVisible(window) ? 1 : 0;
		      if (initialBCstate == -1) {
		          initialBCstate = enabledState;
		      }
		      else if (initialBCstate != enabledState) {
		          initialBCstate = 2;
		          break;
		      }
		 }
		breadcrumbEnabled = initialBCstate == 0 ? false : true;
		breadcrumbButton.setSelection( breadcrumbEnabled);
		breadCrumbSelection = breadcrumbEnabled;
		// Grayed shows the mixed case; Continue and the listener apply nothing while it stays
		// grayed.
		breadcrumbButton.setGrayed(initialBCstate == 2);
		breadcrumbButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any click resolves the mixed state, so the gray look is removed before the new
				// selection is read.
				breadcrumbButton.setGrayed(false);
				breadCrumbSelection = breadcrumbButton.getSelection();
				previewComposite.setShowBreadCrumbBar(breadCrumbSelection);
				// Applies the change to all windows at once and records it, so Continue will not
				// apply it a second time.
				if (!breadcrumbButton.getGrayed() && initialBCstate != (breadCrumbSelection ? 1 : 0)) {
					boolean enable = breadCrumbSelection;
					DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(enable
							? DevStyleThemeUsageMetricsProvider.PATH_ENABLE_BREADCRUMB_FROM_PREFERENCES_COUNT
							: DevStyleThemeUsageMetricsProvider.PATH_DISABLE_BREADCRUMB_FROM_PREFERENCES_COUNT);
					BreadCrumbModelManager manager = BreadCrumbModelManager.getInstance();
					 for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
					      manager.setBreadCrumbVisible(window, enable);
					}
					initialBCstate = enable ? 1 : 0;
				}
			}
		});

		// The grayscale icon set is swapped for the primary set when the workbench color is light,
		// for the preview shown here.
		if ( ! selectedWorkbenchColor.isDark() && IconColorSet.GRAYSCALE_COLOR_SET.equals(currentIconColorSet)){
			currentIconColorSet = IconColorSet.PRIMARY_COLOR_SET;
		}

		previewComposite = new PreviewThemeControl(tailorSection, SWT.NONE, selectedWorkbenchColor, currentIconColorSet, ColorThemeAPI
				.getInstance().getTheme(getCurrentColorTheme()), breadcrumbEnabled, false, false, true);

		// Draws the preview once with the initial selections before the dialog opens.
		previewComposite.refreshPreviewUI();
	}

	/**
	 * Creates the workbench color combo, which is sorted, filtered to themes matching the darkness
	 * of the active workbench theme, and enabled only for an enhanced DevTheme.
	 */
	private void createWorkbenchThemeCombo(Composite area) {
		Label label = new Label(area, SWT.NONE);
		label.setText("Workbench");
		AdaptStyle.setNormalFont(label);
		GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		ld.verticalIndent = 10;
		label.setLayoutData(ld);

		workbenchThemeComboViewer = new ComboViewer(area);

		workbenchThemeComboViewer.setComparator(new ViewerComparator());
		workbenchThemeComboViewer.addFilter(new ViewerFilter() {


			@Override
			public boolean select(Viewer viewer, Object parent, Object element) {

				IWorkbenchColor wbColor = (IWorkbenchColor) element;

				// Compares with the theme active in the workbench rather than the dialog's
				// selection, so picking an entry never changes which entries are listed.
				if (wbColor.isDark() == WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().isDark()) {
					return true;
				}
				return false;
			}
		});

		workbenchThemeComboViewer.setLabelProvider(new WbThemeLabelProvider());
		workbenchThemeComboViewer.setContentProvider(new WbThemeContentProvider());

		workbenchThemeComboViewer.setInput(WorkbenchColorService.getInstance().getThemes());

		workbenchThemeComboViewer.setSelection(new StructuredSelection(selectedWorkbenchColor));
		Combo workbenchThemeCombo = workbenchThemeComboViewer.getCombo();
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.verticalIndent = 10;
		workbenchThemeCombo.setLayoutData(layoutData);
		// When the active CSS theme is not an enhanced one, the user can see the choice but cannot
		// change it.
		workbenchThemeCombo.setEnabled(theme.isEnhanced());

		workbenchThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Remembered first so refreshWorkbenchColorCustomizationArea can copy its HSL
				// values into a custom color.
				lastSelectedWorkbenchColor = selectedWorkbenchColor;
				selectedWorkbenchColor = (IWorkbenchColor) workbenchThemeComboViewer.getStructuredSelection()
						.getFirstElement();
				// The editor themes on offer follow the new workbench color's darkness.
				editorColorsComboViewer.refresh();
				// If the previous editor theme was filtered out, the new color's default editor
				// theme is selected. A failure here leaves the editor selection empty.
				if (editorColorsComboViewer.getSelection().isEmpty()) {
					try {
						selectTheme(selectedWorkbenchColor.getDefaultEditorTheme());
					} catch (Exception ex) {
					}
				}

				// Shows or removes the HSL spinners depending on whether the new selection is the
				// custom color.
				refreshWorkbenchColorCustomizationArea(area);

				previewComposite.setWorkbenchThemeSelected(selectedWorkbenchColor);

				previewComposite.refreshPreviewUI();

				// Delayed by 1000 ms, so the heavier theme work follows the quick preview update.
				refreshUIJob.schedule(1000);
			}
		});
	}

	/**
	 * Creates the editor theme combo. It lists themes whose darkness matches the selected
	 * workbench color, plus the default Eclipse colors theme, and then selects the current theme
	 * or falls back to the workbench default.
	 */
	private void createEditorColorCombo(Composite area) {
		Label label;
		label = new Label(area, SWT.NONE);
		label.setText("Editors");
		AdaptStyle.setNormalFont(label);
		GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		ld.verticalIndent = VINDENT;
		label.setLayoutData(ld);
		editorColorsComboViewer = new ComboViewer(area);

		editorColorsComboViewer.setComparator(new ViewerComparator());
		editorColorsComboViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				ColorTheme editorTheme = (ColorTheme) element;
				// The default Eclipse color theme is always listed, whatever the workbench
				// darkness.
				if (isDefaultTheme(editorTheme)) {
					return true;
				}
				if (selectedWorkbenchColor.isDark() != editorTheme.isDark()) {
					return false;
				}
				return true;
			}
		});
		editorColorsComboViewer.setLabelProvider(new EditorColorsLabelProvider(false));
		editorColorsComboViewer.setContentProvider(new EditorColorsContentProvider());

		// Set before the combo is filled so the initial selectTheme call below has a name to use.
		targetColorTheme = getCurrentColorTheme();

		availableColorThemes = ColorThemeAPI.getInstance().getThemes();
		editorColorsComboViewer.setInput(availableColorThemes);

		Combo editorColorsThemeCombo = editorColorsComboViewer.getCombo();
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.verticalIndent = VINDENT;
		editorColorsThemeCombo.setLayoutData(layoutData);
		editorColorsThemeCombo.setEnabled(theme.isEnhanced());

		editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorTheme selectedTheme = (ColorTheme) editorColorsComboViewer.getStructuredSelection()
						.getFirstElement();
				// Only the name is stored; the refresh job looks the theme up again by this name.
				targetColorTheme = selectedTheme.getName();

				previewComposite.setEditorColorSelected(selectedTheme);
				// A combo choice clears any forced editor background, so the preview uses the
				// chosen theme's own background.
				previewComposite.setForceThemeEditorBackground(false);
				previewComposite.refreshPreviewUI();
				refreshUIJob.schedule(1000);
			}
		});
		// Falls back to the workbench's default editor theme if selecting the stored theme throws,
		// and keeps no selection if that also fails.
		try {
			selectTheme(targetColorTheme);
		} catch (Exception e1) {
			try {
				selectTheme(WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme());
			} catch (Exception e2) {
				// Last resort for selecting the editor theme, do nothing.
			}
		}

	}

	/**
	 * An unknown name clears the combo selection and leaves targetColorTheme as it was; only a
	 * found theme updates it.
	 */
	private void selectTheme(String targetTheme) throws Exception {
		ColorTheme selectTheme = ColorThemeAPI.getInstance().getTheme(targetTheme);
		if (selectTheme != null) {
			editorColorsComboViewer.setSelection(new StructuredSelection(selectTheme));
			targetColorTheme = targetTheme;
		} else {
			editorColorsComboViewer.setSelection(new StructuredSelection());
		}
	}

	/**
	 * Resolves the editor theme name in three steps: the instance preference, then the
	 * default-scope preference, then the workbench default editor theme. The last one is used when
	 * the name is unknown, or when the theme is not the default one and its darkness differs from
	 * the selected workbench color.
	 */
	private String getCurrentColorTheme() {

		IEclipsePreferences colorInstancePrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin"); //$NON-NLS-1$
		IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE.getNode("com.github.taldalin"); //$NON-NLS-1$

		String targetTheme = colorInstancePrefs.get("colorTheme", null); //$NON-NLS-1$
		if (targetTheme == null) {
			targetTheme = colorDefaultPrefs.get("colorTheme", //$NON-NLS-1$
					WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme());
		}

		ColorTheme editorTheme = ColorThemeAPI.getInstance().getTheme(targetTheme);
		// For example, a stored dark editor theme with a light workbench color is replaced by the
		// workbench's default editor theme, while the default Eclipse colors theme is kept as is.
		if (editorTheme == null ||
				(!isDefaultTheme(editorTheme) && editorTheme.isDark() != selectedWorkbenchColor.isDark()))
			targetTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme();

		return targetTheme;
	}

	/**
	 * Identifies the default Eclipse colors theme by name; the filters above list it whatever the
	 * darkness.
	 */
	private boolean isDefaultTheme(ColorTheme editorTheme) {
		return ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName());
	}

	/**
	 * Keeps the HSL area in step with the selection: spinners are built when the custom color is
	 * selected and the area is empty, and removed when another color is selected. The page is
	 * repacked only when the area changes after the first build.
	 */
	protected void refreshWorkbenchColorCustomizationArea(Composite area) {
		boolean isCustom = WorkbenchColorService.getInstance().isCustom(selectedWorkbenchColor);
		// A newly chosen custom color starts from the HSL values of the color picked just before
		// it. On the first call lastSelectedWorkbenchColor is null, so nothing is copied.
		if (isCustom && lastSelectedWorkbenchColor != null){
			((CustomWorkbenchColor)selectedWorkbenchColor).setHue(lastSelectedWorkbenchColor.getHue());
			((CustomWorkbenchColor)selectedWorkbenchColor).setSat(lastSelectedWorkbenchColor.getSat());
			((CustomWorkbenchColor)selectedWorkbenchColor).setLum(lastSelectedWorkbenchColor.getLum());
		}

		boolean needsRefresh = true;
		// The first call creates the container. Repacking is skipped then, because open packs the
		// shell after all contents are built.
		if ( hslComp == null ) {
			needsRefresh = false;
			hslComp = new Composite(area, SWT.NONE);
			// Spans both columns of the tuning grid and holds three spinner cells side by side.
			hslComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
			GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginBottom = 0;
			layout.verticalSpacing = 0;
			hslComp.setLayout(layout);
		}

		if (isCustom && hslComp.getChildren().length == 0) {

			createSpinner(hslComp, "H:", 360, selectedWorkbenchColor.getHue(), new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String text = ((Spinner) e.widget).getText();
					// An empty spinner text, for example while the user is typing, is ignored so
					// nothing is parsed.
					if (text.trim().isEmpty()) {
						return;
					}
					int value = Integer.parseInt(text);
					// Values above the spinner maximum of 360 are ignored, so only the range 0 to
					// 360 reaches the custom color.
					if (value > 360)
						return;
					customColorChanged = true;
					((CustomWorkbenchColor) selectedWorkbenchColor).setHue(value);

					previewComposite.setWorkbenchThemeSelected(selectedWorkbenchColor);

					previewComposite.refreshPreviewUI();
					// Forces the save path: the custom color's values changed but it still equals
					// the current theme, so the job would otherwise refresh only the editors.
					refreshUIJob.force = true;
					refreshUIJob.schedule(1000);
				}
			});

			createSpinner(hslComp, "S:", 100, selectedWorkbenchColor.getSat(), new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String text = ((Spinner) e.widget).getText();
					if (text.trim().isEmpty()) {
						return;
					}
					int value = Integer.parseInt(text);
					if (value > 100)
						return;
					customColorChanged = true;
					((CustomWorkbenchColor) selectedWorkbenchColor).setSat(value);

					previewComposite.setWorkbenchThemeSelected(selectedWorkbenchColor);

					previewComposite.refreshPreviewUI();
					refreshUIJob.force = true;
					refreshUIJob.schedule(1000);
				}
			});

			// The lightness spinner shows a value scaled by getMaskedLum, and its listener writes
			// back through setMaskedLum, so 0 to 100 in the spinner maps to a lightness of 0 to
			// 0.4.
			createSpinner(hslComp, "L:", 100, getMaskedLum(selectedWorkbenchColor), new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String text = ((Spinner) e.widget).getText();
					if (text.trim().isEmpty()) {
						return;
					}
					int value = Integer.parseInt(text);
					if (value > 100)
						return;
					customColorChanged = true;
					setMaskedLum(selectedWorkbenchColor, value);
					previewComposite.setWorkbenchThemeSelected(selectedWorkbenchColor);

					previewComposite.refreshPreviewUI();
					refreshUIJob.force = true;
					refreshUIJob.schedule(1000);
				}
			});

			// False only on the first call, when the shell is packed later by open.
			if ( needsRefresh ){
				refreshPage();
			}
		} else if (!isCustom && hslComp.getChildren().length > 0) {
			// Disposing the spinner cells empties the area, so a later custom selection builds
			// fresh spinners with the current values.
			for (Control nextControl : hslComp.getChildren()) {
				nextControl.dispose();
			}
			refreshPage();
		}
	}

	/**
	 * Adds a labeled spinner ranging from 0 to max. The initial value is set before the listener
	 * is added, so building the spinner does not fire it while the preview may not exist yet.
	 */
	private void createSpinner(Composite hslComp, String text, int max, int selection, ModifyListener listener) {
		Composite spinnerComp = new Composite(hslComp, SWT.NONE);
		spinnerComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		spinnerComp.setLayout(new GridLayout(2,false));
		Label label = new Label(spinnerComp, SWT.NONE);
		label.setText(text);
		Spinner spinner = new Spinner(spinnerComp, SWT.BORDER);
		spinner.setMinimum(0);
		spinner.setMaximum(max);
		spinner.setSelection( selection);
		spinner.addModifyListener(listener);
	}

	/**
	 * Scales a lightness in 0 to 0.4 to 0 to 100 and truncates to an int; for example, 0.2 / 0.4 =
	 * 0.5, and times 100 gives 50.
	 */
	public int getMaskedLum(IWorkbenchColor wbColor) {
		return (int) ((wbColor.getLum() / .4) * 100);
	}

	/**
	 * Reverses getMaskedLum: 50 * 0.4 / 100 = 0.2. The color must be a CustomWorkbenchColor for
	 * the cast to succeed.
	 */
	public void setMaskedLum(IWorkbenchColor wbColor, int maskedLum) {
		((CustomWorkbenchColor) wbColor).setLum(((maskedLum * .4) / 100));
	}

	/**
	 * Runs synchronously on the default display, so the dialog is resized before the listener that
	 * called it returns.
	 */
	private void refreshPage() {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {

				// Repacks the dialog so it grows or shrinks with the HSL row, then lays out the
				// active shell with all of its descendants.
				shell.pack();

				Display.getDefault().getActiveShell().layout(true, true);
			}
		});
	}

}
