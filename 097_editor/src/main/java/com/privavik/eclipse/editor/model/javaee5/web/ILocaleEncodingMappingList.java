/*
 * Holds the locale-encoding mappings as an ordered list, each locale-encoding-mapping child
 * element becoming an ILocaleEncodingMapping; no count constraint applies, so an empty list is
 * allowed.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl

public interface ILocaleEncodingMappingList

    extends IModelElement, IIDPart
    
{
    /**
     * Must precede the list property, which is constructed with this type while interface fields
     * initialize top to bottom.
     */
    ModelElementType TYPE = new ModelElementType( ILocaleEncodingMappingList.class );
    
    // *** LocaleEncodingMappings ***
    
    @Type( base = ILocaleEncodingMapping.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "locale-encoding-mapping", type = ILocaleEncodingMapping.class ) )
    
    ListProperty PROP_LOCALE_ENCODING_MAPPINGS = new ListProperty( TYPE, "LocaleEncodingMappings" );
    
    ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings();
}
