package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Wizard page that offers the libraries (library modules and user libraries) a capability adds to
 * a project. Subclasses fill validLibList in initLibraryList and name the modules to check at the
 * start in preselectedSet (module ids); checking a module checks the modules it requires. Items
 * in greyedList are shown checked and cannot be changed.
 */
public abstract class NewLibraryWizardPage extends NewCoreWizardPage {

	protected IJavaProject javaProject;

	/** The offered libraries: Module or user library name (String). */
	protected List validLibList = new ArrayList();

	/** Ids of the modules checked when the list is filled. */
	protected Set preselectedSet = new HashSet();

	/** Libraries shown checked and greyed (already installed). */
	protected List greyedList = new ArrayList();

	protected CheckedListDialogField librariesDF;

	public NewLibraryWizardPage(IJavaProject theJavaProject, String pageName, String pageTitle, String pageDescription) {
		super(pageName);
		setTitle(pageTitle);
		setDescription(pageDescription);
		javaProject = theJavaProject;
		librariesDF = new CheckedListDialogField(getAdapter(), new String[0], new ModuleUserLibListLabelProvider());
		librariesDF.setDialogFieldListener(getAdapter());
	}

	/** Fills validLibList and preselectedSet. */
	protected abstract void initLibraryList();

	/** @return the id of the preference page where the offered library modules are configured */
	protected abstract String getLibraryPrefPageID();

	/**
	 * Makes the project changes of this page once the project exists; the libraries themselves are
	 * installed by the wizard from getCheckedLibraries.
	 */
	protected void updateProject(IWebProject webProject, IJavaProject project, IProgressMonitor monitor) {
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createCustomHeader(composite);

		Composite libHolder = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		libHolder.setLayout(layout);
		libHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The list field fills three columns (label, list, buttons); only the list is kept.
		librariesDF.doFillIntoGrid(libHolder, 3);
		librariesDF.getLabelControl(libHolder).dispose();
		librariesDF.getButtonBox(libHolder).dispose();
		Control list = librariesDF.getListControl(libHolder);
		((GridData) list.getLayoutData()).grabExcessHorizontalSpace = true;

		Link link = new Link(composite, SWT.NONE);
		link.setText("<a>Configure library modules...</a>"); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(), getLibraryPrefPageID(), null, null).open();
				validLibList = new ArrayList();
				doUpdateLibraryList();
			}
		});

		createCustomFooter(composite);

		doUpdateLibraryList();
		setControl(composite);
	}

	/** Controls above the library list; none by default. */
	protected void createCustomHeader(Composite parent) {
	}

	/** Controls below the library list; none by default. */
	protected void createCustomFooter(Composite parent) {
	}

	/**
	 * Rebuilds the library list from initLibraryList (when validLibList is empty) and checks the
	 * preselected modules and the greyed items.
	 */
	protected void doUpdateLibraryList() {
		if (validLibList == null || validLibList.isEmpty())
			initLibraryList();
		librariesDF.setElements(validLibList);
		for (Iterator iter = validLibList.iterator(); iter.hasNext();) {
			Object lib = iter.next();
			if (lib instanceof Module && preselectedSet.contains(((Module) lib).getId()))
				checkWithRequired(lib);
		}
		greyItems();
		updateStatus(validate());
	}

	/** Shows the items of greyedList checked and unchangeable. */
	protected void greyItems() {
		for (Iterator iter = greyedList.iterator(); iter.hasNext();) {
			Object item = iter.next();
			librariesDF.setCheckedWithoutUpdate(item, true);
			librariesDF.setGrayedWithoutUpdate(item, true);
		}
	}

	/** @return the modules that must be installed together with the module */
	protected Module[] getRequiredModules(Module module) {
		return ModuleManager.getRequiredModules(module);
	}

	private void checkWithRequired(Object lib) {
		librariesDF.setCheckedWithoutUpdate(lib, true);
		if (!(lib instanceof Module))
			return;
		Module[] required = getRequiredModules((Module) lib);
		for (int i = 0; required != null && i < required.length; i++) {
			Object offered = findOffered(required[i]);
			if (offered != null && !librariesDF.isChecked(offered))
				checkWithRequired(offered);
		}
	}

	private Object findOffered(Module module) {
		for (Iterator iter = validLibList.iterator(); iter.hasNext();) {
			Object lib = iter.next();
			if (lib instanceof Module && ((Module) lib).getId().equals(module.getId()))
				return lib;
		}
		return null;
	}

	protected IStatus validate() {
		return new StatusInfo();
	}

	public List getCheckedLibraries() {
		return librariesDF.getCheckedElements();
	}

	public boolean hasJavaProject() {
		return javaProject != null;
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}

	protected void dialogFieldChanged(DialogField field) {
		if (field == librariesDF) {
			List checked = librariesDF.getCheckedElements();
			for (Iterator iter = checked.iterator(); iter.hasNext();)
				checkWithRequired(iter.next());
			greyItems();
		}
		updateStatus(validate());
	}

	protected void dialogFieldControlPressed(DialogField field) {
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}
}
