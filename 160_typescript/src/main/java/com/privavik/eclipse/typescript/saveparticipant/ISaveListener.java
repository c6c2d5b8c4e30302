package com.privavik.eclipse.typescript.saveparticipant;

import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * TypeScript post save listener. The post save listener is called
 * after a TypeScript file is saved.
 */
public interface ISaveListener {

	/**
	 * Returns the name of this participant.
	 * 
	 * @return the name of this participant
	 */
	String getName();

	/**
	 * Returns the id of this participant.
	 * 
	 * @return the id of this participant
	 */
	String getId();

	/**
	 * Called when the editor document has been saved.
	 * 
	 * @param editor the TypeScript editor being saved
	 * @param document the saved document
	 * @param monitor a progress monitor
	 * @throws CoreException if this method fails
	 */
	void saved(TypeScriptEditor editor, IDocument document, IProgressMonitor monitor)
			throws CoreException;
}
