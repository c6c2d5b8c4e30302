package com.privavik.eclipse.editor.model.j2ee14.jsp;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IPath;
import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <jsp-property-group> descriptor element; its properties are the ones its generated
 * implementation JspPropertyGroup reads and writes.
 */
@GenerateImpl
@Label( standard = "jsp property group" )
public interface IJspPropertyGroup extends IModelElement, IDescriptionGroup
{
    ModelElementType TYPE = new ModelElementType( IJspPropertyGroup.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "el-ignored" )
    ValueProperty PROP_EL_IGNORED = new ValueProperty( TYPE, "ElIgnored" );

    @Type( base = IIcon.class )
    @XmlBinding( path = "icon" )
    ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IPath.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "include-coda", type = IPath.class ) } )
    ListProperty PROP_INCLUDE_CODAS = new ListProperty( TYPE, "IncludeCodas" );

    @Type( base = IPath.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "include-prelude", type = IPath.class ) } )
    ListProperty PROP_INCLUDE_PRELUDES = new ListProperty( TYPE, "IncludePreludes" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "is-xml" )
    ValueProperty PROP_IS_XML = new ValueProperty( TYPE, "IsXML" );

    @XmlBinding( path = "page-encoding" )
    ValueProperty PROP_PAGE_ENCODING = new ValueProperty( TYPE, "PageEncoding" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "scripting-invalid" )
    ValueProperty PROP_SCRIPTING_INVALID = new ValueProperty( TYPE, "ScriptingInvalid" );

    @Type( base = IUrlPattern.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) } )
    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    Value<TrueFalse> getElIgnored();
    void setElIgnored( String value );
    void setElIgnored( TrueFalse value );
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    ModelElementList<IPath> getIncludeCodas();
    ModelElementList<IPath> getIncludePreludes();
    Value<TrueFalse> getIsXML();
    void setIsXML( String value );
    void setIsXML( TrueFalse value );
    Value<String> getPageEncoding();
    void setPageEncoding( String value );
    Value<TrueFalse> getScriptingInvalid();
    void setScriptingInvalid( String value );
    void setScriptingInvalid( TrueFalse value );
    ModelElementList<IUrlPattern> getUrlPatterns();

}
