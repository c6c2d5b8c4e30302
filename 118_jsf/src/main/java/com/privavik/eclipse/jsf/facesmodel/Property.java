package com.privavik.eclipse.jsf.facesmodel;

/**
 * A property element of the faces-config model: name, class, default value and descriptions as
 * the digester element holds them.
 */
public class Property extends org.apache.myfaces.config.impl.digester.elements.Property {
}
