/*
 * Shows the connection profile model as a tree and keeps that tree and the detail views in step
 * with what the user does. initialize sets the content and label providers and uses the profile
 * model as input. It then adds four listeners. A listener on the plugin's shared session tree
 * model refreshes the tree on the display thread. A selection listener sends a single selected
 * element to the connection info or table info view. An expansion listener calls getChildren on
 * tables, and a double-click listener toggles expansion or starts a connection. When the control
 * is disposed, the label provider is disposed and the session listener is removed.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.NewConnection;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModelChangedListener;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class DatabaseTreeViewer extends TreeViewer {
    /**
     * Passed to the NewConnection action on double-click so the action is initialized with the
     * owning view.
     */
    private DatabaseView _view;

    private ConnectionProfileModel _aliasModel;

    /**
     * Kept in a field so the dispose listener can remove the same instance it added.
     */
    private SessionTreeModelChangedListener _sessionListener;

    public DatabaseTreeViewer(Composite parent, int style,
            ConnectionProfileModel aliasModel, final DatabaseView view) {
        super(parent, style);
        this._aliasModel = aliasModel;
        this._view = view;
        initialize();
    }

    private void initialize() {
        setContentProvider(new DatabaseContentProvider());
        final DatabaseLabelProvider labelProvider = new DatabaseLabelProvider(
                SQLExplorerPlugin.getDefault().getExtensionManager());
        // The dispose listener reads _sessionListener only when the control is disposed, so it
        // sees the value assigned further down in this method.
        getControl().addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                labelProvider.dispose();
                SQLExplorerPlugin.getDefault().getSessionTreeModel().removeListener(_sessionListener);
            }
        });
        setLabelProvider(labelProvider);
        setUseHashlookup(true);
        setInput(_aliasModel);
        // Session tree changes are handled on the display thread through asyncExec, and the check
        // is made both before queuing and inside run.
        _sessionListener = new SessionTreeModelChangedListener() {
                    public void modelChanged(final SessionTreeNode node,
                            final SessionChangeEvent event) {
                        if (getControl().isDisposed()) {
                            return;
                        }
                        getControl().getDisplay().asyncExec(
                                new Runnable() {
                                    public void run() {
                                        // Checked again because the control can be disposed
                                        // between queuing the runnable and running it.
                                        if (getControl().isDisposed()) {
                                            return;
                                        }
                                        // Only a CHANGED event with a non-null node refreshes just
                                        // that node and selects it; any other event, or a null
                                        // node, refreshes the whole tree.
                                        if (node != null
                                                && event == SessionChangeEvent.CHANGED) {
                                            refresh(node);
                                            setSelection(new StructuredSelection(
                                                    node));
                                        } else {
                                            refresh();
                                        }
                                    }
                                });
                    }

                };
        SQLExplorerPlugin.getDefault().getSessionTreeModel().addListener(_sessionListener);
        addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent ev) {
                IStructuredSelection sel = (IStructuredSelection) ev
                        .getSelection();
                // A multi-selection does nothing, and an empty selection falls through with no
                // effect, so the detail views only follow a single element.
                if (sel.size() > 1) {
                    return;
                }
                if (!sel.isEmpty()) {
                    Object selected = sel.getFirstElement();
                    if (selected instanceof SessionTreeNode) {
                        SessionTreeNode node = (SessionTreeNode) selected;
                        try {
                            // findView returns null when the view is not open on the active page,
                            // and then nothing happens; any Throwable is reported through the
                            // plugin's error method.
                            ConnectionInfo connInfo = (ConnectionInfo) SQLExplorerPlugin
                                    .getDefault().getWorkbench()
                                    .getActiveWorkbenchWindow().getActivePage()
                                    .findView("com.privavik.eclipse.sqlexplorer.views.ConnectionInfo"); //$NON-NLS-1$
                            if (connInfo != null) {
                                connInfo.setInput(node);
                            }
                        } catch (Throwable e) {
                            SQLExplorerPlugin
                                    .error(
                                            Messages.DatabaseTreeViewer_error_opening_connection_info_view,
                                            e);
                        }
                    } else if (selected instanceof IDetailProvider
                            || selected instanceof ColumnNode) {
                        boolean forceReload = false;
                        IDetailProvider provider;
                        // A column sends its parent, cast to IDetailProvider, with forceReload
                        // false; a detail provider itself is sent with forceReload true.
                        if (selected instanceof ColumnNode) {
                            provider = (IDetailProvider) ((ColumnNode) selected)
                                    .getParent();
                            forceReload = false;
                        } else {
                            provider = (IDetailProvider) selected;
                            forceReload = true;
                        }

                        // Stays null when the provider is not a database model element, and is
                        // still passed to setInput in that case.
                        ISession activeSession = null;
                        if (provider instanceof IDatabaseModelElement) {
                            activeSession = SQLExplorerPlugin.getDefault()
                                    .getSessionTreeModel().getActiveSession(
                                            (IDatabaseModelElement) provider);
                        }
                        try {
                            TableInfoView tableInfo = (TableInfoView) SQLExplorerPlugin
                                    .getDefault().getWorkbench()
                                    .getActiveWorkbenchWindow().getActivePage()
                                    .findView("com.privavik.eclipse.sqlexplorer.views.TableInfoView"); //$NON-NLS-1$
                            if (tableInfo != null) {
                                tableInfo.setInput(activeSession, provider,
                                        forceReload);
                            }
                        } catch (Throwable e) {
                            SQLExplorerPlugin
                                    .error(
                                            Messages.DatabaseTreeViewer_error_opening_table_info_view,
                                            e);
                        }

                    }

                }
            }
        });

        addTreeListener(new ITreeViewerListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                Object element = event.getElement();
                if (element instanceof TableNode) {
                    TableNode table = ((TableNode) element);
                    // The returned children are discarded; the call is made only for its effect on
                    // the expanded table node.
                    table.getChildren();
                }

            }

            public void treeCollapsed(TreeExpansionEvent event) {

            }
        });

        addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                Object element = ((IStructuredSelection) event.getSelection())
                        .getFirstElement();
                // Expandable elements toggle between expanded and collapsed; a profile that is not
                // expandable instead runs a NewConnection action for it, initialized with the
                // owning view.
                if (isExpandable(element)) {
                    setExpandedState(element, !getExpandedState(element));
                } else if (element instanceof IConnectionProfile) {
                    NewConnection ncAction = new NewConnection(
                            (IConnectionProfile) element, ""); //$NON-NLS-1$
                    ncAction.init(_view);
                    ncAction.run();
                }
            }
        });
    }

}
