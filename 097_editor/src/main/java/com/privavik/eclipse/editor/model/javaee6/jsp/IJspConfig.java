package com.privavik.eclipse.editor.model.javaee6.jsp;

import com.privavik.eclipse.editor.model.javaee5.jsp.IJspPropertyGroup;

import com.privavik.eclipse.editor.model.javaee5.jsp.ITagLib;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

/**
 * Model element grouping the taglib declarations and the JSP property groups; each list maps one
 * child element name to one element type.
 */
@GenerateImpl
@Image(path="icons/jee/web/jsp-config.gif")
public interface IJspConfig extends IModelElement, IIDPart
{

    /**
     * Type metadata that every property constant below registers against; a new property must be
     * built from this TYPE or it won't belong to this element.
     */
    ModelElementType TYPE = new ModelElementType( IJspConfig.class );

    // *** TagLibs ***

    @Type(base = ITagLib.class)
    @Documentation(content="The taglibType defines the syntax for declaring in the deployment " +
    		"descriptor that a tag library is available to the application. This " +
    		"can be done to override implicit map entries from TLD files and from " +
    		"the container.")
    @XmlListBinding(mappings = { 
    		@Mapping(element="taglib", type = ITagLib.class )
    })
    ListProperty PROP_TAG_LIBS = new ListProperty( TYPE, "TagLibs" );

    /**
     * Live list bound to the taglib children; JspConfig builds it on the first call and reuses it
     * afterwards.
     */
    ModelElementList<ITagLib> getTagLibs();

    // *** JspPropertyGroups ***

    @Type(base = IJspPropertyGroup.class)
    @Documentation(content="The jsp-property-groupType is used to group a number of files " +
            "so they can be given global property information. All files so " +
            "described are deemed to be JSP files.  The following additional " +
            "properties can be described:" +
            "[ul]" +
            "[li]- Control whether EL is ignored.[/li]" +
            "[li]- Control whether scripting elements are invalid.[/li]" +
            "[li]- Indicate pageEncoding information.[/li]" +
            "[li]- Indicate that a resource is a JSP document (XML).[/li]" +
            "[li]- Prelude and Coda automatic includes.[/li]" +
            "[li]- Control whether the character sequence #{ is allowed when " +
            "used as a String literal.[/li]" +
            "[li]- Control whether template text containing only whitespaces " +
            "must be removed from the response output.[/li]" +
            "[/ul]" +
            "")
    @XmlListBinding(mappings = { 
    		@Mapping(element="jsp-property-group", type = IJspPropertyGroup.class )
    })
    ListProperty PROP_JSP_PROPERTY_GROUPS = new ListProperty( TYPE, "JspPropertyGroups" );

    /**
     * Live list bound to the jsp-property-group children, built lazily on first call like the
     * taglib list.
     */
    ModelElementList<IJspPropertyGroup> getJspPropertyGroups();
    
}
