/*
 * Models one authentication-mechanism entry of a resource adapter as a Sapphire model element,
 * with two required text values each bound to a child XML element. Instances live in the
 * AuthenticationMechanisms list of IResourceAdapter, and Sapphire generates the implementing class
 * from the annotations because of GenerateImpl.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IAuthenticationMechanism extends IModelElement, IIDDescrPart {

	/**
	 * Each ValueProperty below is registered against TYPE, and interface fields initialize in
	 * textual order, so TYPE must stay declared first.
	 */
	public final ModelElementType TYPE = new ModelElementType( IAuthenticationMechanism.class );

    // *** AuthenticationMechanismType ***

    @XmlBinding(path = "authentication-mechanism-type")
    @Label ( standard = "authentication mechanism type" )
    @Required
    @PossibleValues ( values = {"BasicPassword", "Kerbv5"}, invalidValueSeverity=Status.Severity.OK)
    ValueProperty PROP_AUTHENTICATION_MECHANISM_TYPE = new ValueProperty( TYPE, "AuthenticationMechanismType" );

    /**
     * Severity OK makes the two listed values mere suggestions: any other text is kept without a
     * problem, while an empty element still fails Required.
     */
    Value<String> getAuthenticationMechanismType();
    void setAuthenticationMechanismType( String value );

    // *** CredentialInterface ***

    @XmlBinding(path = "credential-interface")
    @Label ( standard = "credential interface" )
    @Required
    @PossibleValues (caseSensitive=true, values = {"javax.resource.spi.security.PasswordCredential", "javax.resource.spi.security.GenericCredential"}, invalidValueMessage = "Credential interface must be one of the following: javax.resource.spi.security.PasswordCredential or javax.resource.spi.security.GenericCredential", invalidValueSeverity=Status.Severity.ERROR)
    ValueProperty PROP_CREDENTIAL_INTERFACE = new ValueProperty( TYPE, "CredentialInterface" );

    /**
     * Here the list is enforced: any text other than the two class names, compared
     * case-sensitively, is reported as an error with the given message.
     */
    Value<String> getCredentialInterface();
    void setCredentialInterface( String value );

}
