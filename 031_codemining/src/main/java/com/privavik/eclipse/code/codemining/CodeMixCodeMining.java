/*
 * A line header code mining that draws its label above the given zero-based document line and runs
 * the supplied action on a mouse click. It adds nothing beyond the superclass constructor.
 */
package com.privavik.eclipse.code.codemining;

import java.util.function.Consumer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.codemining.ICodeMiningProvider;
import org.eclipse.jface.text.codemining.LineHeaderCodeMining;
import org.eclipse.swt.events.MouseEvent;

@SuppressWarnings("restriction")
public class CodeMixCodeMining extends LineHeaderCodeMining {

	public CodeMixCodeMining(int beforeLineNumber, IDocument document, ICodeMiningProvider provider,
			Consumer<MouseEvent> action) throws BadLocationException {
		super(beforeLineNumber, document, provider, action);
	}
	
}
