/*
 * Builds a form section that shows the Hibernate configuration in a table, with Add, Edit and
 * Remove buttons beside it, and leaves the section text and the item operations to subclasses.
 * createClient must run first, because it creates the viewer that getViewer, refresh and update
 * rely on; until then _viewer is null. update sets the object returned by getConfiguration as the
 * viewer's input, and each selection change in the table is passed on to the managed form.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section part showing its items in a TableViewer with add, edit and remove buttons.
 */
public abstract class TableSectionPart extends HibernateSectionPart {
	/**
	 * Set once, at the end of createClient; the button listeners read it only when a button is
	 * clicked, so creating it after them does no harm.
	 */
	private TableViewer _viewer;

	public TableSectionPart(
			HibernateConfigFormPage	page,
			Composite parent,
			int style)
	{
		super(page, parent, style);
	}

	protected TableViewer getViewer()
	{
		return _viewer;
	}
	
	protected void createClient(Section section, FormToolkit toolkit) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		section.setLayoutData(gd);
		section.setText(getText());
		toolkit.createCompositeSeparator(section);
		section.setDescription(getDescription());
		
		Composite sectionClient = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 2;
		sectionClient.setLayout(glayout);

		Table table = toolkit.createTable(sectionClient, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The properties table gets a 100 pixel height hint and every other subclass gets 325.
		if (this instanceof PropertiesSectionPart) {
			gd.heightHint = 100;
		} else {
			gd.heightHint = 325;
		}
		table.setLayoutData(gd);
		
		Composite buttonPane = toolkit.createComposite(sectionClient, SWT.NONE);
		gd = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
		buttonPane.setLayoutData(gd);
		glayout = new GridLayout();
		glayout.numColumns = 1;
		glayout.marginWidth = 0;
		glayout.marginHeight = 0;
		buttonPane.setLayout(glayout);
		Button addButton = toolkit.createButton(buttonPane, Messages.common_button_add, SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addItem();
			}
		});
		Button editButton = toolkit.createButton(buttonPane, Messages.common_button_edit, SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getFirstElement returns null for an empty selection, so editItem must accept
				// null when Edit is pressed with nothing selected.
				IStructuredSelection selection = (IStructuredSelection ) _viewer.getSelection();
				editItem(selection.getFirstElement());
			}
		});
		Button removeButton = toolkit.createButton(buttonPane, Messages.common_button_remove, SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection ) _viewer.getSelection();
				// Each selected element is removed in turn; an empty selection makes no removeItem
				// call.
				for (Iterator i = selection.iterator(); i.hasNext(); ) {
					removeItem(i.next());
				}
			}
		});
		toolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);
		
		_viewer = new TableViewer(table);
		_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The selection is forwarded with this part as its source, so other parts of the
				// managed form can react to the row the user picked.
				getManagedForm().fireSelectionChanged(TableSectionPart.this, event.getSelection());
			}
		});
	}

	public void refresh() {
		// The viewer is refreshed before the superclass refresh runs.
		getViewer().refresh();
		super.refresh();
	}

	protected void initialize(IHibernateConfiguration config)
	{
	}
	
	protected void update()
	{
		// Replacing the input makes the viewer rebuild its rows from the current configuration
		// object.
		getViewer().setInput(getConfiguration());
	}
	
	/**
	 * Title shown on the section; getDescription below supplies the text shown under it.
	 */
	public abstract String getText();
	public abstract String getDescription();
	protected abstract void addItem();
	protected abstract void editItem(Object item);
	protected abstract void removeItem(Object item);
}
