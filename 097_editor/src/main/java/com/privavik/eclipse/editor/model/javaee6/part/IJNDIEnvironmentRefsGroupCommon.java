package com.privavik.eclipse.editor.model.javaee6.part;

import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

/**
 * Groups the JNDI environment reference lists and lifecycle callbacks of an element, and inherits
 * holds the service-ref and data-source lists. Each list property maps repeated XML child elements
 * of one fixed name to one element type.
 */
public interface IJNDIEnvironmentRefsGroupCommon
    extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroupCommon.class );
    
    // *** EnvEntries ***
    
    @Type( base = IEnvEntry.class )
    @XmlListBinding( mappings = @Mapping( element = "env-entry", type = IEnvEntry.class ) ) 
    ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );
    
    /**
     * Each env-entry child becomes an IEnvEntry, and changes to the list are reflected in the XML
     * through the list binding.
     */
    ModelElementList<IEnvEntry> getEnvEntries();
    
    // *** EjbRefs ***
    
    @Type( base = IEJBRef.class )
    @XmlListBinding( mappings = @Mapping( element = "ejb-ref", type = IEJBRef.class ) ) 
    ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );
    
    ModelElementList<IEJBRef> getEjbRefs();
    
    // *** ResourceRefs ***

    @Type( base = IResourceRef.class )
    @XmlListBinding( mappings = @Mapping( element = "resource-ref", type = IResourceRef.class ) ) 
    ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );
    
    ModelElementList<IResourceRef> getResourceRefs();
    
    // *** ResourceEnvRefs ***
    
    @Type( base = IResourceEnvRef.class )
    @XmlListBinding( mappings = @Mapping( element = "resource-env-ref", type = IResourceEnvRef.class ) ) 
    ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );
    
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    
    // *** MessageDestinationRefs ***
    
    @Type( base = IMessageDestinationRef.class )
    @XmlListBinding( mappings = @Mapping( element = "message-destination-ref", type = IMessageDestinationRef.class ) ) 
    ListProperty PROP_MESSAGE_DESTINATION_REFS = new ListProperty( TYPE, "MessageDestinationRefs" );
    
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    
    // *** PersistenceUnitRefs ***
    
    @Type( base = IPersistenceUnitRef.class )
    @XmlListBinding( mappings = @Mapping( element = "persistence-unit-ref", type = IPersistenceUnitRef.class ) ) 
    ListProperty PROP_PERSISTENCE_UNIT_REFS = new ListProperty( TYPE, "PersistenceUnitRefs" );
    
    ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs(); 
    
    // *** PostConstructs ***
    
    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = @Mapping( element = "post-construct", type = ILifecycleCallback.class ) ) 
    ListProperty PROP_POST_CONSTRUCTS = new ListProperty( TYPE, "PostConstructs" );
    
    /**
     * post-construct and pre-destroy use the same ILifecycleCallback type, so only the XML element
     * name tells the two lists apart.
     */
    ModelElementList<ILifecycleCallback> getPostConstructs(); 

    // *** PreDestroys ***
    
    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = @Mapping( element = "pre-destroy", type = ILifecycleCallback.class ) ) 
    ListProperty PROP_PRE_DESTROYS = new ListProperty( TYPE, "PreDestroys" );
    
    /**
     * Keep the element name distinct from post-construct, or both lists would bind to the same
     * children.
     */
    ModelElementList<ILifecycleCallback> getPreDestroys(); 

    // *** ServiceRefs ***

    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = @Mapping( element = "service-ref", type = IServiceRef.class ) ) 
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );

    ModelElementList<IServiceRef> getServiceRefs();

    // *** DataSources ***

    @Type( base = IDataSource.class )
    @XmlListBinding( mappings = @Mapping( element = "data-source", type = IDataSource.class ) ) 
    ListProperty PROP_DATA_SOURCES = new ListProperty( TYPE, "DataSources" );

    ModelElementList<IDataSource> getDataSources();

}
