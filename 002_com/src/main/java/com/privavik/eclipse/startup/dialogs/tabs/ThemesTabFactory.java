/*
 * Builds a "Themes" welcome-dialog tab in which the user picks a workbench color theme, an icon
 * color set and an editor color theme, and sees them in a live preview. The constructor reads the
 * current choices from configuration-scope preferences and the theming services, then reconciles
 * the editor theme with the workbench theme's lightness. createContentArea lays out the three
 * combos above a PreviewThemeControl. The combo listeners update shared fields (selected workbench
 * color, color mode, editor theme name, forced background, last light and dark editor themes) and
 * push them into the preview. Moving to the next page saves those fields through
 * ThemingConfigurationService.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;
import com.privavik.eclipse.theming.ui.controls.PreviewThemeControl;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsContentProvider;
import com.privavik.eclipse.theming.ui.preferences.EditorColorsLabelProvider;
import com.privavik.eclipse.theming.ui.preferences.IconsSetLabelProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeContentProvider;
import com.privavik.eclipse.theming.ui.preferences.WbThemeLabelProvider;
import com.privavik.eclipse.theming.ui.util.ThemingUtil;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.taldalin.Color;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;

import java.lang.reflect.Field;
import java.util.Set;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ThemesTabFactory extends WelcomeModeTabFactory {
	private ComboViewer workbenchThemeComboViewer;
	private ComboViewer iconsSetComboViewer;
	private ComboViewer editorColorsComboViewer;
	private PreviewThemeControl previewThemeControl;
	/**
	 * Every editor theme known to the no-mappers ColorThemeAPI instance, used as the editor
	 * combo's input before its filter hides themes of the wrong lightness.
	 */
	private Set<ColorTheme> availableColorThemes;
	private boolean darkestDarkEnabled = false;

	/**
	 * Icon color mode key; the listeners only ever set "primary", "grayscale" or "pastel", and
	 * getColorSet maps these back to an IconColorSet.
	 */
	private String colorMode;
	private FormToolkit toolkit;
	private DevTheme devTheme;
	protected IWorkbenchColor selectedWorkbenchColor;
	private ColorTheme editorTheme;

	/**
	 * True when a non-default editor theme's lightness differs from the workbench theme's; passed
	 * to the preview and saved by applyChanges.
	 */
	protected boolean forceEditorThemeBackground;

	private WorkbenchColorService wbColorService = WorkbenchColorService.getConfigurationScopeInstance();

	/**
	 * Name of the editor theme to save; selectTheme at the end of createCombos sets it first, and
	 * the editor and workbench listeners replace it.
	 */
	private String colorThemeName;

	/**
	 * Editor theme remembered for light workbench themes, so that switching from dark back to
	 * light restores it; lastDarkEditorTheme plays the same role for dark ones.
	 */
	protected ColorTheme lastLightEditorTheme;

	protected ColorTheme lastDarkEditorTheme;

	public ThemesTabFactory(AbstractWelcomeDialog hostDialog) {
		super("Themes", hostDialog);
		darkestDarkEnabled = true;
		// Icon color mode falls back to "primary" when the preference is unset.
		colorMode = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui")
				.get("iconcolormode", "primary");
		devTheme = DevTheme.fromThemeID(
				ConfigurationScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid",
						"com.privavik.eclipse.themes.dark"));
		selectedWorkbenchColor = wbColorService.getCurrentWorkbenchTheme();
		String editorColorThemeName = ThemingConfigurationService.getConfigurationScopeInstance().getEditorColorTheme();
		if (editorColorThemeName == null) {
			//no editor theme configured, fall back to the workbench theme's default editor colors
			editorColorThemeName = selectedWorkbenchColor.getDefaultEditorTheme();
		}
		// Two fallbacks: a missing configured name and an uninstalled theme both end at the
		// workbench theme's default editor theme.
		editorTheme = ColorThemeAPI.getNoMappersInstance().getTheme(editorColorThemeName);
		if (editorTheme == null) {
			//configured editor theme is not installed, fall back to the workbench theme's default editor colors
			editorTheme = ColorThemeAPI.getNoMappersInstance().getTheme(selectedWorkbenchColor.getDefaultEditorTheme());
		}

		// check if eclipse color theme and dark wb color selected
		boolean isDefaultTheme = ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName());
		// A non-default editor theme whose lightness does not match the workbench is not shown at
		// start. It is stored as the last theme of its own lightness (a dark workbench means the
		// editor theme is light), and the workbench default takes its place. Here the check uses
		// ColorTheme.isDark, while the listeners use isDarkTheme.
		if (!isDefaultTheme && editorTheme.isDark() != selectedWorkbenchColor.isDark()) {
			if (selectedWorkbenchColor.isDark()) {
				lastLightEditorTheme = editorTheme;
			} else {
				lastDarkEditorTheme = editorTheme;
			}

			editorTheme = ColorThemeAPI.getNoMappersInstance()
					.getTheme(WorkbenchColorService.getConfigurationScopeInstance().getCurrentWorkbenchTheme()
							.getDefaultEditorTheme());
			isDefaultTheme = ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName());
		}

		// With the default Eclipse colors, forcing the editor background is turned off in
		// configuration before the flag is read below, so the field starts false.
		if (isDefaultTheme)
		{
			if(ThemingConfigurationService.getConfigurationScopeInstance().isForceEditorThemebackground()) {
				//only disable this if not already disabled
				ThemingConfigurationService.getConfigurationScopeInstance().setForceDefaultBackground(false);
			}
		}
		forceEditorThemeBackground = ThemingConfigurationService.getConfigurationScopeInstance()
				.isForceEditorThemebackground();

	}

	@Override
	public void createContentArea(Composite parent, FormToolkit toolkit) {
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		// Stored before any child is built, because createMainComposite and the combo code create
		// widgets through this.toolkit.
		this.toolkit = toolkit;

		Composite pageComposite = toolkit.createComposite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 15;
		pageComposite.setLayout(gridLayout);
		createMainComposite(pageComposite);
	}

	private void createMainComposite(Composite pageComposite) {
		Composite topComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		// Two equal-width columns: the title rows span both, and the workbench/icon combos sit
		// left of the editor combo.
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		topComposite.setLayout(gridLayout);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(topComposite);
		createTopCompositeContents(topComposite);

		Composite bottomComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		bottomComposite.setLayout(gridLayout);
		// Only the bottom composite grabs vertical space, so the preview takes all height left
		// under the combos.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(bottomComposite);
		createBottomCompositeContents(bottomComposite);
	}

	private void createTopCompositeContents(Composite topComposite) {
		Label titleLabel = toolkit.createLabel(topComposite, "Theme");
		titleLabel.setFont(FontProvider.getInstance().getFont("LARGE_TITLE_FONT"));
		titleLabel.setForeground(ColorProvider.getInstance().getColor("PAGE_NAME"));
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(titleLabel);

		Label subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(topComposite, SWT.NONE, toolkit,
				"Preferred Workbench Style");

		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).indent(0, 20).align(SWT.FILL, SWT.CENTER)
				.applyTo(subTitleLabel);

		createCombos(topComposite);
	}

	private void applyChanges() {
		// Persists the fields the listeners maintain; the four trailing boolean flags are passed
		// as fixed values.
		ThemingConfigurationService.getConfigurationScopeInstance().saveConfiguration(selectedWorkbenchColor, colorMode,
				colorThemeName, forceEditorThemeBackground, false, true,
				true, true);
		
		if (ThemingConfigurationService.getConfigurationScopeInstance().isWbColorChangeApplied()) {
			selectedWorkbenchColor.getName();
		}
	}

	@Override
	protected void switchToNextPage() {
		// Saves before the base class changes page, so the choices are written whether or not the
		// user returns to this tab.
		applyChanges();
		super.switchToNextPage();
	}

	private void createCombos(Composite parentComposite) {
		Composite left = toolkit.createComposite(parentComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		left.setLayout(gridLayout);
		left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label label = UIHelper.createRegularLabel(left, toolkit, "Theme");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		workbenchThemeComboViewer = new ComboViewer(left);
		workbenchThemeComboViewer.setLabelProvider(new WbThemeLabelProvider());
		workbenchThemeComboViewer.setContentProvider(new WbThemeContentProvider());

		Combo wbThemeCombo = workbenchThemeComboViewer.getCombo();
		workbenchThemeComboViewer.setInput(wbColorService.getThemes());
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		wbThemeCombo.setLayoutData(layoutData);
		// The workbench theme combo can only be changed when the configured DevTheme is an
		// enhanced one.
		wbThemeCombo.setEnabled(devTheme.isEnhanced());

		workbenchThemeComboViewer
				.setSelection(new StructuredSelection(wbColorService.getCurrentWorkbenchTheme()));
		wbThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The previous color is kept so the listener can tell whether lightness changed;
				// switching between two dark themes only updates the preview.
				IWorkbenchColor beforeWbColor = selectedWorkbenchColor;
				selectedWorkbenchColor = (IWorkbenchColor) workbenchThemeComboViewer.getStructuredSelection()
						.getFirstElement();
				if (beforeWbColor.isDark() != selectedWorkbenchColor.isDark()) {
					// update editor,
					
					// update default icon set if the new workbench theme is light
					if (selectedWorkbenchColor.isDark()) {
						// Going light to dark: the current editor choice is remembered as the
						// light theme before the combo is refreshed. The else branch does the
						// reverse.
						lastLightEditorTheme = ((ColorTheme) editorColorsComboViewer.getStructuredSelection()
								.getFirstElement());
					} else {
						lastDarkEditorTheme = ((ColorTheme) editorColorsComboViewer.getStructuredSelection()
								.getFirstElement());
					}
					// Both refreshes rerun the filters, which read selectedWorkbenchColor: the
					// editor list now offers the new lightness, and grayscale icons appear or
					// disappear.
					editorColorsComboViewer.refresh();
					
					iconsSetComboViewer.refresh();
					if (selectedWorkbenchColor.isDark()) {
						// With no remembered dark theme, the new workbench theme's default editor
						// theme is used and then kept as the remembered one.
						if (lastDarkEditorTheme == null) {
							lastDarkEditorTheme = ColorThemeAPI.getNoMappersInstance()
									.getTheme(selectedWorkbenchColor.getDefaultEditorTheme());
						}
						editorColorsComboViewer.setSelection(new StructuredSelection(lastDarkEditorTheme));
						previewThemeControl.setEditorColorSelected(lastDarkEditorTheme);
						colorThemeName = lastDarkEditorTheme.getName();
						//check if rules are OK
						if (!isDefaultTheme(lastDarkEditorTheme)
								&& isDarkTheme(lastDarkEditorTheme) != selectedWorkbenchColor.isDark()) {
							forceEditorThemeBackground = true;
						} else {
							forceEditorThemeBackground = false;

						}

					} else {
						if (lastLightEditorTheme == null) {
							lastLightEditorTheme = ColorThemeAPI.getNoMappersInstance()
									.getTheme(selectedWorkbenchColor.getDefaultEditorTheme());
						}
						editorColorsComboViewer.setSelection(new StructuredSelection(lastLightEditorTheme));
						previewThemeControl.setEditorColorSelected(lastLightEditorTheme);
						colorThemeName = lastLightEditorTheme.getName();

						//check if rules are OK
						if (!isDefaultTheme(lastLightEditorTheme)
								&& isDarkTheme(lastLightEditorTheme) != selectedWorkbenchColor.isDark()) {
							forceEditorThemeBackground = true;
						} else {
							forceEditorThemeBackground = false;

						}

						// Grayscale icons are filtered out for light workbenches, so a switch to
						// light resets the icon set and colorMode to primary.
						iconsSetComboViewer.setSelection(new StructuredSelection(IconColorSet.PRIMARY_COLOR_SET));
						colorMode = "primary";
						previewThemeControl.setIconColorSelected(IconColorSet.PRIMARY_COLOR_SET);
					}
				}

				// Runs for every selection, so the preview always reflects the current workbench
				// theme and background flag.
				previewThemeControl.setForceThemeEditorBackground(forceEditorThemeBackground);
				previewThemeControl.setWorkbenchThemeSelected(selectedWorkbenchColor);
				previewThemeControl.refreshPreviewUI();

			}
		});

		workbenchThemeComboViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {

				if (element instanceof IWorkbenchColor) {

					IWorkbenchColor wbColor = (IWorkbenchColor) element;

					// Workbench themes whose name ends in "Custom" are hidden, as is any element
					// that is not an IWorkbenchColor.
					if (wbColor.getName().endsWith("Custom")) {
						return false;
					}

					return true;
				}

				return false;
			}
		});

		label = UIHelper.createRegularLabel(left, toolkit, "Icon Set");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ThemingUtil.setIndent(label);

		// Compares the label strings from each viewer's label provider in plain String order,
		// which is case-sensitive. The icon and editor combos share this instance.
		ViewerComparator comparator = new ViewerComparator((s1, s2) -> s1.compareTo(s2));
		
		iconsSetComboViewer = new ComboViewer(left);
		iconsSetComboViewer.setLabelProvider(new IconsSetLabelProvider());
		iconsSetComboViewer.setContentProvider(new ArrayContentProvider());
		iconsSetComboViewer.setComparator(comparator);
		
		iconsSetComboViewer.setInput(
				new IconColorSet[] { IconColorSet.PRIMARY_COLOR_SET, IconColorSet.GRAYSCALE_COLOR_SET, IconColorSet.PASTELS_COLOR_SET });

		// The initial icon selection comes from the color mode preference read in the constructor.
		iconsSetComboViewer.setSelection(new StructuredSelection(ThemingUtil.getColorSet(colorMode)));
		iconsSetComboViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parent, Object element) {

				IconColorSet iconColorSet = (IconColorSet) element;
				// Grayscale is offered only while the selected workbench theme is dark; the
				// workbench listener refreshes this viewer so the filter is re-evaluated.
				if (iconColorSet.equals(IconColorSet.GRAYSCALE_COLOR_SET) && !selectedWorkbenchColor.isDark())
					return false;

				return true;
			}
		});

		Combo iconsSetCombo = iconsSetComboViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.verticalIndent = 3;
		iconsSetCombo.setLayoutData(layoutData);
		// darkestDarkEnabled is set true in the constructor, so this and the editor combo start
		// enabled.
		iconsSetCombo.setEnabled(darkestDarkEnabled);
		iconsSetCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IconColorSet colorSet = (IconColorSet) iconsSetComboViewer.getStructuredSelection()
						.getFirstElement();

				// An unmatched set leaves colorMode unchanged, though the preview still receives
				// the set.
				if(IconColorSet.PRIMARY_COLOR_SET.equals(colorSet)) {
					colorMode = "primary";
				}
				else if(IconColorSet.GRAYSCALE_COLOR_SET.equals(colorSet)) {
					colorMode = "grayscale";
				}
				else if(IconColorSet.PASTELS_COLOR_SET.equals(colorSet)) {
					colorMode = "pastel";
				}
				
				previewThemeControl.setIconColorSelected(colorSet);
			}
		});

		Composite right = toolkit.createComposite(parentComposite, SWT.NONE);
		right.setLayout(new GridLayout(2, false));
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		label = UIHelper.createRegularLabel(right, toolkit, "Editor");

		editorColorsComboViewer = new ComboViewer(right);
		editorColorsComboViewer.setComparator(comparator);
		editorColorsComboViewer.setLabelProvider(new EditorColorsLabelProvider());
		editorColorsComboViewer.setContentProvider(new EditorColorsContentProvider());

		editorColorsComboViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				ColorTheme editorTheme = (ColorTheme) element;

				// The default Eclipse colors are always listed; any other theme is listed only
				// when its background lightness matches the workbench theme.
				if (isDefaultTheme(editorTheme)) {
					return true;
				}

				else if (selectedWorkbenchColor.isDark() != isDarkTheme(editorTheme)) {
					return false;
				}

				return true;
			}
		});
		// This set stays the viewer input, and later workbench changes only refresh the filter.
		availableColorThemes = ColorThemeAPI.getNoMappersInstance().getThemes();
		editorColorsComboViewer.setInput(availableColorThemes);

		Combo editorColorsThemeCombo = editorColorsComboViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		editorColorsThemeCombo.setLayoutData(layoutData);
		editorColorsThemeCombo.setEnabled(darkestDarkEnabled);
		editorColorsThemeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorTheme selectedTheme = getSelectedEditorTheme();
				// check if rules are OK
				if (!isDefaultTheme(selectedTheme) && isDarkTheme(selectedTheme) != selectedWorkbenchColor.isDark()) {
					forceEditorThemeBackground = true;
				} else {
					forceEditorThemeBackground = false;

				}
				if (selectedTheme != null) {
					colorThemeName = selectedTheme.getName();
				}
				previewThemeControl.setEditorColorSelected(selectedTheme);
				previewThemeControl.setForceThemeEditorBackground(forceEditorThemeBackground);
				previewThemeControl.refreshPreviewUI();
			}
		});
		// If selecting the configured theme throws, "Darkest Dark" is tried, and a second failure
		// leaves the combo as it is.
		try {
			selectTheme(editorTheme.getName());
		} catch (Exception e1) {
			try {
				selectTheme("Darkest Dark");
			} catch (Exception e) {
				// ignore
			}
		}

	}

	/**
	 * Null-tolerant check for the Eclipse default theme by name; null gives false.
	 */
	private boolean isDefaultTheme(ColorTheme editorTheme) {
		if (editorTheme != null && ColorThemeAPI.ECLIPSE_COLORS.equals(editorTheme.getName())) {
			return true;
		}
		return false;
	}

	private ColorTheme getSelectedEditorTheme() {
		// Null until createCombos has built the editor viewer.
		if (editorColorsComboViewer == null) {
			return null;
		}

		return (ColorTheme) editorColorsComboViewer.getStructuredSelection().getFirstElement();
	}

	/**
	 * Classifies by the "background" entry only: the sum R+G+B below 350 means dark. For example
	 * (47,47,47) sums to 141, which is dark; (255,255,255) sums to 765, which is light. A missing
	 * theme, entry map or background entry counts as light.
	 */
	private boolean isDarkTheme(ColorTheme theme) {
		if (theme != null && theme.getEntries() != null) {
			ColorThemeSetting bg = theme.getEntries().get("background");
			if (bg == null) {
				return false;
			}
			Color color = bg.getColor();
			if (color.getR() + color.getB() + color.getG() < 350) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	private IconColorSet getColorSet() {
		// Maps the stored mode string to its icon set; any other string gives null.
		switch (colorMode) {
		case "primary":
			return IconColorSet.PRIMARY_COLOR_SET;
		case "grayscale":
			return IconColorSet.GRAYSCALE_COLOR_SET;
		case "pastel":
			return IconColorSet.PASTELS_COLOR_SET;
		}
		return null;

	}

	private void selectTheme(String targetTheme) throws Exception {
		// The name is recorded even when no such theme is installed, in which case the combo
		// selection is cleared.
		colorThemeName = targetTheme;
		ColorTheme selectTheme = ColorThemeAPI.getNoMappersInstance().getTheme(targetTheme);
		if (selectTheme != null) {
			editorColorsComboViewer.setSelection(new StructuredSelection(selectTheme));
		} else {
			editorColorsComboViewer.setSelection(new StructuredSelection());
		}

		// Called from the end of createCombos before the preview exists, hence the null check; the
		// preview picks up editorTheme from its constructor instead.
		if (previewThemeControl != null) {
			previewThemeControl.setEditorColorSelected(
					(ColorTheme) editorColorsComboViewer.getStructuredSelection().getFirstElement());
		}
	}

	private void createBottomCompositeContents(Composite bottomComposite) {
		// Seeded from the current workbench theme, the icon set for colorMode and the editor theme
		// resolved in the constructor. The listeners later replace these through the setters.
		previewThemeControl = new PreviewThemeControl(bottomComposite, SWT.NONE,
				wbColorService.getCurrentWorkbenchTheme(), getColorSet(),
				editorTheme,
					true, true, true, false);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(previewThemeControl);
		previewThemeControl.setForceThemeEditorBackground(forceEditorThemeBackground);
		previewThemeControl.refreshPreviewUI();

		// The cast requires PreviewThemeControl to use a GridLayout. The negative margins pull its
		// content 2 pixels outward on every side.
		GridLayout previewLayout = (GridLayout) previewThemeControl.getLayout();
		previewLayout.marginBottom = -2;
		previewLayout.marginTop = -2;
		previewLayout.marginRight = -2;
		previewLayout.marginLeft = -2;
	}

	public boolean isDarkestDarkEnabled() {
		try {
			// Reads a public static boolean field on Display by reflection; getBoolean(null) is
			// allowed because the field is static. A missing field, a non-boolean field or any
			// other failure yields false.
			Field darkField = Display.class.getField("useDarkestDarkColors");
			return darkField.getBoolean(null);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getLabel() {
		return "Themes";
	}

	@Override
	public String getImageId() {
		return "ionicons:android-color-palette";
	}
}
