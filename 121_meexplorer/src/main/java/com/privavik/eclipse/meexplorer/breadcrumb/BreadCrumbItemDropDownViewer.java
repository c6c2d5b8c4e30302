package com.privavik.eclipse.meexplorer.breadcrumb;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The drop down of a breadcrumb item: a small shell under the item that lists the children of the
 * item's element (the elements the next item can be), through the item's own content and label
 * providers, the breadcrumb's sorter and the drop-down filters. Choosing one hands it to
 * MEBreadCrumbViewer.handleDropDownViewerSelection, which makes it the last item and opens its
 * drop down in turn. The shell closes when it loses focus or on Escape.
 */
public class BreadCrumbItemDropDownViewer {

	private static final int MAX_WIDTH = 400;
	private static final int MAX_HEIGHT = 400;

	private final BreadCrumbItem breadCrumbItem;
	private final Shell shell;
	private final TableViewer viewer;

	public BreadCrumbItemDropDownViewer(BreadCrumbItem item) {
		this.breadCrumbItem = item;
		final MEBreadCrumbViewer breadCrumbViewer = item.getBreadCrumbViewer();
		shell = new Shell(breadCrumbViewer.getControl().getShell(), SWT.RESIZE | SWT.TOOL | SWT.ON_TOP);
		shell.setLayout(new FillLayout());
		viewer = new TableViewer(shell, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

		// The item's providers belong to the breadcrumb: they are used through these wrappers,
		// which neither take their input nor dispose them with this viewer.
		final IContentProvider itemContentProvider = item.getItemContentProvider();
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				if (itemContentProvider instanceof ITreeContentProvider) {
					Object[] children = ((ITreeContentProvider) itemContentProvider).getChildren(inputElement);
					return children != null ? children : new Object[0];
				}
				return new Object[0];
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}
		});
		final ILabelProvider itemLabelProvider = item.getItemLabelProvider();
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return itemLabelProvider.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				return itemLabelProvider.getImage(element);
			}
		});
		viewer.setComparator(breadCrumbViewer.getBcViewerSorter());
		if (breadCrumbViewer.getDropDownViewerFilters() != null) {
			viewer.setFilters(breadCrumbViewer.getDropDownViewerFilters());
		}
		viewer.setInput(item.getData());

		final Table table = viewer.getTable();
		table.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				TableItem tableItem = table.getItem(new Point(event.x, event.y));
				if (event.button == 1 && tableItem != null) {
					choose(tableItem.getData());
				}
			}
		});
		table.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				if (selected != null) {
					choose(selected);
				}
			}
		});
		table.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					close();
				}
			}
		});
		shell.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				// Closing from within the deactivation event itself is left to the event loop.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						close();
					}
				});
			}
		});
	}

	/**
	 * Opens the shell right under the item's label.
	 */
	public void openDropDownShell() {
		Rectangle labelBounds = breadCrumbItem.getNodelabel1().getBounds();
		Point location = breadCrumbItem.getNodelabel1().getParent().toDisplay(labelBounds.x, labelBounds.y + labelBounds.height);
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setBounds(location.x, location.y, Math.max(150, Math.min(size.x, MAX_WIDTH)), Math.min(size.y, MAX_HEIGHT));
		shell.open();
		viewer.getTable().setFocus();
	}

	private void choose(Object element) {
		close();
		breadCrumbItem.getBreadCrumbViewer().handleDropDownViewerSelection(element);
	}

	private void close() {
		if (!shell.isDisposed()) {
			shell.close();
			shell.dispose();
		}
	}

	public Shell getShell() {
		return shell;
	}
}
