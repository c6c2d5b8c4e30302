package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ISessionTreeClosedListener;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.EditDataView;
import com.privavik.eclipse.sqlexplorer.views.SQLExplorerViewConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the table's rows for editing in an Edit Data view (one view a table, its secondary id the
 * table's qualified name); the view closes itself when the session closes.
 */
public class TableDirectEditInView extends Action {

	private final SessionTreeNode _sessionNode;
	private final TableNode _node;

	public TableDirectEditInView(SessionTreeNode sessionNode, TableNode node) {
		super(Messages.TableDirectEditInViewAction_text);
		_sessionNode = sessionNode;
		_node = node;
	}

	public void run() {
		try {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart part = page.showView(SQLExplorerViewConstants.SQLEXPLORER_EDITTABLE,
					_node.getTableInfo().getQualifiedName(), IWorkbenchPage.VIEW_ACTIVATE);
			final EditDataView view = (EditDataView) part;
			view.setSessionAndNode(_node, _sessionNode);
			if (view.getListener() == null) {
				view.setListener(new ISessionTreeClosedListener() {
					public void sessionTreeClosed() {
						page.hideView(view);
					}
				});
			}
			view.showRowSet();
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.TableDirectEditInView_error_open_view, e);
		}
	}
}
