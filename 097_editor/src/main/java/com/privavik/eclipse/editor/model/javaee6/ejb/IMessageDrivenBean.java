/*
 * Models a message-driven bean entry, adding to the common bean part its bean class, listener and
 * destination types, timer settings, transaction type, activation config and interceptor method
 * lists. Three values are references resolved to JavaType. The bean class must be a class, while
 * the messaging type and the destination type must be interfaces, and each must exist. Single
 * optional children such as timeout-method and activation-config are reached through element
 * handles, and repeated children through lists. The implementation is generated from this
 * interface.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/msgdriven-bean.gif" )
@Label( standard = "message-driven bean" )
public interface IMessageDrivenBean

    extends IBeanCommonPart, IIDPart
    
{
	/**
	 * Created before the property constants, each of which registers against it.
	 */
	ModelElementType TYPE = new ModelElementType( IMessageDrivenBean.class );
	
    // *** EjbClass ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "&EJB class" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @MustExist
    @XmlBinding( path = "ejb-class" )

    ValueProperty PROP_EJB_CLASS = new ValueProperty( IMessageDrivenBean.TYPE, "EjbClass" );

    ReferenceValue<JavaTypeName, JavaType> getEjbClass();
    /**
     * Text and typed overloads both write ejb-class; the String form takes the name as typed.
     */
    void setEjbClass( String value );
    void setEjbClass( JavaTypeName value );

    // *** MessagingType ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "message listener" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    @MustExist
    @XmlBinding( path = "messaging-type" )

    ValueProperty PROP_MESSAGING_TYPE = new ValueProperty( IMessageDrivenBean.TYPE, "MessagingType" );

    /**
     * Must name an existing interface, because the kind constraint here is INTERFACE rather than
     * CLASS.
     */
    ReferenceValue<JavaTypeName, JavaType> getMessagingType();
    void setMessagingType( String value );
    void setMessagingType( JavaTypeName value );
    
    // *** TimeoutMethod ***

    @Type( base = INamedMethod.class )
    @XmlElementBinding
    ( 
        mappings = 
        {
            @XmlElementBinding.Mapping( element = "timeout-method", type = INamedMethod.class )
        }
    )

    ElementProperty PROP_TIMEOUT_METHOD = new ElementProperty( TYPE, "TimeoutMethod" );

    /**
     * Optional single timeout-method child, reached through a handle because it may be absent.
     */
    ModelElementHandle<INamedMethod> getTimeoutMethod();

    // *** Timers ***

    @Type( base = ITimer.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "timer", type = ITimer.class )
        }
    )

    ListProperty PROP_TIMERS = new ListProperty( TYPE, "Timers" );

    /**
     * Each timer child becomes one ITimer in document order. No count constraint is declared, so
     * an empty list is valid.
     */
    ModelElementList<ITimer> getTimers();

    // *** TransactionType ***

    @Type( base = TransactionType.class )
    @XmlBinding( path = "transaction-type" )
    @Label( standard = "Transaction type" )

    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( IMessageDrivenBean.TYPE, "TransactionType" );

    /**
     * Read from transaction-type as a TransactionType value. The String setter takes raw text, and
     * the enum setter takes the constant.
     */
    Value<TransactionType> getTransactionType();
    void setTransactionType( String value );
    void setTransactionType( TransactionType value );

    // *** MessageDestinationType ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "message destination" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    @MustExist
    @XmlBinding( path = "message-destination-type" )

    ValueProperty PROP_MESSAGE_DESTINATION_TYPE = new ValueProperty( IMessageDrivenBean.TYPE, "MessageDestinationType" );

    /**
     * Same constraints as MessagingType: an existing interface, named here in
     * message-destination-type.
     */
    ReferenceValue<JavaTypeName, JavaType> getMessageDestinationType();
    void setMessageDestinationType( String value );
    void setMessageDestinationType( JavaTypeName value );
    
    // *** MessageDestinationLink ***

    @XmlBinding( path = "message-destination-link" )
    @Label( standard = "Message destination link" )

    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( IMessageDrivenBean.TYPE, "MessageDestinationLink" );

    /**
     * Plain text rather than a reference, so the linked destination name gets no existence check.
     */
    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );
    
    // *** ActivationConfig ***

    @Type( base = IActivationConfig.class )
    @XmlElementBinding
    ( 
        mappings = 
        {
            @XmlElementBinding.Mapping( element = "activation-config", type = IActivationConfig.class )
        }
    )

    ElementProperty PROP_ACTIVATION_CONFIG = new ElementProperty( TYPE, "ActivationConfig" );

    /**
     * Optional activation-config child held through a handle.
     */
    ModelElementHandle<IActivationConfig> getActivationConfig();
    
    // *** AroundInvokes ***

    @Type( base = IAroundInvoke.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "around-invoke", type = IAroundInvoke.class )
        }
    )

    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );

    /**
     * Same around-invoke mapping as in IInterceptor. It is declared again here because this
     * interface does not extend IInterceptor.
     */
    ModelElementList<IAroundInvoke> getAroundInvokes();

    
    // *** AroundTimeouts ***

    @Type( base = IAroundTimeout.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "around-timeout", type = IAroundTimeout.class )
        }
    )

    ListProperty PROP_AROUND_TIMEOUTS = new ListProperty( TYPE, "AroundTimeouts" );

    /**
     * Around-timeout entries in document order; an empty list is allowed.
     */
    ModelElementList<IAroundTimeout> getAroundTimeouts();
 
}
