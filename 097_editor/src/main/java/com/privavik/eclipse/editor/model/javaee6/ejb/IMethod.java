/*
 * Models one method element of an EJB descriptor. It names the bean through a required ejb-name,
 * the method through a required method-name, an optional method interface kind, and a
 * method-params child that is always reachable.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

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
@Image( path = "icons/jee/ejb/method.gif" )
public interface IMethod 

    extends IIDDescrPart, IModelElement
    
{
	/**
	 * Declared first so the property constants below get an owner that is already set.
	 */
	ModelElementType TYPE = new ModelElementType( IMethod.class );
	
    // *** EjbName ***

    @Label( standard = "EJB name" )
    @XmlBinding( path = "ejb-name" )
    @Required
    
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );
    
    Value<String> getEjbName();
    void setEjbName( String value );

    // *** MethodIntf ***

    @Type( base = MethodIntfType.class )
    @XmlBinding( path = "method-intf" )
    @Label( standard = "method interface" )
    
    ValueProperty PROP_METHOD_INTF = new ValueProperty( TYPE, "MethodIntf" );
    
    /**
     * Read from method-intf as a MethodIntfType value. No default is declared, so an absent
     * element leaves it unset. The String and enum setters write the same value.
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
     * Required, so an empty method name is reported. The name is not checked against any Java
     * type.
     */
    Value<String> getMethodName();
    void setMethodName( String value );

    // *** MethodParams ***
    
    @Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    
    ImpliedElementProperty PROP_METHOD_PARAMS = new ImpliedElementProperty( TYPE, "MethodParams" );
    
    /**
     * Because this is an ImpliedElementProperty, the getter returns the IMethodParams element
     * itself rather than a handle, so callers need no absence check before reading the parameters
     * bound at method-params.
     */
    IMethodParams getMethodParams();
}
