/*
 * Models a web module entry as a kind of common module, with its URI and its context root both
 * inside a nested web element.
 */
package com.privavik.eclipse.editor.model.javaee6.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IWebModule extends IModule {
	
	ModelElementType TYPE = new ModelElementType (IWebModule.class );
	
	/**
	 * The path web/web-uri reaches a child of the web element, unlike the single-element paths of
	 * the other module kinds.
	 */
	@Label( standard = "URI", full="Web Module URI" )
	@XmlBinding( path = "web/web-uri" )
	ValueProperty PROP_URI = new ValueProperty(TYPE, "Uri");
	
	@Label(standard = "Context Root")
	@XmlBinding( path = "web/context-root" )
	@NoDuplicates
	ValueProperty PROP_CONTEXT_ROOT = new ValueProperty(TYPE, "ContextRoot");
	Value<String> getContextRoot();
	void setContextRoot(final String value);
}
