package com.privavik.eclipse.meexplorer.navigator;

/**
 * Lets a plug-in teach the explorer about elements that are not plain resources (Java elements,
 * for example). Handlers are contributed through the elementHandlers extension point and read by
 * ElementHandlerManager.
 */
public interface IElementHandler {

	/**
	 * Whether the file name filter should look at the element (through the resource it adapts to).
	 */
	boolean acceptElementForFilenameFilter(Object element);

	/**
	 * Opens the element when it is chosen in the breadcrumb.
	 *
	 * @return true if the handler opened it, so that no drop down is shown
	 */
	boolean handleDoubleClick(Object data);

	/**
	 * The element that the breadcrumb should show for the given input, or null when the handler
	 * has none.
	 */
	Object getAdaptedElement(Object input);
}
