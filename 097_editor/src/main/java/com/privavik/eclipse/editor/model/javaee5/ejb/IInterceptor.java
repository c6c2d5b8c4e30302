/*
 * Describes an interceptor as a required class reference plus three lists of callback methods,
 * each list tied to its own child element name. Environment references, ID and description come
 * from the extended interfaces. Sapphire builds the implementation from these annotations, so
 * changing an element name here changes what is read from and written to the XML.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.part.IJNDIEnvironmentRefsGroup;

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

@GenerateImpl
@Image( path = "icons/jee/ejb/interceptor.gif" )

public interface IInterceptor

    extends IIDDescrPart, IModelElement, IJNDIEnvironmentRefsGroup

{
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

    /**
     * The interceptor-class text is resolved to a Java type. It must be present, must exist and
     * must be a class rather than another kind of type.
     */
    ReferenceValue<JavaTypeName, JavaType> getInterceptorClass();
    /**
     * Both overloads write interceptor-class; the String form takes the raw name and the
     * JavaTypeName form takes a parsed one.
     */
    void setInterceptorClass( String value );
    void setInterceptorClass( JavaTypeName value );
    
    // *** AroundInvokes ***
    
    @Type( base = IAroundInvoke.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "around-invoke", type = IAroundInvoke.class )
    } )
    
    ListProperty PROP_AROUND_INVOKES = new ListProperty( TYPE, "AroundInvokes" );
    
    /**
     * The around-invoke children become IAroundInvoke entries. No count constraint is set, so an
     * empty list is allowed.
     */
    ModelElementList<IAroundInvoke> getAroundInvokes();
    
    // *** PostActivates ***
    
    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "post-activate", type = ILifecycleCallback.class )
    } )
    
    ListProperty PROP_POST_ACTIVATES = new ListProperty( TYPE, "PostActivates" );
    
    /**
     * This list and PrePassivates share the ILifecycleCallback type, so only the XML element name,
     * post-activate here, keeps the two apart.
     */
    ModelElementList<ILifecycleCallback> getPostActivates();
    
    // *** PrePassivates ***
    
    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "pre-passivate", type = ILifecycleCallback.class )
    } )

    ListProperty PROP_PRE_PASSIVATES = new ListProperty( TYPE, "PrePassivates");
    
    /**
     * Reads only pre-passivate children, in document order, and may be empty.
     */
    ModelElementList<ILifecycleCallback> getPrePassivates();

}
