/*
 * Identifies one bean method for descriptor entries that list methods. It has a required EJB name
 * and method name, an optional interface kind and a parameter element, plus id and description
 * from IIDDescrPart.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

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
public interface IMethod extends IIDDescrPart, IModelElement
{
    ModelElementType TYPE = new ModelElementType( IMethod.class );

    // *** EjbName ***
    
    @Label(standard = "EJB name")
    @XmlBinding( path = "ejb-name" )
    @Required
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );
    
    Value<String> getEjbName();
    void setEjbName( String value );
    
    // *** MethodIntf ***
    
    @Type( base = MethodIntfType.class )
    @XmlBinding( path = "method-intf" )
    @Label(standard = "method interface")
    ValueProperty PROP_METHOD_INTF = new ValueProperty( TYPE, "MethodIntf" ); 
    
    /**
     * Optional; when set, the method-intf text is read as a MethodIntfType enum value.
     */
    Value<MethodIntfType> getMethodIntf();
    void setMethodIntf( String value );
    void setMethodIntf( MethodIntfType value );
    
    // *** MethodName ***
    
    @XmlBinding( path = "method-name" )
    @Required
    @Label( standard="&method name")
    ValueProperty PROP_METHOD_NAME = new ValueProperty( TYPE, "MethodName" ); 
    
    Value<String> getMethodName();
    void setMethodName( String value );
    
    // *** MethodParams ***
    
    @Type( base = IMethodParams.class )
    @XmlBinding( path = "method-params" )
    
    ImpliedElementProperty PROP_METHOD_PARAMS = new ImpliedElementProperty( TYPE, "MethodParams" );
    
    /**
     * Declared as an implied element, so method-params is treated as always present. The getter
     * therefore returns the element directly instead of a handle, and callers need not create it
     * first.
     */
    IMethodParams getMethodParams();
}
