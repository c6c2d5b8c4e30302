package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <activation-config> element of a message-driven bean: its description and configuration properties.
 */
@GenerateImpl
@Label( standard = "activation config" )
public interface IActivationConfig extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( IActivationConfig.class );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "description" )

    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** ActivationConfigProperties ***

    @Type( base = IActivationConfigProperty.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "activation-config-property", type = IActivationConfigProperty.class ) )
    @Label( standard = "activation config properties" )

    ListProperty PROP_ACTIVATION_CONFIG_PROPERTIES = new ListProperty( TYPE, "ActivationConfigProperties" );

    ModelElementList<IActivationConfigProperty> getActivationConfigProperties();

}
