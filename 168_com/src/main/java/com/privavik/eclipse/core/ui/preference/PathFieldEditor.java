package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * List field editor of directories (a native library path, for example): its add button picks a
 * directory, which goes below the selected entry. The list is stored as ClasspathFieldEditor's is.
 */
public class PathFieldEditor extends ListFieldEditor {

	public static final String DEFAULT_DIR_LABEL = Messages.PathFieldEditor_label_default_dir;

	public PathFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, new ListButtonDetails(DEFAULT_DIR_LABEL, null, ListButtonDetails.DEFAULT_REMOVE_LABEL,
				ListButtonDetails.DEFAULT_MOVEUP_LABEL, ListButtonDetails.DEFAULT_MOVEDOWN_LABEL), parent);
	}

	@Override
	protected void add1Pressed() {
		setPresentsDefaultValue(false);
		String dir = new DirectoryDialog(list.getShell()).open();
		if (dir != null && dir.trim().length() > 0) {
			int index = list.getSelectionIndex();
			list.add(dir.trim(), index >= 0 ? index + 1 : list.getItemCount());
			selectionChanged();
		}
	}
}
