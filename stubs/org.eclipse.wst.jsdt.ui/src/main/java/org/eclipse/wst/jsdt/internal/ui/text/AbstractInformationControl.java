// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the base of a quick
// view popup (as the quick outline): a filter text over a tree; typing filters the tree and selects the first match, Enter
// or a double click goes to the selected element and closes the popup; the popup menu holds the view menu.
package org.eclipse.wst.jsdt.internal.ui.text;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.jsdt.ui.actions.CustomFiltersActionGroup;

public abstract class AbstractInformationControl extends PopupDialog implements IInformationControl,
		IInformationControlExtension, IInformationControlExtension2 {

	private final int treeStyle;
	private TreeViewer treeViewer;
	private Text filterText;
	protected CustomFiltersActionGroup fCustomFiltersActionGroup;

	public AbstractInformationControl(Shell parent, int shellStyle, int treeStyle, String invokingCommandId,
			boolean showStatusField) {
		super(parent, shellStyle, true, true, false, true, true, null, null);
		this.treeStyle = treeStyle;
		create();
	}

	protected abstract TreeViewer createTreeViewer(Composite parent, int style);

	protected abstract String getId();

	protected abstract String getStatusFieldText();

	protected abstract void handleStatusFieldClicked();

	protected abstract CustomFiltersActionGroup createCustomFiltersActionGroup(TreeViewer viewer);

	/** Sets the pattern the tree is filtered with; update: refresh the tree and select the first match. */
	protected abstract void setMatcherString(String pattern, boolean update);

	protected abstract void gotoSelectedElement();

	protected abstract void selectFirstMatch();

	@Override
	protected Control createTitleControl(Composite parent) {
		filterText = createFilterText(parent);
		return filterText;
	}

	protected Text createFilterText(Composite parent) {
		Text text = new Text(parent, SWT.NONE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addListener(SWT.Modify, e -> setMatcherString(text.getText(), true));
		text.addListener(SWT.DefaultSelection, e -> {
			gotoSelectedElement();
			close();
		});
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_DOWN && treeViewer != null) {
				treeViewer.getTree().setFocus();
			}
		});
		return text;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		treeViewer = createTreeViewer(parent, treeStyle);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.getControl().addListener(SWT.DefaultSelection, e -> {
			gotoSelectedElement();
			close();
		});
		fCustomFiltersActionGroup = createCustomFiltersActionGroup(treeViewer);
		return treeViewer.getControl();
	}

	@Override
	protected void fillDialogMenu(IMenuManager dialogMenu) {
		super.fillDialogMenu(dialogMenu);
		fillViewMenu(dialogMenu);
	}

	protected void fillViewMenu(IMenuManager viewMenu) {
	}

	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	protected Object getSelectedElement() {
		return treeViewer == null ? null : ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
	}

	/** Refreshes the tree with the filter and selects the first match. */
	protected void stringMatcherUpdated() {
		treeViewer.getControl().setRedraw(false);
		treeViewer.refresh();
		treeViewer.expandAll();
		selectFirstMatch();
		treeViewer.getControl().setRedraw(true);
	}

	/** Shows the new input in the tree, with the filter cleared. */
	protected void inputChanged(Object newInput, Object newSelection) {
		filterText.setText("");
		treeViewer.setInput(newInput);
	}

	public void setInformation(String information) {
	}

	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	public Point computeSizeHint() {
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			open();
			filterText.setFocus();
		} else {
			getShell().setVisible(false);
		}
	}

	public void setSize(int width, int height) {
		getShell().setSize(width, height);
	}

	public void setLocation(Point location) {
		getShell().setLocation(location);
	}

	public void dispose() {
		close();
	}

	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener) {
		getShell().removeDisposeListener(listener);
	}

	public void setForegroundColor(Color foreground) {
		applyForegroundColor(foreground, getContents());
	}

	public void setBackgroundColor(Color background) {
		applyBackgroundColor(background, getContents());
	}

	public boolean isFocusControl() {
		return getShell().getDisplay().getActiveShell() == getShell();
	}

	public void setFocus() {
		getShell().forceFocus();
		filterText.setFocus();
	}

	public void addFocusListener(FocusListener listener) {
		getShell().addFocusListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		getShell().removeFocusListener(listener);
	}

	public boolean hasContents() {
		return treeViewer != null && treeViewer.getInput() != null;
	}
}
