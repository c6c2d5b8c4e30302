package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

/**
 * Model of the <timer> element of a bean: an automatic timer with its timeout method.
 */
@GenerateImpl
@Label( standard = "timer" )
public interface ITimer extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( ITimer.class );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "description" )

    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** TimeoutMethod ***

    @Type( base = INamedMethod.class )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "timeout-method", type = INamedMethod.class ) )
    @Label( standard = "timeout method" )

    ElementProperty PROP_TIMEOUT_METHOD = new ElementProperty( TYPE, "TimeoutMethod" );

    ModelElementHandle<INamedMethod> getTimeoutMethod();

    // *** Persistent ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "persistent" )
    @Label( standard = "persistent" )

    ValueProperty PROP_PERSISTENT = new ValueProperty( TYPE, "Persistent" );

    Value<TrueFalse> getPersistent();
    void setPersistent( String value );
    void setPersistent( TrueFalse value );

    // *** Timezone ***

    @XmlBinding( path = "timezone" )
    @Label( standard = "timezone" )

    ValueProperty PROP_TIMEZONE = new ValueProperty( TYPE, "Timezone" );

    Value<String> getTimezone();
    void setTimezone( String value );

    // *** Info ***

    @XmlBinding( path = "info" )
    @Label( standard = "info" )

    ValueProperty PROP_INFO = new ValueProperty( TYPE, "Info" );

    Value<String> getInfo();
    void setInfo( String value );

}
