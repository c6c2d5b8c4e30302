package com.privavik.eclipse.editor.model.javaee6.ejb;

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
 * Model of the <stateful-timeout> descriptor element; its properties are the ones its generated
 * implementation StatefulTimeout reads and writes.
 */
@GenerateImpl
@Label( standard = "stateful timeout" )
public interface IStatefulTimeout extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IStatefulTimeout.class );

    @Type( base = Integer.class )
    @XmlBinding( path = "timeout" )
    ValueProperty PROP_TIMEOUT = new ValueProperty( TYPE, "Timeout" );

    @Type( base = TimeUnitType.class )
    @XmlBinding( path = "unit" )
    ValueProperty PROP_UNIT = new ValueProperty( TYPE, "Unit" );

    Value<Integer> getTimeout();
    void setTimeout( String value );
    void setTimeout( Integer value );
    Value<TimeUnitType> getUnit();
    void setUnit( String value );
    void setUnit( TimeUnitType value );

}
