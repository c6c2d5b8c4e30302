/*
 * Models an EJB module entry as a kind of common module, with no accessors of its own.
 */
package com.privavik.eclipse.editor.model.javaee6.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Label( standard = "EJB Module" )
public interface IEJBModule extends IModule {
	
	ModelElementType TYPE = new ModelElementType (IEJBModule.class );
	
	/**
	 * Redeclares PROP_URI with the ejb element as its path, hiding the unbound one in the common
	 * module.
	 */
	@Label( standard = "URI", full="EJB Module URI" )
	@XmlBinding( path = "ejb" )
	ValueProperty PROP_URI = new ValueProperty(TYPE, "Uri");
}
