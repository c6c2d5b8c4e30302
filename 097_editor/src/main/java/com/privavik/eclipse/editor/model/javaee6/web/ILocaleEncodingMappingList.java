/*
 * Holds the list of locale-to-encoding mappings and also extends IIDPart. Each
 * locale-encoding-mapping child element becomes one ILocaleEncodingMapping entry.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface ILocaleEncodingMappingList extends IModelElement, IIDPart
{

    ModelElementType TYPE = new ModelElementType( ILocaleEncodingMappingList.class );

    // *** LocaleEncodingMappings ***

    @Type( base = ILocaleEncodingMapping.class )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "locale-encoding-mapping", type = ILocaleEncodingMapping.class ) )
    ListProperty PROP_LOCALE_ENCODING_MAPPINGS = new ListProperty( TYPE, "LocaleEncodingMappings" );

    /**
     * No NoDuplicates rule is declared on the list or on the mapping's locale, so two mappings for
     * the same locale are not flagged by this model.
     */
    ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings();

}
