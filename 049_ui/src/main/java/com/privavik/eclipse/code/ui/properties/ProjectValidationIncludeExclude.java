/*
 * Builds a project property page that edits the include and exclude glob patterns used for
 * validation. createContents resolves the settings, using a working copy inside a
 * FilteredPreferenceDialog, creates two IncludeOrExcludeEditor lists and fills them from the
 * stored patterns, keeping those sets as the baseline. performApply reads each editor's entries
 * into a sorted set and saves only a list that differs from its baseline, then updates that
 * baseline. A build is scheduled when either list was saved.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;

public class ProjectValidationIncludeExclude 
	extends PropertyPage 
	implements IWorkbenchPropertyPage {
	
	private IProject project;
	/**
	 * One editor per pattern type, both inside the same composite and both given the project as
	 * their root.
	 */
	private IncludeOrExcludeEditor includeResourceEditor;
	private IncludeOrExcludeEditor excludeResourceEditor;
	private ProjectValidationSettings settings;
	
	/**
	 * The last loaded or saved pattern sets; performApply compares editor contents with them and
	 * replaces them after each save, so a second Apply without edits saves nothing.
	 */
	private Set<String> includePatterns;
	private Set<String> excludePatterns;
	
	@Override
	protected Control createContents(Composite parent) {
		project = (IProject) getElement();
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(mainComposite);

		settings = ValidationSettingsService.getInstance().getProjectSettingsFor(project);
		IPreferencePageContainer container = getContainer();
		if (container instanceof FilteredPreferenceDialog) {
			FilteredPreferenceDialog filteredPreferenceDialog = (FilteredPreferenceDialog) container;
			IWorkingCopyManager workingCopyManager = filteredPreferenceDialog.getWorkingCopyManager();
			settings = settings.workingCopy(workingCopyManager);
		}
		
		// The editors must exist before the initialize calls, which fill them and record the
		// baselines.
		createPatternsGroup(mainComposite);
		initializeIncludePatterns();
		initializeExludePatterns();

		return mainComposite;
	}

	private void createPatternsGroup(Composite parent) {
		Group patternsGroup = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults()
			.align(GridData.FILL, GridData.FILL)
			.grab(true, true)
			.applyTo(patternsGroup);
		GridLayoutFactory.fillDefaults().applyTo(patternsGroup);
		patternsGroup.setText("CodeMix Validation Patterns");
		
		Composite patternsComposite = new Composite(patternsGroup, SWT.NONE);
		GridDataFactory.fillDefaults()
			.align(GridData.FILL, GridData.FILL)
			.grab(true, true)
			.applyTo(patternsComposite);
		patternsComposite.setLayout(new GridLayout());
		
		includeResourceEditor = new IncludeOrExcludeEditor(patternsComposite, 
				IncludeOrExcludeEditor.Type.INCLUDE, project, "CodeMix validation proces");
		excludeResourceEditor = new IncludeOrExcludeEditor(patternsComposite, 
				IncludeOrExcludeEditor.Type.EXCLUDE, project, "CodeMix validation proces");
		
	}
	
	private void initializeIncludePatterns() {
		includePatterns = settings.getIncludePatterns();
		includeResourceEditor.initialize(includePatterns.toArray(new String[includePatterns.size()]));
	}
	
	private void initializeExludePatterns() {
		excludePatterns = settings.getExcludePatterns();
		excludeResourceEditor.initialize(excludePatterns.toArray(new String[excludePatterns.size()]));
	}

	@Override
	public boolean performOk() {
		performApply();
		return super.performOk();
	}
	
	@Override
	protected void performApply() {
		boolean buildProject = false;
		// TreeSet drops duplicates and sorts, so editor entries [b, a, a] become {a, b} and are
		// saved in that order.
		Set<String> incPatterns = new TreeSet<>(Arrays.asList(includeResourceEditor.getEntries()));
		if (hasChangedPatterns(includePatterns, incPatterns)) {
			includePatterns = incPatterns;
			settings.saveIncludePatterns(includePatterns.toArray(new String[includePatterns.size()]));
			buildProject = true;
		}
		Set<String> excPatterns = new TreeSet<>(Arrays.asList(excludeResourceEditor.getEntries()));
		if (hasChangedPatterns(excludePatterns, excPatterns)) {
			excludePatterns = excPatterns;
			settings.saveExcludePatterns(excludePatterns.toArray(new String[excludePatterns.size()]));
			buildProject = true;
		}
		// One build request covers changes to either or both lists, and whether it runs is left to
		// scheduleBuildIfAuto.
		if (buildProject) {
			settings.scheduleBuildIfAuto();
		}
	}
	
	/**
	 * Different sizes mean a change; with equal sizes containsAll settles it because sets hold no
	 * duplicates, so {a, b} against {a, c} has equal size but lacks c and counts as changed.
	 */
	private boolean hasChangedPatterns(Set<String> oldPatterns, Set<String> newPatterns) {
		if (oldPatterns.size() != newPatterns.size()) {
			return true;
		}
		return !oldPatterns.containsAll(newPatterns);
	}	

}
