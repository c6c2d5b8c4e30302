package com.privavik.eclipse.editor.model.javaee7.web;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Servlet 3.1 web application descriptor (web.xml).
 */
@XmlRootBinding( elementName = "web-app", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/web-app_3_1.xsd" )
public interface IWebApp extends com.privavik.eclipse.editor.model.javaee6.web.IWebApp
{
    ModelElementType TYPE = new ModelElementType( IWebApp.class );
}
