/*
 * Receives the code lens entries for one path and asks for a refresh of a given element.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;

import java.util.List;

public interface ICodeLensConsumer {
	void consume(String viperFsPath, List<CodeLensEntry> lenses);
	void refresh(Object element);
}
