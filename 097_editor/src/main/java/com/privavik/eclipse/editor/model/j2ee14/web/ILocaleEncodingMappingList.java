/*
 * Models the container element that holds locale-encoding-mapping entries as one list property.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model for &lt;locale-encoding-mapping-list&gt; type
 */
@GenerateImpl
public interface ILocaleEncodingMappingList extends IModelElement, IIDPart
{
    /**
     * TYPE registers the list property to this element type, and the generated implementation
     * answers getLocaleEncodingMappings from it.
     */
    ModelElementType TYPE = new ModelElementType( ILocaleEncodingMappingList.class );

    // *** LocaleEncodingMappings ***

    @Type ( base = ILocaleEncodingMapping.class )
    @XmlListBinding
    ( 
          mappings = 
          {
              @XmlListBinding.Mapping( element = "locale-encoding-mapping", type = ILocaleEncodingMapping.class ) 
          }
    )
    ListProperty PROP_LOCALE_ENCODING_MAPPINGS = new ListProperty( TYPE, "LocaleEncodingMappings" );

    /**
     * Each locale-encoding-mapping child becomes one ILocaleEncodingMapping; no count constraint
     * is declared, so the list may be empty.
     */
    ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings();
}
