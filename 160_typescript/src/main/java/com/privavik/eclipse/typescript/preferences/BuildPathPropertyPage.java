/*
 * Builds an Eclipse property page for choosing which sources a TypeScript project's config
 * compiles and where compiler output goes. Two radio buttons pick a mode, either a files list or
 * an exclude list, and a stack layout shows only the matching details section. For any TypeScript
 * version except V1_8_10, each section holds include/files or include/exclude entry editors; for
 * V1_8_10 it holds a resource-selection tree instead. Edits go to the project working copy's
 * config: performOk writes only lists that changed, empties the list of the mode not chosen, and
 * then runs the update job, while working-copy listeners reload the widgets when the config
 * changes underneath the page.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog;
import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog.Mode;
import com.privavik.eclipse.typescript.config.CompilerOptions;
import com.privavik.eclipse.typescript.config.JsonObject;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.preferences.InclusionExclusionEditor.Type;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy.IWorkingCopyChangedListener;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BuildPathPropertyPage extends CommonTypeScriptPropertyPage	{
	
	/**
	 * Shared zero-length array, used to clear a config list or to reset a tree to no selection.
	 */
	private static final String[] EMPTY = new String[0];
	
	/**
	 * The two trees are built only when include is not supported, and the four editors below only
	 * when it is, so each mode leaves the other pair null.
	 */
	private ResourceSelectionTree filesTree;
	private ResourceSelectionTree excludeTree;
	
	private InclusionExclusionEditor filesIncludeEditor;
	private InclusionExclusionEditor filesEditor;
	private InclusionExclusionEditor excludeIncludeEditor;
	private InclusionExclusionEditor excludeExcludeEditor;
	
	private Text outDirText;
	private Text outFileText;

	private Composite detailsSection;
	private Composite filesSection;
	private Composite excludeSection;
	private Button filesButton;
	private Button excludeButton;
	private StackLayout detailsStack;

	/**
	 * Without the TypeScript facet createContents builds no controls, so this returns before
	 * touching the still-null buttons and leaves the config unchanged.
	 */
	@Override
	public boolean performOk() {
		if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			return true;
		}
		TypeScriptConfig tsConfig = projectWorkingCopy.getConfig();
		if (filesButton.getSelection()) {
			// Each list is written only when compareArrays reports a difference from the config,
			// so an unchanged page does not rewrite the file.
			if (isIncludeSupported()) {
				String[] include = filesIncludeEditor.getEntries();
				if (compareArrays(include, projectWorkingCopy.getConfig().getInclude())) {
					include = getValueToSet("include", include);
					projectWorkingCopy.getConfig().setInclude(include);					
				}				
				String[] files = filesEditor.getEntries();
				if (compareArrays(files, projectWorkingCopy.getConfig().getFiles())) {
					files = getValueToSet("files", files);
					projectWorkingCopy.getConfig().setFiles(files);					
				}
			} else {
				// set files
				if (filesTree.isDirty()) {
					List<IResource> resources = filesTree.getSelectedFiles();
					String[] newPaths = getNewPaths(resources, tsConfig.getFiles());
					if (newPaths != null) {
						tsConfig.setFiles(newPaths);
					}
				}
			}
			// clear exclude
			String[] exclude = tsConfig.getExclude();
			if (exclude != null && exclude.length != 0) {
				tsConfig.setExclude(EMPTY);	
			}
		} else if (excludeButton.getSelection()) {
			if (isIncludeSupported()) {
				String[] include = excludeIncludeEditor.getEntries();
				if (compareArrays(include, projectWorkingCopy.getConfig().getInclude())) {
					include = getValueToSet("include", include);
					projectWorkingCopy.getConfig().setInclude(include);					
				}				
				String[] exclude = excludeExcludeEditor.getEntries();
				if (compareArrays(exclude, projectWorkingCopy.getConfig().getExclude())) {
					exclude = getValueToSet("exclude", exclude);
					projectWorkingCopy.getConfig().setExclude(exclude);					
				}
				
				// In exclude mode a stored files list is emptied, which keeps the mode chosen here
				// in force when initializeTrees next reads the config.
				String[] file = tsConfig.getFiles();
				if (file != null && file.length != 0) {
					tsConfig.setFiles(EMPTY);
				}				
			} else {
				String[] file = tsConfig.getFiles();
				if (file != null && file.length != 0) {
					tsConfig.setFiles(EMPTY);
				}
				if (excludeTree.isDirty()) {
					List<IResource> resources = excludeTree.getSelectedFolders();
					String[] newPaths = getNewPaths(resources, tsConfig.getExclude());
					if (newPaths != null) {
						tsConfig.setExclude(newPaths);
						// This is only reached when the exclude selection actually changed.
						// Files is cleared above in any case.
						tsConfig.setFiles(EMPTY);
					}
				}				
			}
		}	

		runUpdateJob();
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Same facet guard as performOk; without it the null radio buttons and stack would be
		// dereferenced.
		if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			return;
		}
		// clean tree selection
		if(filesTree != null){
			filesTree.cleanState();
			filesTree.initialize(EMPTY);
		}
		if(excludeTree != null){
			excludeTree.cleanState();
			excludeTree.initialize(EMPTY);			
		}

		// Defaults always mean files mode with nothing selected and empty output fields, before
		// the working copy's config is restored.
		filesButton.setSelection(true);
		detailsStack.topControl = filesSection;
		detailsSection.layout();
		
		// clean output section
		outDirText.setText("");
		outFileText.setText("");

		projectWorkingCopy.getConfig().restore();
		super.performDefaults();
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page container must be set even without the facet, so that case still returns an
		// empty, valid control.
		Composite container = new Composite((Composite) super.createContents(parent), SWT.NONE);
		setPageContainer(container);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);		
		
		if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			return container;
		}

		Group sourceGroup = new Group(container, SWT.NONE);
		sourceGroup.setText("Source");
		sourceGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		layout = new GridLayout(1, false);
		sourceGroup.setLayout(layout);
				
		Label description = new Label(sourceGroup, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		description.setText("Select a method to resolve source files:");

		filesButton = createRadio(sourceGroup, getFilesButtonLabel(), new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				detailsStack.topControl = filesSection;
				// When include is supported the editors reload from the config, but the V1_8_10
				// tree is reset to no selection rather than reloaded from stored paths.
				if(isIncludeSupported()){
					filesIncludeEditor.initialize(projectWorkingCopy.getConfig().getInclude());
					filesEditor.initialize(projectWorkingCopy.getConfig().getFiles());
				} else{
					filesTree.cleanState();
					filesTree.initialize(EMPTY);
				}
				detailsSection.layout();
			}
		});		

		excludeButton = createRadio(sourceGroup, getExcludeButtonLabel(), new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				detailsStack.topControl = excludeSection;
				if(isIncludeSupported()){
					excludeIncludeEditor.initialize(projectWorkingCopy.getConfig().getInclude());
					excludeExcludeEditor.initialize(projectWorkingCopy.getConfig().getExclude());
				} else{				
					excludeTree.cleanState();
					excludeTree.initialize(EMPTY);
				}
				detailsSection.layout();
			}
		});	

		// On any working-copy change both trees get fresh roots and lose their dirty state, and
		// initializeTrees then picks the mode again from the reloaded config.
		projectWorkingCopy.addWorkingCopyListener(new IWorkingCopyChangedListener() {
			public void workingCopyChanged(IFile file) {
				if(BuildPathPropertyPage.this.filesTree != null){
					BuildPathPropertyPage.this.filesTree.updateRoots(projectWorkingCopy.getProject(),
							projectWorkingCopy.getRoot());
					BuildPathPropertyPage.this.filesTree.cleanState();
				}
				if(BuildPathPropertyPage.this.excludeTree != null){
					BuildPathPropertyPage.this.excludeTree.updateRoots(projectWorkingCopy.getRoot(),
							projectWorkingCopy.getRoot());
					BuildPathPropertyPage.this.excludeTree.cleanState();
				}
				initializeTrees();
			}
		});
		
		// The details composite must exist before the two section builders run, because they use
		// it as their parent; initializeTrees runs last because it needs the buttons and both
		// sections.
		detailsSection = new Composite(sourceGroup, SWT.NONE);
		detailsSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailsStack = new StackLayout();
		detailsSection.setLayout(detailsStack);
		
		createFilesSection();
		createExcludeSection();
		createOutputSection(container);
		initializeTrees();

		return container;
	}

	private void createFilesSection() {
		filesSection = new Composite(detailsSection, SWT.NONE);
		filesSection.setLayout(new GridLayout(1, false));	
		
		if (isIncludeSupported()) {
			// With include support the files section shows an include editor above a files editor;
			// the tree branch below is used only for V1_8_10.
			filesIncludeEditor = new InclusionExclusionEditor(filesSection, Type.INCLUDE, projectWorkingCopy);
			filesEditor = new InclusionExclusionEditor(filesSection, Type.FILES, projectWorkingCopy);
		} else {
			Label filesDescription = new Label(filesSection, SWT.WRAP);
			filesDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			filesDescription.setText("Specify a list of files compiled during a build process (leave empty to compile all sources):");
			// create a tree viewer for this file tree
			filesTree = new ResourceSelectionTree(projectWorkingCopy.getProject(), projectWorkingCopy.getRoot(), false, projectWorkingCopy.getConfig().getCompilerOptions().getAllowJs());
			filesTree.createControl(filesSection);
			filesTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			// Hides folders that contain no visible file, so only files can be picked in files
			// mode.
			filesTree.addFilter(new EmptyFoldersFilter());
		}
	}

	private void createExcludeSection() {
		excludeSection = new Composite(detailsSection, SWT.NONE);
		excludeSection.setLayout(new GridLayout(1, false));	
		
		if (isIncludeSupported()) {
			excludeIncludeEditor = new InclusionExclusionEditor(excludeSection, Type.INCLUDE, projectWorkingCopy);
			excludeExcludeEditor = new InclusionExclusionEditor(excludeSection, Type.EXCLUDE, projectWorkingCopy);
		} else {			
			Label excludeDescription = new Label(excludeSection, SWT.WRAP);
			excludeDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			excludeDescription.setText("Specify a list of folders and patterns excluded from a build process:");		
			// create a tree viewer for this file tree
			excludeTree = new ResourceSelectionTree(projectWorkingCopy.getRoot(), projectWorkingCopy.getRoot(), true, projectWorkingCopy.getConfig().getCompilerOptions().getAllowJs());
			excludeTree.createControl(excludeSection);
			excludeTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		}
	}

	private void createOutputSection(Composite parent) {
		Group outputGroup = new Group(parent, SWT.NONE);
		outputGroup.setText("Output");
		outputGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		outputGroup.setLayout(new GridLayout(2, false));
		
		CompilerOptions compilerOptions = projectWorkingCopy.getConfig().getCompilerOptions();
		TypeScriptConfig tsConfig = projectWorkingCopy.getConfig();
		
		Button compileOnSaveButton = createCheckbox(outputGroup, "Automatically compile TypeScript files", "compileOnSave", tsConfig);
		
		// Reloads the checkbox from the working copy's current config, not the tsConfig captured
		// above, which may belong to an older config.
		projectWorkingCopy.addWorkingCopyListener(new IWorkingCopyChangedListener() {
			public void workingCopyChanged(IFile file) {
				initializeCheckbox(compileOnSaveButton, "compileOnSave", projectWorkingCopy.getConfig());
			}
		});		

		outDirText = createCompilerOptionsText(outputGroup, "Output Folder:", "outDir", compilerOptions);
		// Both output fields revalidate on every keystroke, so the page becomes invalid as soon as
		// a typed path conflicts with an existing resource.
		outDirText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				validate();
			}
		});
		
		Button browseButton = new Button(outputGroup, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(
						getShell(), Mode.FOLDER, "Output Folder Selection",
						"Select output folder:");
				// The dialog is rooted at the project, and only a container result is accepted;
				// cancelling or picking anything else leaves the text unchanged.
				dialog.setInput(project);
				dialog.open();
				Object selection = dialog.getFirstResult();
				if(selection instanceof IContainer){
					outDirText.setText(projectWorkingCopy.getRelativePath((IContainer)selection).toString());
				}
			}
		});	

		outFileText = createCompilerOptionsText(outputGroup, "Output File:", "outFile", compilerOptions);
		outFileText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				validate();
			}
		});		
		// Runs once both text fields exist, so the initial state is checked against both loaded
		// values.
		validate();
	}

	private Text createCompilerOptionsText(Composite container, String label, final String optionName, JsonObject node) {
		final Text text = createText(container, label, optionName, node);
		// Each listener re-reads getCompilerOptions on change rather than keeping the node passed
		// in, so the text follows a reloaded config.
		projectWorkingCopy.addWorkingCopyListener(new IWorkingCopyChangedListener() {
			public void workingCopyChanged(IFile file) {
				initializeText(text, optionName, projectWorkingCopy.getConfig().getCompilerOptions());	
			}
		});
		return text;
	}

	/**
	 * Returns EMPTY for an empty selection, null when the selection equals the stored list,
	 * otherwise the new list. Example: stored ["a.ts","gone.ts"], selected a.ts and b.ts, where
	 * gone.ts is not in the project: newPaths becomes ["a.ts","b.ts"] and deleteCounter 1; gone.ts
	 * is kept, making ["a.ts","b.ts","gone.ts"] and deleteCounter 2, and since 2 differs from 3
	 * that array is returned.
	 */
	private String[] getNewPaths(List<IResource> resources, String[] previousValue) {
		String[] result = null;
		if (resources.isEmpty()) {
			return EMPTY;
		}
		List<String> previousPaths = new ArrayList<>();
		if (previousValue != null) {
			previousPaths.addAll(Arrays.asList(previousValue));
		}
		List<String> newPaths = new ArrayList<>();
		int deleteCounter = 0;
		for (IResource resource : resources) {
			String path = projectWorkingCopy.getRelativePath(resource).toString();
			newPaths.add(path);
			// remove drops only the first equal entry, and each match counts as one stored path
			// reused.
			if (previousPaths.remove(path)) {
				deleteCounter++;
			}
		}
		// keep previous paths that do not exist in the project
		ListIterator<String> iterator = previousPaths.listIterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			if (project.findMember(projectWorkingCopy.getRoot().getProjectRelativePath().append(path)) == null) {
				newPaths.add(path);
				iterator.remove();
				deleteCounter++;
			}
		}
		// Any stored path left here was an existing resource that was deselected; together with
		// the count check this detects additions and removals.
		if (!previousPaths.isEmpty() || deleteCounter != newPaths.size()) {
			result = newPaths.toArray(new String[newPaths.size()]);
		}
		return result;
	}

	/**
	 * Returns true when the lists differ, comparing in order, so ["a","b"] against ["b","a"]
	 * counts as changed. A null stored list counts as changed only if the new entries are
	 * non-empty.
	 */
	private boolean compareArrays(String[] includes, String[] oldIncludes) {
		if (oldIncludes == null) {
			if(includes.length > 0) {
				return true;
			} else {
				return false;
			}
		}
		
		if(includes.length != oldIncludes.length){
			return true;
		}
		
		for(int i = 0; i < includes.length; i++){
			if(!includes[i].equals(oldIncludes[i])){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Chooses the mode from the config: a non-empty files list wins, then a non-empty exclude
	 * list, otherwise files mode with only include loaded.
	 */
	private void initializeTrees() {
		TypeScriptConfig tsConfig = projectWorkingCopy.getConfig();
		String[] files = tsConfig.getFiles();
		if (files != null && files.length > 0) {
			if (isIncludeSupported()) {
				filesIncludeEditor.initialize(tsConfig.getInclude());
				filesEditor.initialize(files);
			} else {
				filesTree.initialize(files);
			}			
			filesButton.setSelection(true);
			detailsStack.topControl = filesSection;
		} else {
			String[] exclude = tsConfig.getExclude();
			if (exclude != null && exclude.length > 0) {
				if (isIncludeSupported()) {
					excludeIncludeEditor.initialize(tsConfig.getInclude());
					excludeExcludeEditor.initialize(exclude);
				} else {
					excludeTree.initialize(exclude);
				}				
				excludeButton.setSelection(true);
				detailsStack.topControl = excludeSection;
			} else {
				if (isIncludeSupported()) {
					filesIncludeEditor.initialize(tsConfig.getInclude());
				}
				filesButton.setSelection(true);
				detailsStack.topControl = filesSection; // default				
			}
		}
		detailsSection.layout();		
	}

	private void validate() {
		// The page is marked invalid first, so each early return after an error message leaves it
		// invalid.
		setValid(false);

		IContainer container = projectWorkingCopy.getRoot();

		if (outDirText != null) {
			String outDir = outDirText.getText();
			if(!outDir.isEmpty()) {
				// A path that does not exist yet is accepted; only an existing non-folder resource
				// is rejected.
				IResource member = container.findMember(outDirText.getText());
				if (member != null && member.getType() != IResource.FOLDER) {
					setMessage("Specified output directory is not a folder.", IMessageProvider.ERROR);
					return;
				}
			}
		}
		
		if (outFileText != null) {
			String outFile = outFileText.getText();
			if(!outFile.isEmpty()) {
				IResource member = container.findMember(outFileText.getText());
				// Rejects an existing resource of any type other than a file, which the message
				// reports as a folder.
				if (member != null && member.exists() && member.getType() != IResource.FILE) {
					setMessage("Specified output file is a folder.", IMessageProvider.ERROR);
					return;
				}
			}
		}
		setValid(true);
		setMessage(null);
	}

	private String getExcludeButtonLabel() {
		return isIncludeSupported() ? "Include and Exclude" : "Exclude";
	}

	private String getFilesButtonLabel() {
		return isIncludeSupported() ? "Include and Files" : "Files";
	}

	private boolean isIncludeSupported() {
		// Include support is assumed for every version except V1_8_10, including versions newer
		// than it.
		if(typeScriptProject.getVersion() != TypeScriptVersion.V1_8_10){
			return true;
		}
		return false;
	}

	private String[] getValueToSet(String propertyName, String[] values) {
		// An empty list whose option is not inherited becomes null, so the setter gets null
		// instead of an empty array; an inherited option keeps the empty array.
		if (values.length == 0 && !projectWorkingCopy.getConfig().getOption(propertyName).isInherited()) {
			return null;
		}
		return values;
	}
	
	/**
	 * Shows every file, hides closed projects, and shows a container only when at least one
	 * descendant passes, checked recursively through the viewer's content provider, so folders
	 * with no files vanish.
	 */
	protected class EmptyFoldersFilter extends ViewerFilter {
	
		@Override
		public boolean select(Viewer viewer, Object parent, Object element) {
			if(element instanceof IFile){
				return true;
			}
	
			if(element instanceof IProject && !((IProject) element).isOpen()){
				return false;
			}
			
			if(element instanceof IContainer){
				// The recursive call passes the original parent rather than the container, which
				// this method never reads.
				for (Object child : ((ITreeContentProvider)((TreeViewer)viewer).getContentProvider()).getChildren(element)) {
					if(select(viewer, parent, child)){
						return true;
					}
				}
			}else{
				return false;
			}
		return false;
		}
	}

}
