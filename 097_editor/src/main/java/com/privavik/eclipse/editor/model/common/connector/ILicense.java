package com.privavik.eclipse.editor.model.common.connector;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model of the <license> element of a connector descriptor: whether the resource adapter needs a license, with a description.
 */
@GenerateImpl
@Label( standard = "license" )
public interface ILicense extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( ILicense.class );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "description" )

    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** LicenseRequired ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "license-required" )
    @Required
    @Label( standard = "license required" )

    ValueProperty PROP_LICENSE_REQUIRED = new ValueProperty( TYPE, "LicenseRequired" );

    Value<TrueFalse> getLicenseRequired();
    void setLicenseRequired( String value );
    void setLicenseRequired( TrueFalse value );

}
