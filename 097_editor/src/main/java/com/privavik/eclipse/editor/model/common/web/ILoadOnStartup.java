/*
 * Models a load-on-startup value as a single string property bound to the element's own text and
 * checked by PatternValidator against a digits-only pattern. The value is typed as String, so the
 * pattern, not a numeric conversion, decides which text counts as valid.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface ILoadOnStartup extends IModelElement {

	ModelElementType TYPE = new ModelElementType( ILoadOnStartup.class );

	// StartupOrder

	@XmlBinding( path = "" )
	@Label( standard = "Startup order" )
	@Service( 
            impl = PatternValidator.class,
            params = { "(\\d)*", "Startup order must be left empty or must be a non-negative integer." }
    )
	ValueProperty PROP_STARTUP_ORDER = new ValueProperty( TYPE, "StartupOrder" );
	Value<String> getStartupOrder();
	void setStartupOrder( String startupOrder );

}
