/*
 * Models one filter-mapping entry, which ties a filter name to a URL pattern or a servlet name.
 * The filter name is required and offers the values found at /Filters/FilterName as choices, while
 * the servlet name offers those at /Servlets/ServletName. UrlPattern and ServletName each carry an
 * ElementChoiceValidator that points at the other property with the same message, so the check
 * between them is attached to both fields.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/web/filter-mapping.gif" )
public interface IFilterMapping extends IModelElement, IIDPart
{
  ModelElementType TYPE = new ModelElementType( IFilterMapping.class );
  
  // *** Filter Name ***
  
  @XmlBinding( path = "filter-name" )
  @Required
  @Label( standard = "filter name" )
  @PossibleValues( property = "/Filters/FilterName" )
  
  ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );
  
  Value<String> getFilterName();
  void setFilterName( final String value );
  
  // *** URL Pattern ***
  
  @XmlBinding( path = "url-pattern" )
  @Label( standard = "URL pattern" )
  @Service
  ( 
    impl = ElementChoiceValidator.class, 
    params = 
    { 
      "ServletName", 
      "You must specify either URL Pattern or Servlet Name",
      "You must specify either URL Pattern or Servlet Name"
    }
  )
  
  ValueProperty PROP_URL_PATTERN = new ValueProperty( TYPE, "UrlPattern" );
  
  /**
   * The ElementChoiceValidator here is given ServletName as the sibling to check, and the same
   * message appears in both of its message parameters.
   */
  Value<String> getUrlPattern();
  void setUrlPattern( final String value );
  
  // *** Servlet Name ***
  
  @XmlBinding( path = "servlet-name" )
  @Label( standard = "servlet name" )
  @PossibleValues( property = "/Servlets/ServletName" )
  @Service
  ( 
    impl = ElementChoiceValidator.class, 
    params = 
    { 
      "UrlPattern", 
      "You must specify either URL Pattern or Servlet Name",
      "You must specify either URL Pattern or Servlet Name"
    }
  )
  
  ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" );
  
  /**
   * Mirrors the validator on UrlPattern, with UrlPattern named as the sibling.
   */
  Value<String> getServletName();
  void setServletName( final String value );
}
