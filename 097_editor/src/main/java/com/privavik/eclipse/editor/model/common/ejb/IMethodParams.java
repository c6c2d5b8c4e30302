/*
 * Holds the parameter types of a method: each method-param child element becomes one IJavaTyp
 * entry in the MethodParams list.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import com.privavik.eclipse.editor.model.common.IJavaTyp;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IMethodParams
	extends IIDPart, IModelElement
{
	ModelElementType	TYPE	= new ModelElementType( IMethodParams.class );
	
	/**
	 * The single mapping ties the element name method-param to IJavaTyp, so child elements with
	 * other names are not taken into the list.
	 */
	@Type( base=IJavaTyp.class )
	@XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "method-param", type = IJavaTyp.class ) } )
	ListProperty	PROP_METHOD_PARAMS	= 
		new ListProperty( TYPE, "MethodParams" );
	
	ModelElementList<IJavaTyp>	getMethodParams();
}
