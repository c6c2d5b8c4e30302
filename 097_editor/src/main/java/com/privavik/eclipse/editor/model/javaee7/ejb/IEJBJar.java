package com.privavik.eclipse.editor.model.javaee7.ejb;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * EJB 3.2 descriptor (ejb-jar.xml).
 */
@XmlRootBinding( elementName = "ejb-jar", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/ejb-jar_3_2.xsd" )
public interface IEJBJar extends com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar
{
    ModelElementType TYPE = new ModelElementType( IEJBJar.class );
}
