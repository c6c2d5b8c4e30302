/*
 * Describes one resource reference for the Sapphire modeling framework, which builds the
 * implementation from this interface because of @GenerateImpl. Each property constant pairs a name
 * with TYPE, and its annotations fix the XML child element it reads and writes (res-ref-name,
 * res-type, res-auth, res-sharing-scope), its label and its validation. The getter and setters
 * after each constant must use that same property name.
 */
package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.ResAuth;
import com.privavik.eclipse.editor.model.common.ResSharingScope;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.part.IResourceGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * resource-refType is used to define a resource reference.
 */
@GenerateImpl
@Label(standard = "resource reference")
@Image(path = "icons/jee/jndi/resource-ref.gif")
public interface IResourceRef extends IResourceGroup, IIDDescrPart {
	 /**
	  * Every property constant below passes TYPE to its constructor, so TYPE has to stay declared
	  * above them.
	  */
	 ModelElementType TYPE = new ModelElementType (IResourceRef.class);
	
	// *** ResourceRefName ***
	@Label (standard = "resource reference name")
	@XmlBinding(path = "res-ref-name")
	@Required    
	ValueProperty PROP_RESOURCE_REF_NAME =
		new ValueProperty(TYPE, "ResourceRefName");
	Value<String> getResourceRefName();
	void setResourceRefName(String name);
	
	// *** ResType ***
	@Type(base=JavaTypeName.class)
	@Label(standard = "type")
	@XmlBinding(path = "res-type")
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind={JavaTypeKind.CLASS, JavaTypeKind.INTERFACE})
	@MustExist    
	ValueProperty PROP_RES_TYPE =
		new ValueProperty(TYPE, "ResType");
	ReferenceValue<JavaTypeName, JavaType> getResType();
	/**
	 * Two setters let callers pass either raw text or an already parsed type name.
	 */
	void setResType(String resType);
	void setResType(JavaTypeName resType);
	
	// *** ResAuth ***
	@Type(base=ResAuth.class)
	@Label(standard = "resource authentication")
	@XmlBinding(path = "res-auth")
	ValueProperty PROP_RES_AUTH =
		new ValueProperty(TYPE, "ResAuth");
	Value<ResAuth> getResAuth();
	void setResAuth(String auth);
	void setResAuth(ResAuth auth);
	
	// *** ResSharingScope ***
	@Type(base=ResSharingScope.class)
	@Label(standard = "sharing scope")
	@XmlBinding(path = "res-sharing-scope")
	ValueProperty PROP_RES_SHARING_SCOPE =
		new ValueProperty(TYPE, "ResSharingScope");
	Value<ResSharingScope> getResSharingScope();
	void setResSharingScope(String scope);
	void setResSharingScope(ResSharingScope scope);
}
