package com.privavik.eclipse.jsf.facesmodel;

/**
 * An icon element of a faces-config model element. The model classes only collect icons in lists
 * (addIcon/getIcons), so it holds no values of its own yet.
 */
public class Icon {
}
