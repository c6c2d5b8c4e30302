package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.swt.graphics.Image;

/**
 * What the JSF outline shows for a node of the config: its children, parent, label and image. One provider a mode
 * of JFaceNodeAdapterFactoryForJSF.
 */
public interface IOutlineProvider {

	Object[] getChildren(Object parentElement);

	Object getParent(Object element);

	boolean hasChildren(Object element);

	Image getLabelImage(Object element);

	String getLabelText(JFaceNodeAdapterForJSF adapter, Object element);

	String getNodeName(Object element);
}
