/*
 * Models a method identified only by name and parameters, without naming a bean, as used for a
 * message-driven bean's timeout method and a remove method's bean method.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image(path = "icons/jee/ejb/method.gif")
public interface INamedMethod extends IIDPart, IModelElement {
	/**
	 * Must precede the property constants that pass it to their constructors.
	 */
	ModelElementType TYPE = new ModelElementType(INamedMethod.class);
	
    // *** MethodName ***

    @XmlBinding( path = "method-name" )
    @Required
	@Label( standard = "&method name" )
    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" );
    
    /**
     * Required, so an empty or missing method-name is a validation error.
     */
    Value<String> getMethodName();
    void setMethodName( String value );

    // *** MethodParams ***

	@Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    ImpliedElementProperty PROP_METHOD_PARAMS = new ImpliedElementProperty(TYPE, "MethodParams");

    /**
     * Implied, so the parameter element is always available without a null check.
     */
    IMethodParams getMethodParams();
}
