/*
 * Preference page for editing library settings for each module of Hibernate 2.1, 3.0 and 3.1, with
 * one tab per version. init fills the three read-only module combos and creates libraryEditorMap.
 * createContents then builds the tabs, stacking one MELibraryFieldEditor per module behind each
 * combo. Picking a combo entry goes through DialogFieldListener, doModuleSelected,
 * getSelectedModule and updateControls, which bring that module's editor to the top. The tab order
 * 2.1, 3.0, 3.1 is relied on by index. On OK, every editor is stored, the classpath container for
 * each module library id is set in a background operation, and the module cache is flushed.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.PreferencesMessages;
import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class HibernateLibraryPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Module pickers for the 2.1, 3.0 and 3.1 tabs. Their items follow the order of the arrays
	 * from getModules, so a combo index is also an index into that array.
	 */
	private ComboDialogField h2ModulesDF;
	private ComboDialogField h3ModulesDF;
	private ComboDialogField h31ModulesDF;

	/**
	 * Each tab's stacked page and its layout are kept so that updateControls can change which
	 * editor is on top and lay out the right tab again.
	 */
	private Composite h2LibraryPage;
	private StackLayout h2LibraryPageLayout;

	private Composite h3LibraryPage;
	private StackLayout h3LibraryPageLayout;

	private Composite h31LibraryPage;
	private StackLayout h31LibraryPageLayout;

	/**
	 * Tabs run in the order 2.1, 3.0, 3.1; getSelectedModule and updateControls map a selection
	 * index to a version by this order.
	 */
	private TabFolder folder;

	/**
	 * Maps each Module to its MELibraryFieldEditor. It is created in init, filled in
	 * createLibraryPage, and walked by performDefaults and performOk.
	 */
	private HashMap libraryEditorMap;

	public HibernateLibraryPreferencePage() {
		// The Hibernate plugin's store is used, and each field editor later gets this same store
		// in createLibraryPage.
		setPreferenceStore(HibernateCore.getDefault().getPreferenceStore());

		h2ModulesDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		h2ModulesDF
				.setLabelText(Messages.HibernateLibraryPreferencePage_label_library_modules);

		h3ModulesDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		h3ModulesDF
				.setLabelText(Messages.HibernateLibraryPreferencePage_label_library_modules);

		h31ModulesDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		h31ModulesDF
				.setLabelText(Messages.HibernateLibraryPreferencePage_label_library_modules);
	}

	/**
	 * Runs after init, which has already created the libraryEditorMap that createLibraryPage
	 * fills. Each createLibraryPage call returns {page, layout}, which is unpacked into the
	 * matching fields.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		folder = new TabFolder(composite, SWT.NONE);
		folder.setLayout(new TabFolderLayout());
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		Object[] pageData = createLibraryPage(
				folder,
				Messages.HibernateLibraryPreferencePage_tab_hibernate_2,
				"2.1", getHibernate2Modules(), h2ModulesDF); //$NON-NLS-1$
		h2LibraryPage = (Composite) pageData[0];
		h2LibraryPageLayout = (StackLayout) pageData[1];
		pageData = createLibraryPage(folder,
				Messages.HibernateLibraryPreferencePage_tab_hibernate_3, "3.0",
				getHibernate3Modules(), h3ModulesDF); //$NON-NLS-1$
		h3LibraryPage = (Composite) pageData[0];
		h3LibraryPageLayout = (StackLayout) pageData[1];
		pageData = createLibraryPage(folder,
				Messages.HibernateLibraryPreferencePage_tab_hibernate_3_1,
				"3.1", getHibernate31Modules(), h31ModulesDF);
		h31LibraryPage = (Composite) pageData[0];
		h31LibraryPageLayout = (StackLayout) pageData[1];
		return composite;
	}

	/**
	 * Builds a library management page for the hibernate library
	 * data/path/version provided.
	 * 
	 * @param folder
	 *            target to create the page in.
	 * @param title
	 *            the title of the tab.
	 * @param version
	 *            the version associated with the library behind the page.
	 * @param modules
	 *            list of modules for the given version.
	 * @param modulesDF
	 *            module dialog field to map to the target page.
	 * @return the created library page and its stack layout
	 */
	private Object[] createLibraryPage(TabFolder folder, String title,
			String version, Module[] modules, ComboDialogField modulesDF) {
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		// showReadme reads this version string back to find the readme under that version's
		// folder.
		item.setData(version);
		Composite hibgroup = new Composite(folder, SWT.NONE);
		hibgroup.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		hibgroup.setLayoutData(gd);
		item.setControl(hibgroup);
		// The combo spans both grid columns, so the stacked page and the readme button sit below
		// it.
		modulesDF.doFillIntoGrid(hibgroup, 2);

		Composite libraryPage = new Composite(hibgroup, SWT.NONE);
		StackLayout libraryPageLayout = new StackLayout();
		libraryPageLayout.marginHeight = 15;
		libraryPage.setLayout(libraryPageLayout);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		libraryPage.setLayoutData(gd);

		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
			libEditorComposite.setLayoutData(new GridData(
					GridData.FILL_BOTH));
			GridLayout libEditorLayout = new GridLayout(3, false);
			libEditorLayout.marginHeight = 20;
			libEditorComposite.setLayout(libEditorLayout);

			// Each module gets its own editor, bound to the preference key derived from its
			// library id. Switching modules only changes which editor is shown, not which key any
			// editor stores to.
			MELibraryFieldEditor libEditor = new MELibraryFieldEditor(module
					.getMeLibraryId(), "MYECLIPSE_HIBERNATE_DATA_HOME",//$NON-NLS-1$
					MEClasspathContainerManager
							.containerId2ClasspathPreferenceKey(module
									.getMeLibraryId()), "", //$NON-NLS-1$
					libEditorComposite);
			libEditor.setPreferencePage(this);
			libEditor.setPreferenceStore(getPreferenceStore());
			libEditor.load();
			libraryEditorMap.put(module, libEditor);
			// The first module's editor is shown at the start, matching selectItem(0) in init.
			if (i == 0)
				libraryPageLayout.topControl = libEditorComposite;
		}

		// A new listener is made for each combo. It works out the module from the current tab, so
		// it holds no reference to this combo.
		modulesDF.setDialogFieldListener(new DialogFieldListener());

		final Button button = new Button(hibgroup, SWT.PUSH);
		button
				.setText(Messages.HibernateLibraryPreferencePage_button_view_readme);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				showReadme();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		return new Object[] { libraryPage, libraryPageLayout };
	}

	/**
	 * Runs before createContents. Names are listed in module-array order, so a combo index later
	 * picks the module at that index. libraryEditorMap must exist before createContents, because
	 * createLibraryPage puts into it.
	 */
	public void init(IWorkbench workbench) {
		Module[] modules = getHibernate2Modules();
		String[] moduleNames = new String[modules.length];
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}
		h2ModulesDF.setItems(moduleNames);
		h2ModulesDF.selectItem(0);

		libraryEditorMap = new HashMap();

		modules = getHibernate3Modules();
		moduleNames = new String[modules.length];
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}
		h3ModulesDF.setItems(moduleNames);
		h3ModulesDF.selectItem(0);

		modules = getHibernate31Modules();
		moduleNames = new String[modules.length];
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}
		h31ModulesDF.setItems(moduleNames);
		h31ModulesDF.selectItem(0);
	}

	/**
	 * Returns a list of hibernate 3.1 modules.
	 * 
	 * @return modules list
	 */
	private Module[] getHibernate31Modules() {
		Module[] modules = ModuleManager.getModules(HibernateCore.getDefault(),
				"3.1");
		return modules;
	}

	/**
	 * Returns a list of hibernate 3 modules.
	 * 
	 * @return modules list
	 */
	private Module[] getHibernate3Modules() {
		Module[] modules = ModuleManager.getModules(HibernateCore.getDefault(),
				"3.0");
		return modules;
	}

	/**
	 * Returns a list of hibernate 2.1 modules.
	 * 
	 * @return modules list
	 */
	private Module[] getHibernate2Modules() {
		Module[] modules = ModuleManager.getModules(HibernateCore.getDefault(),
				"2.1"); //$NON-NLS-1$
		return modules;
	}

	/**
	 * Update the controls given any changes in dialog values.
	 * 
	 */
	public void dialogChanged() {
		// Always marks the page valid and clears any error; nothing here checks the editors'
		// values.
		setValid(true);
		setErrorMessage(null);
		super.updateApplyButton();
	}

	/**
	 * Each editor reloads its default value; nothing reaches the store until performOk calls
	 * store.
	 */
	protected void performDefaults() {
		for (Iterator iterator = libraryEditorMap.values().iterator(); iterator
				.hasNext();) {
			MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator
					.next();
			libFieldEditor.loadDefault();
		}
	}

	public boolean performOk() {
		try {
			// The work runs forked and cancelable under the workbench progress service: every
			// editor is stored, then the containers are set, then the module cache is flushed.
			PlatformUI.getWorkbench().getProgressService().run(true, true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException {
							// Replacing a null monitor lets beginTask, worked and done be called
							// without further checks.
							if (monitor == null)
								monitor = new NullProgressMonitor();
							try {
								for (Iterator iterator = libraryEditorMap
										.values().iterator(); iterator
										.hasNext();) {
									MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator
											.next();
									libFieldEditor.store();
								}
								updateLibararies(monitor);
								ModuleManager.flushModules(HibernateCore
										.getDefault());
							} catch (CoreException e) {
								// run only lets InvocationTargetException out, so the
								// CoreException is wrapped and then reported by the catch below.
								throw new InvocationTargetException(e);
							} finally {
								// done is called whether the work succeeds or throws.
								monitor.done();
							}
						}
					});
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
			String title = PreferencesMessages.UserLibraryPreferencePage_config_error_title;
			String message = PreferencesMessages.UserLibraryPreferencePage_config_error_message;
			ExceptionHandler.handle(e, getShell(), title, message);
		}
		// Returns true in every case, so the dialog closes even after a failure or a cancel.
		return true;
	}

	/**
	 * Sets the classpath container for each distinct library id from all three versions on the
	 * placeholder project, using one progress unit per id. A failure on one id is added to
	 * multiStatus and the loop continues. After all ids are tried, any failures are thrown
	 * together as one CoreException. Example: ids a, b, a give a set of two, a task of 2 units and
	 * two setClasspathContainer calls.
	 */
	private void updateLibararies(IProgressMonitor monitor)
			throws CoreException {
		String[] names = getMELibraryNames();

		// Dropping ids repeated across versions means each container is set once and the task
		// total matches the loop count.
		HashSet libNames= new HashSet(Arrays.asList(names));

		int len = libNames.size();
		monitor
				.beginTask(
						PreferencesMessages.UserLibraryPreferencePage_operation,
						len);
		MultiStatus multiStatus = new MultiStatus(
			"org.eclipse.jdt.ui", //$NON-NLS-1$
			IStatus.OK,
			PreferencesMessages.UserLibraryPreferencePage_operation_error,
			null);
		IJavaProject jproject= MEClasspathContainerManager.getPlaceholderProject();
		IJavaProject[] projectInit= new IJavaProject[] {jproject};
		// These one-element arrays pair the placeholder project with a null container entry, and
		// the same pair is passed for every id.
		IClasspathContainer[] containerInit= new IClasspathContainer[1];

		for (Iterator iter= libNames.iterator(); iter.hasNext();) {
			String name= (String) iter.next();
			JavaCore.getClasspathContainerInitializer(name);
			
			// invoke initializer
			IPath path= new Path(name);
			try {
			  JavaCore.setClasspathContainer(path,projectInit, containerInit, monitor);
			}
			catch (CoreException e) {
				multiStatus.add(e.getStatus());
			}
			monitor.worked(1);
		}
		// A MultiStatus stays OK only while every child status added to it is OK.
		if (!multiStatus.isOK()) {
			throw new CoreException(multiStatus);
		}
		
	}
	/**
	 * Collects the ME library ids of the Hibernate 2.1, 3.0 and 3.1 modules.
	 * 
	 * @return the library names
	 */
	public String[] getMELibraryNames() {
		// Ids are collected in the order 2.1, 3.0, 3.1, and in module order within each;
		// duplicates are kept, and updateLibararies removes them.
		ArrayList moduleLibIds = new ArrayList();
		Object[] mArray = new Object[] { getHibernate2Modules(),
				getHibernate3Modules(), getHibernate31Modules() };
		for (int i = 0; i < mArray.length; i++) {
			Module[] modules = (Module[]) mArray[i];
			for (int j = 0; j < modules.length; j++) {
				Module module = modules[j];
				moduleLibIds.add(module.getMeLibraryId());
			}
		}
		return (String[]) moduleLibIds.toArray(new String[moduleLibIds.size()]);
	}

	/**
	 * Reads the readme for the selected tab's version; on the 3.1 tab, for example, the path ends
	 * in 3.1/lib/_README.txt. Only one read of at most 5000 characters is shown. A missing file or
	 * an I/O error leaves bufLen at 0, and an empty file makes read return -1, so all of these end
	 * in the warning dialog.
	 */
	protected void showReadme() {
		TabItem[] items = folder.getSelection();
		if (items == null)
			return;
		String version = (String) items[0].getData();

		IPath readmePath = HibernateCore.getDefault()
				.computeMyEclipseHibernateVarPath().append(
						version + "/lib/_README.txt"); //$NON-NLS-1$
		String readmeOSPath = readmePath.toOSString();
		FileReader reader = null;
		char[] buf = new char[5000];
		int bufLen = 0;
		try {
			reader = new FileReader(readmeOSPath);
			bufLen = reader.read(buf);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
		if (bufLen > 0) {
			String readmeContent = new String(buf, 0, bufLen);
			SimpleTextViewerDialog dialog = new SimpleTextViewerDialog(
					getShell(),
					readmeContent,
					Messages.HibernateLibraryPreferencePage_dialog_title_hibernate_readme);
			// With blocking off, open returns at once instead of waiting for the dialog to close.
			dialog.setBlockOnOpen(false);
			dialog.create();
			dialog.open();
		}else{
			MessageDialog.openWarning(null, Messages.HibernateLibraryPreferencePage_dialog_title_hibernate_readme, Messages.HibernateLibraryPreferencePage_dialog_message_cannot_locate_readme);
		}
	}

	/**
	 * The store and page are set before load, which reads the value from that store.
	 */
	private void initField(FieldEditor field) {
		field.setPreferenceStore(getPreferenceStore());
		field.setPreferencePage(this);
		field.load();
	}

	/**
	 * Module selected, update control appropriately.
	 * 
	 */
	protected void doModuleSelected() {
		Module module = getSelectedModule();
		updateControls(module);
	}

	/**
	 * The tab index picks both the combo and the module list: 0 is 2.1, 1 is 3.0, and any other
	 * index is 3.1. Returns null when no tab or no combo entry is selected. Example: tab 1 with
	 * combo index 2 gives getHibernate3Modules()[2].
	 */
	protected Module getSelectedModule() {
		Module result = null;
		int selectedTabItemIdx = folder.getSelectionIndex();
		if (selectedTabItemIdx < 0)
			return null;
		int selectIdx;
		Module[] selectedModules;
		if (selectedTabItemIdx == 0) {
			selectIdx = h2ModulesDF.getSelectionIndex();
			selectedModules = getHibernate2Modules();
		} else if (selectedTabItemIdx == 1) {
			selectIdx = h3ModulesDF.getSelectionIndex();
			selectedModules = getHibernate3Modules();
		} else {
			selectIdx = h31ModulesDF.getSelectionIndex();
			selectedModules = getHibernate31Modules();
		}
		if (selectIdx > -1) {
			result = selectedModules[selectIdx];
		}
		return result;
	}

	/**
	 * Returns without change when no editor is found, including for a null module. The lookup
	 * succeeds only if the module equals a key put in createLibraryPage.
	 */
	protected void updateControls(Module theModule) {
		MELibraryFieldEditor listEditor = (MELibraryFieldEditor) libraryEditorMap
				.get(theModule);
		if (listEditor == null)
			return;
		int selectedTabItemIdx = folder.getSelectionIndex();
		switch (selectedTabItemIdx) {
		case 0:
			h2LibraryPageLayout.topControl = listEditor.getParentComposite();
			// A StackLayout shows a new topControl only after its composite is laid out again.
			h2LibraryPage.layout();
			break;
		case 1:
			h3LibraryPageLayout.topControl = listEditor.getParentComposite();
			h3LibraryPage.layout();
			break;
		case 2:
			h31LibraryPageLayout.topControl = listEditor.getParentComposite();
			h31LibraryPage.layout();
			break;
		}
	}

	/**
	 * Listens to changes in the dialog field UI.
	 */
	private class DialogFieldListener implements IDialogFieldListener {
		/**
		 * The dialog field has changed, inform the page.
		 * 
		 * @param theField
		 *            the field that changed.
		 */
		public void dialogFieldChanged(DialogField theField) {
			// All three combos are handled the same way; doModuleSelected finds the module from
			// the current tab, not from theField.
			if (theField == h2ModulesDF || theField == h3ModulesDF
					|| theField == h31ModulesDF) {
				doModuleSelected();
			}
		}
	}
}
