/*
 * Edits a list of library file paths, adding entries through a multi-select file dialog whose
 * label and filters depend on the mode. TLD_MODE offers tag library descriptors, and any other
 * mode offers jar and zip archives. add1Pressed asks getNewJarZip for absolute paths and inserts
 * them at the current selection, and lastPath remembers the chosen directory for the next dialog.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class LibraryFieldEditor extends ListFieldEditor {

	public static final int JAR_MODE = 1;
	public static final int TLD_MODE = 2;
	public static final String DEFAULT_ADDJARZIP_LABEL = Messages.LibraryFieldEditor_label_default_addjarzip;
	public static final String DEFAULT_ADDTLD_LABEL = Messages.LibraryFieldEditor_label_default_addtld;
	
	private int mode = JAR_MODE;
	private String lastPath;
	private Composite parentComposite;

	protected LibraryFieldEditor() {
		super();
	}

	public LibraryFieldEditor(String name, String labelText, Composite parent,
			int mode) {
		this(name, labelText, new ListButtonDetails(
				mode == JAR_MODE ? DEFAULT_ADDJARZIP_LABEL : DEFAULT_ADDTLD_LABEL,
				null, ListButtonDetails.DEFAULT_REMOVE_LABEL, null, null),
				parent);
		// The mode is set only after the delegated constructor returns, so until then the field
		// holds JAR_MODE; the add label has already been picked from the argument.
		setMode(mode);
	}
	
	public LibraryFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, parent, JAR_MODE);
	}

	public LibraryFieldEditor(String name, String labelText, ListButtonDetails theButtonDetails,
			Composite parent) {
		super(name, labelText, theButtonDetails, parent);
		parentComposite = parent;
	}

	public void store() {
		super.store();
	}

	protected String[] getNewJarZip() {
		FileDialog dialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
		dialog.setFilterNames(getFileFilterNames(getMode()));
		dialog.setFilterExtensions(getFileExtensionFilter(getMode()));
		// A remembered directory is reused only if it still exists.
		if (lastPath != null && new File(lastPath).exists()) {
			dialog.setFilterPath(lastPath);
		}

		String file = dialog.open();
		// Cancel yields an empty array, so add1Pressed inserts nothing.
		if (file == null)
			return new String[0];

		// The file names are relative to the directory of the path that open returned. Example:
		// open returns /libs/a.jar with names a.jar and b.jar, giving /libs/a.jar and /libs/b.jar.
		String[] files = dialog.getFileNames();
		ArrayList fileList = new ArrayList(files.length);
		IPath dirPath = new Path(file).removeLastSegments(1);

		for (int i = 0; i < files.length; i++) {
			file = files[i].trim();
			if (file.length() == 0)
				continue;

			// remember the directory for the next dialog
			if (i == 0)
				lastPath = dirPath.toOSString();
			fileList.add(dirPath.append(file).toOSString());
		}
		return (String[]) fileList.toArray(new String[fileList.size()]);
	}

	protected void createButtons(Composite buttonBox) {
		super.createButtons(buttonBox);
	}
	
	protected void add1Pressed() {
		setPresentsDefaultValue(false);
		String[] input = getNewJarZip();
		if (input != null) {
			int index = list.getSelectionIndex();
			// No selection (-1) and a selection at 0 both insert at the top. Example: with item 2
			// selected, two files go in at 2 and 3, pushing the old item down.
			index = index > 0 ? index : 0;
			for (int i = 0; i < input.length; i++) {
				list.add(input[i], index++);
			}
			selectionChanged();
		}
	}

	public Composite getParentComposite() {
		return parentComposite;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	protected String[] getFileFilterNames(int theMode) {
		String[] result = null;
		if (theMode == TLD_MODE) {
			result = new String[] { Messages.LibraryFieldEditor_filternames_tld, 
					Messages.LibraryFieldEditor_filternames_allfiles };
		} else {
			result = new String[] {
					Messages.LibraryFieldEditor_filternames_alljar_allzip, 
					Messages.LibraryFieldEditor_filternames_allfiles };

		}
		return result;
	}

	protected String[] getFileExtensionFilter(int theMode) {
		String[] result = null;
		if (theMode == TLD_MODE) {
			result = new String[] { "*.tld", "*.*" };
		} else {
			// One filter entry covering both extensions, paired by index with the first name from
			// getFileFilterNames.
			result = new String[] { "*.jar;*.zip", "*.*" };
		}
		return result;
		
	}

}
