/*
 * Builds a welcome-style preference page with checkboxes for DevStyle themes, the Startup
 * Experience, toolbar notices and, under some conditions, CodeTogether notices. createContents
 * must run first, because it creates the buttons that performApply later reads. The theme checkbox
 * writes themeid into a working copy of the e4 CSS theme node, and a change listener on that copy
 * keeps the checkbox and the "Change Theme" link in step with any writer of that key. performApply
 * compares each checkbox with the stored configuration and acts only on settings that differ.
 * defaultThemeId is shared state, resolved lazily by either the checkbox handler or performApply.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.ui.internal.CodeTogetherHook;
import com.privavik.eclipse.theming.ui.monitor.DevStyleThemeUsageMetricsProvider;
import com.privavik.eclipse.theming.ui.notice.NoticeService;
import com.privavik.eclipse.theming.ui.util.ApplyThemeJob;
import com.privavik.eclipse.theming.ui.util.ThemingUtil;
import com.privavik.eclipse.theming.ui.welcome.AdaptStyle;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngineManager;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class DevStylePreferencesMainPage extends PreferencePage
		implements IWorkbenchPreferencePage, IDevStylePreferencePage {

	private Button useStartupButton;
	private Button useDevStyleButton;
	/**
	 * Id of the first engine theme whose id starts with org.eclipse.e4.ui.css.theme.e4_default;
	 * null until the checkbox handler or performApply looks it up, and reused after that.
	 */
	public String defaultThemeId;
	/**
	 * Assigned only when the container is a FilteredPreferenceDialog, so theme edits go to that
	 * dialog's working copies rather than to the live preference node.
	 */
	private IWorkingCopyManager workingCopyManager;
	private IEclipsePreferences swtPrefs;
	private Link themesLink;
	private Button disableNoticesButton;
	/**
	 * Snapshot of the notices-disabled setting taken when the page is built, used to initialise
	 * its checkbox.
	 */
	private boolean isDisabledNotices;
	private Button disableCodeTogetherNoticesButton;

	/**
	 * Selection handler bound to the shell passed in at construction; it asks PreferencesUtil for
	 * a preference dialog positioned on the workbench Startup > Workspaces page.
	 */
	public class OpenWorkspacesPageListener extends SelectionAdapter {
		Shell shell;

		public OpenWorkspacesPageListener(Shell shell) {
			this.shell = shell;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			PreferencesUtil.createPreferenceDialogOn(shell, "org.eclipse.ui.preferencePages.Startup.Workspaces", null,
					null);
		}
	}

	public DevStylePreferencesMainPage() {
		super();
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	public Control createContents(Composite parent) {

		Composite area = new Composite(parent, SWT.NONE);
		// Two columns: the title, startup, inline search and bottom rows span both, while the
		// themes composite fills only the first column of its row.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 10;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout(gridLayout);

		Label label;
		GridData gd;

		// Title
		label = new Label(area, SWT.NONE);
		label.setText("Welcome to DevStyle!");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		AdaptStyle.setTitleFont(label);

		// Themes description
		Composite themes = new Composite(area, SWT.WRAP);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		themes.setLayout(gridLayout);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// A wrapping child needs a width hint, or it is measured at its full unwrapped width; 300
		// pixels caps the column width.
		gd.widthHint = 300;
		themes.setLayoutData(gd);

		label = new Label(themes, SWT.WRAP);
		// A single & would mark a mnemonic in SWT text, so && is needed to show one literal
		// ampersand.
		label.setText("Themes && Look");
		AdaptStyle.setBoldFont(label);

		label = new Label(themes, SWT.WRAP);
		label.setText(
				"First and foremost, DevStyle is all about making your workbench look slick! " + "Whether you like the light or dark, DevStyle has a great option for you.");
		AdaptStyle.setNormalFontSize(label);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 300;
		label.setLayoutData(gd);

		// Themes preferences
		IPreferencePageContainer container = getContainer();
		if (container instanceof FilteredPreferenceDialog) {
			workingCopyManager = ((FilteredPreferenceDialog) container).getWorkingCopyManager();
			swtPrefs = workingCopyManager
					.getWorkingCopy(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme"));
			// The listener fires for every change of this working copy, including the checkbox
			// handler's own put, so the button and link always mirror the stored themeid.
			swtPrefs.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {

				@Override
				public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
					// Other keys in the node do not affect this page.
					if (!"themeid".equals(event.getKey())) {
						return;
					}
					boolean devStyleSelected = "com.privavik.eclipse.themes.dark"
							.equals(event.getNewValue());
					useDevStyleButton.setSelection(devStyleSelected);
					((GridData) themesLink.getLayoutData()).exclude = !devStyleSelected;
					themesLink.setVisible(devStyleSelected);
					// The layout is recomputed with all descendants flushed so that adding or
					// removing the link row resizes the enclosing composites.
					area.layout(true, true);
				}
			});
		}

		useDevStyleButton = new Button(themes, SWT.CHECK);
		useDevStyleButton.setText("Use enhanced DevStyle Themes");
		// Only the exact id com.privavik.eclipse.themes.dark counts as a DevStyle theme; a missing
		// themeid counts as not selected.
		boolean isDevStyleThemeSelected = "com.privavik.eclipse.themes.dark"
				.equals(swtPrefs.get("themeid", null));
		useDevStyleButton.setSelection(isDevStyleThemeSelected);
		useDevStyleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Button button = (Button) e.widget;
				if (button.getSelection()) {
					// This put also triggers the listener above, which applies the same button and
					// link state again.
					swtPrefs.put("themeid",
							"com.privavik.eclipse.themes.dark");
				} else {
					// The default theme is resolved only once. With themes [a.dark,
					// org.eclipse.e4.ui.css.theme.e4_default_x,
					// org.eclipse.e4.ui.css.theme.e4_default_y], the loop stops at e4_default_x.
					// With no match, the field stays null.
					if (defaultThemeId == null) {
						// When the parent or display is gone, the handler returns before writing,
						// so themeid, the link and the layout are left unchanged.
						if (parent == null) {
							return;
						}
						Display display = parent.getDisplay();
						if (display.isDisposed()) {
							return;
						}
						ThemeEngine engine = (ThemeEngine) new ThemeEngineManager().getEngineForDisplay(display);
						List<ITheme> themes = engine.getThemes();
						for (ITheme theme : themes) {
							if (theme.getId().startsWith("org.eclipse.e4.ui.css.theme.e4_default")) {
								defaultThemeId = theme.getId();
								break;
							}
						}
					}
					swtPrefs.put("themeid", defaultThemeId);
				}

				((GridData) themesLink.getLayoutData()).exclude = !button.getSelection();
				themesLink.setVisible(button.getSelection());
				area.layout(true, true);
			}
		});

		themesLink = new Link(themes, SWT.NONE);
		themesLink.setText("<a>Change Theme && Look</a>");
		GridData themesLinkData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// The link's initial state mirrors the stored themeid that was read above.
		themesLinkData.exclude = !isDevStyleThemeSelected;
		themesLink.setVisible(isDevStyleThemeSelected);
		themesLink.setLayoutData(themesLinkData);
		themesLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				PreferencesUtil.createPreferenceDialogOn(getShell(),
						"com.privavik.eclipse.theming.preferences.themes", null, null); //$NON-NLS-1$
			}
		});

		// Startup space description
		Composite startup = new Composite(area, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		startup.setLayout(gridLayout);
		startup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		label = new Label(startup, SWT.WRAP);
		label.setText("Startup Experience");
		AdaptStyle.setBoldFont(label);

		label = new Label(startup, SWT.WRAP);
		label.setText("Simplifying developer productivity is key to a development environment and the " + "DevStyle Startup technology is designed to make it quicker to get back working on the right code.");
		AdaptStyle.setNormalFontSize(label);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 300;
		label.setLayoutData(gd);

		useStartupButton = new Button(startup, SWT.CHECK);
		useStartupButton.setText("Use the Startup Experience");
		// The initial state comes from the configuration-scope service, which performApply also
		// compares against.
		useStartupButton.setSelection(
				ThemingConfigurationService.getConfigurationScopeInstance().isEnhancedStartupEnabled());

		// The notice row points the user to the Workspaces page; its visibility is decided by the
		// listener below.
		final Composite comp = new Composite(startup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 2).applyTo(comp);
		final GridData compGD = GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create();
		comp.setLayoutData(compGD);

		label = new Label(comp, SWT.WRAP);
		label.setText("NOTICE: Enable the Workspaces Prompt for full functionality.");

		Link messageLink = new Link(comp, SWT.NONE);
		messageLink.setText("<a>Go to the Workspaces page</a>");
		messageLink.addSelectionListener(new OpenWorkspacesPageListener(getShell()));

		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SHOW_WORKSPACE_SELECTION_DIALOG is read from configuration scope; an absent
				// value counts as true, so the notice stays hidden.
				IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide");
				// Example: the box is checked and SHOW_WORKSPACE_SELECTION_DIALOG is false, so
				// showWarning is true and the notice is shown. If the box is unchecked, the notice
				// is hidden whatever the preference holds.
				boolean showWarning = useStartupButton.getSelection() && !node.getBoolean(
						"SHOW_WORKSPACE_SELECTION_DIALOG", true);
				compGD.exclude = !showWarning;
				comp.setVisible(showWarning);
				// The whole parent is laid out, not just the startup composite, so the page height
				// follows the notice appearing or disappearing.
				parent.layout(true, true);
			}
		};
		useStartupButton.addSelectionListener(listener);
		// Called once with a null event to set the notice's initial visibility; the handler never
		// reads its event argument.
		listener.widgetSelected(null);

		// Inline Search
		Composite inlineSearch = new Composite(area, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		inlineSearch.setLayout(gridLayout);
		inlineSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Apply vertical alignment
		Composite bottomArea = new Composite(area, SWT.NONE);
		// Bottom alignment plus vertical grab pushes this row down into any spare page height.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BOTTOM).grab(false, true).span(2, 0)
				.applyTo(bottomArea);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(bottomArea);

		// Disable notices
		disableNoticesButton = new Button(bottomArea, SWT.CHECK);
		disableNoticesButton.setText("Disable notices in the Toolbar");
		isDisabledNotices = ThemingConfigurationService.getConfigurationScopeInstance().isNoticesDisabled();
		disableNoticesButton.setSelection(isDisabledNotices);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(disableNoticesButton);

		Bundle ctBundle = Platform.getBundle("com.privavik.eclipse.codetogether.ui");
		Version ct4_1_0 = new Version("4.1.0");

		// The checkbox appears when the bundle is absent, or when its version is below 4.1.0 and
		// the hook reports a SaaS deployment. For example, 4.0.5 with SaaS shows it, while 4.2.0
		// hides it.
		if (ctBundle == null || (ctBundle.getVersion().compareTo(ct4_1_0) < 0 && CodeTogetherHook.isCodeTogetherSaaSDeployment())) {
			disableCodeTogetherNoticesButton = new Button(bottomArea, SWT.CHECK);
			disableCodeTogetherNoticesButton.setText("Disable notices about CodeTogether");
			// The checkbox is the inverse of the hook's allow-promotion flag.
			disableCodeTogetherNoticesButton.setSelection(!CodeTogetherHook.allowCodeTogetherPromotion());
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(disableCodeTogetherNoticesButton);
		}

		return area;
	}

	/**
	 * Each setting is written only when its checkbox differs from the stored value, so unchanged
	 * settings start no job, record no metrics and send no notice refresh.
	 */
	protected void performApply() {
		boolean useDevStyleThemes = useDevStyleButton.getSelection();
		// The check is made against the theme service's view of the theme in use, not against the
		// working copy.
		if (ThemingConfigurationService.getInstance().isDevStyleThemeInUse() != useDevStyleThemes) {
			// This repeats the checkbox handler's lookup, because defaultThemeId is still null if
			// that handler never reached its own lookup.
			if (!useDevStyleThemes && defaultThemeId == null) {
				Display display = getControl().getDisplay();
				if (!display.isDisposed()) {
					ThemeEngine engine = (ThemeEngine) new ThemeEngineManager().getEngineForDisplay(display);
					List<ITheme> themes = engine.getThemes();
					for (ITheme theme : themes) {
						if (theme.getId().startsWith("org.eclipse.e4.ui.css.theme.e4_default")) {
							defaultThemeId = theme.getId();
							break;
						}
					}
				}
			}
			// The theme change runs asynchronously through a scheduled job, on a shell supplied by
			// ThemingUtil.
			new ApplyThemeJob(ThemingUtil.createApplyingShell(),
					useDevStyleThemes ? "com.privavik.eclipse.themes.dark" : defaultThemeId).schedule();
		}

		if (useStartupButton != null) {
			boolean isEnhancedStartup = useStartupButton.getSelection();
			if (ThemingConfigurationService.getConfigurationScopeInstance().isEnhancedStartupEnabled() != isEnhancedStartup) {
				ThemingConfigurationService.getConfigurationScopeInstance().enableWelcomeFlow(isEnhancedStartup);
				// Each change bumps two counters. Unchecking, for example, increments
				// PATH_DISABLE_STARTUP_FROM_PREFERENCES_COUNT and PATH_DISABLE_STARTUP_COUNT once
				// each.
				DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(!isEnhancedStartup
						? DevStyleThemeUsageMetricsProvider.PATH_DISABLE_STARTUP_FROM_PREFERENCES_COUNT
						: DevStyleThemeUsageMetricsProvider.PATH_ENABLE_STARTUP_FROM_PREFERENCES_COUNT);
				DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(!isEnhancedStartup
						? DevStyleThemeUsageMetricsProvider.PATH_DISABLE_STARTUP_COUNT
						: DevStyleThemeUsageMetricsProvider.PATH_ENABLE_STARTUP_COUNT);
			}
		}
		boolean disableNotices = disableNoticesButton.getSelection();
		if (ThemingConfigurationService.getConfigurationScopeInstance().isNoticesDisabled() != disableNotices) {
			ThemingConfigurationService.getConfigurationScopeInstance().setNoticesDisabled(disableNotices);
			// The notice service is told only after the new value has been stored.
			NoticeService.getInstance().noticesPreferencesChanged();
		}

		// The button is non-null only when the bundle check in createContents created it.
		if (disableCodeTogetherNoticesButton != null) {
			boolean disableCodeTogetherNotices = disableCodeTogetherNoticesButton.getSelection();
			// A checked box means promotion is not allowed, so the value stored is the negation of
			// the checkbox.
			if (CodeTogetherHook.allowCodeTogetherPromotion() != !disableCodeTogetherNotices) {
				CodeTogetherHook.setAllowCodeTogetherPromotion(!disableCodeTogetherNotices);
			}
		}
	}

	@Override
	public boolean performOk() {
		// OK applies the page's changes first, then runs the base class handling.
		performApply();
		return super.performOk();
	}
}
