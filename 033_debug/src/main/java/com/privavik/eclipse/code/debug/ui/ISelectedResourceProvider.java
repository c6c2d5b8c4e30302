/*
 * Single-method contract for deciding whether an element counts as selected.
 */
package com.privavik.eclipse.code.debug.ui;

public interface ISelectedResourceProvider {

	boolean isSelected(Object element);
}
