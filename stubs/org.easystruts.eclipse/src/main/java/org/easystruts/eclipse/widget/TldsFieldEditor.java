// Stand-in for the EasyStruts library (no registry serves it): the preference field that lists tag library (.tld) files.
package org.easystruts.eclipse.widget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class TldsFieldEditor extends ListEditor {

	public TldsFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/** The files, stored as one string separated by the platform's path separator. */
	protected String createList(String[] items) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				list.append(File.pathSeparator);
			list.append(items[i]);
		}
		return list.toString();
	}

	/** A .tld file that the user picks; null when the dialog is cancelled. */
	protected String getNewInputObject() {
		FileDialog dialog = new FileDialog(getShell());
		dialog.setFilterExtensions(new String[] { "*.tld" }); //$NON-NLS-1$
		return dialog.open();
	}

	protected String[] parseString(String stringList) {
		List<String> items = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(stringList, File.pathSeparator);
		while (tokens.hasMoreTokens())
			items.add(tokens.nextToken());
		return items.toArray(new String[items.size()]);
	}
}
