/*
 * Models a remove-method entry made of a required bean method and an optional retain-if-exception
 * flag. It also exposes a read-only label taken from the bean method's name.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IRemoveMethod extends IIDPart, IModelElement {
	/**
	 * Declared first so the property constants below receive an initialized TYPE.
	 */
	ModelElementType TYPE = new ModelElementType(IRemoveMethod.class);
	
	// *** Label ***

	@XmlBinding( path = "bean-method/method-name" )
	@Label( standard = "bean method" )
	@ReadOnly
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label" );
    
    /**
     * Reads bean-method/method-name, the same XML node that getBeanMethod().getMethodName() edits,
     * so it mirrors that value. It is read-only and has no setter, so changes go through the bean
     * method.
     */
    Value<String> getLabel();
    
	// *** BeanMethod ***

	@Type( base = INamedMethod.class )
	@Required
	@XmlBinding( path = "bean-method" )
    ImpliedElementProperty PROP_BEAN_METHOD = new ImpliedElementProperty( TYPE, "BeanMethod" );

    /**
     * Implied and required: the object is always returned, and the required marker makes
     * validation flag a missing bean-method.
     */
    INamedMethod getBeanMethod();
    
	// *** RetainIfException ***

	@Type( base = TrueFalse.class )
	@XmlBinding( path = "retain-if-exception" )
	@Label( standard = "retain if exception" )
    ValueProperty PROP_RETAIN_IF_EXCEPTION = new ValueProperty( TYPE, "RetainIfException" );

    /**
     * Uses the TrueFalse type, and the value is empty while retain-if-exception is absent. Either
     * setter overload writes the element, as a constant or as its text.
     */
    Value<TrueFalse> getRetainIfException();
    void setRetainIfException( String value );
    void setRetainIfException( TrueFalse value );    
}
