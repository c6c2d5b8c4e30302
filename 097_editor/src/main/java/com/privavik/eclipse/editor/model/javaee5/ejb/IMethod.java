/*
 * Models one method element that names an enterprise bean's method: the bean by ejb-name, the
 * method by method-name, optionally the interface it belongs to, and its parameter list. The
 * generated implementation maps each property to the matching child element, and validation
 * rejects an empty bean name or method name.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.ejb.MethodIntfType;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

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
public interface IMethod extends IIDDescrPart, IModelElement {
	/**
	 * Declared before the properties because each PROP_ constructor reads TYPE during interface
	 * initialization.
	 */
	ModelElementType TYPE = new ModelElementType(IMethod.class);
	
	// *** EjbName ***

    @Label( standard = "EJB name" )
    @XmlBinding( path = "ejb-name" )
    @Required
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );
    
    /**
     * Required, so validation reports an error when ejb-name is missing or empty. This interface
     * attaches no check that ties the name to a declared bean.
     */
    Value<String> getEjbName();
    void setEjbName( String value );
    
    // *** MethodIntf ***

	@Type( base = MethodIntfType.class )
	@XmlBinding( path = "method-intf" )
	@Label( standard = "method interface" )
    ValueProperty PROP_METHOD_INTF = new ValueProperty( TYPE, "MethodIntf" );
    
    /**
     * Not required, so an absent method-intf yields an empty value rather than an error. Either
     * overload writes the same element, as the enum constant or as its text.
     */
    Value<MethodIntfType> getMethodIntf();
    void setMethodIntf( String value );
    void setMethodIntf( MethodIntfType value );
    
    // *** MethodName ***

    @XmlBinding( path = "method-name" )
    @Required
	@Label( standard = "&method name" )
    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" );
    
    /**
     * Required in the same way as ejb-name. The & in its label marks the keyboard mnemonic.
     */
    Value<String> getMethodName();
    void setMethodName( String value );

    // *** MethodParams ***

	@Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    ImpliedElementProperty PROP_METHOD_PARAMS = new ImpliedElementProperty(TYPE, "MethodParams");

    /**
     * An implied element: the params object is always returned even when method-params is absent,
     * so there is no handle to check for null.
     */
    IMethodParams getMethodParams();
}
