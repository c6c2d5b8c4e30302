/*
 * Models the root of a Java EE 5 application-client deployment descriptor, binding each property
 * to an attribute or child element of application-client in the javaee namespace. The description,
 * id and JNDI reference properties come from the extended interfaces. This interface adds the
 * version, the metadata-complete flag, the message destinations and the callback handler. Values
 * are read through typed wrappers such as Value and ReferenceValue. Writable values take either
 * raw String text or a typed value.
 */
package com.privavik.eclipse.editor.model.javaee5.appclient;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee5.part.IJNDIEnvironmentRefsGroupCommon;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding(elementName = "application-client", namespace = "http://java.sun.com/xml/ns/javaee", schemaLocation = "http://java.sun.com/xml/ns/javaee/application-client_5.xsd")

public interface IApplicationClient extends 
			IModelElement, IDescriptionGroup, IIDPart, IJNDIEnvironmentRefsGroupCommon {

	/**
	 * TYPE must be built before the property constants below, because each of them is registered
	 * against it and Java initializes interface fields in textual order.
	 */
	ModelElementType TYPE = new ModelElementType(IApplicationClient.class);

	/**
	 * Bound to the version attribute and marked read only, so no setter is declared and the value
	 * is whatever the file holds.
	 */
	@XmlBinding(path = "@version")
	@ReadOnly
	@Label(standard = "Application client version")
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version");
	
	Value<String> getVersion();
	
	/**
	 * Typed as TrueFalse, so the attribute text is read as that enum. The String setter writes raw
	 * text and the TrueFalse setter writes a typed value.
	 */
	@Type( base = TrueFalse.class)
	@XmlBinding(path = "@metadata-complete")
	@Label(standard="metadata complete")
	ValueProperty PROP_METADATA_COMPLETE = new ValueProperty(TYPE, "MetadataComplete");
	
	Value<TrueFalse> getMetadataComplete();
	
	void setMetadataComplete(String value);
	void setMetadataComplete(TrueFalse value);
	
	/**
	 * Each message-destination child becomes one IMessageDestination entry. Entries are added and
	 * removed through the returned list rather than through a setter.
	 */
	@Type( base = IMessageDestination.class )
	@XmlListBinding(
			mappings = { @Mapping(element = "message-destination", type = IMessageDestination.class)}
	)
	ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty(TYPE, "MessageDestinations");
	
	ModelElementList<IMessageDestination> getMessageDestinations();

	/**
	 * The callback handler must name an existing type of class kind and of type
	 * CallbackHandler. It is not marked required, so an empty value passes.
	 */
	@Type( base = JavaTypeName.class )
	@Label(standard = "authorization callback handler")
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS, type = "javax.security.auth.callback.CallbackHandler" )
	@MustExist	
	@XmlBinding(path = "callback-handler")
	ValueProperty PROP_CALLBACK_HANDLER = new ValueProperty(TYPE, "CallbackHandler");
	
	/**
	 * Returns the stored type name together with its resolution to a JavaType, which is what the
	 * existence and type constraints are checked against.
	 */
	ReferenceValue<JavaTypeName, JavaType> getCallbackHandler();

	void setCallbackHandler(String value);
	void setCallbackHandler(JavaTypeName value);
}
