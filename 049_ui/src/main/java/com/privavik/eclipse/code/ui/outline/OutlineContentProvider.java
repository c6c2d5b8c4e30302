/*
 * Supplies the outline tree from arrays of OutlineItem roots and hides items whose label is null.
 * Any other input, such as the loading text, becomes a single leaf element.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;

import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public final class OutlineContentProvider implements ITreeContentProvider {
	
	@Override
	public Object[] getChildren(Object parentElement) {
		return Arrays.stream(getItem(parentElement).getChildren()).filter(i -> i.getLabel() != null).toArray();
	}

	@Override
	public Object[] getElements(Object element) {
		// Parent links are set on each new input, so getParent can answer for items that come from
		// the engine.
		if(element instanceof OutlineItem[]) {
			OutlineItem[] roots = (OutlineItem[]) element;
			for(OutlineItem r : roots) {
				setAsParent(r);
			}
			return Arrays.stream(roots).filter(i -> i instanceof OutlineItem && i.getLabel() != null).toArray();
		}
		return new Object[] { element };
	}

	@Override
	public Object getParent(Object element) {
		// Strings such as the loading label have no parent and no children. Every other element is
		// assumed to be an OutlineItem and is cast directly.
		if(element instanceof String) {
			return null;
		}
		return getItem(element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof String) {
			return false;
		}
		if (getItem(element).getChildren().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	private OutlineItem getItem(Object element) {
		return (OutlineItem) element;
	}
	
	private void setAsParent(OutlineItem item) {
		Arrays.stream(item.getChildren()).forEach(c -> {
			c.setParent(item);
			setAsParent(c);
		});
	}
}
