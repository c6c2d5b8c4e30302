/*
 * Offers a marker quick fix whose label is the stored text; running it applies the quick fix at
 * the stored index to the document given at construction. The marker passed to run is not read.
 */
package com.privavik.eclipse.code.ui.quickfix;

import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.IncomingEventsQueue;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

public class CodeMarkerResolution implements IMarkerResolution{

	private int index;
	private String text;
	private CodeDocument document;
	private IncomingEventsQueue eventsQueue;

	public CodeMarkerResolution(int index, String text, CodeDocument document, IncomingEventsQueue eventsQueue) {
		this.index = index;
		this.text = text;
		this.document = document;
		this.eventsQueue = eventsQueue;
	}
	
	@Override
	public String getLabel() {
		return text;
	}

	@Override
	public void run(IMarker marker) {
		// The fix goes through the events queue under a key naming this method rather than calling
		// the document directly.
		eventsQueue.executeInOrder("com.privavik.eclipse.code.ui.quickfix.CodeMarkerResolution.run", () -> { 
			document.applyQuickFix(index);
		});
	}

}
