/*
 * Models the session-config block: a timeout value, an implied cookie configuration and a list of
 * tracking modes. The timeout is a typed wrapper over element text, the cookie block is always
 * returned as an element, and each tracking-mode child becomes one list entry.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@Image(path = "icons/jee/web/session-config.gif")

@GenerateImpl

public interface ISessionConfig extends IIDPart, IModelElement {

	ModelElementType TYPE = new ModelElementType( ISessionConfig.class );

	

	// *** SessionTimeout ***

	

	@Type( base = Integer.class )

	@XmlBinding( path = "session-timeout" )

	@Label( standard = "session timeout" )

	

	ValueProperty PROP_SESSION_TIMEOUT = new ValueProperty( TYPE, "SessionTimeout" ); //$NON-NLS-1$

	/**
	 * Reads session-timeout as Integer, so the text 30 gives 30; the String setter writes text and
	 * the Integer setter writes a typed value.
	 */
	Value<Integer> getSessionTimeout();

	void setSessionTimeout( String value );

	void setSessionTimeout( Integer value );

	

	// *** CookieConfig ***

	

	@Type( base = ICookieConfig.class )

	@XmlBinding( path = "cookie-config" )

	

	ImpliedElementProperty PROP_COOKIE_CONFIG = new ImpliedElementProperty( TYPE, "CookieConfig" ); //$NON-NLS-1$

	/**
	 * Implied, so the getter returns the ICookieConfig element directly, with its paths resolved
	 * inside cookie-config.
	 */
	ICookieConfig getCookieConfig();

	

	// *** TrackingModes ***

	

	@Type( base = ITrackingMode.class )

	@XmlListBinding( mappings = { @Mapping ( element = "tracking-mode", type = ITrackingMode.class ) } )

	

	ListProperty PROP_TRACKING_MODES = new ListProperty( TYPE, "TrackingModes" ); //$NON-NLS-1$

	/**
	 * Tracking modes keep document order, and no count constraint is declared, so an empty list is
	 * allowed.
	 */
	ModelElementList<ITrackingMode> getTrackingModes();

}
