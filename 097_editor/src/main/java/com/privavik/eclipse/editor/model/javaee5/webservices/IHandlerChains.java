/*
 * Models the handler-chains element as a container of any number of handler-chain children, each
 * exposed as an IHandlerChain. IServiceRef reaches it through its handler chains properties.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IHandlerChains
    extends IIDPart
{
    
    ModelElementType TYPE = new ModelElementType( IHandlerChains.class );
    
    //  Properties
        
    @Type( base = IHandlerChain.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "handler-chain", type = IHandlerChain.class ) )
    
    ListProperty PROP_HANDLER_CHAINS = new ListProperty( TYPE, "HandlerChains" ); //$NON-NLS-1$
    
    /**
     * No count constraint applies, so an empty list is valid here.
     */
    ModelElementList< IHandlerChain > getHandlerChains();
    
}
