/*
 * Pairs a create method with a bean method, each held as a required nested named-method element.
 * Two read-only text values read the method-name inside each nested element directly, which gives
 * display labels without walking the nested objects.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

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

public interface IInitMethod
            
    extends IIDPart, IModelElement
    
{
    ModelElementType TYPE = new ModelElementType( IInitMethod.class );
    
    // *** Label1 ***
   
    @XmlBinding( path = "create-method/method-name" )
    @Label( standard = "create method" )
    @ReadOnly
    
    ValueProperty PROP_LABEL1 = new ValueProperty( TYPE, "Label1" );
    
    /**
     * Reads create-method/method-name. Because it is read-only it has no setter, and its path
     * points into the same create-method element that CreateMethod binds to.
     */
    Value<String> getLabel1();
    
    // *** Label2 ***
    
    @XmlBinding( path = "bean-method/method-name" )
    @Label( standard = "bean method" )
    @ReadOnly
    
    ValueProperty PROP_LABEL2 = new ValueProperty( TYPE, "Label2" );
    
    /**
     * Same as Label1, but reads bean-method/method-name.
     */
    Value<String> getLabel2();
    
    // *** CreateMethod ***
    
    @Type( base = INamedMethod.class )
    @Required
    @XmlBinding( path = "create-method" )
    
    ImpliedElementProperty PROP_CREATE_METHOD = new ImpliedElementProperty( TYPE, "CreateMethod" );
    
    /**
     * Implied element, so the returned object is always present and callers need no null check. It
     * maps to the create-method child element.
     */
    INamedMethod getCreateMethod();
    
    // *** BeanMethod ***
    
    @Type( base = INamedMethod.class )
    @Required
    @XmlBinding( path = "bean-method" )
    
    ImpliedElementProperty PROP_BEAN_METHOD = new ImpliedElementProperty( TYPE, "BeanMethod" );
    
    /**
     * Bound to bean-method and required, like the create method.
     */
    INamedMethod getBeanMethod();

}
