package com.privavik.eclipse.editor.model.javaee6.application;

import com.privavik.eclipse.editor.model.common.GenericBooleanType;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;
import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import com.privavik.eclipse.editor.model.javaee6.application.internal.ApplicationModulesBinding;

/**
 * Model of the <application> descriptor element; its properties are the ones its generated
 * implementation Application reads and writes.
 */
@GenerateImpl
@Label( standard = "application" )
public interface IApplication extends IModelElement, IApplicationPart
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );

    @XmlBinding( path = "application-name" )
    ValueProperty PROP_APPLICATION_NAME = new ValueProperty( TYPE, "ApplicationName" );

    @Type( base = IDataSource.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "data-source", type = IDataSource.class ) } )
    ListProperty PROP_DATA_SOURCES = new ListProperty( TYPE, "DataSources" );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    @Type( base = IEJBLocalRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class ) } )
    ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );

    @Type( base = IEJBRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-ref", type = IEJBRef.class ) } )
    ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );

    @Type( base = IEnvEntry.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "env-entry", type = IEnvEntry.class ) } )
    ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );

    @Type( base = IIcon.class )
    @XmlBinding( path = "icon" )
    ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = GenericBooleanType.class )
    @XmlBinding( path = "initialize-in-order" )
    ValueProperty PROP_INITIALIZE_IN_ORDER = new ValueProperty( TYPE, "InitializeInOrder" );

    @XmlBinding( path = "library-directory" )
    ValueProperty PROP_LIBRARY_DIRECTORY = new ValueProperty( TYPE, "LibraryDirectory" );

    @Type( base = IMessageDestinationRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination-ref", type = IMessageDestinationRef.class ) } )
    ListProperty PROP_MESSAGE_DESTINATION_REFS = new ListProperty( TYPE, "MessageDestinationRefs" );

    @Type( base = IMessageDestination.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination", type = IMessageDestination.class ) } )
    ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty( TYPE, "MessageDestinations" );

    @Type( base = IModule.class )
    @CustomXmlListBinding( impl = ApplicationModulesBinding.class )
    ListProperty PROP_MODULES = new ListProperty( TYPE, "Modules" );

    @Type( base = IPersistenceContextRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "persistence-context-ref", type = IPersistenceContextRef.class ) } )
    ListProperty PROP_PERSISTENCE_CONTEXT_REFS = new ListProperty( TYPE, "PersistenceContextRefs" );

    @Type( base = IPersistenceUnitRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "persistence-unit-ref", type = IPersistenceUnitRef.class ) } )
    ListProperty PROP_PERSISTENCE_UNIT_REFS = new ListProperty( TYPE, "PersistenceUnitRefs" );

    @Type( base = IResourceEnvRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-env-ref", type = IResourceEnvRef.class ) } )
    ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );

    @Type( base = IResourceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-ref", type = IResourceRef.class ) } )
    ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );

    @Type( base = ISecurityRole.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role", type = ISecurityRole.class ) } )
    ListProperty PROP_SECURITY_ROLES = new ListProperty( TYPE, "SecurityRoles" );

    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "service-ref", type = IServiceRef.class ) } )
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );

    @XmlBinding( path = "@version" )
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    Value<String> getApplicationName();
    void setApplicationName( String value );
    ModelElementList<IDataSource> getDataSources();
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
    ModelElementList<IEJBRef> getEjbRefs();
    ModelElementList<IEnvEntry> getEnvEntries();
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    Value<GenericBooleanType> getInitializeInOrder();
    void setInitializeInOrder( String value );
    void setInitializeInOrder( GenericBooleanType value );
    Value<String> getLibraryDirectory();
    void setLibraryDirectory( String value );
    ModelElementList<IMessageDestination> getMessageDestinations();
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    ModelElementList<IModule> getModules();
    ModelElementList<IPersistenceContextRef> getPersistenceContextRefs();
    ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs();
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementList<ISecurityRole> getSecurityRoles();
    ModelElementList<IServiceRef> getServiceRefs();
    Value<String> getVersion();

}
