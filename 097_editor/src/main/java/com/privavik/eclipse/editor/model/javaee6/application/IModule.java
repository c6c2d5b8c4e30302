/*
 * Holds the properties that the module kinds share through extension: an alternative descriptor
 * path read from alt-DD, and a URI whose XML location each subtype chooses by redeclaring
 * PROP_URI.
 */
package com.privavik.eclipse.editor.model.javaee6.application;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Defines common module attributes.
 */
@GenerateImpl
public interface IModule extends IModelElement, IIDPart {
	
	/**
	 * Both property constants below are built with this TYPE, so it must stay declared first.
	 */
	ModelElementType TYPE = new ModelElementType (IModule.class );
	
	@Label( standard = "Alternative DD" )
	@XmlBinding( path = "alt-DD" )
	ValueProperty PROP_ALTERNATIVE_DD = new ValueProperty(TYPE, "AlternativeDd");

	Value<String> getAlternativeDd();
	void setAlternativeDd(final String value);

	/**
	 * Carries no XML binding here; the subinterfaces declare their own PROP_URI with an element
	 * path.
	 */
	@Label( standard = "URI" )
	ValueProperty PROP_URI = new ValueProperty(TYPE, "Uri");

	Value<String> getUri();
	void setUri(final String value);
	
}
