/*
 * Wraps one dispatcher element whose own text, bound through an empty path, holds a DispatcherType
 * value. This lets a parent hold a list of such elements.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IDispatcher extends IModelElement
{

    ModelElementType TYPE = new ModelElementType( IDispatcher.class );

    // *** Dispatcher ***

    @Type( base = DispatcherType.class )
    @XmlBinding( path = "" )
    @Label( standard = "dispatcher" )
    @NoDuplicates
    ValueProperty PROP_DISPATCHER = new ValueProperty( TYPE, "Dispatcher" );

    /**
     * NoDuplicates flags sibling entries with the same value, for example two REQUEST dispatchers
     * in one list.
     */
    Value<DispatcherType> getDispatcher();

    void setDispatcher( String value );

    void setDispatcher( DispatcherType value );

}
