package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;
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



    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );















    @Type( base = ISecurityRoleRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role-ref", type = ISecurityRoleRef.class ) } )
    ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty( TYPE, "SecurityRoleRefs" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "service-endpoint" )
    ValueProperty PROP_SERVICE_ENDPOINT = new ValueProperty( TYPE, "ServiceEndpoint" );


    @Type( base = SessionType.class )
    @XmlBinding( path = "session-type" )
    ValueProperty PROP_SESSION_TYPE = new ValueProperty( TYPE, "SessionType" );

    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );

    Value<java.lang.String> getDescription();
    void setDescription( java.lang.String value );
    Value<java.lang.String> getDisplayName();
    void setDisplayName( java.lang.String value );
    ReferenceValue<JavaTypeName,JavaType> getEjbClass();
    void setEjbClass( java.lang.String value );
    void setEjbClass( JavaTypeName value );
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
    Value<java.lang.String> getEjbName();
    void setEjbName( java.lang.String value );
    ModelElementList<IEJBRef> getEjbRefs();
    ModelElementList<IEnvEntry> getEnvEntries();
    ReferenceValue<JavaTypeName,JavaType> getHome();
    void setHome( java.lang.String value );
    void setHome( JavaTypeName value );
    com.privavik.eclipse.editor.model.common.IIcon getIcon();
    Value<java.lang.String> getId();
    void setId( java.lang.String value );
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( java.lang.String value );
    void setLocal( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome( java.lang.String value );
    void setLocalHome( JavaTypeName value );
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    ReferenceValue<JavaTypeName,JavaType> getRemote();
    void setRemote( java.lang.String value );
    void setRemote( JavaTypeName value );
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();
    ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint();
    void setServiceEndpoint( java.lang.String value );
    void setServiceEndpoint( JavaTypeName value );
    ModelElementList<IServiceRef> getServiceRefs();
    Value<SessionType> getSessionType();
    void setSessionType( java.lang.String value );
    void setSessionType( com.privavik.eclipse.editor.model.j2ee14.ejb.SessionType value );
    Value<TransactionType> getTransactionType();
    void setTransactionType( java.lang.String value );
    void setTransactionType( com.privavik.eclipse.editor.model.common.ejb.TransactionType value );

}
