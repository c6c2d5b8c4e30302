package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.javaee5.ejb.IRemoveMethod;
import com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee5.ejb.IInitMethod;
import com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedInterface;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceRef;
import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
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
 * Model of the <session-bean> descriptor element; its properties are the ones its generated
 * implementation SessionBean reads and writes.
 */
@GenerateImpl
@Label( standard = "session bean" )
public interface ISessionBean extends IBeanCommonPart, IBeanInterfacesPart, IIDPart
{
    ModelElementType TYPE = new ModelElementType( ISessionBean.class );

    @Type( base = IFullyQualifiedInterface.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "business-local", type = IFullyQualifiedInterface.class ) } )
    ListProperty PROP_BUSINESS_LOCALS = new ListProperty( TYPE, "BusinessLocals" );

    @Type( base = IFullyQualifiedInterface.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "business-remote", type = IFullyQualifiedInterface.class ) } )
    ListProperty PROP_BUSINESS_REMOTES = new ListProperty( TYPE, "BusinessRemotes" );



    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );













    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "post-activate", type = ILifecycleCallback.class ) } )
    ListProperty PROP_POST_ACTIVATES = new ListProperty( TYPE, "PostActivates" );



    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "pre-passivate", type = ILifecycleCallback.class ) } )
    ListProperty PROP_PRE_PASSIVATES = new ListProperty( TYPE, "PrePassivates" );




    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "service-endpoint" )
    ValueProperty PROP_SERVICE_ENDPOINT = new ValueProperty( TYPE, "ServiceEndpoint" );


    @Type( base = SessionType.class )
    @XmlBinding( path = "session-type" )
    ValueProperty PROP_SESSION_TYPE = new ValueProperty( TYPE, "SessionType" );

    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );

    ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke> getAroundInvokes();
    ModelElementList<IFullyQualifiedInterface> getBusinessLocals();
    ModelElementList<IFullyQualifiedInterface> getBusinessRemotes();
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
    com.privavik.eclipse.editor.model.common.IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IInitMethod> getInitMethods();
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( String value );
    void setLocal( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome( String value );
    void setLocalHome( JavaTypeName value );
    Value<String> getMappedName();
    void setMappedName( String value );
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    ModelElementList<IPersistenceContextRef> getPersistenceContextRefs();
    ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs();
    ModelElementList<ILifecycleCallback> getPostActivates();
    ModelElementList<ILifecycleCallback> getPostConstructs();
    ModelElementList<ILifecycleCallback> getPreDestroys();
    ModelElementList<ILifecycleCallback> getPrePassivates();
    ReferenceValue<JavaTypeName,JavaType> getRemote();
    void setRemote( String value );
    void setRemote( JavaTypeName value );
    ModelElementList<com.privavik.eclipse.editor.model.javaee5.ejb.IRemoveMethod> getRemoveMethods();
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity> getSecurityIdentity();
    ModelElementList<com.privavik.eclipse.editor.model.common.ISecurityRoleRef> getSecurityRoleRefs();
    ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint();
    void setServiceEndpoint( String value );
    void setServiceEndpoint( JavaTypeName value );
    ModelElementList<IServiceRef> getServiceRefs();
    Value<SessionType> getSessionType();
    void setSessionType( String value );
    void setSessionType( SessionType value );
    ModelElementHandle<com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod> getTimeoutMethod();
    Value<TransactionType> getTransactionType();
    void setTransactionType( String value );
    void setTransactionType( TransactionType value );


    @Type( base = IAroundInvoke.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "around-invoke", type = IAroundInvoke.class ) } )
    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );

    @Type( base = IInitMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "init-method", type = IInitMethod.class ) } )
    ListProperty PROP_INIT_METHODS = new ListProperty( TYPE, "InitMethods" );

    @Type( base = IRemoveMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "remove-method", type = IRemoveMethod.class ) } )
    ListProperty PROP_REMOVE_METHODS = new ListProperty( TYPE, "RemoveMethods" );

    @Type( base = ISecurityRoleRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role-ref", type = ISecurityRoleRef.class ) } )
    ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty( TYPE, "SecurityRoleRefs" );

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "timeout-method" )
    ElementProperty PROP_TIMEOUT_METHOD = new ElementProperty( TYPE, "TimeoutMethod" );
}
