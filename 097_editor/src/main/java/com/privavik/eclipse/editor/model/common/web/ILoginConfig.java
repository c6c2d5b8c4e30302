/*
 * Models login configuration as an authentication method checked against a fixed list, a free-text
 * realm name, and a nested form login element of type IFormLoginConfig. The generated
 * implementation binds each property to a child element of the same XML node. The form settings
 * are reached through getFormLoginConfig and edited through that element's own setters.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status.Severity;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( 
	path = "icons/jee/web/login-config.gif"
)
public interface ILoginConfig extends IModelElement, IIDPart {
	
	ModelElementType TYPE = new ModelElementType( ILoginConfig.class );

	// *** AuthMethod ***

	@XmlBinding( path = "auth-method" )
	@Label( standard = "authentication method" )
	@PossibleValues( 
			values = { "BASIC", "DIGEST", "FORM", "CLIENT-CERT" },
			caseSensitive = true,
			invalidValueSeverity = Severity.WARNING,
			invalidValueMessage = "You have input non-standard value"
	)
	ValueProperty PROP_AUTH_METHOD = new ValueProperty( TYPE, "AuthMethod" );
	Value<String> getAuthMethod();
	void setAuthMethod( String authMethod );

	// *** RealmName ***

	@XmlBinding( path = "realm-name" )
	@Label( standard = "realm name" )
	ValueProperty PROP_REALM_NAME = new ValueProperty( TYPE, "RealmName" );
	Value<String> getRealmName();
	void setRealmName( String realmName );

	// *** FormLoginConfig ***

	@Type( base = IFormLoginConfig.class )
	@XmlBinding( path = "form-login-config" )
	ImpliedElementProperty PROP_FORM_LOGIN_CONFIG = new ImpliedElementProperty( TYPE, "FormLoginConfig" );
	IFormLoginConfig getFormLoginConfig();

}
