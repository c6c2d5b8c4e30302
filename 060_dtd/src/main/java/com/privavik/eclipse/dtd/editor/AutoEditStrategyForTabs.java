package com.privavik.eclipse.dtd.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;

import com.privavik.eclipse.dtd.core.DTDCore;
import com.privavik.eclipse.dtd.core.DTDCorePreferenceNames;

/**
 * Turns a typed tab into spaces when the DTD indentation preference asks for spaces: as many as
 * reach the next multiple of the indentation size on that line. With tabs (the default) the tab
 * stays.
 */
class AutoEditStrategyForTabs implements IAutoEditStrategy {

	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		if (command.length != 0 || !"\t".equals(command.text)) //$NON-NLS-1$
			return;
		IPreferenceStore prefs = DTDCore.getDefault().getPreferenceStore();
		if (!DTDCorePreferenceNames.SPACE.equals(prefs.getString(DTDCorePreferenceNames.INDENTATION_CHAR)))
			return;
		int size = prefs.getInt(DTDCorePreferenceNames.INDENTATION_SIZE);
		if (size <= 0)
			return;
		try {
			int column = command.offset - document.getLineOffset(document.getLineOfOffset(command.offset));
			StringBuilder spaces = new StringBuilder();
			for (int i = size - column % size; i > 0; i--)
				spaces.append(' ');
			command.text = spaces.toString();
		} catch (BadLocationException e) {
			// an offset outside the document: leave the tab as typed
		}
	}
}
