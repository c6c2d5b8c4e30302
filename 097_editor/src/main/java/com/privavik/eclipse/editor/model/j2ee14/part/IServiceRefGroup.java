/*
 * Declares a model element that holds a list of web service references, bound to repeated
 * "service-ref" XML child elements.
 */
package com.privavik.eclipse.editor.model.j2ee14.part;

import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface IServiceRefGroup extends IModelElement 
{
	ModelElementType TYPE = new ModelElementType( IServiceRefGroup.class );
	
    // *** ServiceRefs ***
    
    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "service-ref", type = IServiceRef.class ) )

    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );
    
    /**
     * Returns one IServiceRef for each "service-ref" child element of the bound XML.
     */
    ModelElementList<IServiceRef> getServiceRefs();
}
