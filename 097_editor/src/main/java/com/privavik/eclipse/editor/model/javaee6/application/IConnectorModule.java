/*
 * Models a connector module entry as a kind of common module, adding no accessors of its own.
 */
package com.privavik.eclipse.editor.model.javaee6.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Label( standard = "Connector Module" )
public interface IConnectorModule extends IModule {
	
	ModelElementType TYPE = new ModelElementType (IConnectorModule.class );
	
	/**
	 * Hides the inherited PROP_URI so the URI binds to the connector element; the inherited getUri
	 * and setUri remain the accessors.
	 */
	@Label( standard = "URI", full="Connector Module URI" )
	@XmlBinding( path = "connector" )
	ValueProperty PROP_URI = new ValueProperty(TYPE, "Uri");
}
