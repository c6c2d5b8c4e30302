/*
 * Describes an interceptor binding that links interceptor classes to an EJB name, optionally
 * narrowed to one method element. The classes can be given either as a plain list or as a nested
 * interceptor-order element, and a validator service attached to the list checks the choice
 * between the two. Two optional TrueFalse flags sit beside these, each bound to its own child
 * element.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedClass;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/int-binding.gif" )

public interface IInterceptorBinding

    extends IIDDescrPart, IModelElement

{
    ModelElementType TYPE = new ModelElementType( IInterceptorBinding.class );
    
    // *** InterceptorClasses ***
    
    @Type( base = IFullyQualifiedClass.class )
    @XmlListBinding( mappings =
    {                                     
        @Mapping( element = "interceptor-class", type = IFullyQualifiedClass.class )
    } )
    @Service
    (
        impl = ElementChoiceValidator.class, 
        params = 
        { 
            "InterceptorOrder",
            "Interceptor classes list cannot have elements if interceptor classes order is declared",
            "You must declare at least one interceptor class or declare interceptor classes order list"
        } 
    )
    @Label( standard = "interceptor classes" )
    ListProperty PROP_INTERCEPTOR_CLASSES = new ListProperty( TYPE, "InterceptorClasses" );
    
    /**
     * The validator receives the name of the sibling InterceptorOrder property and two messages.
     * According to those message texts, this list must be empty when an order is declared and must
     * have entries when none is. The first parameter has to match that property's name for the two
     * to be linked.
     */
    ModelElementList<IFullyQualifiedClass> getInterceptorClasses();
    
    // *** InterceptorOrder ***
    
    @Type( base = IInterceptorOrder.class )
    @XmlElementBinding( mappings =
    {
        @XmlElementBinding.Mapping( element = "interceptor-order", type = IInterceptorOrder.class )
    } )
    
    ElementProperty PROP_INTERCEPTOR_ORDER = new ElementProperty( TYPE, "InterceptorOrder" );
    
    /**
     * Optional child. The handle holds no element until an interceptor-order element exists, so
     * callers must check it before use.
     */
    ModelElementHandle<IInterceptorOrder> getInterceptorOrder();
        
    // *** EjbName ***
    
    @XmlBinding( path = "ejb-name" )
    @Required
    @Label( standard = "&EJB name" )
    
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );

    /**
     * Required free-text name read from ejb-name; nothing here checks it against declared beans.
     */
    Value<String> getEjbName();
    void setEjbName( String value );
    
    // *** ExcludeDefaultInterceptors ***
    
    @Type( base = TrueFalse.class )
    @XmlBinding( path = "exclude-default-interceptors" )
    @Label( standard = "exclude default interceptors" )
    
    ValueProperty PROP_EXCLUDE_DEFAULT_INTERCEPTORS = new ValueProperty( TYPE, "ExcludeDefaultInterceptors" );
    
    /**
     * Optional flag with no declared default, so an absent element gives no value rather than
     * false.
     */
    Value<TrueFalse> getExcludeDefaultInterceptors();
    /**
     * Both setters write exclude-default-interceptors; the String form stores the raw text.
     */
    void setExcludeDefaultInterceptors( String value );
    void setExcludeDefaultInterceptors( TrueFalse value );
    
    // *** ExcludeClassInterceptors ***
    
    @Type( base = TrueFalse.class )
    @XmlBinding( path = "exclude-class-interceptors" )
    @Label( standard = "exclude class interceptors" )
        
    ValueProperty PROP_EXCLUDE_CLASS_INTERCEPTORS = new ValueProperty( TYPE, "ExcludeClassInterceptors" );
    
    /**
     * Same shape as the default-interceptor flag, but bound to exclude-class-interceptors.
     */
    Value<TrueFalse> getExcludeClassInterceptors();
    void setExcludeClassInterceptors( String value );
    void setExcludeClassInterceptors( TrueFalse value );
    
    // *** Method ***
    
    @Type( base = INamedMethod.class )
    @XmlElementBinding
    (
        mappings = 
        {
            @XmlElementBinding.Mapping
            (
                  element = "method",
                  type = INamedMethod.class
            )
        }
    )
    
    ElementProperty PROP_METHOD = new ElementProperty( TYPE, "Method" );
    
    /**
     * Optional single method child; when no method element is present, the handle is empty.
     */
    ModelElementHandle<INamedMethod> getMethod();

}
