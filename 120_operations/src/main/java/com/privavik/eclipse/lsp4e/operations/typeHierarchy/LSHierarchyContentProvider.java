package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.TypeHierarchyItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content for a type hierarchy answer. The input is an array of the root items.
 */
abstract class LSHierarchyContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		return inputElement instanceof Object[] ? (Object[]) inputElement : EMPTY;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	static Object[] toArray(List<TypeHierarchyItem> items) {
		return items == null ? EMPTY : items.toArray();
	}

	/**
	 * The supertype hierarchy: the focus item at the root, each item's parents below it.
	 */
	static class SuperTypeContentProvider extends LSHierarchyContentProvider {

		SuperTypeContentProvider(TypeHierarchyItem focus) {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return parentElement instanceof TypeHierarchyItem ? toArray(((TypeHierarchyItem) parentElement).getParents())
					: EMPTY;
		}
	}

	/**
	 * The combined hierarchy: from the topmost supertype (following first parents) down the chain
	 * to the focus item, then the focus item's subtypes.
	 */
	static class BothTypeContentProvider extends LSHierarchyContentProvider {

		/** The first-parent chain from the focus item up; the focus item first. */
		private final List<TypeHierarchyItem> chain = new ArrayList<>();

		BothTypeContentProvider(TypeHierarchyItem focus) {
			for (TypeHierarchyItem item = focus; item != null && !chain.contains(item); ) {
				chain.add(item);
				item = item.getParents() != null && !item.getParents().isEmpty() ? item.getParents().get(0) : null;
			}
		}

		/** The topmost supertype on the chain, or null without a focus item. */
		TypeHierarchyItem getTop() {
			return chain.isEmpty() ? null : chain.get(chain.size() - 1);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (!(parentElement instanceof TypeHierarchyItem)) {
				return EMPTY;
			}
			// A supertype above the focus item shows the next item down the chain.
			int index = chain.indexOf(parentElement);
			if (index > 0) {
				return new Object[] { chain.get(index - 1) };
			}
			return toArray(((TypeHierarchyItem) parentElement).getChildren());
		}
	}
}
