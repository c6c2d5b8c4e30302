/*
 * Declares a Sapphire model fragment holding a list of web-service references, each bound to a
 * service-ref child element and typed as IServiceRef; IJNDIEnvironmentRefsGroupCommon extends it
 * with the other reference kinds.
 */
package com.privavik.eclipse.editor.model.javaee5.part;

import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

public interface IServiceRefGroup
    extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IServiceRefGroup.class );
    
    // *** ServiceRefs ***
    
    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = @Mapping( element = "service-ref", type = IServiceRef.class ) ) 
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );
    
    /**
     * Returns the service-ref children wrapped as IServiceRef elements.
     */
    ModelElementList<IServiceRef> getServiceRefs();
    
}
