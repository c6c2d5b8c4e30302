/*
 * Models an authentication-mechanism entry of a J2EE 1.4 connector descriptor as a generated
 * Sapphire element with id and description parts. It stores two required strings. The mechanism
 * type lists suggestions but accepts anything. The credential interface accepts only three exact
 * names and reports anything else as an error.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status.Severity;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Authentication Mechanism
 * 
 * 
 */
@GenerateImpl
public interface IAuthenticationMechanism extends IModelElement, 
		IIDDescrPart {

	/**
	 * Element metadata; both property constants below are created from it.
	 */
	ModelElementType TYPE = new ModelElementType( IAuthenticationMechanism.class );

	// *** AuthenticationMechanismType ***

	@XmlBinding( path = "authentication-mechanism-type" )
	@Label( standard = "authentication mechanism type" )
	@Required
	@PossibleValues( 
			values = { "BasicPassword", "Kerbv5" }, 
			invalidValueSeverity = Severity.OK )
	ValueProperty PROP_AUTHENTICATION_MECHANISM_TYPE = new ValueProperty( TYPE, "AuthenticationMechanismType" );

	Value<String> getAuthenticationMechanismType();

	void setAuthenticationMechanismType( String value );

	// *** CredentialInterface ***

	@XmlBinding( path = "credential-interface" )
	@Label( standard = "credential interface" )
	@Required
	@PossibleValues(
			values = { 
				"javax.resource.spi.security.PasswordCredential",
				"org.ietf.jgss.GSSCredential",
				"javax.resource.spi.security.GenericCredential"
			},
			caseSensitive = true,
			invalidValueSeverity = Severity.ERROR,
			invalidValueMessage = 
				"Credential interface must be one of the following: " +
				"javax.resource.spi.security.PasswordCredential, " +
				"org.ietf.jgss.GSSCredential or " +
				"javax.resource.spi.security.GenericCredential" )
	ValueProperty PROP_CREDENTIAL_INTERFACE = new ValueProperty( TYPE, "CredentialInterface" );

	/**
	 * Compared case-sensitively against three exact names, with anything else an error. For
	 * example, org.ietf.jgss.gsscredential fails, while org.ietf.jgss.GSSCredential passes.
	 */
	Value<String> getCredentialInterface();

	/**
	 * Stores the text as given; the checks run in validation, not in the setter.
	 */
	void setCredentialInterface( String value );

}
