/*
 * Models a user data constraint as id and description parts plus one required transport guarantee,
 * typed as the TransportGuaranteeType enum and bound to the transport-guarantee element. The
 * enum's serialization annotations decide how the XML text maps to constants.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IUserDataConstraint extends IIDDescrPart, IModelElement {
    
	ModelElementType TYPE = new ModelElementType( IUserDataConstraint.class );
	
	@Type( base = TransportGuaranteeType.class )
	@XmlBinding( path = "transport-guarantee" )
	@Label( standard = "transport guarantee" )
	@Required
	ValueProperty PROP_TRANSPORT_GUARANTEE = new ValueProperty( TYPE, "TransportGuarantee" );
	/**
	 * The getter yields the enum value. The two setters take either the XML spelling, such as
	 * "INTEGRAL", or a constant directly.
	 */
	Value<TransportGuaranteeType> getTransportGuarantee();
	void setTransportGuarantee( String transportGuarantee );
	void setTransportGuarantee( TransportGuaranteeType transportGuarantee );

}
