package com.privavik.eclipse.jsf.facesmodel;

/**
 * An attribute element of the faces-config model: name, class, default value and descriptions
 * as the digester element holds them.
 */
public class Attribute extends org.apache.myfaces.config.impl.digester.elements.Attribute {
}
