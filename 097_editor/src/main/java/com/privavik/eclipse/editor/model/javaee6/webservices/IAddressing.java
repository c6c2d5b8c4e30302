package com.privavik.eclipse.editor.model.javaee6.webservices;

import com.privavik.eclipse.editor.model.common.TrueFalse;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model of the <addressing> element of a port component reference: whether WS-Addressing is enabled or required, and which responses it allows.
 */
@GenerateImpl
@Label( standard = "addressing" )
public interface IAddressing extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IAddressing.class );

    // *** Enabled ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "enabled" )
    @Label( standard = "enabled" )

    ValueProperty PROP_ENABLED = new ValueProperty( TYPE, "Enabled" );

    Value<TrueFalse> getEnabled();
    void setEnabled( String value );
    void setEnabled( TrueFalse value );

    // *** Required ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "required" )
    @Label( standard = "required" )

    ValueProperty PROP_REQUIRED = new ValueProperty( TYPE, "Required" );

    Value<TrueFalse> getRequired();
    void setRequired( String value );
    void setRequired( TrueFalse value );

    // *** Responses ***

    @XmlBinding( path = "responses" )
    @Label( standard = "responses" )

    ValueProperty PROP_RESPONSES = new ValueProperty( TYPE, "Responses" );

    Value<String> getResponses();
    void setResponses( String value );

}
