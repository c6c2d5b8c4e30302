/*
 * Models an absolute-ordering element as one mixed list. Each name child becomes an
 * IOrderingFragmentName entry and each others child an IOrderingOthers entry, so both kinds share
 * a single list.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IAbsoluteOrdering extends IModelElement
{

    ModelElementType TYPE = new ModelElementType( IAbsoluteOrdering.class );

    // *** Ordering ***

    @Type( base = IOrderingFragmentName.class, possible = { IOrderingFragmentName.class, IOrderingOthers.class } )
    @XmlListBinding ( mappings = { 
        @XmlListBinding.Mapping( element = "name", type = IOrderingFragmentName.class ), 
        @XmlListBinding.Mapping( element = "others", type = IOrderingOthers.class ) } )
    ListProperty PROP_ORDERING = new ListProperty( TYPE, "Ordering" );

    ModelElementList<IOrderingFragmentName> getOrdering();

}
