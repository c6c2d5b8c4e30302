/*
 * Quick outline popup that shows the Tern outline of a JavaScript element. setInput builds a
 * TernFileContext and a RefreshOutlineJob for the tree viewer, schedules the job, and passes it to
 * the base class as input. Typed filter text sets name patterns on a NamePatternsFilter. Choosing
 * an element opens it through OpenInEditorHelper.
 */
package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.internal.ui.text.AbstractInformationControl;
import org.eclipse.wst.jsdt.ui.JavaScriptElementLabels;
import org.eclipse.wst.jsdt.ui.actions.CustomFiltersActionGroup;

import tern.server.protocol.outline.IJSNode;

@SuppressWarnings("restriction")
public class JSOutlineInformationControl extends AbstractInformationControl {
	
	private LexicalSortingAction lexicalSortingAction;
	
	private NamePatternsFilter namesFilter;
	
	public JSOutlineInformationControl(Shell parent, int shellStyle,
			int treeStyle, String commandId) {
		super(parent, shellStyle, treeStyle, commandId, true);
	}
	

	/*
	 * @see IInformationControl#setInput(Object)
	 */
	public void setInput(Object information) {
		// A null or String input clears the tree instead of being cast; any other input is cast to
		// IJavaScriptElement.
		if (information == null || information instanceof String) {
			inputChanged(null, null);
			return;
		}
		
		IJavaScriptElement je = (IJavaScriptElement)information;
		
		TernFileContext context = new TernFileContext(je);
		RefreshOutlineJob refreshJob = new RefreshOutlineJob((CommonViewer)getTreeViewer(), context);
		refreshJob.schedule();
		
		inputChanged(refreshJob, information);
	}
	  
	
	
	@SuppressWarnings({ "restriction", "rawtypes", "unchecked" })
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		CommonViewer treeViewer = new CommonViewer(
				"com.privavik.eclipse.javascript.tern.outline", parent,
				SWT.MULTI);

	    // namesFilter and lexicalSortingAction are assigned here; setMatcherString, findElement
	    // and fillViewMenu read them later.
	    namesFilter= new NamePatternsFilter();
		treeViewer.addFilter(namesFilter);
		lexicalSortingAction= new LexicalSortingAction(treeViewer);
		return treeViewer;
	}

	protected String getStatusFieldText() {
		return "";
	}

	protected String getId() {
		return "org.eclipse.wst.jsdt.internal.ui.text.QuickOutline"; //$NON-NLS-1$
	}
	
	
	
	protected CustomFiltersActionGroup createCustomFiltersActionGroup(TreeViewer viewer) {
		return new QuickOutlineFiltersActionGroup(getId(), viewer);
	}
	
	@Override
	protected Text createFilterText(Composite parent) {
		return super.createFilterText(parent);
	}

	protected void handleStatusFieldClicked() {
	
	}
	
	protected void fillViewMenu(IMenuManager viewMenu) {
		fCustomFiltersActionGroup.fillViewMenu(viewMenu);
		viewMenu.add(new Separator("Sorters")); 
		viewMenu.add(lexicalSortingAction);
	}
	
	
	
	/**
	 * An empty pattern clears the patterns. Otherwise two patterns are set: the typed text, and a
	 * variant prefixed by a wildcard and JavaScriptElementLabels.CONCAT_STRING, so that typing foo
	 * also matches labels where foo follows that separator.
	 */
	protected void setMatcherString(String pattern, boolean update) {
		if (pattern.length() == 0) {
			namesFilter.setPatterns();
		} else {
			String pattern2 = '*' + JavaScriptElementLabels.CONCAT_STRING + pattern;
			namesFilter.setPatterns(pattern, pattern2);
		}
		if (update)
			stringMatcherUpdated();
	}
	
	
	protected void gotoSelectedElement() {
		Object selectedElement= getSelectedElement();
		if (selectedElement instanceof IJSNode) {
			// Force is true here, as with a double-click in the outline page.
			OpenInEditorHelper.openInEditor((IJSNode) selectedElement, true);
		}
	}
	
	protected void selectFirstMatch() {
		Tree tree= getTreeViewer().getTree();
		Object element= findElement(tree.getItems());
		// When nothing matches, an empty selection is set, which clears any earlier one.
		getTreeViewer().setSelection(element != null ? new StructuredSelection(element) : StructuredSelection.EMPTY, true);
	}
	
	/**
	 * Depth-first search for the first IJSNode whose label matches the filter; with no filter, the
	 * first IJSNode found is returned. Items whose data is not an IJSNode are skipped along with
	 * their children.
	 */
	private Object findElement(TreeItem[] items) {
		ILabelProvider labelProvider= (ILabelProvider)getTreeViewer().getLabelProvider();
		for (TreeItem item : items) {
			Object element= item.getData();
			if (element instanceof IJSNode) {
				IJSNode existingNode = (IJSNode) element;
				if (namesFilter == null) {
					return existingNode;
				}
				String label= labelProvider.getText(element);
				if (namesFilter.match(label)) {
					return element;
				}
				element= findElement(item.getItems());
				if (element != null)
					return element;
			}
		}
		return null;
	}

}
