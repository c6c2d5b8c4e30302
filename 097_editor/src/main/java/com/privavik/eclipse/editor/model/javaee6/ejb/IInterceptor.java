/*
 * Models one interceptor declaration of an EJB descriptor as a Sapphire element, with the
 * implementation generated from this interface because of @GenerateImpl. Each property constant is
 * registered against TYPE under a name that matches its accessors, so "InterceptorClass" pairs
 * with getInterceptorClass and both setInterceptorClass overloads. The interceptor class is a
 * required reference to an existing Java class. The four callback lists map repeated child
 * elements by element name and may be empty. Identity, description and JNDI environment references
 * come from the extended parts.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.part.IJNDIEnvironmentRefsGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

/**
 * Represents interceptor declaration.
 * 
 */
@GenerateImpl
@Image( path = "icons/jee/ejb/interceptor.gif" )
public interface IInterceptor extends IIDDescrPart, IModelElement, IJNDIEnvironmentRefsGroup 
{
	/**
	 * Declared before the property constants below, which take TYPE as their owner, so it already
	 * holds a value when they are built during interface initialization.
	 */
	ModelElementType TYPE = new ModelElementType( IInterceptor.class );
	
	// *** InterceptorClass ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "interceptor class" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path = "interceptor-class" )
    
    ValueProperty PROP_INTERCEPTOR_CLASS = new ValueProperty( TYPE, "InterceptorClass" );
    
	ReferenceValue<JavaTypeName, JavaType> getInterceptorClass();
	/**
	 * The String overload takes the name as plain text, and the JavaTypeName overload takes the
	 * typed form; both write the same interceptor-class value.
	 */
	void setInterceptorClass( String value );
	void setInterceptorClass( JavaTypeName value );


    // *** AroundInvokes ***

    @Type( base = IAroundInvoke.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "around-invoke", type = IAroundInvoke.class )
        }
    )

    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );

    /**
     * Each around-invoke child element becomes one IAroundInvoke entry, kept in document order. No
     * count constraint is declared, so an empty list is valid.
     */
    ModelElementList<IAroundInvoke> getAroundInvokes();

    
    // *** AroundTimeouts ***

    @Type( base = IAroundTimeout.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "around-timeout", type = IAroundTimeout.class )
        }
    )

    ListProperty PROP_AROUND_TIMEOUTS = new ListProperty( TYPE, "AroundTimeouts" );

    /**
     * Same mapping pattern as AroundInvokes, but for around-timeout children.
     */
    ModelElementList<IAroundTimeout> getAroundTimeouts();

    
    // *** PostActivates ***

    @Type( base = ILifecycleCallback.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "post-activate", type = ILifecycleCallback.class )
        }
    )

    ListProperty PROP_POST_ACTIVATES = new ListProperty( TYPE, "PostActivates" );

    /**
     * PostActivates and PrePassivates share the ILifecycleCallback type and differ only in the
     * element name they map: post-activate here, pre-passivate below.
     */
    ModelElementList<ILifecycleCallback> getPostActivates();

    
    // *** PrePassivates ***

    @Type( base = ILifecycleCallback.class )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "pre-passivate", type = ILifecycleCallback.class )
        }
    )

    ListProperty PROP_PRE_PASSIVATES = new ListProperty( TYPE, "PrePassivates" );

    ModelElementList<ILifecycleCallback> getPrePassivates();
}
