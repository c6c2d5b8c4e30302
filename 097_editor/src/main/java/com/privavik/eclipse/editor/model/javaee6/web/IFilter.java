/*
 * Models a filter declaration that inherits description properties from IDescriptionGroup. A
 * required, unique filter name identifies the entry. The class is a Java type reference that must
 * be an existing class compatible with javax.servlet.Filter. An optional TrueFalse flag records
 * async support, and a list holds each init-param child as an IParamValue entry.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.TrueFalse;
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

@GenerateImpl
@Image ( path = "icons/jee/web/filter.gif" )
public interface IFilter extends IModelElement, IDescriptionGroup
{
    ModelElementType TYPE = new ModelElementType( IFilter.class );

    // *** FilterName ***

    @XmlBinding( path = "filter-name" )
    @Label( standard = "filter name" )
    @NoDuplicates
    @Required
    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );

    // Both an empty name and two filters with the same name are flagged. IFilterMapping offers its
    // filter name choices from /Filters/FilterName, so these names are what a mapping can pick.
    Value<String> getFilterName();

    void setFilterName( String value );

    // *** FilterClass ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label( standard = "filter class" )
    @MustExist
    @XmlBinding( path = "filter-class" )
    @JavaTypeConstraint ( type = "javax.servlet.Filter", kind = JavaTypeKind.CLASS )
    ValueProperty PROP_FILTER_CLASS = new ValueProperty( TYPE, "FilterClass" );

    // Not marked Required. When set, the name must resolve to an existing type, and kind CLASS
    // means an interface does not satisfy the constraint even if it extends Filter.
    ReferenceValue<JavaTypeName, JavaType> getFilterClass();

    void setFilterClass( String value );

    void setFilterClass( JavaTypeName value );

    // *** AsyncSupported ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "async-supported" )
    @Label( standard = "async supported" )
    ValueProperty PROP_ASYNC_SUPPORTED = new ValueProperty( TYPE, "AsyncSupported" );

    // No default is declared, so an absent async-supported element leaves the value unset.
    Value<TrueFalse> getAsyncSupported();

    void setAsyncSupported( String value );

    // Takes a TrueFalse constant; the overload above takes raw text.
    void setAsyncSupported( TrueFalse value );

    // *** InitParams ***

    @Type( base = IParamValue.class )
    @Label( standard = "initial parameters" )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "init-param", type = IParamValue.class ) )
    ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" );

    // Each init-param child becomes one IParamValue entry, and the list may be empty.
    ModelElementList<IParamValue> getInitParams();
}
