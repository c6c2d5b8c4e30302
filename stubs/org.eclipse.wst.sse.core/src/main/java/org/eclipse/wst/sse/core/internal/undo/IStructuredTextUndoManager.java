// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the undo manager of a structured document, whose command stack holds the document's edits.
package org.eclipse.wst.sse.core.internal.undo;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;

public interface IStructuredTextUndoManager {

	/** The stack of the document's edits, for undo and redo. */
	CommandStack getCommandStack();

	/** The undo manager of each document, created on first use (documents weakly held). */
	Map<Object, IStructuredTextUndoManager> MANAGERS = new WeakHashMap<Object, IStructuredTextUndoManager>();

	/** The document's undo manager: one a document, over an EMF command stack. */
	static IStructuredTextUndoManager of(Object document) {
		synchronized (MANAGERS) {
			IStructuredTextUndoManager manager = MANAGERS.get(document);
			if (manager == null) {
				CommandStack stack = new BasicCommandStack();
				manager = () -> stack;
				MANAGERS.put(document, manager);
			}
			return manager;
		}
	}
}
