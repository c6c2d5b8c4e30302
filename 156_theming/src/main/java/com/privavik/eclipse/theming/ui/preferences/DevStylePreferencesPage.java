/*
 * Builds and runs an Eclipse preference page for choosing a workbench color theme, an icon color
 * set, an editor color theme and a few extras, with a live preview and a shareable styling
 * shortcode. The constructor reads the stored configuration, and createContents builds the
 * widgets. The selection listeners then keep the fields, the preview control and the shortcode
 * text in step. Typing a shortcode decodes it and replays it by selecting each combo and firing
 * the same Selection events a click would, while the applyingCode and updatingFromWidget flags
 * stop the two directions from feeding each other. Apply and OK persist everything through
 * applyChanges only while the current CSS theme reports itself as enhanced, and they ask for a
 * restart when needsRestart has been set.
 */
package com.privavik.eclipse.theming.ui.preferences;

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
import com.privavik.eclipse.theming.ui.util.ApplyThemeJob;
import com.privavik.eclipse.theming.ui.util.ThemingUtil;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.InvalidIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;
import org.eclipse.ui.progress.UIJob;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Suppresses the access warnings for the internal platform types used below: the CSS ThemeEngine
 * classes and FilteredPreferenceDialog.
 */
@SuppressWarnings("restriction")
public class DevStylePreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage, IDevStylePreferencePage {

	/**
	 * A plain string placed in the icon combo next to the IconColorSet constants. Selecting it
	 * sets useIcons to false, the preview gets a null color set, and the shortcode encodes icon id
	 * 3.
	 */
	private static final String USE_ECLIPSE_ICONS = "None: Original Icons";

	private ComboViewer workbenchThemeComboViewer;

	private ComboViewer iconsSetComboViewer;

	/**
	 * Its elements are ColorTheme objects from ColorThemeAPI, filtered so that only themes whose
	 * darkness matches the selected workbench color are shown, plus the default Eclipse colors
	 * theme.
	 */
	ComboViewer editorColorsComboViewer;

	private Display display;

	/**
	 * A cache of SWT colors keyed by the exact "r,g,b" string given to getColorFromString. Every
	 * entry is a native resource released in dispose.
	 */
	Map<String, Color> colors = new HashMap<String, Color>();

	private Set<ColorTheme> availableColorThemes;

	/**
	 * Holds "primary", "grayscale" or "pastel". Any other value makes getColorSet return null and
	 * getIconSetId return 0.
	 */
	private String colorMode;

	private DevTheme devTheme;

	/**
	 * The workbench color currently picked in the combo. It starts as startingWbtheme. When it is
	 * a CustomWorkbenchColor, the HSL spinners change it in place.
	 */
	protected IWorkbenchColor selectedWorkbenchColor;

	/**
	 * The workbench theme in force when the page opened. It is the baseline for the restart
	 * decisions in the combo listener and in applyChanges.
	 */
	private IWorkbenchColor startingWbtheme;

	private Composite hslComp;

	private Label wbRestartlabel;

	private Label iconColorsRestartlabel;

	private JSONParser jsonParser;

	private Button backgroundButton;

	private IEclipsePreferences swtPrefs;

	private Composite removePreviewReasonComp;

	/**
	 * Mirrors the "Theme background" checkbox. Several listeners assign it inside setSelection
	 * calls, so the field and the checkbox change together.
	 */
	private boolean forceEditorThemeBackground = false;

	private PreviewThemeControl previewComposite;

	private Button breadcrumbButton;

	/**
	 * Breadcrumb visibility across all workbench windows when the page opened: -1 means no windows
	 * were found, 0 means all hidden, 1 means all visible and 2 means mixed.
	 */
	private int initialBCstate;

	/**
	 * The editor theme to restore when the user switches back to a light workbench theme. It is
	 * set by the workbench combo listener and by getCurrentColorTheme.
	 */
	private ColorTheme lastLightEditorTheme;

	/**
	 * The dark-side counterpart of lastLightEditorTheme. It is restored when the user switches
	 * back to a dark workbench theme.
	 */
	private ColorTheme lastDarkEditorTheme;

	protected boolean customColorChanged = false;

	private Button forceColorsButton;

	protected IWorkbenchColor lastSelectedWorkbenchColor;

	private GridData hslCompGridData;

	private Button allowOomph;

	/**
	 * Only ever set to true, inside applyChanges. It therefore survives later Apply presses, and
	 * performOk and performCancel read it to decide whether to ask for a restart.
	 */
	private boolean needsRestart;

	/**
	 * Its exclude flag removes the warning row from the grid layout while the theme is enhanced.
	 * setVisible alone would leave an empty gap.
	 */
	private GridData warningData;

	private Composite warningComp;

	private Link downloadLink;

	private Link importLink;

	private Combo iconsSetCombo;

	private Combo wbThemeCombo;

	private Combo editorColorsThemeCombo;

	/**
	 * Set only by the "Turn on" link. applyChanges then schedules ApplyThemeJob for the dark theme
	 * id.
	 */
	private boolean enableDevStyleTheme;

	/**
	 * The shortcode last built by updateShortCode from the widget state.
	 */
	StylingShortcode shortCode;

	private Text shortCodeText;

	private Spinner hueSpinner;

	private Spinner satSpinner;

	private Spinner lumSpinner;

	private Composite textFieldComposite;

	private ControlDecoration shortcodeDecorator;

	/**
	 * Stays true while a decoded shortcode is being replayed into the widgets. It makes
	 * updateShortCode return early, so the replay cannot overwrite the text the user is typing.
	 */
	private boolean applyingCode;

	/**
	 * Stays true only while updateShortCode writes the shortcode text itself. It makes the text's
	 * modify listener skip decoding what was just encoded.
	 */
	protected boolean updatingFromWidget;

	private boolean useIcons = true;

	/**
	 * The stored Explorer font size override from when the page opened. applyChanges compares it
	 * with isOverridePEFontSize to decide whether a restart is needed.
	 */
	private boolean initialOverridePEFontSize = false;

	private boolean isOverridePEFontSize = false;

	private Spinner pEFontSizeSpinner;

	protected int peFontSize;

	/**
	 * Set by either Explorer font size control. applyChanges uses it to force a restart and an
	 * editor color refresh.
	 */
	protected boolean pEFontSizeChanged;

	/**
	 * Makes sure the warning about older platforms is shown at most once for each page instance.
	 */
	protected boolean photonPEFontSizeWarningDispayed;

	/**
	 * Holds every image this page creates itself, including the restart icons that getIcon makes
	 * on each call. All of them are disposed in dispose.
	 */
	private List<Image> imagesToDispose = new ArrayList<Image>();

	private List<Font> fontsToDispose = new ArrayList<>();

	/**
	 * Decided once in the constructor from the platform version, the operating system and a system
	 * property.
	 */
	private boolean showExplorerFontSizeControl;

	/**
	 * JSON icon definitions parsed by getIcon. This one is the disabled-looking refresh icon,
	 * which shows that no restart is pending; ENABLED_REFRESH_DEFINITION below is the highlighted
	 * variant that shows a restart is needed.
	 */
	private static final String DISABLED_REFRESH_DEFINITION = "{\"bundle\":\"org.eclipse.ui\",\"changed\":1488035944,\"color\":\"disabled\",\"icon\":\"fontawesome:refresh\",\"path\":\"/icons/full/dlcl16/refresh_nav.png\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"; //$NON-NLS-1$
	private static final String ENABLED_REFRESH_DEFINITION = "{\"bundle\":\"org.eclipse.ui\",\"changed\":1488035939,\"color\":\"orange\",\"icon\":\"fontawesome:refresh\",\"path\":\"/icons/full/elcl16/refresh_nav.png\",\"scale\":\"xlarge\",\"size\":\"16x16\",\"status\":\"live\",\"type\":\"standard\"}"; //$NON-NLS-1$
	/**
	 * A MessageFormat pattern in which {0} receives the current shortcode text when the share link
	 * is clicked.
	 */
	private static final String TWITTER_URL = "https://twitter.com/home?text=Use%20my%20sexy%20%23DevStyle%20config%20for%20%23EclipseIDE%20with%20code%20%22{0}%22!%20https%3A//t.co/OmzzqPIRV6";

	/**
	 * Takes a snapshot of the stored configuration before any widget exists. Several of these
	 * values are baselines that applyChanges later compares against.
	 */
	public DevStylePreferencesPage() {
		super("DevStyle Themes"); //$NON-NLS-1$	
		colorMode = ThemingConfigurationService.getInstance().getIconColorMode();
		useIcons = ThemingConfigurationService.getInstance().useReplacementIcons();
		// Both fields start from the same stored value, so any difference at apply time means the
		// user toggled the override.
		initialOverridePEFontSize = isOverridePEFontSize = ThemingConfigurationService.getInstance().overridePEFontSize();
		peFontSize = ThemingConfigurationService.getInstance().getPEFontSize();
		startingWbtheme = WorkbenchColorService.getInstance()
				.getCurrentWorkbenchTheme();
		selectedWorkbenchColor = startingWbtheme;
		forceEditorThemeBackground = ThemingConfigurationService.getInstance()
				.isForceEditorThemebackground();
		// The version of the org.eclipse.platform bundle. For example, on 4.16 the control is
		// always shown, while on 4.17 or later on Windows it appears only when the boolean system
		// property is set to true.
		Version v = Platform.getBundle("org.eclipse.platform").getVersion(); //$NON-NLS-1$
		// The Explorer font size control is shown before 4.17, off Windows, or when forced by a system property
		showExplorerFontSizeControl = (v.compareTo(new Version("4.17.0")) < 0) //$NON-NLS-1$
				|| (!PlatformUtil.isWindowsPlatform() || Boolean.getBoolean("devstyle.show.explorer.size.control")); //$NON-NLS-1$
	}

	/**
	 * Builds the page in order: a warning row, then the theme combos, then the extras row, the
	 * shortcode row, the preview and the optional preference checkbox. The order matters because
	 * updateShortCode and updateEnablement at the end read the combos and checkboxes created
	 * earlier, and selectTheme (called inside createCombos) still sees backgroundButton and
	 * previewComposite as null.
	 */
	@Override
	public Control createContents(Composite parent) {
		display = parent.getDisplay();
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);
		// Inside a FilteredPreferenceDialog, swtPrefs is the dialog's working copy of the CSS
		// theme preference node rather than the live node, so edits such as the "Turn on" link's
		// stay pending until the dialog commits its working copies.
		IPreferencePageContainer container = getContainer();
		if (container instanceof FilteredPreferenceDialog) {
			FilteredPreferenceDialog filteredPreferenceDialog = (FilteredPreferenceDialog) container;
			IWorkingCopyManager workingCopyManager = filteredPreferenceDialog
					.getWorkingCopyManager();
			swtPrefs = workingCopyManager
					.getWorkingCopy(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme")); //$NON-NLS-1$
		}
		// Reacts to changes in the CSS theme preferences, including the write made by the "Turn
		// on" link. The warning row, the enablement and the restart icon are updated only when the
		// enhanced state really flips, which is detected by comparing it with warningData.exclude.
		swtPrefs.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {

			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				devTheme = DevTheme.fromThemeID((String) event.getNewValue());
				if (devTheme.isEnhanced() != warningData.exclude) {
					warningData.exclude = devTheme.isEnhanced();
					warningComp.setVisible(!devTheme.isEnhanced());
					updateEnablement();
					try {
						// Restart is needed when exactly one side is true. For example, if the
						// working copy now names an enhanced theme but the configuration service
						// says the enhanced theme is not in use, true XOR false gives true and the
						// highlighted icon is shown.
						boolean needsRestart = devTheme.isEnhanced()
								^ ThemingConfigurationService.getInstance()
										.isDevStyleThemeInUse();
						Image refreshImage;
						if (needsRestart) {
							refreshImage = getIcon(ENABLED_REFRESH_DEFINITION, null);
						} else {
							refreshImage = getIcon(DISABLED_REFRESH_DEFINITION, null);
						}
						wbRestartlabel.setImage(refreshImage);
					} catch (Exception e) {
						// ignore
					}
					// Both the changed exclude flag and the changed enablement need a full
					// relayout of the page.
					parent.layout(true, true);
				}
			}
		});
		// The first read of the theme id, taken from the working copy, so a theme already chosen
		// elsewhere in the same dialog counts.
		devTheme = DevTheme.fromThemeID(swtPrefs.get("themeid", null)); //$NON-NLS-1$
		warningComp = new Composite(parent, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		warningComp.setLayout(gl);
		warningData = new GridData(GridData.FILL_HORIZONTAL);
		warningComp.setLayoutData(warningData);
		// The field-assist warning image comes from the JFace image registry. A new image is
		// created from the descriptor here, so it is tracked for disposal.
		ImageDescriptor descriptor = JFaceResources.getImageRegistry().getDescriptor(
				"org.eclipse.jface.fieldassist.IMG_DEC_FIELD_WARNING"); //$NON-NLS-1$
		if (descriptor != null) {
			Label imgLabel = new Label(warningComp, SWT.NONE);
			Image image = descriptor.createImage();
			imagesToDispose.add(image);
			imgLabel.setImage(image);
			imgLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
		}
		Link messageLink = new Link(warningComp, SWT.NONE);
		messageLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		messageLink
				.setText("<a>Turn on</a> the DevStyle Theme to use these settings."); //$NON-NLS-1$
		// Writes the dark theme id into the working copy, which triggers the preference listener
		// above, and sets the flag that makes applyChanges schedule the theme job.
		messageLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				swtPrefs.put("themeid", "com.privavik.eclipse.themes.dark"); //$NON-NLS-1$ //$NON-NLS-2$
				enableDevStyleTheme = true;
			}
		});
		// The warning row starts excluded when the theme is already enhanced.
		warningData.exclude = devTheme.isEnhanced();
		// The main area has three columns, which the combo rows fill as label, control and restart
		// indicator.
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginRight = 10;
		gridLayout.marginTop = 6;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 20;
		area.setLayout(gridLayout);

		createCombos(area);

		Label extrasLabel = new Label(area, SWT.NONE);
		extrasLabel.setText("Extras:"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(extrasLabel);

		Composite underCombo = new Composite(area, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, false, false);
		gd.verticalIndent = 4;
		underCombo.setLayoutData(gd);
		gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 4;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 10;
		underCombo.setLayout(gridLayout);

		backgroundButton = new Button(underCombo, SWT.CHECK);
		backgroundButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		backgroundButton.setText("Theme background"); //$NON-NLS-1$
		backgroundButton.setToolTipText("Applies editor theme background color"); //$NON-NLS-1$
		// The background choice is only sent to the preview and the shortcode here. It is
		// persisted by applyChanges from the checkbox state.
		backgroundButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				forceEditorThemeBackground = backgroundButton.getSelection();
				updateShortCode();
				previewComposite
						.setForceThemeEditorBackground(forceEditorThemeBackground);
				previewComposite.refreshPreviewUI();
			}
		});
		// This checkbox is read only at apply time, where it is passed to the editor theme
		// refresh. It is not part of the shortcode.
		forceColorsButton = new Button(underCombo, SWT.CHECK);
		forceColorsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		forceColorsButton.setText("Force colors"); //$NON-NLS-1$
		forceColorsButton.setToolTipText("Overrides editor color preferences with the theme values"); //$NON-NLS-1$
		forceColorsButton.setSelection(false);
		importLink = new Link(underCombo, SWT.NONE);
		importLink.setToolTipText("Import XML from file System"); //$NON-NLS-1$
		importLink.setText("<a>Import...</a>"); //$NON-NLS-1$
		importLink.addSelectionListener(new ImportListener());
		importLink.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		downloadLink = new Link(underCombo, SWT.NONE);
		downloadLink.setToolTipText("Open browser to search for themes"); //$NON-NLS-1$
		downloadLink.setText("<a>Browse</a>"); //$NON-NLS-1$
		downloadLink.addSelectionListener(new OpenLinkListener(
				"http://www.eclipsecolorthemes.org/?list=downloads&filter=dark&q=")); //$NON-NLS-1$
		downloadLink.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));

		//New line of controls
		new Label(area, SWT.NONE);

		// Clearing the grayed state marks an explicit user choice. applyChanges skips breadcrumb
		// changes while the checkbox is still grayed from a mixed starting state.
		breadcrumbButton = new Button(underCombo, SWT.CHECK);
		breadcrumbButton.setText("Enable Breadcrumb"); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		breadcrumbButton.setLayoutData(gd);
		breadcrumbButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				breadcrumbButton.setGrayed(false);
				updateShortCode();
				previewComposite
						.setShowBreadCrumbBar(breadcrumbButton.getSelection());

			}

		});

		if (showExplorerFontSizeControl) {
			Composite explorerSizeComp = new Composite(underCombo, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(explorerSizeComp);
			GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(explorerSizeComp);

			//Explorer font size
			Button explorerSizeButton = new Button(explorerSizeComp, SWT.CHECK);
			explorerSizeButton.setText("Explorer font size"); //$NON-NLS-1$
			explorerSizeButton.setToolTipText("Overrides the Explorer's font size"); //$NON-NLS-1$
			explorerSizeButton.setSelection(isOverridePEFontSize);
			// Unlike most settings, the override is written to the configuration service at once,
			// not only on Apply. The warning appears only when the override is switched on under a
			// 4.x platform no newer than 4.8.
			explorerSizeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					isOverridePEFontSize = explorerSizeButton.getSelection();
					if (isOverridePEFontSize && isPhotonOrOlder()) {
						if (!photonPEFontSizeWarningDispayed) {
							photonPEFontSizeWarningDispayed = true;
							MessageDialog.openWarning(getShell(), "Package Explorer font size", //$NON-NLS-1$
									"Setting the Package Explorer font size on Eclipse Photon (4.8) or older can cause inconsistencies.\n\n" //$NON-NLS-1$
											+ "If you notice issues like wrong font size or resources not being visible consider disabling this option."); //$NON-NLS-1$	
						}
					}
					ThemingConfigurationService.getInstance().setOverridePEFontSize(isOverridePEFontSize);
					pEFontSizeSpinner.setEnabled(isOverridePEFontSize);
					pEFontSizeChanged = true;
				}
			});

			// The allowed font size range is 5 to 50. The spinner is enabled only while the
			// override checkbox is on.
			pEFontSizeSpinner = new Spinner(explorerSizeComp, SWT.BORDER);
			pEFontSizeSpinner.setMinimum(5);
			pEFontSizeSpinner.setMaximum(50);
			pEFontSizeSpinner.setSelection(peFontSize);
			pEFontSizeSpinner.setEnabled(isOverridePEFontSize);
			pEFontSizeSpinner.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(final ModifyEvent e) {
					// Typed text is checked by hand because a modify event can carry empty or
					// partial input. Empty, unparsable or negative text is ignored, and any other
					// value is stored at once and marks the size as changed.
					final String text = ((Spinner) e.widget).getText();
					if (text.trim().isEmpty()) {
						return;
					}
					int value = 0;
					try {
						value = Integer.parseInt(text);
					} catch (final Exception e1) {
						return;
					}
					if (value < 0) {
						return;
					}
					peFontSize = value;
					ThemingConfigurationService.getInstance().setPEFontSize(peFontSize);
					pEFontSizeChanged = true;
				}
			}); 
		} else {
			// With the control hidden the override is forced off. If the stored override was on,
			// this difference alone makes applyChanges ask for a restart.
			isOverridePEFontSize = false;
		}


		// Collapses the per-window breadcrumb visibility into one state. For example, windows
		// showing visible and then hidden give 1 and then 0, which differ, so the state becomes 2.
		// With no windows it stays -1.
		initialBCstate = -1;
		{
			BreadCrumbModelManager manager = BreadCrumbModelManager
					.getInstance();
			for (IWorkbenchWindow window : PlatformUI.getWorkbench()
					.getWorkbenchWindows()) {
				int enabledState = manager.getIsBreadcrumbVisible(window) ? 1
						: 0;
				if (initialBCstate == -1) {
					initialBCstate = enabledState;
				} else if (initialBCstate != enabledState) {
					initialBCstate = 2;
					break;
				}
			}
		}

		// State 2 shows as a checked and grayed box. State -1 shows as checked, because only state
		// 0 unchecks it.
		breadcrumbButton.setSelection(initialBCstate != 0);
		breadcrumbButton.setGrayed(initialBCstate == 2);

		// Vertical indents are smaller on macOS so that labels line up with the combos.
		int vIndent = PlatformUtil.isMacPlatform() ? 2 : 6;

		Label shareLabel = new Label(area, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd.verticalIndent = vIndent;
		shareLabel.setText("Styling shortcode:"); //$NON-NLS-1$
		shareLabel.setLayoutData(gd);

		Composite importExportComposite = new Composite(area, SWT.NONE);
		GridLayout importExportLayout = new GridLayout(4, false);
		importExportLayout.marginTop = 10;
		importExportLayout.marginWidth = 0;
		importExportLayout.marginHeight = 0;
		importExportComposite.setLayout(importExportLayout);
		importExportComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));

		shortCodeText = new Text(importExportComposite, SWT.BORDER);
		shortCodeText.setEditable(true);
		shortCodeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		// Every edit of the shortcode text is decoded and replayed into the controls, except the
		// writes made by updateShortCode itself.
		shortCodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (updatingFromWidget) {
					return;
				}
				updateControlsFromShortcode(shortCodeText.getText());
			}
		});

		// The decorator is shown by updateControlsFromShortcode when decoding fails, and hidden
		// after a successful replay or a fresh encode.
		shortcodeDecorator = new ControlDecoration(shortCodeText, SWT.LEFT
				| SWT.TOP);
		// Images built from web icons are owned by this page and disposed with it.
		Image image = WebIcon.lookupByID("ionicons:information", false).createImage(IconColor.orange, 8);
		imagesToDispose.add(image);
		shortcodeDecorator.setImage(image);
		shortcodeDecorator.setDescriptionText("Shortcode is not valid"); //$NON-NLS-1$
		shortcodeDecorator.hide();

		ImageHyperlink clipboardImageLink = new ImageHyperlink(importExportComposite, SWT.NONE);
		Image clipboardImage = WebIcon.lookupByID("materialdesign:clipboard-outline", false).createImage(
				IconColor.foreground, 16);
		imagesToDispose.add(clipboardImage);
		clipboardImageLink.setImage(clipboardImage);
		clipboardImageLink.setToolTipText("Copy to clipboard"); //$NON-NLS-1$
		clipboardImageLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent event) {
				// The Clipboard holds a native resource, so it is created for each copy and
				// released right after use.
				Clipboard clipboard = new Clipboard(display);
				String text = shortCodeText.getText();
				// create a TextTransfer object to send text to the clipboard
				TextTransfer textTransfer = TextTransfer.getInstance();
				// send shortCodeText text to clipboard
				clipboard.setContents(new String[] { text },
						new Transfer[] { textTransfer });
				// dispose of the clipboard to release the native platform OS
				// resource it is using
				clipboard.dispose();

			}
		});

		ImageHyperlink twitterImageLink = new ImageHyperlink(importExportComposite, SWT.NONE);
		Image twitterImage = WebIcon.lookupByID("ionicons:social-twitter", false).createImage(
				IconColor.cyan, 16);
		imagesToDispose.add(twitterImage);

		twitterImageLink.setImage(twitterImage);
		twitterImageLink.setToolTipText("Share on Twitter"); //$NON-NLS-1$
		twitterImageLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Opening the external browser is deferred with asyncExec, and it is skipped when
				// the display is gone. A malformed URL or a failure to open the browser is logged
				// instead of being thrown to the caller.
				if (display == null || display.isDisposed()) {
					return;
				}
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							PlatformUI
									.getWorkbench()
									.getBrowserSupport()
									.getExternalBrowser()
									.openURL(
											new URL(MessageFormat.format(TWITTER_URL,
													shortCodeText.getText())));
						} catch (PartInitException | MalformedURLException e) {
							ThemingActivator.getDefault().log(e);
						}
					}
				});
			}
		});

		Label shareWithFriendsLabel = new Label(importExportComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		shareWithFriendsLabel.setText("Share codes with friends!"); //$NON-NLS-1$
		shareWithFriendsLabel.setLayoutData(gd);

		// Runs before the preview is created, so a light workbench theme never starts with the
		// grayscale icon set.
		updateIconColorSet();

		// The preview receives a null icon set when the original icons are chosen, and it receives
		// the editor theme that getCurrentColorTheme resolves.
		previewComposite = new PreviewThemeControl(area, SWT.NONE,
				selectedWorkbenchColor, (useIcons?getColorSet():null),
				ColorThemeAPI.getInstance().getTheme(getCurrentColorTheme()),
				false, false, true, true);

		final Label note = new Label(area, SWT.NONE);
		note.setText("Note: Some editors must be reopened to reflect new colors"); //$NON-NLS-1$		
		note.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));

		// The checkbox exists only when the org.eclipse.oomph.preferences bundle is installed.
		// When it is absent, applyChanges stores false.
		if (Platform.getBundle("org.eclipse.oomph.preferences") != null) {
			allowOomph = new Button(area, SWT.CHECK);
			allowOomph.setText("Allow Oomph to track && set theming preferences (not recommended)");
			allowOomph.setToolTipText("Given how editor colors are configured, Oomph can cause incompatibilities with theming and by default DevStyle tells Oomph to ignore these values.");
			gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
			gd.verticalIndent = 4;
			allowOomph.setLayoutData(gd);
		}

		// The first shortcode is encoded only after every control it reads exists.
		updateShortCode();
		createDevStyleMainPreference(area);

		// The preview is told the background choice only at this point, after updateEnablement may
		// have cleared it.
		previewComposite.setForceThemeEditorBackground(forceEditorThemeBackground);
		previewComposite.refreshPreviewUI();
		updateEnablement();

		return area;
	}

	/**
	 * True only for major version 4 with a minor version up to 8. For example, 4.8.x returns true,
	 * while 4.9 and any 5.x return false.
	 */
	private boolean isPhotonOrOlder() {
		Version v = Platform.getBundle("org.eclipse.platform").getVersion(); //$NON-NLS-1$
		if (v.getMajor() == 4 && v.getMinor() <= 8) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes a typed shortcode and applies it by selecting each control and firing SWT.Selection,
	 * so that the same listeners as a user click update the fields, the preview and the restart
	 * icons. applyingCode stays set until the deferred replay finishes, which blocks both re-entry
	 * and the updateShortCode calls made by those listeners. Invalid input only shows the
	 * decorator.
	 */
	private synchronized void updateControlsFromShortcode(String code) {
		if (applyingCode) {
			return;
		}
		applyingCode = true;
		StylingShortcode decoded;
		try {
			decoded = StylingShortcode.decode(code);
		} catch (IllegalArgumentException e1) {
			shortcodeDecorator.show();
			applyingCode = false;
			return;
		}
		// The replay is deferred to a later event loop turn so that it does not run inside the
		// text widget's own modify notification.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				if (workbenchThemeComboViewer.getCombo()
						.isDisposed()) {
					applyingCode = false;
					return;
				}
				IWorkbenchColor wbColortheme = WorkbenchColorService
						.getInstance().getWorkbenchThemeFromId(
								decoded.getWorkbenchTheme());
				workbenchThemeComboViewer.setSelection(new StructuredSelection(
						wbColortheme));
				// The workbench selection event runs first because its listener creates the HSL
				// spinners for a custom theme, which the next lines depend on.
				workbenchThemeComboViewer.getCombo().notifyListeners(
						SWT.Selection, new Event());
				if (WorkbenchColorService.getInstance().isCustom(
						wbColortheme)) {
					hueSpinner.setSelection(decoded.getCustomHue());
					satSpinner.setSelection(decoded.getCustomSat());
					lumSpinner.setSelection(decoded.getCustomLum());
					lumSpinner.notifyListeners(SWT.Selection,
							new Event());
				}

				// icon theme id 3 stands for the original Eclipse icons
				if (decoded.getIconTheme() == 3) {
					iconsSetComboViewer.setSelection(new StructuredSelection(
							USE_ECLIPSE_ICONS));
				} else {
					// Ids other than 0, 1 and 2 fall back to the primary set in getIconSetFromId.
					iconsSetComboViewer.setSelection(new StructuredSelection(
							getIconSetFromId(decoded.getIconTheme())));
				}
				iconsSetComboViewer.getCombo().notifyListeners(
						SWT.Selection, new Event());
				ColorTheme colorTheme = ColorThemeAPI.getInstance()
						.getThemeFromId(decoded.getEditorTheme());
				// The id does not resolve to an installed editor theme. The workbench theme's
				// default editor theme is selected at once, and a system job is scheduled to offer
				// downloading the referenced theme.
				if (colorTheme == null) {
					// if we cannot resolve the selected theme, select the default
					colorTheme = ColorThemeAPI.getInstance().getTheme(
							wbColortheme.getDefaultEditorTheme());
					Display currentDisplay = Display.getCurrent();
					if (!currentDisplay.isDisposed()) {
						DownloadEditorThemeJob downloadAndImportJob = new DownloadEditorThemeJob(
								Display.getCurrent(), decoded.getEditorTheme(),
								DevStylePreferencesPage.this);
						downloadAndImportJob.schedule();
					}
				}

				editorColorsComboViewer.setSelection(new StructuredSelection(
						colorTheme));
				editorColorsComboViewer.getCombo().notifyListeners(
						SWT.Selection, new Event());
				// Firing the events makes the background and breadcrumb listeners update the
				// preview, just as a click would.
				backgroundButton.setSelection((decoded
						.isThemeBackground()));
				backgroundButton.notifyListeners(SWT.Selection, new Event());
				breadcrumbButton.setSelection(decoded.isUseBreadcrumb());
				breadcrumbButton.notifyListeners(SWT.Selection, new Event());

				shortcodeDecorator.hide();
				applyingCode = false;
			}

		});

	}

	/**
	 * Encodes the current selections into a StylingShortcode and writes it into the text field.
	 * Nothing happens while a decode is being replayed or while no editor theme is selected. The
	 * editor theme id must parse as an integer, and custom workbench colors also carry their hue,
	 * saturation and masked luminance.
	 */
	private synchronized void updateShortCode() {
		if (applyingCode) {
			return;
		}
		StructuredSelection selection = (StructuredSelection) editorColorsComboViewer
				.getSelection();
		ColorTheme colorTheme = (ColorTheme) selection.getFirstElement();
		if (colorTheme == null) {
			return;
		}
		boolean isCustom = WorkbenchColorService.getInstance().isCustom(
				selectedWorkbenchColor);
		if (isCustom) {
			int hue = ((CustomWorkbenchColor) selectedWorkbenchColor).getHue();
			int sat = ((CustomWorkbenchColor) selectedWorkbenchColor).getSat();
			// The luminance is stored in the 0 to 100 spinner scale, so a decoded code can feed it
			// straight into lumSpinner.
			int lum = getMaskedLum(selectedWorkbenchColor);
			shortCode = new StylingShortcode(selectedWorkbenchColor.getId(),
					Integer.parseInt(colorTheme.getId()), this.getIconSetId(), hue, sat, lum,
					backgroundButton.getSelection(),
					breadcrumbButton.getSelection());
		} else {
			shortCode = new StylingShortcode(selectedWorkbenchColor.getId(),
					Integer.parseInt(colorTheme.getId()), this.getIconSetId(),
					backgroundButton.getSelection(),
					breadcrumbButton.getSelection());
		}
		// The guard keeps the modify listener from decoding back what was just encoded.
		updatingFromWidget = true;
		shortCodeText.setText(shortCode.toString());
		updatingFromWidget = false;
		shortcodeDecorator.hide();
	}

	// Shortcode icon ids: 0 primary, 1 pastels, 2 grayscale, 3 original icons
	private int getIconSetId() {
		// Choosing the original icons wins over any stored color mode.
		if (!useIcons) {
			return 3;
		}
		switch (colorMode) {
		case "pastel": //$NON-NLS-1$
			return 1;
		case "grayscale": //$NON-NLS-1$
			return 2;
		case "primary": //$NON-NLS-1$
		default:
			return 0;
		}
	}

	/**
	 * Maps shortcode icon ids back to color sets. Id 3 is handled by the caller, and any other
	 * unknown id falls back to primary.
	 */
	private IconColorSet getIconSetFromId(int id) {
		switch (id) {
		case 0:
			return IconColorSet.PRIMARY_COLOR_SET;
		case 1:
			return IconColorSet.PASTELS_COLOR_SET;
		case 2:
			return IconColorSet.GRAYSCALE_COLOR_SET;
		default:
			return IconColorSet.PRIMARY_COLOR_SET;
		}
	}

	/**
	 * Syncs the controls with the enhanced state. The background option can stay checked only when
	 * the editor theme is not the default Eclipse colors and the theme is enhanced. The other
	 * listed controls are enabled only while the theme is enhanced, and the breadcrumb and
	 * Explorer controls are left alone.
	 */
	private void updateEnablement() {
		backgroundButton
				.setSelection(this.forceEditorThemeBackground = this.forceEditorThemeBackground
						&& !isDefaultTheme(getCurrentColorTheme()) && devTheme.isEnhanced());
		backgroundButton.setEnabled(!isDefaultTheme(getCurrentColorTheme())
				&& devTheme.isEnhanced());
		forceColorsButton.setEnabled(devTheme.isEnhanced());
		importLink.setEnabled(devTheme.isEnhanced());
		downloadLink.setEnabled(devTheme.isEnhanced());
		wbThemeCombo.setEnabled(devTheme.isEnhanced());
		iconsSetCombo.setEnabled(devTheme.isEnhanced());
		editorColorsThemeCombo.setEnabled(devTheme.isEnhanced());
		shortCodeText.setEnabled(devTheme.isEnhanced());
	}

	/**
	 * Grayscale icons are reserved for dark workbench themes, so a light theme switches both the
	 * combo and colorMode to primary. This matches the icon combo's filter.
	 */
	private void updateIconColorSet() {
		if (!selectedWorkbenchColor.isDark()
				&& IconColorSet.GRAYSCALE_COLOR_SET.equals(getColorSet())) {
			iconsSetComboViewer
					.setSelection(new StructuredSelection(
							IconColorSet.PRIMARY_COLOR_SET));
			colorMode = "primary"; //$NON-NLS-1$
		}
	}

	/**
	 * Adds a full-width row that holds removePreviewReasonComp, with no children added here.
	 */
	private void createDevStyleMainPreference(Composite area) {
		Composite composite = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false)
				.applyTo(composite);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		removePreviewReasonComp = new Composite(composite, SWT.NONE);
		removePreviewReasonComp.setLayout(new GridLayout());
		removePreviewReasonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}


	/**
	 * Lays out the active shell again, synchronously. It is used after HSL spinners have been
	 * added or removed.
	 */
	private void refreshPage() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Display.getDefault().getActiveShell().layout(true, true);
			}
		});
	}

	public String getTitle() {
		return "Color Themes"; //$NON-NLS-1$
	}

	/**
	 * Releases every native resource this page created: the cached colors, the tracked images and
	 * the fonts built for style ranges.
	 */
	@Override
	public void dispose() {
		for (Color nextColor : colors.values()) {
			nextColor.dispose();
		}
		for (Image image : imagesToDispose) {
			image.dispose();
		}
		for (Font font : fontsToDispose) {
			font.dispose();
		}
		super.dispose();
	}

	/**
	 * Null flags count as false. For example, bold true with italic null gives SWT.BOLD, and both
	 * true give SWT.BOLD | SWT.ITALIC.
	 */
	private int getFontStyle(Boolean bold, Boolean italic) {
		int fontStyle = SWT.NORMAL;
		if (bold != null && bold) {
			fontStyle = SWT.BOLD;
		}
		if (italic != null && italic) {
			fontStyle = (bold != null && bold) ? SWT.BOLD | SWT.ITALIC : SWT.ITALIC;
		}
		return fontStyle;
	}

	/**
	 * Applies the setting's color and style to every occurrence of toColor in code. A null setting
	 * changes nothing.
	 */
	private synchronized void colorAll(StyledText editor, String code, ColorThemeSetting setting, String toColor,
			FontData fontData) {
		if (setting == null) {
			return;
		}
		int fontStyle = getFontStyle(setting.isBoldEnabled(),
				setting.isItalicEnabled());
		Font font = null;
		if (fontData != null) {
			// A new Font is made on every call, so each one is tracked for disposal.
			font = new Font(display, fontData.getName(), fontData.getHeight(), fontStyle);
			fontsToDispose.add(font);
		}
		Color color = getColorFromString(setting.getColor().asRGB());
		StyleRange styleange = new StyleRange();
		// The search resumes one character after each match, so overlapping matches are styled
		// too. For example, "aa" in "aaa" matches at 0 and 1.
		for (int index = code.indexOf(toColor); index >= 0; index = code
				.indexOf(toColor, index + 1)) {
			styleange = new StyleRange();
			styleange.fontStyle = fontStyle;
			if (font != null) {
				styleange.font = font;
			}
			styleange.start = index;
			styleange.length = toColor.length();
			styleange.foreground = color;
			editor.setStyleRange(styleange);
		}
	}

	/**
	 * Like colorAll, but only the first occurrence of text is styled, so the caller must pass text
	 * that appears in code.
	 */
	private synchronized void setStyle(StyledText editor, String code, String text,
			ColorThemeSetting setting, FontData fontData) {
		if (setting == null) {
			return;
		}
		int fontStyle = getFontStyle(setting.isBoldEnabled(), setting.isItalicEnabled());
		Font font = null;
		if (fontData != null) {
			font = new Font(display, fontData.getName(), fontData.getHeight(), fontStyle);
			fontsToDispose.add(font);
		}
		Color color = getColorFromString(setting.getColor().asRGB());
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
	 * Parses an "r, g, b" string with whitespace trimmed, for example "255, 128, 0" into
	 * Color(255, 128, 0). Results are cached under the untrimmed key, so "255,128,0" and "255,
	 * 128, 0" get separate Color instances. Fewer than three tokens make StringTokenizer throw.
	 */
	private Color getColorFromString(String colorString) {
		Color color = colors.get(colorString);
		if (color != null) {
			return color;
		}
		StringTokenizer st = new StringTokenizer(colorString, ","); //$NON-NLS-1$
		int r = Integer.valueOf(st.nextToken().trim());
		int g = Integer.valueOf(st.nextToken().trim());
		int b = Integer.valueOf(st.nextToken().trim());
		color = new Color(display, r, g, b);
		colors.put(colorString, color);
		return colors.get(colorString);
	}

	/**
	 * Builds three rows (workbench theme, icon colors, editor theme) and the HSL row between the
	 * first two. It ends by selecting the resolved editor theme. The listeners built here carry
	 * most of the page's coordination logic.
	 */
	private void createCombos(Composite area) {
		int vIndent = PlatformUtil.isMacPlatform() ? 2 : 6;

		Label label = new Label(area, SWT.NONE);
		GridData ld = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		ld.verticalIndent = vIndent;
		label.setLayoutData(ld);
		label.setText("Workbench theme:"); //$NON-NLS-1$
		workbenchThemeComboViewer = new ComboViewer(area);
		workbenchThemeComboViewer.setLabelProvider(new WbThemeLabelProvider());
		workbenchThemeComboViewer.setContentProvider(new WbThemeContentProvider());
		wbThemeCombo = workbenchThemeComboViewer.getCombo();

		workbenchThemeComboViewer.setInput(WorkbenchColorService.getInstance()
				.getThemes());
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		layoutData.verticalIndent = vIndent; // magic numbers, but seem to work
		wbThemeCombo.setLayoutData(layoutData);
		workbenchThemeComboViewer.setSelection(new StructuredSelection(
				WorkbenchColorService.getInstance().getCurrentWorkbenchTheme()));
		// When the darkness flips, it remembers the editor theme of the side being left, refreshes
		// both filtered viewers, and restores the remembered theme or the default for the new
		// side. After that it always re-encodes the shortcode, rebuilds the HSL row, recomputes
		// the background option, refreshes the preview and updates the restart icon.
		wbThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lastSelectedWorkbenchColor = selectedWorkbenchColor;
				selectedWorkbenchColor = (IWorkbenchColor) workbenchThemeComboViewer
						.getStructuredSelection().getFirstElement();
				if (lastSelectedWorkbenchColor.isDark() != selectedWorkbenchColor
						.isDark()) {
					// The editor theme still selected belongs to the side being left. For example,
					// moving to dark stores the current theme as the last light one.
					if (selectedWorkbenchColor.isDark()) {
						lastLightEditorTheme = (ColorTheme) editorColorsComboViewer
								.getStructuredSelection().getFirstElement();
					} else {
						lastDarkEditorTheme = (ColorTheme) editorColorsComboViewer
								.getStructuredSelection().getFirstElement();
					}
					editorColorsComboViewer.refresh();
					iconsSetComboViewer.refresh();
					if (selectedWorkbenchColor.isDark()) {
						if (lastDarkEditorTheme == null) {
							lastDarkEditorTheme = ColorThemeAPI
									.getInstance()
									.getTheme(
											selectedWorkbenchColor
													.getDefaultEditorTheme());
						}
						editorColorsComboViewer
								.setSelection(new StructuredSelection(lastDarkEditorTheme));
						previewComposite.setEditorColorSelected(lastDarkEditorTheme);
					} else {
						if (lastLightEditorTheme == null) {
							lastLightEditorTheme = ColorThemeAPI
									.getInstance()
									.getTheme(
											selectedWorkbenchColor
													.getDefaultEditorTheme());
						}
						editorColorsComboViewer
								.setSelection(new StructuredSelection(lastLightEditorTheme));
						previewComposite.setEditorColorSelected(lastLightEditorTheme);
						// Grayscale is filtered out for light themes, so primary is forced
						// whenever replacement icons are in use.
						if (useIcons) {
							iconsSetComboViewer
									.setSelection(new StructuredSelection(
											IconColorSet.PRIMARY_COLOR_SET));
							previewComposite.setIconColorSelected(
									IconColorSet.PRIMARY_COLOR_SET);
						}
					}
					ColorTheme selectedEditorTheme = (ColorTheme) editorColorsComboViewer
							.getStructuredSelection().getFirstElement();
					boolean isDefaultEditorTheme = isDefaultTheme(selectedEditorTheme);
					backgroundButton.setEnabled(!isDefaultEditorTheme);
					if (forceEditorThemeBackground) {
						backgroundButton
								.setSelection(forceEditorThemeBackground = !isDefaultEditorTheme);
						previewComposite
								.setForceEditorColors(forceEditorThemeBackground);
					}
				}
				updateIconColorSet();
				updateShortCode();
				refreshWorkbenchColorCustomizationArea(area);
				ColorTheme currentEditortheme = (ColorTheme) editorColorsComboViewer
						.getStructuredSelection().getFirstElement();

				// The background option is turned on automatically only when a non-default editor
				// theme's darkness differs from the workbench theme's. For example, a dark
				// workbench with a light editor theme gives true XOR false, which is true.
				backgroundButton
						.setSelection(forceEditorThemeBackground = isDefaultTheme(currentEditortheme) ? false
								: currentEditortheme.isDark() ^ selectedWorkbenchColor.isDark());

				previewComposite.setWorkbenchThemeSelected(selectedWorkbenchColor);
				previewComposite
						.setForceThemeEditorBackground(forceEditorThemeBackground);
				previewComposite.refreshPreviewUI();

				try {
					// A restart is needed for a different theme, or for the same dark theme whose
					// hue changed. For example, a dark custom theme moving from hue 200 to 210
					// still needs one.
					boolean needsRestart = !startingWbtheme
							.equals(selectedWorkbenchColor);
					if (!needsRestart) {
						if (selectedWorkbenchColor.isDark()) {
							needsRestart = startingWbtheme.getHue() != selectedWorkbenchColor
									.getHue();
						}
					}
					Image refreshImage;
					if (needsRestart) {
						refreshImage = getIcon(ENABLED_REFRESH_DEFINITION, null);
					} else {
						refreshImage = getIcon(DISABLED_REFRESH_DEFINITION, null);
					}
					wbRestartlabel.setImage(refreshImage);
					// The redraw is deferred until after the new image has been set and the layout
					// has settled.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							wbRestartlabel.redraw();
						}
					});
				} catch (Exception e2) {
					// ignore
				}

			}
		});
		wbRestartlabel = new Label(area, SWT.NONE);
		ld = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		ld.verticalIndent = vIndent;
		wbRestartlabel.setLayoutData(ld);
		// If the icon definition cannot be parsed or rendered, the label falls back to plain text.
		try {
			Image icon = getIcon(DISABLED_REFRESH_DEFINITION, null);
			wbRestartlabel.setImage(icon);
			wbRestartlabel.setToolTipText("Requires restart"); //$NON-NLS-1$
		} catch (Exception e1) {
			wbRestartlabel.setText("Requires restart"); //$NON-NLS-1$
		}

		// The first call creates the HSL row, and since needsRefresh stays false it does not
		// relayout the shell.
		refreshWorkbenchColorCustomizationArea(area);
		label = new Label(area, SWT.NONE);
		label.setLayoutData(ld);
		label.setText("Icon colors:"); //$NON-NLS-1$
		setIndent(label, vIndent);

		iconsSetComboViewer = new ComboViewer(area);
		iconsSetComboViewer.setLabelProvider(new IconsSetLabelProvider());
		iconsSetComboViewer.setContentProvider(new ArrayContentProvider());
		// The default ViewerComparator sorts the entries by their label text.
		iconsSetComboViewer.setComparator(new ViewerComparator());

		iconsSetComboViewer.setInput(new Object[] { IconColorSet.PRIMARY_COLOR_SET,
				IconColorSet.GRAYSCALE_COLOR_SET, IconColorSet.PASTELS_COLOR_SET,
				USE_ECLIPSE_ICONS });
		iconsSetComboViewer.setSelection(new StructuredSelection(useIcons ? getColorSet() : USE_ECLIPSE_ICONS));
		// Hides grayscale on light workbench themes. The sentinel string for the original icons
		// always passes.
		iconsSetComboViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parent, Object element) {
				if (!(element instanceof IconColorSet)) {
					return true;
				}
				IconColorSet iconColorSet = (IconColorSet) element;
				if (iconColorSet.equals(IconColorSet.GRAYSCALE_COLOR_SET)
						&& !selectedWorkbenchColor.isDark()) {
					return false;
				}
				return true;
			}
		});
		iconsSetCombo = iconsSetComboViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.verticalIndent = vIndent;
		iconsSetCombo.setLayoutData(layoutData);
		// Maps the chosen set back to colorMode, or switches to the original icons. The restart
		// icon lights up whenever the choice is not the default color set by identity, which
		// includes the original icons, since those give null.
		iconsSetCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selection = iconsSetComboViewer.getStructuredSelection()
						.getFirstElement();
				IconColorSet colorSet = null;
				if (selection instanceof IconColorSet) {
					colorSet = (IconColorSet) selection;
					if (IconColorSet.PRIMARY_COLOR_SET.equals(colorSet)) {
						colorMode = "primary"; //$NON-NLS-1$
					} else if (IconColorSet.GRAYSCALE_COLOR_SET.equals(colorSet)) {
						colorMode = "grayscale"; //$NON-NLS-1$
					} else if (IconColorSet.PASTELS_COLOR_SET.equals(colorSet)) {
						colorMode = "pastel"; //$NON-NLS-1$
					}
					useIcons = true;
				} else {
					useIcons = false;
				}
				updateShortCode();
				previewComposite.setIconColorSelected(colorSet);
				try {
					Image refreshImage;
					if (colorSet != IconColorSet.getDefaultColorSet()) {
						refreshImage = getIcon(ENABLED_REFRESH_DEFINITION, null);
					} else {
						refreshImage = getIcon(DISABLED_REFRESH_DEFINITION, null);
					}
					iconColorsRestartlabel.setImage(refreshImage);
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							iconColorsRestartlabel.redraw();
						}
					});
				} catch (Exception e2) {
					// ignore
				}

			}
		});
		iconColorsRestartlabel = new Label(area, SWT.NONE);
		ld = new GridData(SWT.FILL, SWT.CENTER, false, false);
		ld.verticalIndent = vIndent;
		iconColorsRestartlabel.setLayoutData(ld);
		try {
			Image icon = getIcon(DISABLED_REFRESH_DEFINITION, null);
			iconColorsRestartlabel.setImage(icon);
			iconColorsRestartlabel.setToolTipText("Requires restart"); //$NON-NLS-1$
		} catch (Exception e1) {
			iconColorsRestartlabel.setText("Requires restart"); //$NON-NLS-1$
		}
		label = new Label(area, SWT.NONE);
		label.setText("Editor theme:"); //$NON-NLS-1$
		setIndent(label, vIndent);

		editorColorsComboViewer = new ComboViewer(area);
		editorColorsComboViewer.setComparator(new ViewerComparator());
		editorColorsComboViewer.setLabelProvider(new EditorColorsLabelProvider());
		editorColorsComboViewer.setContentProvider(new EditorColorsContentProvider());
		// The default Eclipse colors always pass. Any other theme must match the workbench theme's
		// darkness.
		editorColorsComboViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				ColorTheme editorTheme = (ColorTheme) element;
				if (isDefaultTheme(editorTheme)) {
					return true;
				}
				if (selectedWorkbenchColor.isDark() != editorTheme.isDark()) {
					return false;
				}
				return true;
			}
		});
		// Resolved before the viewer gets its input. The call may also store a mismatched stored
		// theme into lastLightEditorTheme or lastDarkEditorTheme.
		String targetTheme = getCurrentColorTheme();
		availableColorThemes = ColorThemeAPI.getInstance().getThemes();
		editorColorsComboViewer.setInput(availableColorThemes);
		editorColorsThemeCombo = editorColorsComboViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		//Set the indent based on the platform
		layoutData.verticalIndent = vIndent;
		editorColorsThemeCombo.setLayoutData(layoutData);
		editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The theme is looked up by the combo's displayed text, so this relies on the
				// label provider showing the name that ColorThemeAPI.getTheme accepts.
				ColorTheme selecthedTheme = ColorThemeAPI.getInstance().getTheme(
						editorColorsThemeCombo.getText());
				backgroundButton
						.setSelection(forceEditorThemeBackground = isDefaultTheme(selecthedTheme) ? false
								: selecthedTheme.isDark() ^ selectedWorkbenchColor.isDark());
				backgroundButton.setEnabled(!isDefaultTheme(selecthedTheme));
				if (forceEditorThemeBackground) {
					backgroundButton
							.setSelection(forceEditorThemeBackground = !isDefaultTheme(selecthedTheme));
				}
				updateShortCode();
				previewComposite.setEditorColorSelected(selecthedTheme);
				previewComposite
						.setForceThemeEditorBackground(forceEditorThemeBackground);
				previewComposite.refreshPreviewUI();
			}
		});

		// If the stored theme cannot be selected, the current workbench theme's default editor
		// theme is tried. A second failure is ignored silently.
		try {
			selectTheme(targetTheme);
		} catch (Exception e1) {
			ThemingActivator.getDefault().log(e1);
			try {
				selectTheme(WorkbenchColorService.getInstance()
						.getCurrentWorkbenchTheme().getDefaultEditorTheme());
			} catch (Exception e2) {
			}
		}

		// An empty label fills the third column of the editor theme row.
		label = new Label(area, SWT.NONE);

	}

	/**
	 * Parses a JSON icon definition, reusing one parser, and renders it with the given color set
	 * or the default when it is null. Every call creates and tracks a new image, and parse or
	 * definition errors go to the caller.
	 */
	private Image getIcon(String definition, IconColorSet colorSet) throws InvalidIconDefinition, ParseException {
		if (jsonParser == null) {
			jsonParser = new JSONParser();
		}
		IconDefinition def = IconDefinition.fromJSON((JSONObject) jsonParser.parse(definition));
		if (colorSet == null) {
			colorSet = IconColorSet.getDefaultColorSet();
		}
		def.setColorSet(colorSet);
		Image createdImage = new IconImageDescriptor(def).createImage();
		imagesToDispose.add(createdImage);
		return createdImage;
	}

	/**
	 * Shows the HSL row only for a custom workbench color. The spinners are created on demand and
	 * disposed when a non-custom theme is picked. When switching to custom from another theme, the
	 * previous theme's hue, saturation and luminance are copied in, so the custom color starts
	 * from the previous look.
	 */
	protected void refreshWorkbenchColorCustomizationArea(Composite area) {
		boolean isCustom = WorkbenchColorService.getInstance().isCustom(
				selectedWorkbenchColor);
		if (isCustom && lastSelectedWorkbenchColor != null) {
			((CustomWorkbenchColor) selectedWorkbenchColor).setHue(lastSelectedWorkbenchColor
					.getHue());
			((CustomWorkbenchColor) selectedWorkbenchColor).setSat(lastSelectedWorkbenchColor
					.getSat());
			((CustomWorkbenchColor) selectedWorkbenchColor).setLum(lastSelectedWorkbenchColor
					.getLum());
		}
		boolean needsRefresh = true;

		// The row is created once. Only later calls relayout the shell, because the initial build
		// is laid out with the rest of the page.
		if (hslComp == null) {
			needsRefresh = false;
			hslComp = new Composite(area, SWT.NONE);
			hslCompGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
			hslCompGridData.verticalIndent = 0;
			hslComp.setLayoutData(hslCompGridData);
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).equalWidth(false).applyTo(hslComp);
		}
		// Excluding the row as well as hiding it removes the gap it would otherwise leave in the
		// grid.
		hslCompGridData.exclude = !isCustom;
		hslComp.setVisible(isCustom);
		if (isCustom) {
			if (hslComp.getChildren().length == 0) {
				hueSpinner = createSpinner(hslComp, "H:", 360, //$NON-NLS-1$
						selectedWorkbenchColor.getHue(),
						new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								// Empty or unparsable text is ignored, and so is any hue above
								// 360. Accepted values change the custom color in place and mark
								// it changed, which makes applyChanges force re-applying the
								// custom color.
								final String text = ((Spinner) e.widget).getText();
								if (text.trim().isEmpty()) {
									return;
								}
								int value = 0;
								try {
									value = Integer.parseInt(text);
								} catch (final Exception e1) {
									return;
								}
								if (value > 360) {
									return;
								}

								customColorChanged = true;
								((CustomWorkbenchColor) selectedWorkbenchColor).setHue(value);
								updateShortCode();
								previewComposite
										.setWorkbenchThemeSelected(selectedWorkbenchColor);
								previewComposite.refreshPreviewUI();
							}
						});
				satSpinner = createSpinner(hslComp, "S:", 100, selectedWorkbenchColor.getSat(), new ModifyListener() { //$NON-NLS-1$
					@Override
					public void modifyText(ModifyEvent e) {
						final String text = ((Spinner) e.widget).getText();
						if (text.trim().isEmpty()) {
							return;
						}
						int value = 0;
						try {
							value = Integer.parseInt(text);
						} catch (final Exception e1) {
							return;
						}
						if (value > 100) {
							return;
						}
						customColorChanged = true;
						((CustomWorkbenchColor) selectedWorkbenchColor).setSat(value);
						updateShortCode();
						previewComposite
								.setWorkbenchThemeSelected(selectedWorkbenchColor);
						previewComposite.refreshPreviewUI();
					}
				});
				// Luminance is edited in the masked 0 to 100 scale and converted back with
				// setMaskedLum.
				lumSpinner = createSpinner(hslComp, "L:", 100, getMaskedLum(selectedWorkbenchColor), new ModifyListener() { //$NON-NLS-1$
					@Override
					public void modifyText(ModifyEvent e) {
						final String text = ((Spinner) e.widget).getText();
						if (text.trim().isEmpty()) {
							return;
						}
						int value = 0;
						try {
							value = Integer.parseInt(text);
						} catch (final Exception e1) {
							return;
						}
						if (value > 100) {
							return;
						}
						customColorChanged = true;
						setMaskedLum(selectedWorkbenchColor, value);
						updateShortCode();
						previewComposite
								.setWorkbenchThemeSelected(selectedWorkbenchColor);
						previewComposite.refreshPreviewUI();
					}
				});
				if (needsRefresh) {
					refreshPage();
				}
			}
		} else if (hslComp.getChildren().length > 0) {
			for (final Control nextControl : hslComp.getChildren()) {
				nextControl.dispose();
			}
			refreshPage();
		}
	}

	/**
	 * Each spinner gets its own two-column composite with its label. The range runs from 0 to max,
	 * and the listener is attached after the initial selection is set.
	 */
	private Spinner createSpinner(Composite hslComp, String text, int max, int selection, ModifyListener listener) {
		Composite spinnerComp = new Composite(hslComp, SWT.NONE);
		spinnerComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		spinnerComp.setLayout(new GridLayout(2, false));
		final Label label = new Label(spinnerComp, SWT.NONE);
		label.setText(text);
		final Spinner spinner = new Spinner(spinnerComp, SWT.BORDER);
		spinner.setMinimum(0);
		spinner.setMaximum(max);
		spinner.setSelection(selection);
		spinner.addModifyListener(listener);
		return spinner;
	}

	/**
	 * Returns null for an unrecognised colorMode.
	 */
	private IconColorSet getColorSet() {
		switch (colorMode) {
		case "pastel": //$NON-NLS-1$
			return IconColorSet.PASTELS_COLOR_SET;
		case "grayscale": //$NON-NLS-1$
			return IconColorSet.GRAYSCALE_COLOR_SET;
		case "primary": //$NON-NLS-1$
			return IconColorSet.PRIMARY_COLOR_SET;
		}
		return null;
	}

	/**
	 * Replaces the label's layout data with a left-aligned cell that has the given vertical
	 * indent.
	 */
	private void setIndent(Label label, int vIndent) {
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.verticalIndent = vIndent;
		label.setLayoutData(layoutData);
	}

	/**
	 * Selects an editor theme by name. An unknown name clears the selection, so selectTheme then
	 * holds whatever the viewer reports. The null checks are needed because createCombos calls
	 * this before backgroundButton and previewComposite exist.
	 */
	private void selectTheme(String targetTheme) throws Exception {
		ColorTheme selectTheme = ColorThemeAPI.getInstance().getTheme(targetTheme);
		if (selectTheme != null) {
			editorColorsComboViewer.setSelection(new StructuredSelection(selectTheme));
		} else {
			editorColorsComboViewer.setSelection(new StructuredSelection());
			selectTheme = (ColorTheme) editorColorsComboViewer.getStructuredSelection()
					.getFirstElement();
		}
		if (backgroundButton != null) {
			backgroundButton.setEnabled(!isDefaultTheme(selectTheme));
			if (forceEditorThemeBackground) {
				backgroundButton
						.setSelection(forceEditorThemeBackground = !isDefaultTheme(selectTheme));
			}
		}

		if (previewComposite != null) {
			previewComposite.setEditorColorSelected(selectTheme);
		}
	}

	/**
	 * A system UI job that asks whether to download the editor theme a shortcode referenced by id,
	 * and passes itself to the download's job change listener.
	 */
	final static class DownloadEditorThemeJob extends UIJob {

		private String themeName;
		int themeId;
		DevStylePreferencesPage page;

		public DownloadEditorThemeJob(Display jobDisplay, int themeId,
				DevStylePreferencesPage page) {
			super(jobDisplay, "Download editor theme"); //$NON-NLS-1$
			this.themeId = themeId;
			this.page = page;
			// Marked as a system job rather than a user job, so it gets no progress dialog of its
			// own. The confirmation dialog is the only visible sign of it.
			this.setUser(false);
			this.setSystem(true);
		}

		public String getThemeName() {
			return themeName;
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			boolean shouldImport = MessageDialog
					.openConfirm(
							getDisplay().getActiveShell(),
							"Import editor theme?", //$NON-NLS-1$
							"Typed shortcode references an editor theme not installed. Should we try to download and import it? Otherwise we will fallback to a default editor theme"); //$NON-NLS-1$
			if (shouldImport) {
				ColorThemeAPI.getInstance().downloadAndImport(themeId,
						new EditorThemeJobChangeListener(this));
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Imports a theme file through ColorThemeAPI and selects it only when its darkness matches the
	 * workbench theme. Otherwise the previous selection is restored and the mismatch is explained.
	 */
	private final class ImportListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			Composite parent = ((Link) event.getSource()).getParent();
			FileDialog dialog = new FileDialog(parent.getShell());
			String file = dialog.open();
			if (file != null && !file.isEmpty()) {
				// The previous selection is captured before importing, so it can be restored when
				// the imported theme does not fit.
				ColorTheme previousSelection = (ColorTheme) editorColorsComboViewer
						.getStructuredSelection().getFirstElement();
				String previousTheme = previousSelection != null ? previousSelection.getName()
						: getCurrentColorTheme();
				String themeName = null;
				BufferedInputStream bufferedFileStream = null;
				try {
					bufferedFileStream = new BufferedInputStream(new FileInputStream(file));
					themeName = ColorThemeAPI.getInstance().saveTheme(bufferedFileStream);
				} catch (CharConversionException e) {
					MessageDialog.open(MessageDialog.ERROR, parent.getShell(),
							"Import error", "Invalid file encoding.", SWT.NONE);
					return;
				} catch (Exception e) {
					MessageDialog.open(MessageDialog.ERROR, parent.getShell(),
							"Import error", "This is not a valid theme file.",
							SWT.NONE);
					return;
				} finally {
					try {
						if (bufferedFileStream != null) {
							bufferedFileStream.close();
						}
					} catch (IOException e) {
						ThemingActivator.getDefault().log(e);
					}
				}
				// Reloading the viewer input makes the new theme selectable. The filter still
				// applies its darkness rule.
				reloadAvailableThemes();
				try {
					boolean isDarkEditorTheme = ColorThemeAPI.getInstance()
							.getTheme(themeName).isDark();
					// For example, importing a dark theme while a light workbench theme is
					// selected keeps the previous theme and shows a "Theme is not light" message.
					if (isDarkEditorTheme == selectedWorkbenchColor.isDark()) {
						selectTheme(themeName);
					} else {
						selectTheme(previousTheme);
						String darknessNeeded = selectedWorkbenchColor.isDark() ? "dark" : "light";
						String themeDarkness = isDarkEditorTheme ? "dark" : "light";
						MessageDialog.open(MessageDialog.INFORMATION, parent.getShell(), "Theme is not " + darknessNeeded, themeName
								+ " is optimized for a " + themeDarkness + " workbench theme, however, a " + darknessNeeded + " theme is in use.  To use this imported theme, switch to a "
								+ themeDarkness + " workbench theme.", SWT.NONE);
					}
				} catch (Exception e) {
					MessageDialog.open(MessageDialog.ERROR, parent.getShell(),
							"Import error", e.getMessage(), SWT.NONE);
					try {
						selectTheme(getCurrentColorTheme());
					} catch (Exception e1) {
						// ignore
					}
				}
			}
		}
	}

	private final static class OpenLinkListener extends SelectionAdapter {
		private String url;

		public OpenLinkListener(String url) {
			this.url = url;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			PlatformUIUtil.openLink(url);
		}
	}

	/**
	 * Resolves the editor theme name to show, checking the instance scope, then the default scope,
	 * then the current workbench theme's default. An unknown name, or a non-default theme of the
	 * wrong darkness for the selected workbench color, falls back to that default. A mismatched
	 * theme is also remembered for its own side, so switching darkness can restore it.
	 */
	private String getCurrentColorTheme() {
		IEclipsePreferences colorInstancePrefs = InstanceScope.INSTANCE
				.getNode("com.github.taldalin"); //$NON-NLS-1$
		IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
				.getNode("com.github.taldalin"); //$NON-NLS-1$
		String targetTheme = colorInstancePrefs.get("colorTheme", null); //$NON-NLS-1$
		if (targetTheme == null) {
			targetTheme = colorDefaultPrefs.get("colorTheme", //$NON-NLS-1$
					WorkbenchColorService.getInstance().getCurrentWorkbenchTheme()
							.getDefaultEditorTheme());
		}
		ColorTheme editorTheme = ColorThemeAPI.getInstance().getTheme(targetTheme);
		if (editorTheme == null) {
			targetTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme()
					.getDefaultEditorTheme();
		} else if (!isDefaultTheme(editorTheme)
				&& editorTheme.isDark() != selectedWorkbenchColor.isDark()) {
			if (selectedWorkbenchColor.isDark()) {
				lastLightEditorTheme = editorTheme;
			} else {
				lastDarkEditorTheme = editorTheme;
			}
			targetTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme()
					.getDefaultEditorTheme();
		}
		return targetTheme;
	}

	/**
	 * A null theme is not the default. Only the ECLIPSE_COLORS name counts.
	 */
	private boolean isDefaultTheme(ColorTheme editorTheme) {
		if (editorTheme != null
				&& ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Looks the name up in ColorThemeAPI first.
	 */
	private boolean isDefaultTheme(String editorTheme) {
		return ColorThemeAPI.ECLIPSE_COLORS.equals(ColorThemeAPI.getInstance()
				.getTheme(editorTheme).getName());
	}

	final void reloadAvailableThemes() {
		availableColorThemes = ColorThemeAPI.getInstance().getThemes();
		editorColorsComboViewer.setInput(availableColorThemes);
	}

	/**
	 * Persists everything in order: the optional enable job, the flag for the preferences bundle,
	 * the restart decision, the editor theme refresh, breadcrumb visibility, and then the saved
	 * configuration. A workbench refresh job is scheduled only when saveConfiguration reports a
	 * change.
	 */
	protected void applyChanges() {
		if (enableDevStyleTheme) {
			new ApplyThemeJob(ThemingUtil.createApplyingShell(), "com.privavik.eclipse.themes.dark").schedule(); //$NON-NLS-1$
		}
		IEclipsePreferences prefsNode = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		prefsNode.putBoolean("includeThemingInOomph", allowOomph != null && allowOomph.getSelection());
		// Flush failures are ignored. The value stays in the instance node in memory.
		try {
			prefsNode.flush();
		} catch (BackingStoreException e) {
		}

		// The flag is cumulative across Apply presses. For example, starting on one theme and
		// selecting another sets it, and a dark custom theme with a changed hue also sets it.
		needsRestart = needsRestart || !startingWbtheme.equals(selectedWorkbenchColor);
		if (!needsRestart) {
			if (selectedWorkbenchColor.isDark()) {
				needsRestart = startingWbtheme.getHue() != selectedWorkbenchColor
						.getHue();
			}
		}

		// Icon mode and the replacement icon choice are compared with the stored values before
		// saveConfiguration overwrites them below.
		if (!ThemingConfigurationService.getInstance().getIconColorMode().equals(colorMode)) {
			needsRestart = true;
		}
		if (ThemingConfigurationService.getInstance().useReplacementIcons() != useIcons) {
			needsRestart = true;
		}
		if (isOverridePEFontSize != initialOverridePEFontSize || pEFontSizeChanged) {
			needsRestart = true;
		}
		// apply the editor theme
		StructuredSelection selection = (StructuredSelection) editorColorsComboViewer
				.getSelection();
		ColorTheme colorTheme = (ColorTheme) selection.getFirstElement();
		// A font size change alone still triggers the refresh, even with no editor theme selected.
		if (colorTheme != null || pEFontSizeChanged) {
			DevStyleThemeActivationTracker.getInstance().refreshEditorColorTheme(colorTheme,
					devTheme, backgroundButton.getSelection(), forceColorsButton.getSelection(),
					pEFontSizeChanged);
		}

		// A grayed box means the user never chose, so mixed window states are left untouched.
		// After a change, the new state becomes the baseline for the next Apply.
		if (!breadcrumbButton.getGrayed()) {
			if (initialBCstate != (breadcrumbButton.getSelection() ? 1 : 0)) {
				boolean enable = breadcrumbButton.getSelection();
				DevStyleThemeUsageMetricsProvider
						.incrementMetricsCounter(enable ? DevStyleThemeUsageMetricsProvider.PATH_ENABLE_BREADCRUMB_FROM_PREFERENCES_COUNT
								: DevStyleThemeUsageMetricsProvider.PATH_DISABLE_BREADCRUMB_FROM_PREFERENCES_COUNT);
				BreadCrumbModelManager manager = BreadCrumbModelManager
						.getInstance();
				for (IWorkbenchWindow window : PlatformUI.getWorkbench()
						.getWorkbenchWindows()) {
					manager.setBreadCrumbVisible(window, enable);
				}
				initialBCstate = enable ? 1 : 0;
			}
		}

		// A custom color whose spinners were edited is re-applied even if saveConfiguration would
		// otherwise see no change.
		boolean forceApply = WorkbenchColorService.getInstance().isCustom(
				selectedWorkbenchColor) && customColorChanged;
		boolean themeChanged = ThemingConfigurationService.getInstance()
				.saveConfiguration(selectedWorkbenchColor, colorMode,
						colorTheme != null ? colorTheme.getName() : getCurrentColorTheme(),
						backgroundButton.getSelection(), breadcrumbButton.getSelection(),
						forceApply, true, useIcons, isOverridePEFontSize, peFontSize);
		if (ThemingConfigurationService.getConfigurationScopeInstance().isWbColorChangeApplied()) {
			String themeName = selectedWorkbenchColor.getName();
			// The metric path uses the theme name with each run of whitespace replaced by an
			// underscore. For example, "Dark Gray" becomes "Dark_Gray".
			DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(
					DevStyleThemeUsageMetricsProvider.PATH_DEVSTYLE_THEME_USED.append(themeName.replaceAll("\\s+", "_")));
		}
		if (themeChanged) {
			new RefreshWorkbenchJob(ThemingUtil.createApplyingShell()).schedule();
		}

	}

	@Override
	protected void performDefaults() {
		// Defaults apply only while the DevStyle theme is enhanced, and they only reselect the
		// editor theme from default scope, falling back to the workbench theme's default.
		if (!devTheme.isEnhanced()) {
			return;
		}

		IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
				.getNode("com.github.taldalin"); //$NON-NLS-1$
		// If the default cannot be selected, the error is logged and super.performDefaults is
		// skipped.
		try {
			String targetTheme = colorDefaultPrefs.get("colorTheme", //$NON-NLS-1$
					WorkbenchColorService.getInstance().getCurrentWorkbenchTheme()
							.getDefaultEditorTheme());
			selectTheme(targetTheme);
		} catch (Exception e) {
			ThemingActivator.getDefault().log(e);
			return;
		}
		super.performDefaults();
	}

	/**
	 * The page needs nothing from the workbench at initialisation.
	 */
	public void init(IWorkbench workbench) {

	}

	// The spinner shows luminance 0..100, mapped onto the custom color's 0..0.4 range
	public int getMaskedLum(IWorkbenchColor selectedWorkbenchColor) {
		// For example, a luminance of 0.2 gives 0.2 / 0.4 * 100 = 50, and 0.4 gives 100. The cast
		// truncates any fraction.
		return (int) (selectedWorkbenchColor.getLum() / 0.4 * 100.0);
	}

	public void setMaskedLum(IWorkbenchColor wbColor, int maskedLum) {
		// The inverse of getMaskedLum. For example, 50 maps back to 0.2 and 100 maps back to 0.4,
		// within floating-point rounding. The argument must be a CustomWorkbenchColor.
		double newLum = maskedLum * 0.4 / 100.0;
		((CustomWorkbenchColor) wbColor).setLum(newLum);
	}

	/**
	 * Resets the CSS theme engine's current theme on this display so the saved configuration takes
	 * effect, refreshes the preview if it is still alive, and then disposes the shell made by
	 * ThemingUtil.createApplyingShell.
	 */
	private class RefreshWorkbenchJob extends UIJob {
		Shell progressShell;

		public RefreshWorkbenchJob(Shell progressShell) {
			super("Refreshing workbench"); //$NON-NLS-1$
			this.setUser(false);
			this.setSystem(true);
			this.progressShell = progressShell;
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				// Wakes the display's event loop before the theme reset.
				Display.getCurrent().wake();
				ThemeEngine engine = (ThemeEngine) new ThemeEngineManager()
						.getEngineForDisplay(getDisplay());
				engine.resetCurrentTheme();
				if (!previewComposite.isDisposed()) {
					previewComposite.refreshPreviewUI();
				}
			} catch (SWTException e) {
				// ignore could be disposed
			}
			progressShell.dispose();
			return Status.OK_STATUS;
		}
	}

	@Override
	protected void performApply() {
		// Nothing is saved while the current theme is not enhanced.
		if (!devTheme.isEnhanced()) {
			return;
		}

		applyChanges();
	}

	@Override
	public boolean performOk() {
		// Without an enhanced theme the page only closes. Otherwise it saves, and asks for a
		// restart if this or an earlier Apply flagged one.
		if (!devTheme.isEnhanced()) {
			return super.performOk();
		}

		applyChanges();
		if (needsRestart) {
			ThemingUtil.queryRestart();
		}
		return super.performOk();
	}

	@Override
	public boolean performCancel() {
		// Cancel does not undo an earlier Apply, so a restart flagged then is still offered.
		if (needsRestart) {
			ThemingUtil.queryRestart();
		}
		return super.performCancel();
	}
}
