/*
 * Loads the editor layout options from the instance preference node in init, shows them as
 * checkboxes and a text field in createContents, and writes them back in performOk. Checkbox
 * listeners copy each toggle into mapChecks, and a modify listener copies the text into
 * newWordWrapExtensions, so performOk saves those fields rather than reading the widgets. The
 * control panel checkbox is not in the map: performOk applies it directly to ControlPanelFactory.
 * init must run before createContents, because createContents unboxes map values and sets text
 * that only init fills. The reset link acts at once, not on OK.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.actions.ControlPanelFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class LayoutPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Key written into each project's preference node when the control panel settings are reset.
	 */
	private static final String VIEW_IN_BROWSER_SELECTION_PREF = "view.in.browser.selection";

	private IEclipsePreferences preferences;
	private Button showBreadcrumCheck;
	private Button showFormatInfoCheck;
	private Button showControlPanelAndActionsCheck;
	/**
	 * Pending checkbox state keyed by preference key. It holds the three keys put in init, and
	 * performOk writes every entry whether or not it changed.
	 */
	private Map<String, Boolean> mapChecks = new HashMap<String, Boolean>();
	/**
	 * Value loaded in init. performOk compares it with newWordWrapExtensions to decide whether to
	 * write.
	 */
	private String wordWrapExtensions;
	private Text wordWrapText;
	/**
	 * Follows the text field through its modify listener and starts equal to the loaded value, so
	 * an untouched field causes no write.
	 */
	private String newWordWrapExtensions;
	private Button showIndentGuidesCheckbox;

	/**
	 * Keeps mapChecks in step with one checkbox by recording its selection under the key it was
	 * built with.
	 */
	private final class CheckboxSelectionListener extends SelectionAdapter {
		private String checkKey;
		public CheckboxSelectionListener(String checkKey) {
			this.checkKey = checkKey;
		}
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			mapChecks.put(checkKey, btn.getSelection());
		}
	}

	@Override
	public void init(IWorkbench workbench) {
		// Each read falls back to true when the key is absent, so a fresh workspace shows every
		// option enabled.
		preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		mapChecks.put("codemix.show.breadcrum",
				preferences.getBoolean("codemix.show.breadcrum", true));
		mapChecks.put("codemix.show.formatting.info",
				preferences.getBoolean("codemix.show.formatting.info", true));
		mapChecks.put("indentGuides.enabled",
				preferences.getBoolean("indentGuides.enabled", true));
		wordWrapExtensions = preferences.get("enable.word.wrap.extensions", CodeEditor.getDefaultWordWrapExtensions());
		newWordWrapExtensions = wordWrapExtensions;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		
		String layoutDescription = "Configure optional elements of the CodeMix editor.";
		Label descriptionLbl = new Label(container, SWT.WRAP);
		descriptionLbl.setText(layoutDescription);
		descriptionLbl.setLayoutData(GridDataFactory.fillDefaults().hint(300, -1).create());
		
		Group contextBarGroup = new Group(container, SWT.NONE);
		contextBarGroup.setText("Context Bar");
		contextBarGroup.setFont(container.getFont());
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(contextBarGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(contextBarGroup);
		
		showBreadcrumCheck = new Button(contextBarGroup, SWT.CHECK);
		showBreadcrumCheck.setText("Show Breadcrumb navigation");
		// Unboxing the Boolean needs the key put by init; a missing entry would throw a
		// NullPointerException here.
		showBreadcrumCheck.setSelection(mapChecks.get("codemix.show.breadcrum"));
		showBreadcrumCheck.addSelectionListener(new CheckboxSelectionListener("codemix.show.breadcrum"));
		GridDataFactory.fillDefaults().applyTo(showBreadcrumCheck);
		
		showFormatInfoCheck = new Button(contextBarGroup, SWT.CHECK);
		showFormatInfoCheck.setText("Show Formatting configuration panel when used");
		showFormatInfoCheck.setSelection(mapChecks.get("codemix.show.formatting.info"));
		showFormatInfoCheck.addSelectionListener(new CheckboxSelectionListener("codemix.show.formatting.info"));
		GridDataFactory.fillDefaults().applyTo(showFormatInfoCheck);
		
		/*
		 * Adding to a different scope than mapChecks because it doesn't affect the same data as the other checkboxes.
		 */
		showControlPanelAndActionsCheck = new Button(contextBarGroup, SWT.CHECK);
		showControlPanelAndActionsCheck.setText("Show Control Panel and starred actions");
		// Inverted: the checkbox means "show", while the factory stores "hide".
		showControlPanelAndActionsCheck.setSelection(!ControlPanelFactory.getInstance().isHideAllContextActions());
		GridDataFactory.fillDefaults().applyTo(showControlPanelAndActionsCheck);
		
		Link link = new Link(contextBarGroup, SWT.NONE);
		link.setText("<a>Reset</a> Control Panel 'Always use' settings");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs immediately when the link is clicked, so pressing Cancel afterwards does
				// not undo it.
				resetAlwaysUseSettigs();
			}
		});
		GridDataFactory.fillDefaults().applyTo(link);
		
		Group wordWrapGroup = new Group(container, SWT.NONE);
		wordWrapGroup.setText("Word Wrap");
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(wordWrapGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wordWrapGroup);
		
		Label wordWrapLabel = new Label(wordWrapGroup, SWT.WRAP);
		wordWrapLabel.setText("Define extensions separated by comma. These extensions will have Word Wrap enabled.");
		GridDataFactory.fillDefaults().hint(300, -1).applyTo(wordWrapLabel);
		
		wordWrapText = new Text(wordWrapGroup, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wordWrapText);
		wordWrapText.setText(wordWrapExtensions);
		wordWrapText.addModifyListener(e -> {
			newWordWrapExtensions = wordWrapText.getText();
		});
		
		Group indentGuidesGroup = new Group(container, SWT.NONE);
		indentGuidesGroup.setText("Indent Guides");
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(indentGuidesGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(indentGuidesGroup);
		
		showIndentGuidesCheckbox = new Button(indentGuidesGroup, SWT.CHECK);
		showIndentGuidesCheckbox.setText("Show Indent Guides");
		showIndentGuidesCheckbox.setSelection(mapChecks.get("indentGuides.enabled"));
		showIndentGuidesCheckbox.addSelectionListener(new CheckboxSelectionListener("indentGuides.enabled"));
		
		return container;
	}
	
	/**
	 * For every project in the workspace, writes an empty string under the key in that project's
	 * node of another plug-in qualifier. It then removes one remembered entry from this page's
	 * instance node. Each flush is wrapped on its own, so a failed flush for one project does not
	 * stop the loop.
	 */
	private void resetAlwaysUseSettigs() {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = workspaceRoot.getProjects();
		for (IProject project : projects) {
			IEclipsePreferences prefs = new ProjectScope(project).getNode("com.privavik.eclipse.modernweb.common.core");
			prefs.put(VIEW_IN_BROWSER_SELECTION_PREF, ""); //$NON-NLS-1$
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
			}
		}
		preferences.remove("CONTROL_PANEL_Generate_element_remember");
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}
	}
	
	@Override
	protected void performDefaults() {
		// setDefaultValue fires Selection, so the checkbox listeners reset mapChecks too. The
		// control panel checkbox has no listener, so only its selection changes; performOk reads
		// that selection later.
		super.performDefaults();
		setDefaultValue(showBreadcrumCheck, true);
		setDefaultValue(showControlPanelAndActionsCheck, true);
		setDefaultValue(showFormatInfoCheck, true);
		setDefaultValue(showIndentGuidesCheckbox, true);
		String defaultWordWrapExtensions = CodeEditor.getDefaultWordWrapExtensions();
		wordWrapText.setText(defaultWordWrapExtensions);
		// Mirrors what the modify listener records, so performOk compares against the default
		// text.
		newWordWrapExtensions = defaultWordWrapExtensions;
	}

	/**
	 * Sets the selection and then sends a synthetic Selection event, because setSelection alone
	 * does not run the listeners that update mapChecks.
	 */
	private void setDefaultValue(Button button, boolean defaultValue) {
		button.setSelection(defaultValue);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Override
	public boolean performOk() {
		for (String checkKey : mapChecks.keySet()) {
			preferences.putBoolean(checkKey, mapChecks.get(checkKey));
		}
		// Example: loaded "a,b", edited and typed back as "a,b" gives equal strings, so nothing is
		// written. If the default was never stored, the key stays absent.
		if (!wordWrapExtensions.equals(newWordWrapExtensions)) {
			/*
			 * Only saves when the value changes.
			 */
			preferences.put("enable.word.wrap.extensions", newWordWrapExtensions);
		}
		// Guards against performOk running when the controls were never created or are already
		// disposed.
		if (showControlPanelAndActionsCheck != null && !showControlPanelAndActionsCheck.isDisposed()) {
			// Equal values mean the checkbox disagrees with the factory. Example: checkbox
			// selected (show) while hide is true gives true == true, so
			// setHideAllContextActions(false) is called.
			if (showControlPanelAndActionsCheck.getSelection() == ControlPanelFactory
					.getInstance().isHideAllContextActions()) {
				ControlPanelFactory.getInstance().setHideAllContextActions(
						!showControlPanelAndActionsCheck.getSelection());
			}
		}
		// The factory change above has already taken effect before this flush. If the flush fails,
		// the error is logged and false is returned to the preference dialog.
		try {
			preferences.flush();
			return true;
		} catch (BackingStoreException e) {
			CodeCore.getDefault().log("Error saving layout preferences", e);
		}
		return false;
	}
}
