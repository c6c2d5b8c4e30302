/*
 * Describes a message-driven bean entry as a Sapphire model element whose implementation is
 * generated from the annotations. Each property constant carries metadata that binds it to a child
 * element of the bean's XML, and the matching accessors read or write that element through the
 * generated class. Type-valued properties hold a class or interface name as text and resolve it to
 * a Java type. The timeout method, activation config and around-invoke entries are nested elements
 * modelled by their own interfaces.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart;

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

@GenerateImpl
@Image(path = "icons/jee/ejb/msgdriven-bean.gif")
@Label(standard="message-driven bean")
public interface IMessageDrivenBean extends IBeanCommonPart, IIDPart {
	/**
	 * Must stay the first field. Interface fields initialize in textual order, and every PROP_
	 * constant below passes TYPE to its constructor, so moving this lower would hand them null.
	 */
	ModelElementType TYPE = new ModelElementType(IMessageDrivenBean.class);
	
	// *** EjbClass ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "&EJB class" )
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS )
	@MustExist 
	@XmlBinding( path = "ejb-class" )
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );
    
    /**
     * The stored value is the name text from ejb-class, and the returned ReferenceValue resolves
     * it to a JavaType. Validation reports an error when no type by that name exists or when the
     * type is not a class.
     */
    ReferenceValue<JavaTypeName, JavaType> getEjbClass();
    /**
     * The String overload takes the raw name as written to XML, and the JavaTypeName overload
     * takes a parsed name; both update the same ejb-class element.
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
    ValueProperty PROP_MESSAGING_TYPE = new ValueProperty( TYPE, "MessagingType" );

    /**
     * Resolved the same way as getEjbClass, but the constraint kind is INTERFACE, so naming a
     * concrete class in messaging-type is flagged.
     */
    ReferenceValue<JavaTypeName, JavaType> getMessagingType();
    void setMessagingType( String value );
    void setMessagingType( JavaTypeName value );
    
	// *** TimeoutMethod ***

	@Type( base = INamedMethod.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "timeout-method", type = INamedMethod.class )})
    ElementProperty PROP_TIMEOUT_METHOD = new ElementProperty( TYPE, "TimeoutMethod" );

    /**
     * The timeout-method child is optional, so the handle holds no element while it is absent from
     * the XML, and callers must allow for that.
     */
    ModelElementHandle<INamedMethod> getTimeoutMethod();
    
	// *** TransactionType ***

	@Type( base = TransactionType.class )
	@XmlBinding( path = "transaction-type" )
	@Label( standard = "Transaction type" )
    ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );

    /**
     * Read through the TransactionType enumeration; setTransactionType accepts either the constant
     * or its text form.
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
    ValueProperty PROP_MESSAGE_DESTINATION_TYPE = new ValueProperty( TYPE, "MessageDestinationType" );

    /**
     * Resolved like messaging-type: the name must exist and must denote an interface.
     */
    ReferenceValue<JavaTypeName, JavaType> getMessageDestinationType();
    void setMessageDestinationType( String value );
    void setMessageDestinationType( JavaTypeName value );
    
	// *** MessageDestinationLink ***

	@XmlBinding( path = "message-destination-link" )
	@Label( standard = "Message destination link" )
    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    /**
     * A plain string with no reference resolution or existence check, unlike the type properties
     * above. It is not marked required, so an empty value passes validation.
     */
    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );

	// *** ActivationConfig ***

	@Type( base = IActivationConfig.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "activation-config", type = IActivationConfig.class )})
    ElementProperty PROP_ACTIVATION_CONFIG = new ElementProperty( TYPE, "ActivationConfig" );

    /**
     * An optional single activation-config child, held through a handle in the same way as the
     * timeout method.
     */
    ModelElementHandle<IActivationConfig> getActivationConfig();

	// *** AroundInvokes ***

	@Type( base = IAroundInvoke.class )
	@XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "around-invoke", type = IAroundInvoke.class )})
    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );
    
    /**
     * Returns the list bound to every around-invoke child, so adding or removing entries edits the
     * XML. There is no count constraint, so an empty list is valid.
     */
    ModelElementList<IAroundInvoke> getAroundInvokes();
}
