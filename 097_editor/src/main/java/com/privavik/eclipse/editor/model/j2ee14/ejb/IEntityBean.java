package com.privavik.eclipse.editor.model.j2ee14.ejb;

import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <entity-bean> descriptor element; its properties are the ones its generated
 * implementation EntityBean reads and writes.
 */
@GenerateImpl
@Label( standard = "entity bean" )
public interface IEntityBean extends IModelElement, IBeanCommonPart, IBeanInterfacesPart, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IEntityBean.class );

    @XmlBinding( path = "abstract-schema-name" )
    ValueProperty PROP_ABSTRACT_SCHEMA_NAME = new ValueProperty( TYPE, "AbstractSchemaName" );

    @Type( base = ICMPField.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "cmp-field", type = ICMPField.class ) } )
    ListProperty PROP_CMP_FIELDS = new ListProperty( TYPE, "CmpFields" );

    @Type( base = CMPVersion.class )
    @XmlBinding( path = "cmp-version" )
    ValueProperty PROP_CMP_VERSION = new ValueProperty( TYPE, "CmpVersion" );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );

    @Type( base = IEJBLocalRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class ) } )
    ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );

    @XmlBinding( path = "ejb-name" )
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );

    @Type( base = IEJBRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-ref", type = IEJBRef.class ) } )
    ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );

    @Type( base = IEnvEntry.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "env-entry", type = IEnvEntry.class ) } )
    ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "home" )
    ValueProperty PROP_HOME = new ValueProperty( TYPE, "Home" );

    @Type( base = IIcon.class )
    @XmlBinding( path = "icon" )
    ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "local" )
    ValueProperty PROP_LOCAL = new ValueProperty( TYPE, "Local" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "local-home" )
    ValueProperty PROP_LOCAL_HOME = new ValueProperty( TYPE, "LocalHome" );

    @Type( base = IMessageDestinationRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination-ref", type = IMessageDestinationRef.class ) } )
    ListProperty PROP_MESSAGE_DESTINATION_REFS = new ListProperty( TYPE, "MessageDestinationRefs" );

    @Type( base = PersistenceType.class )
    @XmlBinding( path = "persistence-type" )
    ValueProperty PROP_PERSISTENCE_TYPE = new ValueProperty( TYPE, "PersistenceType" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "prim-key-class" )
    ValueProperty PROP_PRIM_KEY_CLASS = new ValueProperty( TYPE, "PrimKeyClass" );

    @XmlBinding( path = "primkey-field" )
    ValueProperty PROP_PRIMKEY_FIELD = new ValueProperty( TYPE, "PrimkeyField" );

    @Type( base = IQuery.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "query", type = IQuery.class ) } )
    ListProperty PROP_QUERIES = new ListProperty( TYPE, "Queries" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "reentrant" )
    ValueProperty PROP_REENTRANT = new ValueProperty( TYPE, "Reentrant" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "remote" )
    ValueProperty PROP_REMOTE = new ValueProperty( TYPE, "Remote" );

    @Type( base = IResourceEnvRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-env-ref", type = IResourceEnvRef.class ) } )
    ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );

    @Type( base = IResourceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-ref", type = IResourceRef.class ) } )
    ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );

    @Type( base = ISecurityIdentity.class )
    @XmlBinding( path = "security-identity" )
    ElementProperty PROP_SECURITY_IDENTITY = new ElementProperty( TYPE, "SecurityIdentity" );

    @Type( base = ISecurityRoleRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role-ref", type = ISecurityRoleRef.class ) } )
    ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty( TYPE, "SecurityRoleRefs" );

    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "service-ref", type = IServiceRef.class ) } )
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );

    Value<String> getAbstractSchemaName();
    void setAbstractSchemaName( String value );
    ModelElementList<ICMPField> getCmpFields();
    Value<CMPVersion> getCmpVersion();
    void setCmpVersion( String value );
    void setCmpVersion( CMPVersion value );
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    ReferenceValue<JavaTypeName,JavaType> getEjbClass();
    void setEjbClass( String value );
    void setEjbClass( JavaTypeName value );
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
    Value<String> getEjbName();
    void setEjbName( String value );
    ModelElementList<IEJBRef> getEjbRefs();
    ModelElementList<IEnvEntry> getEnvEntries();
    ReferenceValue<JavaTypeName,JavaType> getHome();
    void setHome( String value );
    void setHome( JavaTypeName value );
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( String value );
    void setLocal( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome( String value );
    void setLocalHome( JavaTypeName value );
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    Value<PersistenceType> getPersistenceType();
    void setPersistenceType( String value );
    void setPersistenceType( PersistenceType value );
    Value<String> getPrimkeyField();
    void setPrimkeyField( String value );
    ReferenceValue<JavaTypeName,JavaType> getPrimKeyClass();
    void setPrimKeyClass( String value );
    void setPrimKeyClass( JavaTypeName value );
    ModelElementList<IQuery> getQueries();
    Value<TrueFalse> getReentrant();
    void setReentrant( String value );
    void setReentrant( TrueFalse value );
    ReferenceValue<JavaTypeName,JavaType> getRemote();
    void setRemote( String value );
    void setRemote( JavaTypeName value );
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();
    ModelElementList<IServiceRef> getServiceRefs();

}
