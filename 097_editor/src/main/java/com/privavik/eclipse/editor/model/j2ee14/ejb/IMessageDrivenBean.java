package com.privavik.eclipse.editor.model.j2ee14.ejb;

import org.eclipse.sapphire.modeling.annotations.Reference;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IActivationConfig;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart;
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
 * Model of the <message-driven-bean> descriptor element; its properties are the ones its generated
 * implementation MessageDrivenBean reads and writes.
 */
@GenerateImpl
@Label( standard = "message driven bean" )
public interface IMessageDrivenBean extends IModelElement, IBeanCommonPart, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IMessageDrivenBean.class );

    ModelElementHandle<IActivationConfig> getActivationConfig();
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    ReferenceValue<JavaTypeName, JavaType> getEjbClass();
    void setEjbClass( String value );
    void setEjbClass( JavaTypeName value );
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
    Value<String> getEjbName();
    void setEjbName( String value );
    ModelElementList<IEJBRef> getEjbRefs();
    ModelElementList<IEnvEntry> getEnvEntries();
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    ReferenceValue<JavaTypeName, JavaType> getMessageDestinationType();
    void setMessageDestinationType( String value );
    void setMessageDestinationType( JavaTypeName value );
    ReferenceValue<JavaTypeName, JavaType> getMessagingType();
    void setMessagingType( String value );
    void setMessagingType( JavaTypeName value );
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementHandle<ISecurityIdentity> getSecurityIdentity();
    ModelElementList<IServiceRef> getServiceRefs();
    Value<TransactionType> getTransactionType();
    void setTransactionType( String value );
    void setTransactionType( TransactionType value );


    @Type( base = IActivationConfig.class )
    @XmlBinding( path = "activation-config" )
    ElementProperty PROP_ACTIVATION_CONFIG = new ElementProperty( TYPE, "ActivationConfig" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );

    @XmlBinding( path = "message-destination-link" )
    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "message-destination-type" )
    ValueProperty PROP_MESSAGE_DESTINATION_TYPE = new ValueProperty( TYPE, "MessageDestinationType" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "messaging-type" )
    ValueProperty PROP_MESSAGING_TYPE = new ValueProperty( TYPE, "MessagingType" );

    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );
}
