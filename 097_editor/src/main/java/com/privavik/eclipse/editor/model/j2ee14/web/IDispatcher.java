/*
 * Models one dispatcher element whose own text, parsed as a DispatcherType, is its only property;
 * the generated implementation backs the accessors declared here.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model for &lt;dispatcher&gt; type
 */
@GenerateImpl
public interface IDispatcher extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDispatcher.class );

    // *** Dispatcher ***

    @Type ( base = DispatcherType.class )
    @XmlBinding ( path = "" )
    @Label ( standard = "dispatcher" )
    @NoDuplicates
    ValueProperty PROP_DISPATCHER = new ValueProperty( TYPE, "Dispatcher" );

    Value<DispatcherType> getDispatcher();
    /**
     * This setter stores the text unchecked, while the enum setter writes the constant's
     * serialized name.
     */
    void setDispatcher( String value );
    void setDispatcher( DispatcherType value );

}
