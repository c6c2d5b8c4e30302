/*
 * Describes a message-driven bean element as a Sapphire model. Property constants with their
 * annotations bind child elements of the bean, and the generated implementation supplies the
 * accessors. Beyond the inherited bean properties and id attribute, it carries the bean class and
 * a required transaction type. It also has an optional message selector and acknowledge mode.
 * Finally, it holds at most one nested destination element, modelled by IMessageDrivenDestination.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

@GenerateImpl
@Image(path = "icons/jee/ejb/msgdriven-bean.gif")
@Label(standard = "message-driven bean")
public interface IMessageDrivenBean extends IBeanCommonPart, IIDPart
{
	/**
	 * Must precede the property constants that are built from it; interface field initialisation
	 * follows declaration order.
	 */
	ModelElementType TYPE = new ModelElementType( IMessageDrivenBean.class );
	
    // *** EjbClass ***
    
    @Type( base=JavaTypeName.class )
    @Label( standard="&EJB class" )
    @Reference( target=JavaType.class )
    @JavaTypeConstraint( kind=JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path="ejb-class" )
    
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );
    
    /**
     * The ejb-class text must be present, must resolve to an existing type, and that type must be
     * a class rather than an interface.
     */
    ReferenceValue<JavaTypeName,JavaType> getEjbClass();
    void setEjbClass( String value );
    void setEjbClass( JavaTypeName value );
	
	// *** TransactionType ***
	
	@Type( base = TransactionType.class )
	@XmlBinding( path = "transaction-type" )
	@Label( standard="Transaction type" )
	@Required
	ValueProperty PROP_TRANSACTION_TYPE = new ValueProperty( TYPE, "TransactionType" );
	
	Value<TransactionType> getTransactionType();
	void setTransactionType( String value );
	void setTransactionType( TransactionType value );
	
	// *** MessageSelector ***
	
	@Label( standard="message selector" )
	@XmlBinding( path = "message-selector" )
	ValueProperty PROP_MESSAGE_SELECTOR = new ValueProperty( TYPE, "MessageSelector" );
	
	Value<String> getMessageSelector();
	void setMessageSelector( String value );

	// *** AcknowledgeMode ***
	
	@Type( base = AcknowledgeMode.class )
	@XmlBinding( path = "acknowledge-mode" )
	@Label( standard = "acknowledge mode" )
	ValueProperty PROP_ACKNOWLEDGE_MODE = new ValueProperty( TYPE, "AcknowledgeMode" );

	/**
	 * Optional enum value taken from acknowledge-mode; an absent element is not reported.
	 */
	Value<AcknowledgeMode> getAcknowledgeMode();
	void setAcknowledgeMode( String value );
	void setAcknowledgeMode( AcknowledgeMode value );

	// *** MessageDrivenDestination ***
	
	@Type( base = IMessageDrivenDestination.class )
	
	@XmlElementBinding
	( 
	    mappings = @XmlElementBinding.Mapping( element = "message-driven-destination", type = IMessageDrivenDestination.class )
	)

	ElementProperty PROP_MESSAGE_DRIVEN_DESTINATION = new ElementProperty( TYPE, "MessageDrivenDestination" );
	
	/**
	 * Handle on the single optional message-driven-destination child. The element behind the
	 * handle may be absent, so callers must cope with a missing destination rather than assume one
	 * exists.
	 */
	ModelElementHandle<IMessageDrivenDestination> getMessageDrivenDestination();
}
