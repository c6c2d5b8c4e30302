/*
 * Models an authentication mechanism entry that takes its id and description from its parent part
 * and adds two required string properties. The first property offers a suggestion list that does
 * not restrict input. The second rejects anything outside three credential interface names.
 */
package com.privavik.eclipse.editor.model.javaee6.connector;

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

@GenerateImpl
public interface IAuthenticationMechanism extends IModelElement, IIDDescrPart {

	ModelElementType TYPE = new ModelElementType(IAuthenticationMechanism.class);

	/**
	 * The name of an authentication mechanism type: BasicPassword or Kerbv5.
	 */
	@XmlBinding(path = "authentication-mechanism-type")
	@Label(standard = "authentication mechanism type")
	@Required
	@PossibleValues(values = { "BasicPassword", "Kerbv5" }, invalidValueSeverity = Severity.OK)
	ValueProperty PROP_AUTHENTICATION_MECHANISM_TYPE = new ValueProperty(TYPE,
			"AuthenticationMechanismType");

	Value<String> getAuthenticationMechanismType();
	void setAuthenticationMechanismType(String value);

	/**
	 * The name of an authentication credential
	 *                    interface type. Valid values:
	 *                    javax.resource.spi.security.PasswordCredential,
	 *                    org.ietf.jgss.GSSCredential,
	 *                    javax.resource.spi.security.GenericCredential.
	 */
	@XmlBinding(path = "credential-interface")
	@Label(standard = "credential interface")
	@Required
	@PossibleValues(caseSensitive = true, values = { "javax.resource.spi.security.PasswordCredential", "org.ietf.jgss.GSSCredential",
			"javax.resource.spi.security.GenericCredential" }, 
			invalidValueMessage = "Credential interface must be one of the following: javax.resource.spi.security.PasswordCredential, org.ietf.jgss.GSSCredential or javax.resource.spi.security.GenericCredential",
			invalidValueSeverity = Severity.ERROR)
	ValueProperty PROP_CREDENTIAL_INTERFACE = new ValueProperty(TYPE,
			"CredentialInterface");

	/**
	 * Matching is case sensitive, so a value that differs from a listed name only in letter case,
	 * such as javax.resource.spi.security.passwordcredential, gets the error message above.
	 */
	Value<String> getCredentialInterface();
	/**
	 * Any text can be stored here; the three-value rule is applied by validation, not by the
	 * setter.
	 */
	void setCredentialInterface(String value);

}
