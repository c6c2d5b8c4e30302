/*
 * Describes a servlet entry of a web deployment descriptor as a Sapphire model interface whose
 * implementation is generated from its annotations. Each constant names a property, and the
 * annotations above it bind that property to a child element of servlet, give it a label and
 * attach validation. Servlet class and JSP file carry the same ElementChoiceValidator, and each
 * one names the other as its partner, so the two are checked as a pair. Servlets are held in the
 * Servlets list of IWebApp, and IServletMapping offers their ServletName values as choices.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.IRunAs;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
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

@GenerateImpl
@Image(path = "icons/jee/web/servlet.gif")
public interface IServlet extends IDescriptionGroup, IModelElement {

	/**
	 * Every property constant below passes this descriptor so that it registers against IServlet.
	 * Interface fields are initialized in textual order, so declaring it first sets it before they
	 * use it.
	 */
	ModelElementType TYPE = new ModelElementType(IServlet.class);
	
	// PROP_SERVLET_NAME

	@XmlBinding(path = "servlet-name")
	@Label(standard = "servlet name")
	@NoDuplicates
	ValueProperty PROP_SERVLET_NAME = new ValueProperty(TYPE, "ServletName");

	/**
	 * Reads servlet-name. Because of NoDuplicates, a name already used by another servlet in the
	 * same list is reported, which matters because mappings refer to servlets only by this name.
	 */
	Value<String> getServletName();
	void setServletName(String servletName);
	
	// PROP_SERVLET_CLASS 

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "servlet class")
	@MustExist
	@XmlBinding(path = "servlet-class")
	@Service(impl = ElementChoiceValidator.class,
		params = {"JspFile",
					"You can specify either Servlet Class or JSP File Name",
					"You need to specify either Servlet Class or JSP File Name"})
	@JavaTypeConstraint(type = "javax.servlet.Servlet", kind=JavaTypeKind.CLASS)	
	ValueProperty PROP_SERVLET_CLASS = new ValueProperty(TYPE, "ServletClass");
	
	/**
	 * Holds the class name as written and resolves it to a JavaType. MustExist reports a name that
	 * resolves to nothing, and the type constraint requires a class assignable to
	 * javax.servlet.Servlet.
	 */
	ReferenceValue<JavaTypeName, JavaType> getServletClass();
	/**
	 * Both overloads write servlet-class: one takes raw text, the other an already parsed
	 * JavaTypeName.
	 */
	void setServletClass(String servletClass);
	void setServletClass(JavaTypeName servletClass);
	
	// PROP_JSP_FILE 

	@XmlBinding(path = "jsp-file")
	@Label(standard = "JSP file")
	@Services(value = {
			@Service(impl = PatternValidator.class, 
						params = {"/.*", "Location of JSP file is relative to WAR root and must start with a leading '/'."}),
			@Service(impl = ElementChoiceValidator.class,
						params = {"ServletClass",
									"You can specify either Servlet Class or JSP File Name",
									"You need to specify either Servlet Class or JSP File Name"})})
	ValueProperty PROP_JSP_FILE = new ValueProperty(TYPE, "JspFile");
	
	/**
	 * jsp-file is checked in two ways. Matched as a whole, the pattern /.* accepts
	 * '/pages/home.jsp' but not 'pages/home.jsp'. The choice validator gets ServletClass as its
	 * partner property, with the same two messages as the servlet class property.
	 */
	Value<String> getJspFile();
	void setJspFile(String jspFile);
	
	// PROP_INIT_PARAMS 

	@Type(base = IParamValue.class)
	@Label(standard = "initial parameters")
	@XmlListBinding(mappings = {
		@XmlListBinding.Mapping(element = "init-param", type = IParamValue.class )
	})
	ListProperty PROP_INIT_PARAMS = new ListProperty(TYPE, "InitParams");
	
	/**
	 * Each init-param child becomes one IParamValue entry, and adding or removing entries edits
	 * the XML through the list binding.
	 */
	ModelElementList<IParamValue> getInitParams();
	
	// PROP_LOAD_ON_STARTUP 

	@Type(base = ILoadOnStartup.class)
	@XmlElementBinding(mappings = {
		@XmlElementBinding.Mapping(element = "load-on-startup", type = ILoadOnStartup.class)
	})
	@Label(standard = "load on startup")
	ElementProperty PROP_LOAD_ON_STARTUP = new ElementProperty(TYPE, "LoadOnStartup");
	
	/**
	 * Handle to the optional load-on-startup child, which may stay empty until an element is
	 * created through it.
	 */
	ModelElementHandle<ILoadOnStartup> getLoadOnStartup();
	
	// PROP_RUN_AS 

	@Type(base = IRunAs.class)
	@XmlElementBinding(mappings = {
		@XmlElementBinding.Mapping(element = "run-as", type = IRunAs.class)
	})
	@Label(standard = "run as")
	ElementProperty PROP_RUN_AS = new ElementProperty(TYPE, "RunAs");
	
	/**
	 * Same handle pattern for the optional run-as child.
	 */
	ModelElementHandle<IRunAs> getRunAs();
	
	// PROP_SECURITY_ROLE_REFS 

	@Type(base = ISecurityRoleRef.class)
	@XmlListBinding(mappings = {
		@XmlListBinding.Mapping(element = "security-role-ref", type = ISecurityRoleRef.class )
	})
	ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty(TYPE, "SecurityRoleRefs");
	
	/**
	 * Each security-role-ref child becomes one ISecurityRoleRef in the returned list.
	 */
	ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();

}
