/*
 * Wraps one dispatcher value as a model element so that repeated XML elements can form a list; the
 * empty binding path keeps the value in the element's own text, and repeated values are flagged.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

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

public interface IDispatcher

    extends IModelElement
    
{
    /**
     * Declared before the property because the property constructor is handed this type, and
     * interface fields initialize in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDispatcher.class );
    
    // *** Dispatcher ***

    @Type( base = DispatcherType.class )
    @XmlBinding( path = "" )
    @Label( standard = "dispatcher" )
    @NoDuplicates

    ValueProperty PROP_DISPATCHER = new ValueProperty( TYPE, "Dispatcher" );
    
    Value<DispatcherType> getDispatcher();
    void setDispatcher( final String value );
    void setDispatcher( final DispatcherType value );
}
