package com.privavik.eclipse.editor.model.javaee7.web;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Servlet 3.1 web fragment descriptor (web-fragment.xml).
 */
@XmlRootBinding( elementName = "web-fragment", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/web-fragment_3_1.xsd" )
public interface IWebFragment extends com.privavik.eclipse.editor.model.javaee6.web.IWebFragment
{
    ModelElementType TYPE = new ModelElementType( IWebFragment.class );
}
