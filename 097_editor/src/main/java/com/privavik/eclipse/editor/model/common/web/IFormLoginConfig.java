/*
 * Models the form login settings as two required text values bound to the form-login-page and
 * form-error-page child elements. Each value is passed to PatternValidator with a regex and a
 * message. Reads and writes go through the generated implementation, so the getters and setters
 * act on those XML elements.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IFormLoginConfig extends IIDPart, IModelElement {

	ModelElementType TYPE = new ModelElementType( IFormLoginConfig.class );
	
	/**
	 * The pattern "/.*" needs a leading slash: "/login.jsp" matches, while "login.jsp" does not.
	 */
	@XmlBinding( path = "form-login-page" )
	@Label( standard = "login page" )
	@Required
	@Service( 
            impl = PatternValidator.class,
            params = { "/.*", "Login page location is relative to WAR root and must start with a leading '/'." }
    )
	ValueProperty PROP_FORM_LOGIN_PAGE = new ValueProperty( TYPE, "FormLoginPage" );
	Value<String> getFormLoginPage();
	void setFormLoginPage( String formLoginPage );

	/**
	 * The same rule applies as for the login page: "/error.jsp" matches the pattern, while
	 * "error.jsp" fails it.
	 */
	@XmlBinding( path = "form-error-page" )
	@Label( standard = "error page" )
	@Required
	@Service( 
            impl = PatternValidator.class,
            params = { "/.*", "Error page location is relative to WAR root and must start with a leading '/'." }
    )
	ValueProperty PROP_FORM_ERROR_PAGE = new ValueProperty( TYPE, "FormErrorPage" );
	Value<String> getFormErrorPage();
	void setFormErrorPage( String formErrorPage );

}
