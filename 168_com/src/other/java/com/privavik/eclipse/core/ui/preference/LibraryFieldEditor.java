/*
 * Edits a list preference of library files picked through a multi-select file dialog. The
 * constructor's mode picks the first add button's label. getNewJarZip reads the current mode each
 * time to build the dialog filters, so setMode changes the filters but not the label. add1Pressed
 * inserts the chosen paths near the selection, and lastPath carries the last directory to the next
 * dialog.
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

/**
 * A field editor for library preference. A standard file
 * dialog appears when the user presses the add button.
 */
public class LibraryFieldEditor extends ListFieldEditor {

	public static final int JAR_MODE	= 1;
	public static final int TLD_MODE	= 2;
	
	public static final String DEFAULT_ADDJARZIP_LABEL 	= Messages.LibraryFieldEditor_label_default_addjarzip;
	public static final String DEFAULT_ADDTLD_LABEL		= Messages.LibraryFieldEditor_label_default_addtld;
		
	private int mode = JAR_MODE;
	
	private String lastPath;
	
	private Composite parentComposite;	
	
	/**
	 * Creates an empty page library field editor.
	 */
	protected LibraryFieldEditor() {
		
	}

	public LibraryFieldEditor(String name, String labelText, Composite parent, int mode) {
		
		// Only the add and remove labels are set; the second add, move up and move down labels are
		// null.
		this(name, 
			 labelText,
			 new ListButtonDetails((mode == JAR_MODE) 
			 							? DEFAULT_ADDJARZIP_LABEL 
			 							: DEFAULT_ADDTLD_LABEL, 
			 					   null, 
			 					   ListButtonDetails.DEFAULT_REMOVE_LABEL, 
			 					   null, 
			 					   null),
			 parent);
		
		setMode(mode);
	}

	public LibraryFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, parent, JAR_MODE);				
	}

	public LibraryFieldEditor(String name, String labelText, ListButtonDetails theButtonDetails, Composite parent) {
		super(name, labelText, theButtonDetails, parent);
		// The mode-taking constructors reach this one, so they store the parent too; only the
		// protected no-argument constructor leaves it null.
		this.parentComposite = parent;
	}	
	
	public void store() {		
		super.store();
	}

	protected String[] getNewJarZip() {
		FileDialog dialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
		dialog.setFilterNames(getFileFilterNames(getMode()));		
		dialog.setFilterExtensions(getFileExtensionFilter(getMode()));
		
				
		if ((lastPath != null) && (new File(lastPath).exists())) {
			dialog.setFilterPath(lastPath);
		}
		
		String file = dialog.open();
		if (file == null) {
			// A cancelled dialog yields an empty array rather than null.
			return new String[0];
		}
		String[] files = dialog.getFileNames();
		ArrayList fileList = new ArrayList(files.length);
		// open returns the full path of one chosen file, while getFileNames gives only bare names,
		// so each name is joined to that file's parent directory; for example "/libs/a.jar" with
		// the names a.jar and b.zip gives /libs/a.jar and /libs/b.zip.
		IPath dirPath = new Path(file).removeLastSegments(1);
		for (int i = 0; i < files.length; i++) {
			file = files[i].trim();
			if (file.length() != 0) {
				// remember the chosen directory for the next dialog
				if (i==0) lastPath = dirPath.toOSString();
				fileList.add(dirPath.append(file).toOSString());
			}
		}
		
		return (String[]) fileList.toArray(new String[fileList.size()]);
	}

	protected void createButtons(Composite buttonBox) {		
		// First create all the buttons we need
		super.createButtons(buttonBox);
	}

	/*
	 * Handle a user action on the first action button
	 */
	protected void add1Pressed() {
		setPresentsDefaultValue(false);
		
		String[] input = getNewJarZip();
		if (input != null) {
			int index = list.getSelectionIndex();
			// No selection (-1) and the first row both insert at 0; with row 2 selected and two
			// files, the files go to positions 2 and 3 in dialog order.
			index = index > 0 ? index : 0;
			
			for (int i=0; i<input.length; i++){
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
	
	protected String[] getFileFilterNames(int theMode){
		String[] result = (String[]) null;
		if (theMode == TLD_MODE) {
			result = new String[] { Messages.LibraryFieldEditor_filternames_tld,															
									Messages.LibraryFieldEditor_filternames_allfiles };
		} else {
			result = new String[] { Messages.LibraryFieldEditor_filternames_alljar_allzip,																							
									Messages.LibraryFieldEditor_filternames_allfiles };
		}
		return result;		
	}
	
	protected String[] getFileExtensionFilter(int theMode){
		String[] result = (String[]) null;
		if (theMode == TLD_MODE) {
			// Entries pair by index with getFileFilterNames; any mode other than TLD_MODE gets the
			// jar and zip patterns, and the semicolon lists two patterns in one entry.
			result = new String[] { "*.tld", "*.*" };
		} else {
			result = new String[] { "*.jar;*.zip", "*.*" };
		}
		return result;		
	}	
}
