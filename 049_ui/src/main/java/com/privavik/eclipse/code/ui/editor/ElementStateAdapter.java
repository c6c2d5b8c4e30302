package com.privavik.eclipse.code.ui.editor;

import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * An element state listener that does nothing; callers override the events they follow.
 */
public class ElementStateAdapter implements IElementStateListener {

	@Override
	public void elementDirtyStateChanged(Object element, boolean isDirty) {
	}

	@Override
	public void elementContentAboutToBeReplaced(Object element) {
	}

	@Override
	public void elementContentReplaced(Object element) {
	}

	@Override
	public void elementDeleted(Object element) {
	}

	@Override
	public void elementMoved(Object originalElement, Object movedElement) {
	}
}
