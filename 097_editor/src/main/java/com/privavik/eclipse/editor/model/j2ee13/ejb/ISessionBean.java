package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee13.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee13.IResourceRef;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Path;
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

    @Type( base = SessionType.class )
    @XmlBinding( path = "session-type" )
    ValueProperty PROP_SESSION_TYPE = new ValueProperty( TYPE, "SessionType" );


    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );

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
    Value<String> getId();
    void setId( String value );
    Value<Path> getLargeIcon();
    void setLargeIcon( String value );
    void setLargeIcon( Path value );
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( String value );
    void setLocal( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome( String value );
    void setLocalHome( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getRemote();
    void setRemote( String value );
    void setRemote( JavaTypeName value );
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();
    Value<SessionType> getSessionType();
    void setSessionType( String value );
    void setSessionType( SessionType value );
    Value<Path> getSmallIcon();
    void setSmallIcon( String value );
    void setSmallIcon( Path value );
    Value<TransactionType> getTransactionType();
    void setTransactionType( String value );
    void setTransactionType( TransactionType value );

}
