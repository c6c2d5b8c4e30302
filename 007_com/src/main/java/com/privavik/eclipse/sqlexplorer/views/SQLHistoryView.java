package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.core.SqlHistoryChangedListener;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * The statements run in this session of the workbench (the plug-in's SQL history), newest
 * added last; a statement can be opened in a new SQL editor (also by double click), copied to the
 * clipboard or removed from the history.
 */
public class SQLHistoryView extends ViewPart implements SqlHistoryChangedListener {

	private TableViewer _viewer;

	public void createPartControl(Composite parent) {
		_viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		_viewer.getTable().setHeaderVisible(true);
		TableColumn column = new TableColumn(_viewer.getTable(), SWT.LEFT);
		column.setText(Messages.SQLHistoryView_column_previous_sql);
		column.setWidth(600);
		_viewer.setContentProvider(new ArrayContentProvider());
		_viewer.setLabelProvider(new LabelProvider());
		_viewer.setInput(SQLExplorerPlugin.getDefault().getSQLHistory());
		_viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				openInEditor();
			}
		});
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (_viewer.getSelection().isEmpty()) {
					return;
				}
				manager.add(new Action(Messages.SQLHistoryView_open_in_editor) {
					public void run() {
						openInEditor();
					}
				});
				manager.add(new Action(Messages.SQLHistoryView_copy_to_clipboard) {
					public void run() {
						copyToClipboard();
					}
				});
				manager.add(new Action(Messages.SQLHistoryView_remove_from_history) {
					public void run() {
						SQLExplorerPlugin.getDefault().getSQLHistory().removeAll(selected());
						_viewer.refresh();
					}
				});
			}
		});
		_viewer.getTable().setMenu(menu.createContextMenu(_viewer.getTable()));
		SQLExplorerPlugin.getDefault().addListener(this);
	}

	private java.util.List selected() {
		return ((IStructuredSelection) _viewer.getSelection()).toList();
	}

	private String selectedText() {
		StringBuilder text = new StringBuilder();
		for (Object sql : selected()) {
			text.append(sql).append(";\n"); //$NON-NLS-1$
		}
		return text.toString();
	}

	private void openInEditor() {
		if (_viewer.getSelection().isEmpty()) {
			return;
		}
		try {
			SQLEditorInput input = new SQLEditorInput(Messages.format(Messages.SQLHistoryView_editor_input_name,
					SQLExplorerPlugin.getDefault().getNextElement()));
			IWorkbenchPage page = getSite().getPage();
			SQLEditor editor = (SQLEditor) page.openEditor(input, "com.privavik.eclipse.sqlexplorer.editors.SQLEditor"); //$NON-NLS-1$
			editor.setText(selectedText());
		} catch (Throwable e) {
			SQLExplorerPlugin.error(Messages.SQLHistoryView_error_creating_sql_editor, e);
		}
	}

	private void copyToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			clipboard.setContents(new Object[] { selectedText() }, new Transfer[] { TextTransfer.getInstance() });
		} catch (Throwable e) {
			SQLExplorerPlugin.error(Messages.SQLHistoryView_error_copying_to_clipboard, e);
		} finally {
			clipboard.dispose();
		}
	}

	/** The history got a statement: shown when the view's display gets to it. */
	public void changed() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!_viewer.getControl().isDisposed()) {
					_viewer.refresh();
				}
			}
		});
	}

	public void dispose() {
		SQLExplorerPlugin.getDefault().removeListener(this);
		super.dispose();
	}

	public void setFocus() {
		_viewer.getControl().setFocus();
	}
}
