/*
 * Shows the library entries of a named Java classpath container as an editable tree in a
 * preference page, and saves them back as one string preference. doLoad looks the container up
 * through JavaCore against a placeholder project, and doLoadDefault builds a new one from
 * MEClasspathContainerManager. Both pass it to initList, which turns each entry whose file exists
 * into a tree element. LibraryAdapter forwards tree-list events (buttons, selection, double-click,
 * keys, child queries) to the protected do* methods, which check the can* rules first. doStore
 * turns the top-level elements back into classpath entries and hands them, with the classpath
 * variable name, to the manager to build the stored string.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.BuildPathSupport;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElement;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElementAttribute;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListLabelProvider;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ITreeListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField;
import org.eclipse.jdt.ui.wizards.BuildPathDialogAccess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class MELibraryFieldEditor extends FieldEditor {
	public static final String ADD_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_add_label;
	public static final String EDIT_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_edit_label;
	public static final String REMOVE_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_remove_label;
	public static final String MOVEUP_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_up_label;
	public static final String MOVEDOWN_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_down_label;
	
	/**
	 * These indexes are positions in the labels array built in init, whose index 3 is a null
	 * separator, so move up and move down sit at 4 and 5.
	 */
	private static final int IDX_ADD = 0;
	private static final int IDX_EDIT = 1;
	private static final int IDX_REMOVE = 2;
	private static final int IDX_MOVEUP = 4;
	private static final int IDX_MOVEDOWN = 5;

	/**
	 * Placeholder project from the manager, used both to resolve the container in doLoad and to
	 * create elements in initList.
	 */
	private IJavaProject dummyProject;
	private String containerName;
	/**
	 * May be null or empty, which hasCPVarName reports; it is passed unchanged to
	 * createContainerClasspathString in doStore.
	 */
	private String cpVarName;
	
	private Composite parentComposite;
	
	private TreeListDialogField libraryTreeList;
	/**
	 * Container from the last load, or null if none was resolved; openExtJarFileDialog uses it as
	 * the parent of every newly added jar element.
	 */
	private IClasspathContainer cpContainer;

	public MELibraryFieldEditor(String theContainerName, String theCPVarName, String thePrefName, String theLabelText, Composite theParent) {
		super(thePrefName, theLabelText, theParent);
		containerName = theContainerName;
		cpVarName = theCPVarName;
		parentComposite = theParent;
		dummyProject = MEClasspathContainerManager.getPlaceholderProject();
	}
	
	/**
	 * JFace's FieldEditor constructor calls init before this class's constructor body runs, so
	 * containerName, cpVarName and dummyProject are still unset here. The tree list must exist
	 * before doFillIntoGrid is called.
	 */
	protected void init(String name, String text) {
		super.init(name, text);
		LibraryAdapter adapter= new LibraryAdapter();
		String[] labels= { ADD_BUTTON_LABEL, EDIT_BUTTON_LABEL, REMOVE_BUTTON_LABEL, null, MOVEUP_BUTTON_LABEL, MOVEDOWN_BUTTON_LABEL };
		libraryTreeList= new TreeListDialogField(adapter, labels, new CPListLabelProvider());
		libraryTreeList.setLabelText(""); //$NON-NLS-1$
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	public String getCPVarName() {
		return cpVarName;
	}
	
	public boolean hasCPVarName() {
		return !Util.isNullOrEmpty(getCPVarName());
	}

	public Composite getParentComposite() {
		return parentComposite;
	}
	
	/**
	 * Left empty because the tree list spreads itself over the columns it is given in
	 * doFillIntoGrid.
	 */
	protected void adjustForNumColumns(int theNumColumns) {
	}

	protected void doFillIntoGrid(Composite theParent, int theNumColumns) {
		libraryTreeList.doFillIntoGrid(theParent, theNumColumns);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		// The width hint of 300 pixels gives the tree a starting width, while FILL_BOTH lets it
		// grow with the page.
		gd.widthHint = 300;
		libraryTreeList.getTreeControl(null).setLayoutData(gd);
	}

	/**
	 * Tells the page how many grid columns this editor needs; the tree list fills them with its
	 * label, tree and button box.
	 */
	public int getNumberOfControls() {
		return 3;
	}

	public Shell getShell() {
		return Util.getActiveShell();
	}

	/**
	 * Only the source attachment and Javadoc keys open a dialog; any other attribute key does
	 * nothing.
	 */
	private void editAttributeEntry(CPListElementAttribute elem) {
		String key= elem.getKey();

		if (key.equals(CPListElement.SOURCEATTACHMENT)) {
			CPListElement selElement= elem.getParent();

			// The dialog returns null when cancelled, and the element is then left unchanged.
			IClasspathEntry result= BuildPathDialogAccess.configureSourceAttachment(getShell(), selElement.getClasspathEntry());
			if (result != null) {
				selElement.setAttribute(CPListElement.SOURCEATTACHMENT, result.getSourceAttachmentPath());
				libraryTreeList.refresh();
			}
		} else if (key.equals(CPListElement.JAVADOC)) {
			CPListElement selElement= elem.getParent();

			String attribute= (String) selElement.getAttribute(CPListElement.JAVADOC);
			String elementName= new CPListLabelProvider().getText(selElement);
			// Cancelling leaves the Javadoc attribute as it was; choosing no location clears it
			// to null.
			URL initialURL= null;
			try {
				if (attribute != null) {
					initialURL= new URL(attribute);
				}
			} catch (MalformedURLException ex) {
				// the dialog then opens without a starting location
			}
			URL[] result= BuildPathDialogAccess.configureJavadocLocation(getShell(), elementName, initialURL);

			if (result != null) {
				// Only the first returned URL is kept, stored in its external form.
				String urlString= (Util.isNullOrEmpty(result) || result[0] == null) ? null : result[0].toExternalForm();
				selElement.setAttribute(CPListElement.JAVADOC, urlString);
				libraryTreeList.refresh();
			}
		}
	}

	/**
	 * Runs on every selection change through LibraryAdapter, so each button's enabled state always
	 * follows the current selection.
	 */
	protected void doSelectionChanged(TreeListDialogField field) {
		List list= field.getSelectedElements();
		field.enableButton(IDX_REMOVE, canRemove(list));
		field.enableButton(IDX_ADD, canAdd(list));
		field.enableButton(IDX_EDIT, canEdit(list));
		field.enableButton(IDX_MOVEUP, canMoveUp(list));
		field.enableButton(IDX_MOVEDOWN, canMoveDown(list));
	}

	protected void doDialogFieldChanged(DialogField field) {
	}

	protected void doCustomButtonPressed(TreeListDialogField field, int index) {
		if (index == IDX_ADD) {
			doAdd(field.getSelectedElements());
		} else if (index == IDX_REMOVE) {
			doRemove(field.getSelectedElements());
		} else if (index == IDX_EDIT) {
			doEdit(field.getSelectedElements());
		} else if (index == IDX_MOVEUP) {
			doMoveUp(field.getSelectedElements());
		} else if (index == IDX_MOVEDOWN) {
			doMoveDown(field.getSelectedElements());
		}
	}

	protected void doDoubleClicked(TreeListDialogField field) {
		List selected= field.getSelectedElements();
		if (canEdit(selected)) {
			doEdit(field.getSelectedElements());
		}
	}

	protected void doKeyPressed(TreeListDialogField field, KeyEvent event) {
		// A stateMask of 0 means the Delete key was pressed without any modifier keys.
		if (event.character == SWT.DEL && event.stateMask == 0) {
			List selection= field.getSelectedElements();
			if (canRemove(selection)) {
				doRemove(selection);
			}
		}
	}

	/**
	 * Only a single selected attribute node leads anywhere; a single selected library passes
	 * canEdit but opens no dialog here.
	 */
	protected void doEdit(List selected) {
		if (selected.size() == 1) {
			Object curr= selected.get(0);
			if (curr instanceof CPListElementAttribute) {
				editAttributeEntry((CPListElementAttribute) curr);
			}
		}
	}

	/**
	 * theElement may be null; it only seeds the folder that the file dialog starts in.
	 */
	protected void addArchiveElement(CPListElement theElement) {
		CPListElement[] elements= openExtJarFileDialog(theElement);
		if (elements != null && elements.length > 0) {
			List elementsList = Arrays.asList(elements);
			libraryTreeList.addElements(elementsList);
			// A level of -1 expands every level, so the new library's attribute children show at
			// once.
			libraryTreeList.expandElement(elements[0], -1);
			libraryTreeList.selectElements(new StructuredSelection(elements));
		}
	}

	/**
	 * Library elements are removed from the tree. Attribute nodes stay in place, but their value
	 * is set to null on the parent library, and that node is then refreshed.
	 */
	protected void doRemove(List selected) {
		Object selectionAfter= null;
		for (int i= 0; i < selected.size(); i++) {
			Object curr= selected.get(i);
			if (curr instanceof CPListElement) {
				libraryTreeList.removeElement(curr);
				selectionAfter= null; // clear selection
			} else if (curr instanceof CPListElementAttribute) {
				CPListElementAttribute attrib= (CPListElementAttribute) curr;
				attrib.getParent().setAttribute(attrib.getKey(), null);
				libraryTreeList.refresh(attrib);
			}
		}
		// If nothing is left selected after the removal, the first element is selected so the user
		// keeps a selection.
		if (libraryTreeList.getSelectedElements().isEmpty()) {
			if (selectionAfter != null) {
				libraryTreeList.selectElements(new StructuredSelection(selectionAfter));
			} else {
				libraryTreeList.selectFirstElement();
			}
		}
	}

	/**
	 * getSingleSelectedLibrary returns null unless exactly one library is selected, so the dialog
	 * then opens in an empty start folder.
	 */
	protected void doAdd(List list) {
		if (canAdd(list)) {
			CPListElement element= getSingleSelectedLibrary(list);
			addArchiveElement(element);
		}
	}

	/**
	 * The element is removed and reinserted one place earlier; for example, a library at index 2
	 * goes back in at index 1. canMoveUp has already made sure the index is above 0.
	 */
	protected void doMoveUp(List list) {
		if (canMoveUp(list)) {
			CPListElement element= (CPListElement) list.get(0);
			int curIdx= libraryTreeList.getIndexOfElement(element);
			libraryTreeList.removeElement(element);
			libraryTreeList.insertElementAt(element, curIdx-1);
			libraryTreeList.refresh();
		}
	}

	protected void doMoveDown(List list) {
		if (canMoveDown(list)) {
			CPListElement element= (CPListElement) list.get(0);
			int curIdx= libraryTreeList.getIndexOfElement(element);
			libraryTreeList.removeElement(element);
			libraryTreeList.insertElementAt(element, curIdx+1);
			libraryTreeList.refresh();
		}
	}

	public void doLoad() {
		doLoad(1);
	}
	
	/**
	 * attempts counts the lookups made. A null container causes a one-second sleep and a recursive
	 * try, so there are at most three lookups, with attempts at 1, 2 and then 3.
	 */
	protected void doLoad(int attempts) {
		try {
			cpContainer = JavaCore.getClasspathContainer(new Path(containerName), dummyProject);
			
			// We've got an error situation when the container still isn't available.
			if (cpContainer == null && attempts < 3) {
				// An interrupt only cuts this wait short; the retry still goes ahead.
				try { Thread.sleep(1000); } catch (InterruptedException ex) {}; // wait a second
				attempts++;
				doLoad(attempts);
			}
			
			initList(cpContainer);
		} catch (JavaModelException ex) {
			// On a Java model error, the failure is logged and the list keeps whatever it showed
			// before.
			PrivavikPlugin.getLocalDefault().log("Error encountered MELibraryFieldEditor#doLoad", ex); //$NON-NLS-1$
		}
	}

	protected void doLoadDefault() {
		try {
			// The new container replaces cpContainer, so jars added afterwards get it as their
			// parent.
			cpContainer = MEClasspathContainerManager.newMEClasspathContainer(getContainerName(), true);
			initList(cpContainer); 
	    } catch (CoreException ex) {
	    	// The failure is printed to standard error rather than logged through the plugin, and
	    	// the list stays as it was.
	    	ex.printStackTrace();
	    }

	}

	protected void initList(IClasspathContainer theContainer) {
		// A null container is logged, and the tree keeps its current elements.
		if (theContainer == null) {
			PrivavikPlugin.getLocalDefault().log("Container is null"); //$NON-NLS-1$
			return;
		}
		IClasspathEntry[] entries = theContainer.getClasspathEntries();
		ArrayList elements = new ArrayList();
		for (int i = 0; i < entries.length; i++) {
			IClasspathEntry entry = entries[i];
			
			// we want to make sure we can only add libraries that actually exist.
			// Find the corresponding file for the library.
			if (entry != null && entry.getPath().toFile().exists()) {
				CPListElement element = CPListElement.createFromExisting(entry, dummyProject);
				elements.add(element);
			}
		}

		// The entire tree content is replaced, not merged with what was shown.
		libraryTreeList.setElements(elements);
	}

	/**
	 * Every top-level element is cast to CPListElement, and list order is kept. The stored
	 * classpath order is therefore the order the user set with move up and move down.
	 */
	protected void doStore() {
		List elements = libraryTreeList.getElements();
		ArrayList cpElements = new ArrayList(elements.size());
		
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			CPListElement cpListElement = (CPListElement) iter.next();
			IClasspathEntry cpEntry = cpListElement.getClasspathEntry();
			cpElements.add(cpEntry);
		}
		
		IClasspathEntry[] cpEntries = (IClasspathEntry[]) cpElements.toArray(new IClasspathEntry[cpElements.size()]);
		
		String cpString = MEClasspathContainerManager.createContainerClasspathString(cpEntries, getCPVarName());
		// putValue writes the string without sending a property change event to store listeners.
		getPreferenceStore().putValue(getPreferenceName(), cpString);
	}

	protected boolean canAdd(List list) {
		return true;
	}

	/**
	 * True for exactly one selected node, whether it is a library or one of its attributes.
	 */
	protected boolean canEdit(List list) {
		if (list.size() == 1) {
			return true;
		}
		return false;
	}

	private boolean canRemove(List list) {
		if (list.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * True only for a single top-level library that is not already first.
	 */
	protected boolean canMoveUp(List list) {
		if (list.size() != 1) {
			return false;
		}

		Object elem= list.get(0);
		if (!(elem instanceof CPListElement)) {
			return false;
		}

		int idx= libraryTreeList.getIndexOfElement(elem);
		if (idx > 0) {
			return true;
		}
		return false;
	}

	protected boolean canMoveDown(List list) {
		if (list.size() != 1) {
			return false;
		}

		Object elem= list.get(0);
		if (!(elem instanceof CPListElement)) {
			return false;
		}

		int idx= libraryTreeList.getIndexOfElement(elem);
		// For three libraries, index 2 is the last one (2 < 2 is false), so it cannot move down.
		if (idx < libraryTreeList.getSize() - 1) {
			return true;
		}

		return false;
	}

	private CPListElement getSingleSelectedLibrary(List selected) {
		if ((selected.size() == 1) && (selected.get(0) instanceof CPListElement)) {
			return (CPListElement) selected.get(0);
		} else {
			return null;
		}
	}
	
	//	 ---------- ui creation ----------
	
	private CPListElement[] openExtJarFileDialog(CPListElement existing) {
		String lastUsedPath= null;

		if (existing != null) {
			// The start folder is the parent of the existing library's path; for example,
			// /libs/a.jar gives /libs.
			lastUsedPath= existing.getPath().removeLastSegments(1).toOSString();
		} else if (lastUsedPath == null) {
			lastUsedPath= ""; //$NON-NLS-1$
		}

		String title= Messages.MELibraryFieldEditor_dialog_browse_jar_title;

		FileDialog dialog= new FileDialog(getShell(), SWT.MULTI);
		dialog.setText(title);
		dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
		dialog.setFilterPath(lastUsedPath);

		String res= dialog.open();
		if (Util.isNullOrEmpty(res)) {
			return null;
		}

		// dialog.open returns the path of the first chosen file, and only that file is checked for
		// existence.
		File file = new File(res);
		if (file.exists() && file.isFile()) {
			String[] fileNames= dialog.getFileNames();
			int nChosen= fileNames.length;

			// Each chosen name is joined to the dialog's final folder and made absolute, so every
			// chosen file in that folder becomes a library entry.
			IPath filterPath= new Path(dialog.getFilterPath());
			CPListElement[] elems= new CPListElement[nChosen];
			for (int i= 0; i < nChosen; i++) {
				IPath path= filterPath.append(fileNames[i]).makeAbsolute();
				CPListElement curr= new CPListElement(cpContainer, null, IClasspathEntry.CPE_LIBRARY, path, null);
				// The source attachment is filled in with BuildPathSupport's guess for the new
				// library path.
				curr.setAttribute(CPListElement.SOURCEATTACHMENT, BuildPathSupport.guessSourceAttachment(curr));
				elems[i]= curr;
			}
			return elems;
		}
		MessageDialog.openError(null, Messages.MELibraryFieldEditor_dialog_invalidfile_title, MessageFormat.format(Messages.MELibraryFieldEditor_dialog_invalidfile_message, res));
		return null;
	}
	
	/**
	 * Bridges the tree list's callbacks to the editor's protected hooks, so subclasses can change
	 * behaviour by overriding the do* methods. It also gives the tree its two-level structure of
	 * libraries and their attributes.
	 */
	protected class LibraryAdapter implements ITreeListAdapter, IDialogFieldListener {

		/**
		 * Shared empty result that makes every non-library node a leaf.
		 */
		private final Object[] EMPTY= new Object[0];

		public void customButtonPressed(TreeListDialogField field, int index) {
			doCustomButtonPressed(field, index);
		}

		public void selectionChanged(TreeListDialogField field) {
			doSelectionChanged(field);
		}

		public void doubleClicked(TreeListDialogField field) {
			doDoubleClicked(field);
		}

		public void keyPressed(TreeListDialogField field, KeyEvent event) {
			doKeyPressed(field, event);
		}

		public Object[] getChildren(TreeListDialogField field, Object element) {
			if (element instanceof CPListElement) {
				return ((CPListElement) element).getChildren(true);
			}
			return EMPTY;
		}

		/**
		 * Attributes report their library as parent, and top-level libraries report none.
		 */
		public Object getParent(TreeListDialogField field, Object element) {
			if (element instanceof CPListElementAttribute) {
				return ((CPListElementAttribute) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(TreeListDialogField field, Object element) {
			return (getChildren(field, element).length > 0);
		}

		public void dialogFieldChanged(DialogField field) {
			doDialogFieldChanged(field);
		}
	}
	
}
