/*
 * Models one EJB query as three child elements: a required query method, an optional result type
 * mapping and a required EJB QL string. The query method is an implied child, reached directly
 * rather than through a handle, and it holds the method name and parameter list.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path="icons/jee/ejb/query.gif" )
public interface IQuery
	extends IIDDescrPart, IModelElement
{
	ModelElementType	TYPE	= new ModelElementType( IQuery.class );
	
	/**
	 * As an implied element, the query method is returned as an element object, not a handle, even
	 * before query-method appears in the XML.
	 */
	@Type( base=IQueryMethod.class )
	@XmlBinding(path="query-method")
	@Required
	ImpliedElementProperty	PROP_QUERY_METHOD	=
		new ImpliedElementProperty( TYPE, "QueryMethod" );
	
	IQueryMethod	getQueryMethod();
	
	/**
	 * Stored as "Local" or "Remote" text and read back as a ResultTypeMapping constant.
	 */
	@Type( base=ResultTypeMapping.class)
	@XmlBinding(path="result-type-mapping")
	@Label( standard="result type mapping" )
	ValueProperty	PROP_RESULT_TYPE_MAPPING	=
		new ValueProperty( TYPE, "ResultTypeMapping" );
	
	Value<ResultTypeMapping>	getResultTypeMapping();
	void	setResultTypeMapping( String resultTypeMapping );
	void	setResultTypeMapping( ResultTypeMapping resultTypeMapping );
	
	/**
	 * LongString asks the editor for a multi-line text field for the query text.
	 */
	@XmlBinding(path="ejb-ql")
	@Required
	@LongString
	@Label( standard="EJB query" )
	ValueProperty	PROP_EJB_QL	=
		new ValueProperty( TYPE, "EjbQl" );
	
	Value<String> getEjbQl();
	void setEjbQl(String ejbQl);
}
