/*
 * Models one JSP property group: a set of URL patterns together with the settings that apply to
 * the pages those patterns match. The group mixes three kinds of property. Repeated children (URL
 * patterns, preludes, codas) are list properties whose items are IUrlPattern or IPath elements.
 * Boolean switches are value properties typed by the TrueFalse enum, and the page encoding is a
 * free string. Every value property binds to a single child element named in its @XmlBinding path,
 * and the description fields come from IDescriptionGroup.
 */
package com.privavik.eclipse.editor.model.javaee5.jsp;

import com.privavik.eclipse.editor.model.common.IPath;
import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image(path="icons/jee/web/jsp-property-group.gif")
public interface IJspPropertyGroup extends IDescriptionGroup, IModelElement {

	/**
	 * Descriptor shared by every PROP_ constant below; it must stay the first field so that it is
	 * initialised before they are.
	 */
	ModelElementType TYPE = new ModelElementType( IJspPropertyGroup.class );

	// *** UrlPatterns ***

	@Type(base = IUrlPattern.class)
	@CountConstraint(min=1)
	@XmlListBinding(
			mappings=@Mapping(element = "url-pattern", type = IUrlPattern.class))
	ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

	/**
	 * Each item maps to one "url-pattern" element; removing the last item leaves the group in
	 * breach of the min=1 constraint above.
	 */
	ModelElementList<IUrlPattern> getUrlPatterns();

	// *** ElIgnored ***

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "el-ignored")
	@Label(standard = "is EL ignored")
	@Documentation(content="Can be used to easily set the isELIgnored property of a group " +
			"of JSP pages. By default, the EL evaluation is enabled for Web Applications " +
			"using a Servlet 2.4 or greater web.xml, and disabled otherwise.")
	ValueProperty PROP_EL_IGNORED = new ValueProperty( TYPE, "ElIgnored" );
	
	/**
	 * Returns the parsed value of "el-ignored" as a TrueFalse wrapper, so a caller can see both
	 * the raw text and the enum form.
	 */
	Value<TrueFalse> getElIgnored();
	/**
	 * Takes raw text, for example input typed into an editor field, and lets the model convert it
	 * to the TrueFalse type.
	 */
	void setElIgnored( String value );
	/**
	 * Typed overload of the same setter; both overloads write to the same "el-ignored" element.
	 */
	void setElIgnored( TrueFalse value );

	// *** PageEncoding ***
	
	@XmlBinding(path = "page-encoding")
	@Label(standard = "page encoding")
    @Documentation(content="The valid values of page-encoding are those of the pageEncoding " +
                    "page directive. It is a translation-time error to name different " +
                    "encodings in the pageEncoding attribute of the page directive of a " +
                    "JSP page and in a JSP configuration element matching the page. It " +
                    "is also a translation-time error to name different encodings in " +
                    "the prolog or text declaration of a document in XML syntax and " +
                    "in a JSP configuration element matching the document. It is " +
                    "legal to name the same encoding through mulitple mechanisms.")
	ValueProperty PROP_PAGE_ENCODING = new ValueProperty(TYPE, "PageEncoding");

	Value<String> getPageEncoding();
	void setPageEncoding(String value);

	// *** ScriptingInvalid ***
	
	@Type(base = TrueFalse.class)
	@XmlBinding(path = "scripting-invalid")
	@Label(standard = "Disable Scripting")
    @Documentation(content="Can be used to easily disable scripting in a group of JSP pages.  " +
    		"By default, scripting is enabled.")
	ValueProperty PROP_SCRIPTING_INVALID = new ValueProperty( TYPE, "ScriptingInvalid" );
	
	/**
	 * Value bound to "scripting-invalid"; it follows the same TrueFalse getter and two-setter
	 * pattern as ElIgnored.
	 */
	Value<TrueFalse> getScriptingInvalid();
	void setScriptingInvalid( String value );
	void setScriptingInvalid( TrueFalse value );

	// *** IsXML ***
	
	@Type(base = TrueFalse.class)
	@XmlBinding(path = "is-xml")
	@Label(standard = "is XML")
	@Documentation(content="If true, denotes that the group of resources that match the URL " +
    			"pattern are JSP documents, and thus must be interpreted as XML " +
    			"documents. If false, the resources are assumed to not be JSP " +
				"documents, unless there is another property group that indicates otherwise.")
	ValueProperty PROP_IS_XML = new ValueProperty( TYPE, "IsXML" );
	
	/**
	 * Value bound to "is-xml"; it also follows the TrueFalse pattern.
	 */
	Value<TrueFalse> getIsXML();
	void setIsXML( String value );
	void setIsXML( TrueFalse value );

	// *** IncludePreludes ***

	@Type(base = IPath.class)
    @Documentation(content="The include-prelude element is a context-relative path that " +
                    "must correspond to an element in the Web Application. When the " +
                    "element is present, the given path will be automatically included " +
                    "(as in an include directive) at the beginning of each JSP page in " +
                    "this jsp-property-group.")
	@XmlListBinding(mappings = @Mapping(element = "include-prelude", type = IPath.class))
	ListProperty PROP_INCLUDE_PRELUDES = new ListProperty( TYPE, "IncludePreludes" );

	/**
	 * List order matters: each IPath maps to one "include-prelude" element, and the list's order
	 * is the order of those elements.
	 */
	ModelElementList<IPath> getIncludePreludes();

	// *** IncludeCodas ***

	@Type(base = IPath.class)
    @Documentation(content="The include-coda element is a context-relative path that must " +
                    "correspond to an element in the Web Application. When the element " +
                    "is present, the given path will be automatically included (as in an " +
                    "include directive) at the end of each JSP page in this jsp-property-group.")
    @XmlListBinding(mappings = @Mapping(element="include-coda", type = IPath.class))
	ListProperty PROP_INCLUDE_CODAS = new ListProperty( TYPE, "IncludeCodas" );

	/**
	 * Bound separately from the preludes, so preludes and codas never share a list even though
	 * both hold IPath items.
	 */
	ModelElementList<IPath> getIncludeCodas();

	// *** DeferredSyntaxAllowedAsLiteral ***
	
	@Type(base = TrueFalse.class)
	@Documentation(content="The character sequence #{ is reserved for EL expressions. Consequently, " +
					"a translation error occurs if the #{ character sequence is used as a " +
					"String literal, unless this element is enabled (true). Disabled (false) by default.")
	@XmlBinding(path = "deferred-syntax-allowed-as-literal")
	@Label(standard = "deferred syntax allowed as literal")
	ValueProperty PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL = new ValueProperty( TYPE, "DeferredSyntaxAllowedAsLiteral" );
	
	/**
	 * Value bound to "deferred-syntax-allowed-as-literal", with string and TrueFalse setters.
	 */
	Value<TrueFalse> getDeferredSyntaxAllowedAsLiteral();
	void setDeferredSyntaxAllowedAsLiteral( String value );
	void setDeferredSyntaxAllowedAsLiteral( TrueFalse value );

	// *** TrimDirectiveWhitespaces ***
	
	@Type(base = TrueFalse.class)
    @Documentation(content="Indicates that template text containing only whitespaces must be " +
                    "removed from the response output. It has no effect on JSP " +
                    "documents (XML syntax). Disabled (false) by default.")
	@XmlBinding(path = "trim-directive-whitespaces")
	@Label(standard = "trim directive whitespaces")
	ValueProperty PROP_TRIM_DIRECTIVE_WHITESPACES = new ValueProperty( TYPE, "TrimDirectiveWhitespaces" );
	
	/**
	 * Value bound to "trim-directive-whitespaces"; it is the last of the TrueFalse switches in the
	 * group.
	 */
	Value<TrueFalse> getTrimDirectiveWhitespaces();
	void setTrimDirectiveWhitespaces( String value );
	void setTrimDirectiveWhitespaces( TrueFalse value );
	
}
