/*
 * Presents the ME classpath containers that can still be added to a Java build path as a checked
 * list, and returns the checked ones as classpath entries. initialize fills the list from
 * MEClasspathContainerManager. Each change to the list reaches doDialogFieldChanged through
 * LibraryListAdapter. That method checks the containers of any modules the checked ones require,
 * then sets the page status. getNewContainers and getSelection turn the checked elements into
 * IClasspathEntry objects, and LibaryLabelProvider labels each row with the container's
 * description.
 */
package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPUserLibraryElement;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Class will handle the selection of ME libraries in the Java Build
 * Path inclusion dialog
 * 
 */
public class MELibraryWizardPage extends NewElementWizardPage implements
		IClasspathContainerPage, IClasspathContainerPageExtension,
		IClasspathContainerPageExtension2 {

	/**
	 * Holds the page's result: its checked elements are what getNewContainers converts, and its
	 * listener callbacks drive validation and dependency checking.
	 */
	private SingleSelectCheckedListDialogField fLibrarySelector;
	private CPUserLibraryElement fEditResult;
	private Set fUsedPaths;
	/**
	 * When true, validation accepts only one checked library and a double-click cannot uncheck a
	 * row.
	 */
	private boolean fIsEditMode;
	private IJavaProject fProject;
	/**
	 * Reentrancy guard for clearSelection, true only while the list's selection is being cleared.
	 */
	private boolean clearingSelection;

	public MELibraryWizardPage() {
		super("MELibraryWizardPage");
		setTitle(Messages.MELibraryWizardPage_title);
		setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);
		updateDescription(null);
		fUsedPaths = new HashSet();

		fProject = MEClasspathContainerManager.getPlaceholderProject();

		// One adapter serves as both the list adapter (double-clicks) and the field listener
		// (check changes), so both kinds of event reach this page.
		LibraryListAdapter adapter = new LibraryListAdapter();

		// No custom buttons, so the list shows only its entries.
		String[] buttonLabels = new String[] {};

		fLibrarySelector = new SingleSelectCheckedListDialogField(adapter,
				buttonLabels, new LibaryLabelProvider());
		fLibrarySelector.setDialogFieldListener(adapter);
		fLibrarySelector
				.setLabelText(Messages.MELibraryWizardPage_list_library_selector_label);

		fEditResult = null;

		// Nothing is checked yet, so the page starts with the zero-selection error and cannot
		// complete until the user checks a library.
		updateStatus(validateSetting(Collections.EMPTY_LIST));
	}

	/**
	 * Returns an empty list instead of failing if called before the list field exists.
	 */
	private List getCheckedLibraries() {
		if (fLibrarySelector == null) {
			return Collections.EMPTY_LIST;
		}
		return fLibrarySelector.getCheckedElements();
	}

	private List getAllModules() {
		if (fLibrarySelector == null) {
			return Collections.EMPTY_LIST;
		}
		return fLibrarySelector.getElements();
	}

	private void updateDescription(IClasspathEntry classpathEntry) {
		setDescription(Messages.MELibraryWizardPage_description);
	}

	/**
	 * Only check changes on the library list matter; with nothing checked the dependency step is
	 * skipped and the zero-selection error is shown.
	 */
	private void doDialogFieldChanged(DialogField field) {
		if (field == fLibrarySelector) {
			List selected = getCheckedLibraries();
			if (selected.isEmpty()) {
				updateStatus(validateSetting(selected));
				return;
			}

			selectDependentLibrariesIfNeeded();

			updateStatus(validateSetting(selected));
		}
	}

	/**
	 * Example: if the user checks container A and A's module requires a module whose meLibraryId
	 * is "melibrary.x.y.B", the listed container whose path is that string gets checked too.
	 */
	private void selectDependentLibrariesIfNeeded() {
		List libList = getCheckedLibraries();
		if (libList == null || libList.isEmpty()) {
			return;
		}

		// Get Required Modules
		HashSet requiredMECPContainerIds = new HashSet();
		for (Iterator iter = libList.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof MEClasspathContainer) {
				Module module = ModuleManager
						.getModelForCPContainer((MEClasspathContainer) element);
				Module[] localRequiredModules = ModuleManager
						.getRequiredModules(module);
				for (int i = 0; i < localRequiredModules.length; i++) {
					requiredMECPContainerIds.add(localRequiredModules[i]
							.getMeLibraryId());
				}
			}
		}

		if (requiredMECPContainerIds.isEmpty()) {
			return;
		}

		// Select all required Modules
		List libItems = getAllModules();
		for (Iterator iter = libItems.iterator(); iter.hasNext();) {
			// The cast relies on initialize having filled the list with MEClasspathContainer
			// elements only.
			MEClasspathContainer meCPContainer = (MEClasspathContainer) iter
					.next();
			String id = meCPContainer.getPath().toPortableString();
			// Matching uses the container path's portable string, the same form ModuleManager
			// compares with a module's meLibraryId; rows that are already checked are left alone.
			if (requiredMECPContainerIds.contains(id)
					&& !fLibrarySelector.isChecked(meCPContainer)) {
				fLibrarySelector.setChecked(meCPContainer, true);
			}
		}
	}

	// -------- validation ------

	private IStatus validateSetting(List selected) {
		// Returns an error status for zero checked libraries, and also for more than one in edit
		// mode; otherwise it returns an OK status.
		int nSelected = selected.size();
		if (nSelected == 0) {
			return new StatusInfo(IStatus.ERROR,
					Messages.MELibraryWizardPage_error_selection_zero);
		}
		if (fIsEditMode && nSelected > 1) {
			return new StatusInfo(IStatus.ERROR,
					Messages.MELibraryWizardPage_error_selection_onlyone);
		}
		return new StatusInfo();
	}

	private void doDoubleClicked(ListDialogField field) {
		// A toggle happens only when exactly one row is selected, so a double-click with several
		// rows selected changes no check state.
		List list = fLibrarySelector.getSelectedElements();
		if (list.size() == 1) {
			Object elem = list.get(0);
			boolean state = fLibrarySelector.isChecked(elem);
			// In edit mode a checked row stays checked; otherwise the double-click flips the
			// state.
			if (!state || !fIsEditMode) {
				fLibrarySelector.setChecked(elem, !state);
			}
		}
		// Clears the row highlight so that only the check marks show what was chosen.
		clearSelection();
	}

	/*
	 * @see WizardPage#createControl
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// Lays out the single list field in the new composite, and the list grabs horizontal
		// space.
		LayoutUtil.doDefaultLayout(composite,
				new DialogField[] { fLibrarySelector }, true);

		LayoutUtil.setHorizontalGrabbing(fLibrarySelector.getListControl(null));

		Dialog.applyDialogFont(composite);

		setControl(composite);
	}

	// ---------- IClasspathContainerPage ---------

	/*
	 * @see IWizardPage#finish
	 */

	public boolean finish() {
		// The container entries are read later through getSelection or getNewContainers, so
		// finishing needs no work of its own.
		return true;
	}

	/*
	 * @see IClasspathContainerPage#getSelection
	 */

	public IClasspathEntry getSelection() {
		// Returns the first checked entry, or null when nothing is checked.
		IClasspathEntry[] containers = getNewContainers();
		if (!Util.isNullOrEmpty(containers)) {
			return containers[0];
		}
		return null;
	}

	// ---------- IClasspathContainerPageExtension ---------

	/*
	 * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2#getNewContainers()
	 */

	public IClasspathEntry[] getNewContainers() {
		// Entries follow the order of the checked elements.
		List selected = fLibrarySelector.getCheckedElements();
		IClasspathEntry[] res = new IClasspathEntry[selected.size()];
		for (int i = 0; i < res.length; i++) {
			MEClasspathContainer curr = ((MEClasspathContainer) selected.get(i));
			res[i] = curr.asIClasspathEntry();
		}
		return res;
	}

	/*
	 * @see IClasspathContainerPage#setSelection
	 */

	public void setSelection(IClasspathEntry containerEntry) {
	}

	/*
	 * @see IClasspathContainerPageExtension#initialize(IJavaProject, IClasspathEntry[])
	 */

	public void initialize(IJavaProject project,
			IClasspathEntry[] currentEntries) {
		// Replaces the list contents with the containers the manager returns for the entries
		// already on the build path.
		MEClasspathContainer[] listElements = MEClasspathContainerManager
				.getMissingMEClasspathContainers(currentEntries);
		fLibrarySelector.setElements(Arrays.asList(listElements));
	}

	protected void clearSelection() {
		try {
			// A nested call made while selectElements is running does not clear again.
			if (!clearingSelection) {
				ISelection emtpySelection = new ISelection() {
					/** {@inheritDoc} */
					public boolean isEmpty() {
						return true;
					}
				};

				clearingSelection = true;
				fLibrarySelector.selectElements(emtpySelection);
			}
		} finally {
			clearingSelection = false;
		}
	}

	/**
	 * Forwards list events to the enclosing page; selection changes and button presses are
	 * ignored.
	 */
	private class LibraryListAdapter implements IListAdapter,
			IDialogFieldListener {

		public LibraryListAdapter() {
		}

		// ------------ IListAdapter --------------

		public void customButtonPressed(ListDialogField field, int index) {
		}

		public void selectionChanged(ListDialogField field) {
			// do nothing;
		}

		public void doubleClicked(ListDialogField field) {
			MELibraryWizardPage.this.doDoubleClicked(field);
		}

		// ------------- IDialogFieldListener --------------

		public void dialogFieldChanged(DialogField field) {
			doDialogFieldChanged(field);
		}

	}

	/**
	 * Labels rows by the container's description, with no image.
	 */
	private class LibaryLabelProvider implements ILabelProvider {

		/*
		 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/*
		 * @see IBaseLabelProvider#dispose
		 */
		public void dispose() {
		}

		/*
		 * @see IBaseLabelProvider#isLabelProperty(Object, String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/*
		 * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

		/*
		 * @see ILabelProvider#getImage(Object)
		 */
		public Image getImage(Object element) {
			return null;

		}

		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			String result = null;
			// Elements that are not MEClasspathContainer get a null label.
			if (element instanceof MEClasspathContainer) {
				MEClasspathContainer e = (MEClasspathContainer) element;
				result = e.getDescription();
			}
			return result;
		}
	}

}
