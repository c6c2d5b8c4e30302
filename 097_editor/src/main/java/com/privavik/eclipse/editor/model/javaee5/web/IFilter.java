/*
 * Models one filter declaration bound to XML: a required name that is flagged when repeated, a
 * required implementation class resolved to a Java type, and an ordered list of init-param
 * children. Descriptive fields come from IDescriptionGroup.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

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

@GenerateImpl
@Image( path = "icons/jee/web/filter.gif" )

public interface IFilter

    extends IModelElement, IDescriptionGroup
    
{
    ModelElementType TYPE = new ModelElementType( IFilter.class );
    
    // *** FilterName ***

    @XmlBinding( path = "filter-name" )
    @Label( standard = "filter name" )
    @NoDuplicates
    @Required

    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );
    
    /**
     * Required and checked for duplicates, so reusing a name such as auth for a second filter is
     * flagged.
     */
    Value<String> getFilterName();
    void setFilterName( final String value );
    
    // *** FilterClass ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label( standard = "filter class" )
    @MustExist
    @XmlBinding( path = "filter-class" )
    @Required
    @JavaTypeConstraint( type = "javax.servlet.Filter", kind = JavaTypeKind.CLASS )

    ValueProperty PROP_FILTER_CLASS = new ValueProperty( TYPE, "FilterClass" );
    
    /**
     * Holds the class name as text and resolves it to a Java type, which must exist and be a class
     * assignable to javax.servlet.Filter; an interface or an unrelated class is flagged.
     */
    ReferenceValue<JavaTypeName, JavaType> getFilterClass();
    void setFilterClass( final String value );
    void setFilterClass( final JavaTypeName value );

    // *** InitParams ***
    
    @Type( base = IParamValue.class )
    @Label( standard = "initial parameters" )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "init-param", type = IParamValue.class ) )

    ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" );
    
    /**
     * Each init-param element maps to an IParamValue in document order; the list may be empty,
     * since no count constraint applies.
     */
    ModelElementList<IParamValue> getInitParams();
}
