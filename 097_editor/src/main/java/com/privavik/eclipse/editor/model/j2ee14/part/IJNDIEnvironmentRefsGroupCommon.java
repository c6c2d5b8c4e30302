/*
 * Declares the JNDI environment reference lists shared by component descriptors: environment
 * entries, EJB references, resource references, resource environment references and message
 * destination references. Service references come from IServiceRefGroup. Each list is bound to
 * repeated XML child elements of one fixed name, with one typed element per occurrence.
 */
package com.privavik.eclipse.editor.model.j2ee14.part;

import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface IJNDIEnvironmentRefsGroupCommon extends IServiceRefGroup 
{
	/**
	 * The element type for this group, used as the owner of every list property declared below.
	 */
	ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroupCommon.class );
	
    // *** EnvEntries ***
    
    @Type( base = IEnvEntry.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "env-entry", type = IEnvEntry.class ) )

    ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );
    
    /**
     * Returns one IEnvEntry for each "env-entry" child element.
     */
    ModelElementList<IEnvEntry> getEnvEntries();

    // *** EjbRefs ***
    
    @Type( base = IEJBRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "ejb-ref", type = IEJBRef.class ) )

    ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );
    
    /**
     * Returns one IEJBRef for each "ejb-ref" element. Local EJB references are kept in a separate
     * list in IJNDIEnvironmentRefsGroup.
     */
    ModelElementList<IEJBRef> getEjbRefs();

    // *** ResourceRefs ***
    
    @Type( base = IResourceRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "resource-ref", type = IResourceRef.class ) )

    ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );
    
    /**
     * Returns one IResourceRef for each "resource-ref" element.
     */
    ModelElementList<IResourceRef> getResourceRefs();

    // *** ResourceEnvRefs ***
    
    @Type( base = IResourceEnvRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "resource-env-ref", type = IResourceEnvRef.class ) )

    ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );
    
    /**
     * Returns one IResourceEnvRef for each "resource-env-ref" element, kept apart from
     * resource-ref entries.
     */
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();

    // *** MessageDestinationRefs ***
    
    @Type( base = IMessageDestinationRef.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "message-destination-ref", type = IMessageDestinationRef.class ) )

    ListProperty PROP_MESSAGE_DESTINATION_REFS = new ListProperty( TYPE, "MessageDestinationRefs" );
    
    /**
     * Returns one IMessageDestinationRef for each "message-destination-ref" element.
     */
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
}
