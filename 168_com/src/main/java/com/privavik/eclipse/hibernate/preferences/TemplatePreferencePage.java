/*
 * Preference page showing a fixed tree of template categories beside a column of New Category, New
 * Template, Edit and Delete buttons, none of which has a listener. The tree is built from nested
 * Object arrays. In a nested array, the first element is the category label and the rest are its
 * children, while every element of the root array is a top-level item. The content provider and
 * label provider both rely on this shape.
 */
package com.privavik.eclipse.hibernate.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class TemplatePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Each category array holds its label at index 0 followed by its entries, so jsf shows as a
	 * JSF folder with Managed Bean and Referenced Bean under it.
	 */
	private static final Object[] jsf = new Object[] { "JSF", "Managed Bean",
			"Referenced Bean"	};
	private static final Object[] struts = new Object[] { "Struts", "Action",
			"Form", "Forward"	};
	private static final Object[] dao = new Object[] { "DAO", "JNDI DAO",
			"Spring DAO"	};
	/**
	 * This is the root input: all five elements are top-level items, so POJO and the mapping file
	 * are leaves, while dao, jsf and struts are folders.
	 */
	private static final Object[] top = new Object[] { "POJO",
			"Mapping File (*.hbm.xml)", dao, jsf, struts	};

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		TreeViewer tv = new TreeViewer(composite);
		tv.setContentProvider(new ITreeContentProvider() {

			// Skips the label at index 0, so struts gives Action, Form and Forward. Non-array
			// elements have no children, which matches hasChildren.
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof Object[]) {
					Object[] parentA = (Object[]) parentElement;
					Object[] children = new Object[parentA.length - 1];
					System.arraycopy(parentA, 1, children, 0, children.length);
					return children;
				}
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				if (element instanceof Object[])
					return true;
				else
					return false;
			}

			// The input is returned whole, so index 0 of the root array is a normal item, unlike
			// in nested arrays.
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		});
		tv.setLabelProvider(new LabelProvider() {
			// An array is named by its first element and anything else by toString; dao, for
			// example, shows as DAO.
			public String getText(Object element) {
				if (element instanceof Object[]) {
					Object[] objs = (Object[]) element;
					return objs[0].toString();
				} else {
					return element.toString();
				}
			}

			// Arrays get the shared folder image and leaves get the file image, matching
			// hasChildren.
			public Image getImage(Object element) {
				if (element instanceof Object[]) {
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_OBJ_FOLDER);
				} else {
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_OBJ_FILE);
				}
			}

		});
		tv.setInput(top);
		tv.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonBar = new Composite(composite, SWT.NONE);
		buttonBar.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		buttonBar.setLayoutData(gd);
		Button button = new Button(buttonBar, SWT.PUSH);
		button.setText("New Category");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);

		button = new Button(buttonBar, SWT.PUSH);
		button.setText("New Template");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);

		button = new Button(buttonBar, SWT.PUSH);
		button.setText("Edit");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);

		button = new Button(buttonBar, SWT.PUSH);
		button.setText("Delete");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);

		return composite;
	}

	/**
	 * Restore Defaults and Apply are removed because this page keeps no values.
	 */
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();

	}

}
