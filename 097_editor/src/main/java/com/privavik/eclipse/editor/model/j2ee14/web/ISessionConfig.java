/*
 * Models session-config with one integer property, the session timeout, stored as text in
 * session-timeout and exposed as an Integer value.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * The session-configType defines the session parameters for this web application. 
 */

@GenerateImpl
@Image(path = "icons/jee/web/session-config.gif")
public interface ISessionConfig extends IIDPart, IModelElement {

    ModelElementType TYPE = new ModelElementType( ISessionConfig.class );
    
    // *** PROP_SESSION_TIMEOUT ***

    @Type( base = Integer.class )
    @XmlBinding( path = "session-timeout" )
    @Label( standard = "session timeout" )
    ValueProperty PROP_SESSION_TIMEOUT = new ValueProperty( TYPE, "SessionTimeout" );
    
    /**
     * The Integer base type converts the element text when it is read, so the text 30 gives 30.
     * There is no range or required constraint, so an absent element leaves the value empty.
     */
    Value< Integer > getSessionTimeout();
    /**
     * The String overload sets the text as written, while the Integer overload takes a number.
     */
    void setSessionTimeout( String value );
    void setSessionTimeout( Integer value );

}
