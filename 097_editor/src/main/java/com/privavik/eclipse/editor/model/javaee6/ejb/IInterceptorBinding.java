/*
 * Models a binding that attaches interceptors to an EJB named by a required ejb-name and
 * optionally narrowed to one method child. Interceptors are given either as a plain list of
 * interceptor-class children or through a nested interceptor-order element. The service on the
 * list property is passed the InterceptorOrder property name and two messages, worded for the case
 * where both forms are present and the case where neither is. Two TrueFalse flags record whether
 * default and class-level interceptors are excluded. The implementation is generated from this
 * interface.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedClass;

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
	/**
	 * Created first, because every property constant that follows takes it as owner and must not
	 * see an unset value during interface initialization.
	 */
	ModelElementType TYPE = new ModelElementType( IInterceptorBinding.class );
	
    // *** InterceptorClasses ***

    @Type( base = IFullyQualifiedClass.class )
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
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "interceptor-class", type = IFullyQualifiedClass.class )
        }
    )

    ListProperty PROP_INTERCEPTOR_CLASSES = new ListProperty( TYPE, "InterceptorClasses" );

    /**
     * Each interceptor-class child becomes an IFullyQualifiedClass entry in document order. The
     * list declares no minimum count, so the rule that involves InterceptorOrder is left to the
     * service configured above.
     */
    ModelElementList<IFullyQualifiedClass> getInterceptorClasses();

    // *** InterceptorOrder ***

    @Type( base = IInterceptorOrder.class )
    @XmlElementBinding
    ( 
        mappings = 
        {
            @XmlElementBinding.Mapping( element = "interceptor-order", type = IInterceptorOrder.class )
        }
    )

    ElementProperty PROP_INTERCEPTOR_ORDER = new ElementProperty( TYPE, "InterceptorOrder" );

    /**
     * An element property holds at most one interceptor-order child. The child is read through
     * this handle because the element may be absent.
     */
    ModelElementHandle<IInterceptorOrder> getInterceptorOrder();

    // *** EjbName ***

    @XmlBinding( path = "ejb-name" )
    @Required
    @Label( standard = "&EJB name" )

    ValueProperty PROP_EJB_NAME = new ValueProperty( IInterceptorBinding.TYPE, "EjbName" );

    Value<String> getEjbName();
    void setEjbName( String value );

    // *** ExcludeDefaultInterceptors ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "exclude-default-interceptors" )
    @Label( standard = "exclude default interceptors" )

    ValueProperty PROP_EXCLUDE_DEFAULT_INTERCEPTORS = new ValueProperty( IInterceptorBinding.TYPE, "ExcludeDefaultInterceptors" );

    /**
     * Read from exclude-default-interceptors as a TrueFalse value. No default value is declared,
     * so an absent element leaves the value unset.
     */
    Value<TrueFalse> getExcludeDefaultInterceptors();
    /**
     * The String overload accepts raw text that is read back as TrueFalse, and the enum overload
     * sets the constant directly.
     */
    void setExcludeDefaultInterceptors( String value );
    void setExcludeDefaultInterceptors( TrueFalse value );

    // *** ExcludeClassInterceptors ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "exclude-class-interceptors" )
    @Label( standard = "exclude class interceptors" )
    
    ValueProperty PROP_EXCLUDE_CLASS_INTERCEPTORS = new ValueProperty( IInterceptorBinding.TYPE, "ExcludeClassInterceptors" );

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
            @XmlElementBinding.Mapping( element = "method", type = INamedMethod.class )
        }
    )

    ElementProperty PROP_METHOD = new ElementProperty( TYPE, "Method" );

    /**
     * Optional single method child of type INamedMethod, reached through a handle because it may
     * be missing.
     */
    ModelElementHandle<INamedMethod> getMethod();
}
