/*
 * Filtered selection dialog that searches TypeScript symbols through the editor language endpoint
 * and lets the user pick one. fillContentProvider queries either every known project or just
 * mainProject, drops some kinds of items, tags each item with its project and hands it to the
 * content provider. SymbolsFilter then narrows the items by name pattern and by five checkbox
 * options. The checkboxes are built in createExtendedContentArea, their states are read from and
 * written to a filters subsection of the plugin's dialog settings, and each toggle re-applies the
 * filter. SymbolsFilter reads the buttons in its constructor, so createFilter needs them to exist
 * already.
 */
package com.privavik.eclipse.typescript.navigate;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.services.language.NavigateToItem;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

public final class OpenTypeDialog extends FilteredItemsSelectionDialog {
	
	/**
	 * Kinds still shown when variables and functions are excluded; any other kind is dropped then.
	 */
	private static List<ScriptElementKind> NON_VARIABLE_KIND=new ArrayList<ScriptElementKind>(Arrays.asList(new ScriptElementKind[]{
			ScriptElementKind.CLASS_ELEMENT,
			ScriptElementKind.INTERFACE_ELEMENT,
			ScriptElementKind.ENUM_ELEMENT,
			ScriptElementKind.MODULE_ELEMENT
	}));
	
	/**
	 * Section and keys under which the checkbox states persist between dialog sessions.
	 */
	private static String SECTION_FILTERS="symbol.filters";
	private static String PROP_LIMIT_TO_CURRENT_PROJECT="limit-to.cur-project";
	private static String PROP_LIMIT_TO_EXPORTED="limit-to.exported";
	private static String PROP_INCLUDE_MEMBERS="include.members";
	private static String PROP_INCLUDE_VARS="include.vars";
	private static String PROP_INCLUDE_DTS="include.dts";
	
	private Button limitToCurProjectBtn;
	private Button includeMembersBtn;
	private Button includeVariablesBtn;
	private Button limitToExportedBtn;
	private Button includeDTSBtn;
	private ViewForm optionsForm;
	/**
	 * Project the dialog was opened for. It may be null, in which case no limit-to-project
	 * checkbox is created and every project is searched.
	 */
	private ITypeScriptProject mainProject;

	public OpenTypeDialog(Shell shell, ITypeScriptProject mainProject) {
		super(shell);
		this.mainProject=mainProject;
		// The details pane uses the verbose label form and the result list uses the compact one.
		setDetailsLabelProvider(new NavigateToItemLabelProvider(true));
		setListLabelProvider(new NavigateToItemLabelProvider(false));
		setTitle("Open TypeScript Symbol");
	}

	@Override
	protected Control createExtendedContentArea(Composite parent) {
		// The options box spans both columns of the dialog area and lays out its checkboxes two
		// per row.
		optionsForm=new ViewForm(parent,SWT.BORDER|SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		optionsForm.setLayoutData(gd);
		Composite options=new Composite(optionsForm,SWT.NULL);
		options.setLayout(new GridLayout(2,true));
		
		SelectionListener selectionListener= new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every checkbox toggle re-applies the filter, so the results update at once.
				applyFilter();
			}
		};
		
		// The project checkbox goes into the dialog area itself, right below the first Text child,
		// rather than into the options box.
		if (mainProject!=null){
			Text pattern=null;
			for (Control c : parent.getChildren()) {
				if (c instanceof Text){
					pattern=(Text)c;
					break;
				}
			}
			limitToCurProjectBtn=new Button(parent,SWT.CHECK);
			limitToCurProjectBtn.setText("Limit search to currently selected project "+mainProject.getName());
			limitToCurProjectBtn.setLayoutData(new GridData(SWT.FILL,0,true,false,2,1));
			limitToCurProjectBtn.addSelectionListener(selectionListener);
			if (pattern!=null){
				limitToCurProjectBtn.moveBelow(pattern);
			}
		} 
		
		Label label=new Label(options,SWT.NULL);
		label.setLayoutData(new GridData(SWT.FILL,0,true,false,2,1));
		label.setText("Include in search:");
		
		includeMembersBtn=new Button(options,SWT.CHECK);
		includeMembersBtn.setText("type members");
		includeMembersBtn.addSelectionListener(selectionListener);
		
		includeVariablesBtn=new Button(options,SWT.CHECK);
		includeVariablesBtn.setText("variables and functions");
		includeVariablesBtn.addSelectionListener(selectionListener);
		
		limitToExportedBtn=new Button(options,SWT.CHECK);
		limitToExportedBtn.setText("only exported symbols");
		limitToExportedBtn.addSelectionListener(selectionListener);
		
		includeDTSBtn=new Button(options,SWT.CHECK);
		includeDTSBtn.setText("symbols from *.d.ts files");
		includeDTSBtn.addSelectionListener(selectionListener);
		optionsForm.setContent(options);
		return optionsForm;
	}
	
	protected Control createContents(Composite parent) {
		// After the base layout, moves the options box below the other ViewForm in its parent; if
		// several exist, the last one found is used.
		Control result=super.createContents(parent);
		ViewForm details=null;
		for (Control c : optionsForm.getParent().getChildren()) {
			if (c!=optionsForm && c instanceof ViewForm){
				details=(ViewForm)c;
			}
		}
		if (details!=null){
			optionsForm.moveBelow(details);
		}
		return result;
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		// Settings live in a section named after this class inside the plugin's dialog settings,
		// and the section is created on first use.
		String sectionName = OpenTypeDialog.class.getName();
		IDialogSettings dialogSettings = TypeScriptPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = dialogSettings.getSection(sectionName);
		if ( settings == null ) {
			settings = dialogSettings.addNewSection(sectionName);						
		}
		return settings;
	}

	@Override
	protected void restoreDialog(IDialogSettings settings) {
		super.restoreDialog(settings);
		settings=settings.getSection(SECTION_FILTERS);
		// On first use: limit to the current project, include d.ts files and variables, and
		// exclude members and non-exported-only filtering.
		if (settings==null){
			if (limitToCurProjectBtn!=null) {
				limitToCurProjectBtn.setSelection(true);
			}
			includeDTSBtn.setSelection(true);
			includeMembersBtn.setSelection(false);
			limitToExportedBtn.setSelection(false);
			includeVariablesBtn.setSelection(true);
		} else {
			if (limitToCurProjectBtn!=null){
				limitToCurProjectBtn.setSelection(settings.getBoolean(PROP_LIMIT_TO_CURRENT_PROJECT));
			}
			includeDTSBtn.setSelection(settings.getBoolean(PROP_INCLUDE_DTS));
			includeMembersBtn.setSelection(settings.getBoolean(PROP_INCLUDE_MEMBERS));
			limitToExportedBtn.setSelection(settings.getBoolean(PROP_LIMIT_TO_EXPORTED));
			includeVariablesBtn.setSelection(settings.getBoolean(PROP_INCLUDE_VARS));
		}
	}
	
	@Override
	protected void storeDialog(IDialogSettings settings) {
		super.storeDialog(settings);
		IDialogSettings section=settings.getSection(SECTION_FILTERS);
		// When the project checkbox is absent, an existing saved value is left untouched, and a
		// brand-new section records true to match the restore default.
		boolean isNew=section==null;
		if (isNew) {
			section=settings.addNewSection(SECTION_FILTERS);
		}
		if (limitToCurProjectBtn!=null) {
			section.put(PROP_LIMIT_TO_CURRENT_PROJECT, limitToCurProjectBtn.getSelection());
		} else if (isNew) {
			section.put(PROP_LIMIT_TO_CURRENT_PROJECT, true);
		}
		section.put(PROP_LIMIT_TO_EXPORTED,limitToExportedBtn.getSelection());
		section.put(PROP_INCLUDE_DTS,includeDTSBtn.getSelection());
		section.put(PROP_INCLUDE_MEMBERS,includeMembersBtn.getSelection());
		section.put(PROP_INCLUDE_VARS,includeVariablesBtn.getSelection());
	}
	
	@Override
	protected IStatus validateItem(Object item) {
		return Status.OK_STATUS;
	}

	@Override
	protected ItemsFilter createFilter() {
		return new SymbolsFilter();
	}

	@Override
	protected Comparator getItemsComparator() {
		return new Comparator<NavigateToItem>() {
			@Override
			public int compare(NavigateToItem o1, NavigateToItem o2) {
				// Items from mainProject sort before all others, then by qualified name. With
				// mainProject p, Foo.bar in p comes before Abc in q, while two items on the same
				// side sort alphabetically.
				if (o1.getProject() == OpenTypeDialog.this.mainProject) {
					if (o2.getProject() != OpenTypeDialog.this.mainProject) {
						return -1;
					}
				} else if (o2.getProject() == OpenTypeDialog.this.mainProject) {
					return 1;
				}
				return getName(o1).compareTo(getName(o2));
			}

			private String getName(NavigateToItem item) {
				return item.getContainerName() != null && !item.getContainerName().isEmpty() ? item.getContainerName() + "." + item.getName() : item.getName();
			}
		};
	}
	
	@Override
	public void reloadCache(boolean checkDuplicates, IProgressMonitor monitor) {
		// Calls the base with duplicate checking off, whatever is passed, then closes the monitor.
		super.reloadCache(false, monitor);//duplicates check is always disabled
		monitor.done();
	}

	@Override
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException {
		// Total work is one unit per project across all containers. When limited to the current
		// project no total is counted, so the monitor starts with 0.
		int count=0;
		SymbolsFilter symbolsFilter=(SymbolsFilter)itemsFilter;
		if (!symbolsFilter.limitToCurProject()){
			for (ITypeScriptContainer container : TypeScriptProjectManager.getManager().getContainers()) {
				count+=container.getProjects().length;
			}
		}
		progressMonitor.beginTask("Searching...", count);
		progressMonitor.setTaskName("Searching in");
		FileLanguageService.synchronizeAllChanges();
		LanguageEndpoint endpoint=TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
		if (!symbolsFilter.limitToCurProject()){
			for (ITypeScriptContainer container : TypeScriptProjectManager.getManager().getContainers()) {
				for (ITypeScriptProject project : container.getProjects()) {
					fillProject(endpoint,project,contentProvider,itemsFilter,progressMonitor);
				}
			}
		} else {
			// Only reached when the project checkbox exists and is ticked, so mainProject is
			// non-null here.
			fillProject(endpoint,mainProject,contentProvider,itemsFilter,progressMonitor);
		}
		progressMonitor.done();
	}
	
	private void fillProject(LanguageEndpoint endpoint, ITypeScriptProject project,
			AbstractContentProvider contentProvider, ItemsFilter itemsFilter, IProgressMonitor progressMonitor) {
		// Cancellation is checked once per project, before its query starts.
		if (progressMonitor.isCanceled()){
			throw new OperationCanceledException();
		}
		progressMonitor.subTask(project.getName());
		// Each project is initialized on the endpoint if needed, then asked for items matching the
		// current pattern.
		project.initializeIfNecessary(endpoint);
		List<NavigateToItem> navigateToItems=endpoint.getNavigateToItems(project, itemsFilter.getPattern());
		for (NavigateToItem navigateToItem : navigateToItems) {
			// Skips items whose file EclipseResources does not accept as an Eclipse file, private
			// or protected members, and alias entries.
			if (!EclipseResources.isEclipseFile(navigateToItem.getFileName())){
				continue;
			}
			boolean skip=false;
			List<ScriptElementKindModifier> modifiers = navigateToItem.getKindModifiers();
			for (ScriptElementKindModifier modifier : modifiers) {
				if (modifier == ScriptElementKindModifier.PRIVATE_MEMBER_MODIFIER || modifier == ScriptElementKindModifier.PROTECTED_MEMBER_MODIFIER) {
					skip=true;
					break;
				}
			}
			if (skip) {
				continue;
			}
			if (navigateToItem.getKind()==ScriptElementKind.ALIAS){
				continue;
			} 
			// The comparator and the limit-to-project check compare this project tag against
			// mainProject.
			navigateToItem.setProject(project);
			contentProvider.add(navigateToItem, itemsFilter);
		}
		// One unit per project, matching the total counted in fillContentProvider.
		progressMonitor.worked(1);
	}

	@Override
	public String getElementName(Object item) {
		NavigateToItem navigateToItem=(NavigateToItem)item;
		return navigateToItem.getName();
	}


	/**
	 * Snapshots the checkbox states at creation, so later toggles need a new filter rather than
	 * changing this one.
	 */
	private class SymbolsFilter extends ItemsFilter {
		
		private boolean limitToCurProject;
		private boolean limitToExported;
		private boolean includeMembers;
		private boolean includeVariables;
		private boolean includeDTS;
		
		private SymbolsFilter(){
			limitToCurProject=limitToCurProjectBtn!=null && limitToCurProjectBtn.getSelection();
			limitToExported=limitToExportedBtn.getSelection();
			includeMembers=includeMembersBtn.getSelection();
			includeVariables=includeVariablesBtn.getSelection();
			includeDTS=includeDTSBtn.getSelection();
		}
		
		@Override
		public boolean matchItem(Object o) {
			if (o instanceof NavigateToItem) {
				NavigateToItem item=((NavigateToItem)o);
				// Each option rejects on its own, and an item must pass every enabled check before
				// the name pattern is tested. Members are recognised by a non-empty container
				// name.
				if (limitToCurProject && item.getProject()!=mainProject){
					return false;
				}
				if (limitToExported && !item.getKindModifiers().contains(ScriptElementKindModifier.EXPORTED_MODIFIER)){
					return false;
				}
				if (!includeMembers && item.getContainerName()!=null && !item.getContainerName().isEmpty()){
					return false;
				}
				if (!includeVariables && !NON_VARIABLE_KIND.contains(item.getKind())){
					return false;
				}
				if (!includeDTS && item.getFileName().endsWith(".d.ts")){
					return false;
				}
				return matches(((NavigateToItem)o).getName());
			}
			// Objects that are not NavigateToItem are always accepted.
			return true;
		}

		@Override
		public boolean isConsistentItem(Object item) {
			return true;
		}
		
		@Override
		public boolean equalsFilter(ItemsFilter filter) {
			// Two filters are equal only when the base check agrees and all five options match.
			if (filter instanceof SymbolsFilter && super.equalsFilter(filter)){
				SymbolsFilter sf=((SymbolsFilter)filter);
				return sf.limitToCurProject==this.limitToCurProject 
						&& sf.includeDTS==this.includeDTS 
						&& sf.includeMembers==this.includeMembers 
						&& sf.limitToExported==this.limitToExported 
						&& sf.includeVariables==this.includeVariables;
					
			}
			return false;
		}
		
		@Override
		public boolean isSubFilter(ItemsFilter filter) {
			// The given filter counts as a sub-filter only when the base check accepts it and none
			// of its options widens the set. It must not drop a project or export limit that this
			// filter has, nor include d.ts files, members or variables that this filter excludes.
			if (filter instanceof SymbolsFilter && super.isSubFilter(filter)){
				SymbolsFilter sf=((SymbolsFilter)filter);
				if ((!sf.limitToCurProject && this.limitToCurProject)
						|| (!sf.limitToExported && this.limitToExported)
						|| (sf.includeDTS && !this.includeDTS)
						|| (sf.includeMembers && !this.includeMembers)
						|| (sf.includeVariables && !this.includeVariables)) {
					return false;
				}
				return true;
			}
			return false;
		}

		public boolean limitToCurProject() {
			return limitToCurProject;
		}
		
	}

}
