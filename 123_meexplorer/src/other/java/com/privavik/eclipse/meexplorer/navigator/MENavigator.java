/*
 * Project explorer view built on the common navigator that places a search field and a filter
 * status area above the resource tree and keeps search filter history across sessions.
 * createPartControl builds the widgets, hands the viewer and controls to a search handler, then
 * restores history from the memento that saveState writes, before the handler initializes its
 * controls. It also turns show-in requests into a selection and opens closed projects on
 * double-click.
 */
package com.privavik.eclipse.meexplorer.navigator;

import com.privavik.eclipse.core.ui.util.SearchComboControl;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerSearchConstants;
import com.privavik.eclipse.meexplorer.SearchPatternData;
import com.privavik.eclipse.meexplorer.actions.MENavigatorSearchHandler;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.LinkHelperService;
import org.eclipse.ui.part.ShowInContext;

public class MENavigator extends CommonNavigator implements MEExplorerSearchConstants {

	public static final String VIEW_ID = "com.privavik.eclipse.meexplorer.MENavigator";

	/**
	 * Created in createPartControl, so it is null until the part has controls;
	 * saveSearchFilterHistory checks for that.
	 */
	private MENavigatorSearchHandler meNavigatorSearchHandler;
	private SearchComboControl searchControl;

	/**
	 * Plain stored values; nothing in this class reads them.
	 */
	private int rootMode;
	private String workingSetLabel;

	
	@Override
	public void init(IViewSite aSite, IMemento aMemento)
			throws PartInitException {			
		super.init(aSite, aMemento);	
	}
	
	@Override
	public void saveState(IMemento aMemento) {
		// History is written into the memento passed here, before the base class adds its own
		// state.
		memento = aMemento;
		
		saveSearchFilterHistory();
		
		super.saveState(aMemento);
	}
			
	private void saveSearchFilterHistory() {
		if(meNavigatorSearchHandler != null){			
			Map<String, SearchPatternData> filterSearchPatternDataHistory = meNavigatorSearchHandler.getFilterSearchPatternDataHistory();
			Collection<SearchPatternData> patternDataList = filterSearchPatternDataHistory.values();
			for (SearchPatternData searchPatternData : patternDataList) {
				// One child per history entry, keyed by the pattern string, with four flags stored
				// under the fixed keys that the restore step reads back.
				IMemento child = memento.createChild("filter_history", searchPatternData.getPatternString());
				child.putBoolean("filtermode", searchPatternData.isFileContentSearchMode());
				child.putBoolean("regex", searchPatternData.isRegExpressionEnabled());
				child.putBoolean("casesensitive", searchPatternData.isCaseSensitiveEnabled());
				child.putBoolean("folderexcludefilterstate", searchPatternData.isFolderExcludeFilter());
			}			
		}		
	}
			
	@Override
	public void createPartControl(Composite aParent) {
		// Two columns with no margins; the search field and the tree composite each span both
		// columns.
		GridLayout gridlayout = new GridLayout(2, false);
		gridlayout.marginHeight = 0;
		gridlayout.marginWidth = 0;
		aParent.setLayout(gridlayout);

		searchControl = new SearchComboControl(aParent, SWT.SEARCH | SWT.BORDER);			
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		data.horizontalIndent = 5;
		searchControl.setLayoutData(data);
		
		FilteringStatusComposite  filterControl = new FilteringStatusComposite();
		filterControl.createContents(aParent);
		
		Composite treeViewerComposite = new Composite(aParent, SWT.NONE);
		data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 2; 
		treeViewerComposite.setLayoutData(data);
		treeViewerComposite.setLayout(new FillLayout());
		// The base view builds its tree viewer inside this fill-layout composite, so the tree
		// takes all remaining space.
		super.createPartControl(treeViewerComposite);
		aParent.layout();		
		
		// Must follow super.createPartControl because the handler needs the viewer it creates.
		meNavigatorSearchHandler = new MENavigatorSearchHandler(aParent, getCommonViewer(), filterControl, searchControl);

		// Restored before initializeFilterControls so the controls start with the saved entries.
		restoreSearchFilterHistoryState();
		
		meNavigatorSearchHandler.initializeFilterControls();
	}

	private void restoreSearchFilterHistoryState() {
		if(memento != null){
			Map<String, SearchPatternData> filterSearchPatternDataHistory = meNavigatorSearchHandler.getFilterSearchPatternDataHistory();
			// Cleared first so a restore replaces rather than merges; a later child with the same
			// pattern overwrites an earlier one.
			filterSearchPatternDataHistory.clear();
			for (IMemento child : memento.getChildren("filter_history")) {
				String patternString = child.getID();
				boolean isFileContentSearchMode = false;
				boolean regExpressionEnableState = false;
				boolean caseSensitiveEnableState = false;
				boolean isFolderExcludeFilter = false;
				// getBoolean yields null for an absent key and unboxing it throws, which is
				// swallowed; flags read before the missing key keep their values and the rest stay
				// false, e.g. a child without "regex" keeps its file-content mode but loses case
				// sensitivity.
				try {
					isFileContentSearchMode = child.getBoolean("filtermode");
					regExpressionEnableState = child.getBoolean("regex");
					caseSensitiveEnableState = child.getBoolean("casesensitive");
					
					isFolderExcludeFilter = child.getBoolean("folderexcludefilterstate");
				}
				catch (Exception e) {
				}
				filterSearchPatternDataHistory.put(patternString, new SearchPatternData(patternString, isFileContentSearchMode, regExpressionEnableState, caseSensitiveEnableState, isFolderExcludeFilter));						
			}			
		}		
	}
	
	public MENavigatorSearchHandler getMENavigatorSearchHandler() {
		return meNavigatorSearchHandler;
	}
	
	public boolean show(ShowInContext context) {
		if (context == null) {
			return false;
		}
		
		ISelection selection = context.getSelection(); 
		if (selection != null && !selection.isEmpty()){
			if(selection instanceof IStructuredSelection){
				selectReveal(selection);
				// Counts as shown only when the viewer actually accepted the selection; otherwise
				// the input is tried.
				if (!getCommonViewer().getSelection().isEmpty()) {
					return true;
				}
			}
		}

		Object input = context.getInput();
		if (input != null) {
			if (input instanceof IEditorInput) {
				LinkHelperService lhs = getLinkHelperService();
				selection = lhs.getSelectionFor((IEditorInput) input);
				if (selection != null && !selection.isEmpty()) {
					selectReveal(selection);	
					return true;
				}
			}
			
			// Last resort: reveals the raw input and reports success even if the viewer holds no
			// matching element.
			selection = new StructuredSelection(input);
			selectReveal(selection);
			return true;
		}
		
		return false;
	}

	@Override
	protected void handleDoubleClick(DoubleClickEvent anEvent) {		
		ICommandService commandService = (ICommandService) getViewSite().getService(ICommandService.class);
		Command openProjectCommand = commandService.getCommand("org.eclipse.ui.project.openProject");
		// Only when the command exists and has an active handler; otherwise default handling runs.
		if (openProjectCommand != null && openProjectCommand.isHandled()) {				
			IStructuredSelection selection = (IStructuredSelection) anEvent.getSelection();
			Object element = selection.getFirstElement();
			// A closed project runs the open-project command instead of the default behavior, and
			// the method returns without the base handler even when the command fails, which is
			// only logged.
			if (element instanceof IProject && !((IProject) element).isOpen()) {
				try {
					openProjectCommand.executeWithChecks(new ExecutionEvent());
				} catch (CommandException ex) {
					MEExplorerPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.meexplorer", 
							"'Open Project' failed", ex));
				}
				return;
			}
		}
		super.handleDoubleClick(anEvent);
	}

	public int getRootMode() {
		return rootMode;
	}

	public void setRootMode(int rootMode) {
		this.rootMode = rootMode;
	}

	public String getWorkingSetLabel() {
		return workingSetLabel;
	}

	public void setWorkingSetLabel(String workingSetLabel) {
		this.workingSetLabel = workingSetLabel;
	}
	
}
