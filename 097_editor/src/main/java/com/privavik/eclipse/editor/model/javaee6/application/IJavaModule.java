/*
 * Models an application client module entry as a kind of common module, adding no accessors.
 */
package com.privavik.eclipse.editor.model.javaee6.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Label( standard = "Application Client (Java) Module" )
public interface IJavaModule extends IModule {
	
	ModelElementType TYPE = new ModelElementType (IJavaModule.class );
	
	/**
	 * Hides the common PROP_URI so the URI maps to the java element; the full label spells out the
	 * module kind.
	 */
	@Label( standard = "URI", full="Application Client Module URI" )
	@XmlBinding( path = "java" )
	ValueProperty PROP_URI = new ValueProperty(TYPE, "Uri");
}
