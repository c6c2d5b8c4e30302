/*
 * Models one filter declaration of a web descriptor: a unique filter name, the implementing Java
 * class and a list of initialization parameters. Sapphire generates the implementation from the
 * annotations. The name and class are bound to the filter-name and filter-class child elements,
 * and each init-param child becomes one IParamValue in the InitParams list. IFilterMapping offers
 * the values at /Filters/FilterName as choices for its own filter name, which ties mapping entries
 * to names declared here.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/web/filter.gif" )
public interface IFilter
  extends IModelElement, IDescriptionGroup
{
  ModelElementType TYPE = new ModelElementType( IFilter.class );
  
  // *** Filter Name ***
  
  @XmlBinding( path = "filter-name" )
  @Required
  @Label( standard = "filter name" )
  @NoDuplicates
  
  ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );
  
  Value<String> getFilterName();
  void setFilterName( final String value );
  
  // *** Filter Class ***
  
  @XmlBinding( path = "filter-class" )
  @Required
  @MustExist
  @Type( base = JavaTypeName.class )
  @Reference( target = JavaType.class )
  @Label( standard = "filter class" )
  @JavaTypeConstraint( kind = JavaTypeKind.CLASS, type = "javax.servlet.Filter" )
  
  ValueProperty PROP_FILTER_CLASS = new ValueProperty( TYPE, "FilterClass" );
  
  ReferenceValue<JavaTypeName,JavaType> getFilterClass();
  /**
   * Sets the class from its text; the JavaTypeName overload below sets the same property from a
   * parsed name.
   */
  void setFilterClass( final String value );
  void setFilterClass( final JavaTypeName value );

  // *** Init Params ***
  
  @XmlListBinding( mappings = @Mapping( element = "init-param", type = IParamValue.class ) )
  @Type( base = IParamValue.class )
  @Label( standard = "initial parameters" )
  
  ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" );
  
  /**
   * No setter is declared for the parameters, and the list is empty when the filter has no
   * init-param children.
   */
  ModelElementList<IParamValue> getInitParams();
}
