/*
 * A list-based preference editor for classpath entries. The first add button opens a multi-select
 * file dialog for archives, and the second opens a directory dialog; the chosen paths are inserted
 * into the list near the current selection. Both dialogs start in the last folder the user picked,
 * which is kept in lastPath and used only while it still exists on disk. An optional extension
 * array replaces the default jar/zip filters.
 */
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

public class ClasspathFieldEditor extends ListFieldEditor {
	public static final String DEFAULT_ADDJARZIP_LABEL = Messages.ClasspathFieldEditor_label_default_addjarzip;
	public static final String DEFAULT_ADDDIR_LABEL = Messages.ClasspathFieldEditor_label_default_adddir;
	private String lastPath;
	private String[] customExtensions = null;

	protected ClasspathFieldEditor() {
	}

	public ClasspathFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, new ListButtonDetails(DEFAULT_ADDJARZIP_LABEL,
				DEFAULT_ADDDIR_LABEL, ListButtonDetails.DEFAULT_REMOVE_LABEL,
				ListButtonDetails.DEFAULT_MOVEUP_LABEL,
				ListButtonDetails.DEFAULT_MOVEDOWN_LABEL), parent);
	}

	public ClasspathFieldEditor(String name,
			String labelText, ListButtonDetails theButtonDetails, Composite parent) {
		super(name, labelText, theButtonDetails, parent);
	}

	public ClasspathFieldEditor(String name,
			String labelText, ListButtonDetails theButtonDetails,
			Composite parent, String[] theExtensions) {
		super(name, labelText, theButtonDetails, parent);
		this.customExtensions = theExtensions;
	}

	@Override
	public void store() {
		super.store();
	}

	/*
	 * Allow the user to browse the file system.
	 */
	protected String[] getNewJarZip() {
		FileDialog dialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
		if (customExtensions == null) {
			dialog.setFilterNames(new String[] {
					Messages.ClasspathFieldEditor_filternames_newjarzip_1,
					Messages.ClasspathFieldEditor_filternames_newjarzip_2 });
			dialog.setFilterExtensions(new String[] { "*.jar;*.zip", //$NON-NLS-1$
					"*.*" //$NON-NLS-1$
					});
		} else {
			// Each custom extension pattern also serves as its own filter label in the dialog.
			dialog.setFilterNames(this.customExtensions);
			dialog.setFilterExtensions(this.customExtensions);
		}
		// A remembered folder that no longer exists is ignored, and the dialog opens in its
		// default folder.
		if (lastPath != null && new File(lastPath).exists()) {
			dialog.setFilterPath(lastPath);
		}
		String file = dialog.open();
		// Cancelling returns an empty array rather than null, so add1Pressed takes its non-null
		// branch and inserts nothing.
		if (file == null) {
			return new String[0];
		}

		String[] files = dialog.getFileNames();
		ArrayList fileList = new ArrayList(files.length);
		// open returns the full path of the first selection, while getFileNames returns bare
		// names. The shared parent folder is therefore rebuilt from the former and joined with
		// each name; for example, "/libs/a.jar" with names a.jar and b.zip yields /libs/a.jar and
		// /libs/b.zip.
		IPath dirPath = new Path(file).removeLastSegments(1);
		for (int i = 0; i < files.length; i++) {
			file = files[i].trim();
			if (file.length() == 0) {
				continue;
			}
			// The folder is remembered only when the first name is non-blank; it is the same
			// folder for every selected name.
			if (i == 0) {
				lastPath = dirPath.toOSString();
			}
			fileList.add(dirPath.append(file).toOSString());
		}

		return (String[]) fileList.toArray(new String[fileList.size()]);
	}

	/*
	 * Allow the user to browse the file system.
	 */
	protected String getNewDir() {
		DirectoryDialog dialog = new DirectoryDialog(addButton1.getShell());
		if (lastPath != null && new File(lastPath).exists()) {
			dialog.setFilterPath(lastPath);
		}
		String dir = dialog.open();
		if (dir != null) {
			dir = dir.trim();
			// A blank result returns null before lastPath is changed; a cancelled dialog also
			// returns null.
			if (dir.length() == 0) {
				return null;
			}
			lastPath = dir;
		}

		return dir;
	}

	@Override
	protected void createButtons(Composite buttonBox) {
		super.createButtons(buttonBox);
	}

	@Override
	protected void add1Pressed() {
		setPresentsDefaultValue(false);

		String[] input = getNewJarZip();
		if (input != null) {
			int index = list.getSelectionIndex();
			// No selection (-1) and row 0 both insert at the top. Incrementing the index keeps
			// entries in dialog order, so with row 2 selected, two jars land at rows 2 and 3,
			// ahead of the old row 2.
			index = index > 0 ? index : 0;
			for (int i = 0; i < input.length; i++) {
				list.add(input[i], index++);
			}
			selectionChanged();
		} else {
			return;
		}
	}

	@Override
	protected void add2Pressed() {
		setPresentsDefaultValue(false);
		String input = getNewDir();
		if (input != null) {
			int index = list.getSelectionIndex();
			// A directory goes after the selected row, or at the top when nothing is selected,
			// whereas jars go before the selected row.
			if (index >= 0) {
				list.add(input, index + 1);
			} else {
				list.add(input, 0);
			}
			selectionChanged();
		}
	}
}
