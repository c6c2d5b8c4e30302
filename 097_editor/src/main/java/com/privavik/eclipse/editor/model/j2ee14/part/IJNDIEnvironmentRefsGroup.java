/*
 * Adds a list of EJB local references, stored as "ejb-local-ref" XML children, to the shared JNDI
 * reference lists.
 */
package com.privavik.eclipse.editor.model.j2ee14.part;

import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface IJNDIEnvironmentRefsGroup extends IJNDIEnvironmentRefsGroupCommon 
{
	ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroup.class );
	
    // *** EJBLocalRefs ***
    
    @Type( base = IEJBLocalRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class ) )

    ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );
    
    /**
     * Returns the IEJBLocalRef entries bound to the "ejb-local-ref" elements, keeping their XML
     * order.
     */
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
}
