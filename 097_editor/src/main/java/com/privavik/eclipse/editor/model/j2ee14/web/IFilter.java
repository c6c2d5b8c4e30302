/*
 * Models one filter declaration: a unique required name, a required filter class and a list of
 * init-param entries, plus the description group it inherits. Filter mappings offer the names held
 * here as choices through their /Filters/FilterName path, so this name is how a mapping reaches a
 * filter.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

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

/**
 * Model for &lt;filter&gt; base model type
 */
@GenerateImpl
@Image( path="icons/jee/web/filter.gif" )
public interface IFilter extends IModelElement, IDescriptionGroup
{
    ModelElementType TYPE = new ModelElementType( IFilter.class );

    // *** FilterName ***
    
    @XmlBinding ( path = "filter-name" )
    @Label ( standard = "filter name" )
    @NoDuplicates
    @Required
    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );

    Value<String> getFilterName();

    void setFilterName( String value );

    // *** FilterClass ***

    @Type ( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "filter class" )
    @MustExist
    @XmlBinding ( path = "filter-class" )
    @Required
    @JavaTypeConstraint ( type = "javax.servlet.Filter", kind = JavaTypeKind.CLASS )
    ValueProperty PROP_FILTER_CLASS = new ValueProperty( TYPE, "FilterClass" );

    ReferenceValue<JavaTypeName, JavaType> getFilterClass();

    void setFilterClass( String value );
    
    void setFilterClass( JavaTypeName value );

    // *** InitParams ***

    @Type ( base = IParamValue.class )
    @Label ( standard = "initial parameters" )
    @XmlListBinding
    (
         mappings = 
         {
             @XmlListBinding.Mapping( element = "init-param", type = IParamValue.class )            
         }
    )
    ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" );

    /**
     * Each init-param child element is read as one IParamValue entry; no count constraint is
     * declared, so an empty list is valid.
     */
    ModelElementList<IParamValue> getInitParams();
    
}
