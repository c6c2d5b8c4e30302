/*
 * Groups interceptor definitions under one element, turning each interceptor child into an
 * IInterceptor entry, with ID and description inherited.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl

public interface IInterceptors

    extends IIDDescrPart, IModelElement
    
{
    ModelElementType TYPE = new ModelElementType( IInterceptors.class );
    
    // *** Interceptors ***
    
    @Type( base = IInterceptor.class )
    @CountConstraint( min = 1 )
    @XmlListBinding( mappings =
    {                                    
        @Mapping( element = "interceptor", type = IInterceptor.class )
    } )
    
    ListProperty PROP_INTERCEPTORS = new ListProperty( TYPE, "Interceptors" );
    
    /**
     * Needs at least one interceptor, and the count constraint flags an empty list. Entries keep
     * document order.
     */
    ModelElementList<IInterceptor> getInterceptors();

}
