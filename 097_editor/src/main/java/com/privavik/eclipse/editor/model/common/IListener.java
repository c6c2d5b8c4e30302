/*
 * Listener entry that adds a listener-class child element to the description group properties. The
 * class name is resolved as a JavaType reference, is required, must exist, and the constraint
 * admits only the CLASS kind, so abstract classes, interfaces and enums fail validation.
 */
package com.privavik.eclipse.editor.model.common;

import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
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

@GenerateImpl
@Image( path = "icons/jee/web/listener.gif" )
public interface IListener extends IModelElement, IDescriptionGroup
{	
    ModelElementType TYPE = new ModelElementType( IListener.class );
    
 // *** ListenerClass ***
    
    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label( standard = "listener class" )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path = "listener-class" )
    ValueProperty PROP_LISTENER_CLASS = new ValueProperty( TYPE, "ListenerClass" );
    
    /**
     * Returns the listener class name with its resolvable JavaType reference.
     */
    ReferenceValue<JavaTypeName,JavaType> getListenerClass();
    void setListenerClass( String value );
    void setListenerClass( JavaTypeName value );
}
