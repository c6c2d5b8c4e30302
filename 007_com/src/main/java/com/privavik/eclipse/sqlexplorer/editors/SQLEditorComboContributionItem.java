/*
 * Builds a combo box for a toolbar or a composite, optionally preceded by a label in a two-column
 * grid. setItems and setLabel must be called before fill, because createControl reads them only
 * once. Selection and loss of focus call refresh, an empty hook for subclasses to fill in.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SQLEditorComboContributionItem extends ContributionItem {

	protected Composite container;
	protected Combo combo;
	/**
	 * Index of the last selected entry as reported by the combo, or -1 when nothing is selected.
	 */
	protected int selIndex;

	private ToolItem toolItem;
	private String[] items;
	/**
	 * By default the drop-down is read-only, so only listed items can be picked.
	 */
	private int style = SWT.DROP_DOWN | SWT.READ_ONLY;
	private String labelString;
	private Label label;

	public SQLEditorComboContributionItem() { 
	} 
	
	/** 
	 * Creates a combo box with the given SWT style bits. 
	 * @param style SWT style bits for the combo box 
	 */ 
	public SQLEditorComboContributionItem(int style) { 
		this.style = style; 
	}
 
	
	public final void fill(Composite parent) {
		createControl(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IContributionItem#fill(org.eclipse.swt.widgets.ToolBar,
	 *      int)
	 */
	public void fill(ToolBar parent, int index) {
		// A separator tool item can host any control, but its width must be set by hand, which
		// createControl does.
		toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
		Control control = createControl(parent);
		toolItem.setControl(control);
	}

	protected Control createControl(Composite parent) {

		if (labelString != null) {
			parent = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			parent.setLayoutData(gd);
			label = new Label(parent, SWT.NONE);
			label.setText(labelString);
			container = parent;
		}

		combo = new Combo(parent, style);
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleWidgetSelected(e);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				handleWidgetSelected(e);
			}
		});

		combo.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				refresh(false);	
			}
		});
		
		if (items != null) {
			combo.setItems(items);
		}
		
		// Without a label, the combo is the container. The disposed check replaces a container
		// left over from an earlier fill.
		if (container == null || container.isDisposed()) {
			container = combo;
		}

		// only a tool bar fill has a tool item to size
		if (toolItem != null) {
			toolItem.setWidth(computeWidth(container));
		}

		// The first refresh asks subclasses to repopulate; later calls pass false.
		refresh(true);
		
		return container;
	}

	protected int computeWidth(Control control) {
		return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	}

	protected void handleWidgetSelected(SelectionEvent event) {
		selIndex = combo.getSelectionIndex();
		refresh(false);
	}

	protected void refresh(boolean repopulateCombo) {
	}

	/**
	 * Works only after fill(ToolBar, int) has created the tool item.
	 */
	public void resetWidth() {
		toolItem.setWidth(computeWidth(container));
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setLabel(String label) {
		this.labelString = label;
	}

	public Combo getCombo() {
		return combo;
	}

	protected void setWidth(int width) {
		toolItem.setWidth(width);
	}

	/**
	 * Needs a prior fill, since only createControl sets the container.
	 */
	public void setVisible(boolean visible) {
		container.setVisible(visible);
	}
}
