/*
 * Models one servlet-mapping entry that links a servlet name to one or more URL patterns. The name
 * is tied to the servlets of the same descriptor through a possible-values path, and the pattern
 * list must not be empty.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@Image(path = "icons/jee/web/servlet-mapping.gif")

@GenerateImpl

public interface IServletMapping extends IIDPart, IModelElement {

	ModelElementType TYPE = new ModelElementType( IServletMapping.class );

	

	// *** ServletName ***

	

	@XmlBinding( path = "servlet-name" )

	@Label( standard = "servlet name" )

	

	@Required

	@PossibleValues( property="/Servlets/ServletName" )

	

	ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" ); //$NON-NLS-1$

	/**
	 * Required reports an empty name. PossibleValues takes its choices from the ServletName of the
	 * elements in the root's Servlets list, so renaming a servlet in IServlet changes the choices
	 * offered here.
	 */
	Value<String> getServletName();

	void setServletName( String value );

	

	// *** UrlPatterns ***

	

	@Type( base = IUrlPattern.class )

	@CountConstraint( min = 1 )

	@XmlListBinding( mappings = { @Mapping ( element = "url-pattern", type = IUrlPattern.class ) } )

	

	ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" ); //$NON-NLS-1$

	/**
	 * Each url-pattern element becomes one IUrlPattern, and CountConstraint min 1 reports a
	 * mapping with zero patterns.
	 */
	ModelElementList<IUrlPattern> getUrlPatterns();

}
