/*
 * Builds the Tern performance settings page, which has three expandable sections: a quality-level
 * scale, three content-scope radio buttons, and a checkbox with a timeout field.
 * createCommonContents first builds preferenceScopes, then the widgets, and then calls
 * updateControls, which reads each value through the platform preferences service across those
 * scopes. performOk either writes the widget values into the first scope's node or removes the
 * keys from it, and then flushes the scopes. performDefaults puts fixed default values back into
 * the widgets. Expanding or collapsing a section makes the nearest enclosing ScrolledComposite
 * recompute its layout and minimum size.
 */
package com.privavik.eclipse.javascript.tern.preferences;

import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

import tern.ContentScope;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.core.preferences.TernCorePreferenceConstants;
import tern.eclipse.ide.ui.preferences.PropertyPreferencePage;

public class TernPerformancePreferencesPage extends
		PropertyPreferencePage {

	/**
	 * Key handed to the superclass through getProjectSettingsKey.
	 */
	public static final String PERFORMANCE_USE_PROJECT_SETTINGS = "performance-use-project-settings";
	public static final String PROPERTY_PAGE_ID = "com.privavik.eclipse.javascript.tern.properties.TernPerformancePreferencesPage";
	public static final String PREFERENCE_PAGE_ID = "com.privavik.eclipse.javascript.tern.preferences.TernPerformancePreferencesPage";

	/**
	 * Used by updateControls to look up each key across preferenceScopes in order, with a fallback
	 * default when no scope has it.
	 */
	private IPreferencesService fPreferencesService;

	private Button checkbox;
	private Button wholeProjectRadio;
	private Button currentFileRadio;
	private Button disableCARadio;
	private IntegerFieldEditor requestTimeoutEditor;
	private QualityLevelFieldEditor qualityLevelFieldEditor;

	/**
	 * Registered on the timeout checkbox in createAdvancedSection, so ticking or unticking it
	 * enables or disables the timeout field.
	 */
	private SelectionListener selectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			enableTimeoutControl(checkbox.getSelection());
		}
	};

	/**
	 * Raw text widget of requestTimeoutEditor; the timeout is read from and written to this widget
	 * directly, not through the field editor's store.
	 */
	private Text text;

	/**
	 * Scale widget taken from the quality editor; updateContexts reads the stored quality level
	 * straight from its selection.
	 */
	private Scale scale;

	/*
	 * Scopes the page reads from and writes to; index 0 is the scope that
	 * receives the values on OK.
	 */
	private IScopeContext[] preferenceScopes;

	/**
	 * Picks one of two environment names from the PlatformUtil check and puts it into the {0} slot
	 * of the page description.
	 */
	public TernPerformancePreferencesPage() {
		fPreferencesService = Platform.getPreferencesService();
		String env;
		if (PlatformUtil.isMyEclipse()) {
			env = "MyEclipse";
		} else {
			env = "Webclipse";
		}
		setDescription(MessageFormat
				.format("With introduction of JSjet {0} has moved away from usage of outdated JSDT " + 
				"inference engine for code analysis in favor of the Tern engine (ternjs.net). " + 
				"Content assist, occurrences highlighting, outline, type hierarchy and call hierarchy " + 
				"are now based on Tern inference engine. This page allows you to fine-tune performance " + 
				"settings for Tern based code analysis.", env));
	}

	@Override
	protected Control createCommonContents(Composite parent) {
		// Must run before updateControls below, which reads from these scopes, and before
		// performOk, which writes to index 0.
		preferenceScopes = createPreferenceScopes();
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));

		createQualityLevelSection(main);
		createScopeSection(main);
		createAdvancedSection(main);

		// Runs after all three sections exist because it sets a value on every widget they create.
		updateControls();
		return main;
	}

	private void createQualityLevelSection(Composite parent) {
		Composite qualityLevelSection = createExpandableSection(parent,
				"Performance vs Quality", true);
		qualityLevelFieldEditor = new QualityLevelFieldEditor(
				qualityLevelSection, null);
		scale = qualityLevelFieldEditor.getScaleControl();
	}

	private void createScopeSection(Composite parent) {
		Composite scopeSection = createExpandableSection(parent, "Content scope",
				true);

		wholeProjectRadio = new Button(scopeSection, SWT.RADIO);
		wholeProjectRadio.setText("Entire project");
		GridData gd_l1 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		wholeProjectRadio.setLayoutData(gd_l1);

		currentFileRadio = new Button(scopeSection, SWT.RADIO);
		currentFileRadio.setText("Current file");
		GridData gd_l2 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		currentFileRadio.setLayoutData(gd_l2);

		disableCARadio = new Button(scopeSection, SWT.RADIO);
		disableCARadio.setText("Turn off Tern");
		GridData gd_l3 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		disableCARadio.setLayoutData(gd_l3);
	}

	private void createAdvancedSection(Composite parent) {
		Composite advancedSection = createExpandableSection(parent, "Advanced",
				false);

		checkbox = new Button(advancedSection, SWT.CHECK);
		checkbox.setText("Enable content assist timeout");
		GridData gd_l3 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		checkbox.setLayoutData(gd_l3);

		checkbox.addSelectionListener(selectionListener);

		requestTimeoutEditor = new IntegerFieldEditor("requestTimeout",
				"Timeout (seconds):", advancedSection);
		text = requestTimeoutEditor.getTextControl(advancedSection);
	}

	@Override
	protected String getPreferenceNodeQualifier() {
		return TernCorePlugin.getDefault().getBundle().getSymbolicName();
	}

	@Override
	protected String getPreferencePageID() {
		return PREFERENCE_PAGE_ID;
	}

	@Override
	protected String getProjectSettingsKey() {
		return PERFORMANCE_USE_PROJECT_SETTINGS;
	}

	@Override
	protected String getPropertyPageID() {
		return PROPERTY_PAGE_ID;
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		updateDefaultsToControls();
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Keys are removed only when the page is shown for a project and that project's own
		// settings are switched off; on the workspace page getProject() is null, so values are
		// always written.
		boolean remove = getProject() != null && !isElementSettingsEnabled();
		updateContexts(remove);
		// Flushes only after updateContexts has changed the node, so the new values or removals
		// are what get persisted.
		flushContexts(preferenceScopes);
		return ok;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	private void updateContexts(boolean remove) {
		IEclipsePreferences node = preferenceScopes[0]
				.getNode(getPreferenceNodeQualifier());

		if (remove) {
			node.remove("qualityLevel");
			node.remove("contentScope");
			node.remove("requestTimeout");
		} else {
			// The content scope is chosen by priority: "Turn off" wins, then "Current file", and
			// anything else, including no radio selected, is stored as WHOLE_PROJECT.
			node.putInt("qualityLevel",
					scale.getSelection());
			node.put(
					"contentScope",
					disableCARadio.getSelection() ? ContentScope.TURN_OFF.name()
							: currentFileRadio.getSelection() ? ContentScope.CURRENT_FILE
									.name() : ContentScope.WHOLE_PROJECT.name());
			// An unticked checkbox stores "0", which updateControls reads back as "timeout
			// disabled" through its value > 0 test. A ticked one stores the field's text as typed.
			if (checkbox.getSelection())
				node.put("requestTimeout",
						text.getText());
			else
				node.put("requestTimeout", "0");
		}
	}

	private void updateControls() {
		// Falls back to quality level 1 when no scope holds a value.
		int value = fPreferencesService.getInt(getPreferenceNodeQualifier(),
				"qualityLevel", 1, preferenceScopes);
		scale.setSelection(value);

		String contentScopeStr = fPreferencesService.getString(
				getPreferenceNodeQualifier(),
				"contentScope",
				TernCorePreferenceConstants.DEFAULT_CONTENT_SCOPE.name(),
				preferenceScopes);
		ContentScope contentScope;
		// Enum.valueOf throws on a name that is not a constant, so an unknown stored string falls
		// back to the default content scope instead of failing the page.
		try {
			contentScope = ContentScope.valueOf(contentScopeStr);
		} catch (Exception e) {
			contentScope = TernCorePreferenceConstants.DEFAULT_CONTENT_SCOPE;
		}
		wholeProjectRadio.setSelection(contentScope == ContentScope.WHOLE_PROJECT);
		currentFileRadio.setSelection(contentScope == ContentScope.CURRENT_FILE);
		disableCARadio.setSelection(contentScope == ContentScope.TURN_OFF);
		value = fPreferencesService.getInt(getPreferenceNodeQualifier(),
				"requestTimeout", 30, preferenceScopes);
		// Example: a stored 0 leaves the checkbox unticked and shows 30 in the field; a stored 45
		// ticks it and shows 45.
		checkbox.setSelection(value > 0);
		text.setText(String.valueOf(value > 0 ? value : 30));

		// Programmatic setSelection sends no selection event, so the listener never runs here and
		// the enabled state has to be synced by hand.
		enableTimeoutControl(checkbox.getSelection());
	}

	private void updateDefaultsToControls() {
		// Uses the same fallbacks as updateControls: quality 1, timeout enabled at 30 seconds.
		scale.setSelection(1);
		ContentScope contentScope = TernCorePreferenceConstants.DEFAULT_CONTENT_SCOPE;
		wholeProjectRadio.setSelection(contentScope == ContentScope.WHOLE_PROJECT);
		currentFileRadio.setSelection(contentScope == ContentScope.CURRENT_FILE);
		disableCARadio.setSelection(contentScope == ContentScope.TURN_OFF);
		checkbox.setSelection(true);
		wholeProjectRadio.setSelection(true);
		enableTimeoutControl(true);
		text.setText(String
				.valueOf(30));
	}

	private void enableTimeoutControl(boolean selection) {
		// FieldEditor.setEnabled takes the composite that holds its label and text, so the text's
		// parent is passed.
		requestTimeoutEditor.setEnabled(selection, text.getParent());
	}

	/**
	 * Returns the two-column client composite, not the ExpandableComposite. Callers give each
	 * widget horizontalSpan 2 so that it fills a whole row.
	 */
	private Composite createExpandableSection(Composite parent,
			String sectionTitle, boolean expanded) {
		ExpandableComposite excomposite = new ExpandableComposite(parent, 0,
				ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT
						| ExpandableComposite.COMPACT);
		excomposite.setText(sectionTitle);
		excomposite.setExpanded(expanded);
		excomposite.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 300;
		excomposite.setLayoutData(gd);
		// Every expand or collapse reflows the scrolled area through expandedStateChanged.
		excomposite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				expandedStateChanged((ExpandableComposite) e.getSource());
			}
		});

		Composite innerComposite = new Composite(excomposite, SWT.NONE);
		excomposite.setClient(innerComposite);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 5;
		gl.marginWidth = 0;
		gl.marginRight = 20;
		innerComposite.setLayout(gl);

		return innerComposite;
	}

	/**
	 * Cause the ScrolledComposite on the page to reflow. This will ensure that
	 * the scrollbars are correct for the new content. This should be called any
	 * time the client is expanded or collapsed.
	 * 
	 * @param expandable
	 *            the source of the expansion event.
	 */
	private final void expandedStateChanged(ExpandableComposite expandable) {
		Composite[] composites = getCompositesToResize(expandable);
		ScrolledComposite parentScrolledComposite = (ScrolledComposite) composites[0];
		Composite childComposite = composites[1];
		// Either slot can be null: [0] when no ScrolledComposite ancestor exists, [1] when the
		// ScrolledComposite is the expandable's direct parent. In both cases there is nothing to
		// reflow.
		if (parentScrolledComposite == null || childComposite == null)
			return;

		parentScrolledComposite.layout(true, true);
		// Resetting the min size forces the composite to recalculate
		// the origin for children in setOrigin()
		parentScrolledComposite.setMinSize(childComposite.computeSize(-1, -1,
				true));
	}

	/**
	 * Get the entry point and composite to resize when a twistie is expanded or
	 * collapsed. These are the first ScrolledComposite and child Composite
	 * found walking up the parent nodes.
	 * 
	 * @param control
	 *            the control that has been expanded.
	 * @return Composite[] with ScrolledComposite at index 0 and its child
	 *         Composite at index 1.
	 */
	private Composite[] getCompositesToResize(Control control) {
		// Example: expandable → inner → main → X → ScrolledComposite stops the walk at the
		// ScrolledComposite with previousParent = X, so X is returned at index 1.
		Control parent = control.getParent();
		Control previousParent = null;
		Composite[] result = new Composite[2];
		while (!(parent instanceof ScrolledComposite) && parent != null) {
			previousParent = parent;
			parent = parent.getParent();
		}

		if (parent instanceof ScrolledComposite) {
			result[0] = (ScrolledComposite) parent;
		}
		if (previousParent instanceof Composite) {
			result[1] = (Composite) previousParent;
		}
		return result;
	}

}
