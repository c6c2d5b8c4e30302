package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.IRunAs;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.web.ILoadOnStartup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

/**
 * Model of one servlet element. Servlet class and JSP file are alternatives: each property points
 * ElementChoiceValidator at the other with the same message, so the pair is checked from both
 * sides.
 */
@Image(path = "icons/jee/web/servlet.gif")

@GenerateImpl

public interface IServlet extends IDescriptionGroup, IModelElement {

	ModelElementType TYPE = new ModelElementType( IServlet.class );

	

	// *** ServletName ***

	

	@XmlBinding( path = "servlet-name" )

	@Label( standard = "servlet name" )

	

	@NoDuplicates

	

	ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" ); //$NON-NLS-1$

	/**
	 * Must be unique, because servlet mappings pick their servlet name from the ServletName values
	 * of all servlets.
	 */
	Value<String> getServletName();

	void setServletName( String value );

		

	// *** ServletClass ***

	

	@Type( base=JavaTypeName.class )

	@Reference( target=JavaType.class )

	@Label( standard = "servlet class" )

	

	@MustExist

	@XmlBinding( path = "servlet-class" )

	

	@Service( impl = ElementChoiceValidator.class, params={"JspFile", "You can specify either Servlet Class or JSP File Name"} )

	@JavaTypeConstraint(type="javax.servlet.Servlet", kind= JavaTypeKind.CLASS )

 

	ValueProperty PROP_SERVLET_CLASS = new ValueProperty( TYPE, "ServletClass" ); //$NON-NLS-1$

	/**
	 * A reference to a Java type. MustExist flags a name that resolves to no type, and the type
	 * constraint requires a class that is a javax.servlet.Servlet.
	 */
	ReferenceValue<JavaTypeName, JavaType> getServletClass();

	void setServletClass( String value );

	/**
	 * The String overload takes the type name as text; this one takes it already parsed.
	 */
	void setServletClass( JavaTypeName value );

	

	// *** JspFile ***

	

	@XmlBinding( path = "jsp-file" )

	@Label( standard = "JSP file" )

	

	@Services ( {

		// The pattern "/.*" requires a leading slash: "/WEB-INF/page.jsp" passes, "page.jsp" does
		// not.
		@Service( impl = PatternValidator.class, params={ "/.*", "Location of JSP file is relative to WAR root and must start with a leading '/'." } ),

		@Service( impl = ElementChoiceValidator.class, params={"ServletClass", "You can specify either Servlet Class or JSP File Name"} )

	} )

	

	ValueProperty PROP_JSP_FILE = new ValueProperty( TYPE, "JspFile" ); //$NON-NLS-1$

	Value<String> getJspFile();

	void setJspFile( String value );

		

	// *** InitParams ***

	

	@Type( base = IParamValue.class )

	@Label( standard = "initial parameters" )

	

	@XmlListBinding(

		mappings = { @Mapping( element = "init-param", type = IParamValue.class ) }

	)

	

	ListProperty PROP_INIT_PARAMS = new ListProperty( TYPE, "InitParams" ); //$NON-NLS-1$

	/**
	 * Each entry maps to one init-param element, kept in list order.
	 */
	ModelElementList<IParamValue> getInitParams();

	

	// *** LoadOnStartup ***

	

	@Type(

		base = ILoadOnStartup.class

	)

	@XmlElementBinding(

		mappings = { @XmlElementBinding.Mapping ( element = "load-on-startup", type = ILoadOnStartup.class ) }

	)

	@Label(

		standard = "load on startup"

	)

	ElementProperty PROP_LOAD_ON_STARTUP =

		new ElementProperty( TYPE, "LoadOnStartup" ); //$NON-NLS-1$

	/**
	 * Optional, so the handle may hold no load-on-startup element.
	 */
	ModelElementHandle<ILoadOnStartup> getLoadOnStartup();

	

	// *** Enabled ***

	

	@Type( base = TrueFalse.class )

	@XmlBinding( path = "enabled" )

	@Label( standard = "enabled" )

	

	ValueProperty PROP_ENABLED = new ValueProperty( TYPE, "Enabled" ); //$NON-NLS-1$

	/**
	 * Typed as TrueFalse; the String setter takes the text form of the value.
	 */
	Value<TrueFalse> getEnabled();

	void setEnabled( String value );

	void setEnabled( TrueFalse value );

	

	// *** AsyncSupported ***

	

	@Type( base = TrueFalse.class )

	@XmlBinding( path = "async-supported" )

	@Label( standard = "async supported" )

	

	ValueProperty PROP_ASYNC_SUPPORTED = new ValueProperty( TYPE, "AsyncSupported" ); //$NON-NLS-1$

	Value<TrueFalse> getAsyncSupported();

	void setAsyncSupported( String value );

	void setAsyncSupported( TrueFalse value );

	

	// *** RunAs ***

	

	@Type(

		base = IRunAs.class

	)

	@XmlElementBinding(

		mappings = { @XmlElementBinding.Mapping (

			element = "run-as", type = IRunAs.class ) }

	)

	@Label(

		standard = "run as"

	)

	ElementProperty PROP_RUN_AS =

		new ElementProperty(

			TYPE, "RunAs" ); //$NON-NLS-1$

	/**
	 * Optional, so the handle may hold no run-as element.
	 */
	ModelElementHandle<IRunAs> getRunAs();

	

	// *** SecurityRoleRefs ***

	

	@Type(

		base = ISecurityRoleRef.class

	)

	@XmlListBinding(

		mappings = { @Mapping ( element = "security-role-ref", type = ISecurityRoleRef.class ) }

	)

	ListProperty PROP_SECURITY_ROLE_REFS =

		new ListProperty(

			TYPE, "SecurityRoleRefs" ); //$NON-NLS-1$

	ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();

	

	

}
