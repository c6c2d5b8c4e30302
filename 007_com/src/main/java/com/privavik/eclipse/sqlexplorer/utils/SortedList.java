package com.privavik.eclipse.sqlexplorer.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list kept in the order of its comparator: each element is inserted at its place.
 */
public class SortedList {

	private final List _list = new ArrayList();

	private final Comparator _comparator;

	public SortedList(Comparator comparator) {
		_comparator = comparator;
	}

	public void add(Object element) {
		int index = Collections.binarySearch(_list, element, _comparator);
		_list.add(index < 0 ? -index - 1 : index, element);
	}

	public void addAll(Iterator elements) {
		while (elements.hasNext()) {
			add(elements.next());
		}
	}

	public boolean remove(Object element) {
		return _list.remove(element);
	}

	public Object get(int index) {
		return _list.get(index);
	}

	public int size() {
		return _list.size();
	}

	public Iterator iterator() {
		return _list.iterator();
	}

	public Object[] toArray() {
		return _list.toArray();
	}
}
