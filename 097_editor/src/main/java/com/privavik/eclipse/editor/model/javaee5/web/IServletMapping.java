package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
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
 * Model of the <servlet-mapping> descriptor element; its properties are the ones its generated
 * implementation ServletMapping reads and writes.
 */
@GenerateImpl
@Label( standard = "servlet mapping" )
public interface IServletMapping extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IServletMapping.class );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "servlet-name" )
    ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" );

    @Type( base = IUrlPattern.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) } )
    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    Value<String> getId();
    void setId( String value );
    Value<String> getServletName();
    void setServletName( String value );
    ModelElementList<IUrlPattern> getUrlPatterns();

}
