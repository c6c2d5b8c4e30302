package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A list field editor for a classpath preference. Jar/zip files and
 * directories are added through standard file and directory dialogs.
 */
public class ClasspathFieldEditor extends ListFieldEditor {

	public static final String DEFAULT_ADDJARZIP_LABEL 	= Messages.ClasspathFieldEditor_label_default_addjarzip;
	public static final String DEFAULT_ADDDIR_LABEL 	= Messages.ClasspathFieldEditor_label_default_adddir;
		
	/**
	 * Folder of the last pick from either dialog, reused as the start folder only while it still
	 * exists.
	 */
	private String lastPath;
	
	/**
	 * Creates an empty page classpath field editor.
	 */
	protected ClasspathFieldEditor() {
		
	}

	/**
	 * Creates a page classpath field editor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on
	 * @param labelText
	 *            the label text of the field editor
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public ClasspathFieldEditor(String name, String labelText, Composite parent) {
		this(name, 
			 labelText,
			 new ListButtonDetails(DEFAULT_ADDJARZIP_LABEL, DEFAULT_ADDDIR_LABEL, ListButtonDetails.DEFAULT_REMOVE_LABEL, ListButtonDetails.DEFAULT_MOVEUP_LABEL, ListButtonDetails.DEFAULT_MOVEDOWN_LABEL),
			 parent);
	}

	public ClasspathFieldEditor(String name, String labelText, ListButtonDetails theButtonDetails, Composite parent) {
		super(name, labelText, theButtonDetails, parent);
	}
	
	public void store() {		
		super.store();
	}
	
	protected String[] getNewJarZip() {
		FileDialog dialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
		dialog.setFilterNames(new String[] { Messages.ClasspathFieldEditor_filternames_newjarzip_1,
												Messages.ClasspathFieldEditor_filternames_newjarzip_2 });		
		dialog.setFilterExtensions(new String[] { "*.jar;*.zip", "*.*" });
		
		if ((lastPath != null) && (new File(lastPath).exists())) {
			dialog.setFilterPath(lastPath);
		}
		
		// Null means cancel, which yields an empty array, never null.
		String file = dialog.open();
		if (file == null) {
			return new String[0];
		}
		String[] files = dialog.getFileNames();
		ArrayList fileList = new ArrayList(files.length);
		// Every name from getFileNames() sits in the folder of the first path: /libs/a.jar gives
		// /libs, so b.jar becomes /libs/b.jar.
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
	
	protected String getNewDir() {
		DirectoryDialog dialog = new DirectoryDialog(addButton1.getShell());
		
		if ((lastPath != null) && (new File(lastPath).exists())) {
			dialog.setFilterPath(lastPath);
		}		
		
		String dir = dialog.open();
		if (dir != null) {
			dir = dir.trim();
			// A blank choice returns null, which add2Pressed treats as no input.
			if (dir.length() == 0) {
				return null;
			}
			lastPath = dir;
		}
		return dir;
	}
	
	protected void createButtons(Composite buttonBox) {		
		// First create all the buttons we need
		super.createButtons(buttonBox);
	}

	/*
	 * Handle a user action on the first action button
	 */
	protected void add1Pressed() {
		// The value counts as edited even if the dialog is then cancelled.
		setPresentsDefaultValue(false);
		
		String[] input = getNewJarZip();
		if (input != null) {
			int index = list.getSelectionIndex();
			// New entries go above the selected row, in pick order; with nothing selected (-1) or
			// row 0 selected, at the top.
			index = index > 0 ? index : 0;
			
			for (int i=0; i<input.length; i++){
				list.add(input[i], index++);
			}	
			// Still runs on cancel, since an empty array passes the null check.
			selectionChanged();	
		}	
	}
	
	/*
	 * Handle a user action on the second action button
	 */
	protected void add2Pressed() {
		
		setPresentsDefaultValue(false);
		String input = getNewDir();
		if (input != null) {
			int index = list.getSelectionIndex();
			// A folder goes just below the selection, or at the top when nothing is selected,
			// unlike jar/zip entries, which go above.
			if (index >=0 ){
				list.add(input, index+1);
			} else {				
				list.add(input, 0);
			}
			selectionChanged();		
		}		
	}	
}
