package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedInterface;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;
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

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "after-begin-method" )
    ElementProperty PROP_AFTER_BEGIN_METHOD = new ElementProperty( TYPE, "AfterBeginMethod" );

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "after-completion-method" )
    ElementProperty PROP_AFTER_COMPLETION_METHOD = new ElementProperty( TYPE, "AfterCompletionMethod" );

    @Type( base = IAroundInvoke.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "around-invoke", type = IAroundInvoke.class ) } )
    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );

    @Type( base = IAroundTimeout.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "around-timeout", type = IAroundTimeout.class ) } )
    ListProperty PROP_AROUND_TIMEOUTS = new ListProperty( TYPE, "AroundTimeouts" );

    @Type( base = IAsyncMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "async-method", type = IAsyncMethod.class ) } )
    ListProperty PROP_ASYNC_METHODS = new ListProperty( TYPE, "AsyncMethods" );

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "before-completion-method" )
    ElementProperty PROP_BEFORE_COMPLETION_METHOD = new ElementProperty( TYPE, "BeforeCompletionMethod" );

    @Type( base = IFullyQualifiedInterface.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "business-local", type = IFullyQualifiedInterface.class ) } )
    ListProperty PROP_BUSINESS_LOCALS = new ListProperty( TYPE, "BusinessLocals" );

    @Type( base = IFullyQualifiedInterface.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "business-remote", type = IFullyQualifiedInterface.class ) } )
    ListProperty PROP_BUSINESS_REMOTES = new ListProperty( TYPE, "BusinessRemotes" );

    @Type( base = ConcurrencyManagementType.class )
    @XmlBinding( path = "concurrency-management-type" )
    ValueProperty PROP_CONCURRENCY_MANAGEMENT_TYPE = new ValueProperty( TYPE, "ConcurrencyManagementType" );

    @Type( base = IConcurrentMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "concurrent-method", type = IConcurrentMethod.class ) } )
    ListProperty PROP_CONCURRENT_METHODS = new ListProperty( TYPE, "ConcurrentMethods" );

    @Type( base = IDataSource.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "data-source", type = IDataSource.class ) } )
    ListProperty PROP_DATA_SOURCES = new ListProperty( TYPE, "DataSources" );

    @Type( base = IDependsOn.class )
    @XmlBinding( path = "depends-on" )
    ElementProperty PROP_DEPENDS_ON = new ElementProperty( TYPE, "DependsOn" );



    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );








    @Type( base = IInitMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "init-method", type = IInitMethod.class ) } )
    ListProperty PROP_INIT_METHODS = new ListProperty( TYPE, "InitMethods" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "init-on-startup" )
    ValueProperty PROP_INIT_ON_STARTUP = new ValueProperty( TYPE, "InitOnStartup" );


    @Type( base = IEmpty.class )
    @XmlBinding( path = "local-bean" )
    ElementProperty PROP_LOCAL_BEAN = new ElementProperty( TYPE, "LocalBean" );






    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "post-activate", type = ILifecycleCallback.class ) } )
    ListProperty PROP_POST_ACTIVATES = new ListProperty( TYPE, "PostActivates" );



    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "pre-passivate", type = ILifecycleCallback.class ) } )
    ListProperty PROP_PRE_PASSIVATES = new ListProperty( TYPE, "PrePassivates" );


    @Type( base = IRemoveMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "remove-method", type = IRemoveMethod.class ) } )
    ListProperty PROP_REMOVE_METHODS = new ListProperty( TYPE, "RemoveMethods" );





    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "service-endpoint" )
    ValueProperty PROP_SERVICE_ENDPOINT = new ValueProperty( TYPE, "ServiceEndpoint" );

    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "service-ref", type = IServiceRef.class ) } )
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );

    @Type( base = SessionType.class )
    @XmlBinding( path = "session-type" )
    ValueProperty PROP_SESSION_TYPE = new ValueProperty( TYPE, "SessionType" );

    @Type( base = IStatefulTimeout.class )
    @XmlBinding( path = "stateful-timeout" )
    ElementProperty PROP_STATEFUL_TIMEOUT = new ElementProperty( TYPE, "StatefulTimeout" );

    @Type( base = INamedMethod.class )
    @XmlBinding( path = "timeout-method" )
    ElementProperty PROP_TIMEOUT_METHOD = new ElementProperty( TYPE, "TimeoutMethod" );

    @Type( base = ITimer.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "timer", type = ITimer.class ) } )
    ListProperty PROP_TIMERS = new ListProperty( TYPE, "Timers" );

    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );

    ModelElementHandle<INamedMethod> getAfterBeginMethod();
    ModelElementHandle<INamedMethod> getAfterCompletionMethod();
    ModelElementList<IAroundInvoke> getAroundInvokes();
    ModelElementList<IAroundTimeout> getAroundTimeouts();
    ModelElementList<IAsyncMethod> getAsyncMethods();
    ModelElementHandle<INamedMethod> getBeforeCompletionMethod();
    ModelElementList<IFullyQualifiedInterface> getBusinessLocals();
    ModelElementList<IFullyQualifiedInterface> getBusinessRemotes();
    Value<ConcurrencyManagementType> getConcurrencyManagementType();
    void setConcurrencyManagementType( String value );
    void setConcurrencyManagementType( ConcurrencyManagementType value );
    ModelElementList<IConcurrentMethod> getConcurrentMethods();
    ModelElementList<IDataSource> getDataSources();
    ModelElementHandle<IDependsOn> getDependsOn();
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
    ModelElementList<IInitMethod> getInitMethods();
    Value<TrueFalse> getInitOnStartup();
    void setInitOnStartup( String value );
    void setInitOnStartup( TrueFalse value );
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( String value );
    void setLocal( JavaTypeName value );
    ModelElementHandle<IEmpty> getLocalBean();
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
    ModelElementList<IRemoveMethod> getRemoveMethods();
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();
    ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint();
    void setServiceEndpoint( String value );
    void setServiceEndpoint( JavaTypeName value );
    ModelElementList<IServiceRef> getServiceRefs();
    Value<SessionType> getSessionType();
    void setSessionType( String value );
    void setSessionType( SessionType value );
    ModelElementHandle<IStatefulTimeout> getStatefulTimeout();
    ModelElementHandle<INamedMethod> getTimeoutMethod();
    ModelElementList<ITimer> getTimers();
    Value<TransactionType> getTransactionType();
    void setTransactionType( String value );
    void setTransactionType( TransactionType value );

}
