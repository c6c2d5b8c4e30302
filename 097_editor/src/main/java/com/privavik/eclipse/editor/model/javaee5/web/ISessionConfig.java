package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <session-config> descriptor element; its properties are the ones its generated
 * implementation SessionConfig reads and writes.
 */
@GenerateImpl
@Label( standard = "session config" )
public interface ISessionConfig extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( ISessionConfig.class );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = Integer.class )
    @XmlBinding( path = "session-timeout" )
    ValueProperty PROP_SESSION_TIMEOUT = new ValueProperty( TYPE, "SessionTimeout" );

    Value<String> getId();
    void setId( String value );
    Value<Integer> getSessionTimeout();
    void setSessionTimeout( String value );
    void setSessionTimeout( Integer value );

}
