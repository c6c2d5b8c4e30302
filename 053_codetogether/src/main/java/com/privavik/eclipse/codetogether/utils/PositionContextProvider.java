/*
 * Adapts EditorUtils' conversions between document offsets and position contexts to
 * IPositionContextProvider. Any exception is passed to Exceptions.sneakyThrow, and the null or -1
 * return is reached only if that call returns.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.lsp4e.IPositionContextProvider;
import com.privavik.eclipse.lsp4j.PositionContext;

import org.eclipse.jface.text.IDocument;

@SuppressWarnings("restriction")
public class PositionContextProvider implements IPositionContextProvider {

	@Override
	public PositionContext toContext(IDocument document, int offset) {
		try {
			return EditorUtils.preparePositionContext(document, offset);
		}catch(Exception ex) {
			Exceptions.sneakyThrow(ex);
			return null;
		}
	}

	@Override
	public int toOffset(IDocument document, PositionContext context) {
		try {
			return EditorUtils.resolvePositionContext(document, context);
		}catch(Exception ex) {
			Exceptions.sneakyThrow(ex);
			return -1;
		}
	}

}
