/*
 * Describes the method a query is bound to: a required name in method-name and an implied
 * method-params child whose IMethodParams holds the parameter type list.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path="icons/jee/ejb/method.gif" )
public interface IQueryMethod
	extends IModelElement
{
	ModelElementType	TYPE	= new ModelElementType( IQueryMethod.class );
	
	/**
	 * The ampersand in the label marks the mnemonic letter for this field in the Eclipse UI.
	 */
	@XmlBinding(path="method-name")
	@Label( standard="&method name" )
	@Required
	ValueProperty	PROP_METHOD_NAME	= 
		new ValueProperty( TYPE, "MethodName" );
	
	Value<String>	getMethodName();
	void	setMethodName( String methodName );
		
	/**
	 * As an implied element, the parameter holder is returned directly rather than through a
	 * handle, so a method with no parameters gives an empty list.
	 */
	@Type( base=IMethodParams.class )
	@XmlBinding(path="method-params")
	@Required
	ImpliedElementProperty	PROP_METHOD_PARAMS	=
		new ImpliedElementProperty( TYPE, "MethodParams" );
	
	IMethodParams	getMethodParams();
}
