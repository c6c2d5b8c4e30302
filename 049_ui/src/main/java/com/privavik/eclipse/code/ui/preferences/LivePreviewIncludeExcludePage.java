/*
 * Preference page that shows two pattern editors, one for include and one for exclude patterns,
 * and moves their contents to and from the shared settings manager. The page fills both editors
 * from the manager's current sets when its contents are created, loads the default sets on Restore
 * Defaults, and writes the edited entries back through the manager on Apply and OK.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.ui.properties.IncludeOrExcludeEditor;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LivePreviewIncludeExcludePage extends PreferencePage implements IWorkbenchPreferencePage {

	private IncludeOrExcludeEditor includeResourceEditor;
	private IncludeOrExcludeEditor excludeResourceEditor;
	/**
	 * Workspace root handed to both editors when they are built in createPatternsGroup.
	 */
	IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

	@Override
	protected Control createContents(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(mainComposite);
		// The editors must exist before the initialize calls below, which fill them.
		createPatternsGroup(mainComposite);

		initializeIncludePatterns(false);
		initializeExludePatterns(false);
		return mainComposite;
	}

	private void createPatternsGroup(Composite parent) {
		Group patternsGroup = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.applyTo(patternsGroup);
		GridLayoutFactory.fillDefaults().applyTo(patternsGroup);
		patternsGroup.setText("CodeMix Live Preview Patterns");
		Composite patternsComposite = new Composite(patternsGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.applyTo(patternsComposite);
		patternsComposite.setLayout(new GridLayout());
		includeResourceEditor = new IncludeOrExcludeEditor(patternsComposite, IncludeOrExcludeEditor.Type.INCLUDE,
				workspaceRoot, "Live Preview");
		excludeResourceEditor = new IncludeOrExcludeEditor(patternsComposite, IncludeOrExcludeEditor.Type.EXCLUDE,
				workspaceRoot, "Live Preview");
	}

	/**
	 * Fills the include editor from either the built-in defaults or the current saved set; nothing
	 * is written to preferences here.
	 */
	private void initializeIncludePatterns(boolean restoreDefault) {
		Set<String> include = restoreDefault? LivePreviewSettingsManager.getInstance().getIncludeDefault():
				LivePreviewSettingsManager.getInstance().getCurrentInclude(); 
		includeResourceEditor.initialize(include.toArray(new String [include.size()]));
		includeResourceEditor.setEnabled(true);
	}

	private void initializeExludePatterns(boolean restoreDefault) {
		Set<String> exclude = restoreDefault ? LivePreviewSettingsManager.getInstance().getExcludeDefault()
				: LivePreviewSettingsManager.getInstance().getCurrentExclude();
		excludeResourceEditor.initialize(exclude.toArray(new String [exclude.size()]));
		excludeResourceEditor.setEnabled(true);
	}

	/**
	 * Only reloads the editors with the default sets; the defaults reach the preferences once
	 * Apply or OK runs performApply.
	 */
	@Override
	protected void performDefaults() {
		initializeIncludePatterns(true);
		initializeExludePatterns(true);
	}
	
	@Override
	public boolean performOk() {
		// OK saves through the same path as Apply before the base class closes the page.
		performApply();
		return super.performOk();
	}
	
	@Override
	protected void performApply() {
		// Editor entries are copied into sorted sets, so duplicates collapse; the manager both
		// persists them and rebuilds its filter from them.
		LivePreviewSettingsManager.getInstance().applySettings(new TreeSet<>(Arrays.asList(includeResourceEditor.getEntries())), 
				new TreeSet<>(Arrays.asList(excludeResourceEditor.getEntries())));
	}

	@Override
	public void init(IWorkbench workbench) {

	}

}
