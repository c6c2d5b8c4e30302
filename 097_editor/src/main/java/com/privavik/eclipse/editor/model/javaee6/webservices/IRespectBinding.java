/*
 * Models the respect-binding element that IPortComponentRef exposes as an implied element. It
 * holds one Enabled flag, typed as TrueFalse and stored in an enabled child element.
 */
package com.privavik.eclipse.editor.model.javaee6.webservices;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IRespectBinding extends IIDPart
{

	ModelElementType TYPE = new ModelElementType( IRespectBinding.class );

	// *** Enabled ***

	@XmlBinding( path = "enabled" )
	@Type( base = TrueFalse.class )
	@Label( standard = "Respect wsdl:binding contents" )
	ValueProperty PROP_ENABLED = new ValueProperty( TYPE, "Enabled" );

	/**
	 * Enabled is not marked required, so the flag may be absent. The String setter stores raw
	 * text, while the TrueFalse setter takes the typed value.
	 */
	Value< TrueFalse > getEnabled();
	void setEnabled( final String enabled );
	void setEnabled( final TrueFalse enabled );

}
