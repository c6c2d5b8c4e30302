/*
 * Save listener registered under the id "format_all" that reformats the whole saved document. It
 * builds a ContentFormatter for the editor with the plug-in preference store. It then formats the
 * region that starts at offset 0 and spans the document length, so an empty document gives a
 * zero-length region.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;
import com.privavik.eclipse.typescript.text.ContentFormatter;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;

public class FormatAllSaveListener implements ISaveListener {

	public void saved(TypeScriptEditor editor, IDocument document, IProgressMonitor monitor) throws CoreException {
		ContentFormatter formatter = new ContentFormatter(
		        editor,
				TypeScriptPlugin.getDefault().getPreferenceStore());
		formatter.format(document, new Region(0, document.getLength()));
	}

	public String getName() {
		return "Format source code";
	}

	public String getId() {
		return "format_all";
	}

}
