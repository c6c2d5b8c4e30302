/*
 * Models the root element of an application client deployment descriptor: @XmlRootBinding ties it
 * to the application-client element in the Java EE namespace with the version 6 schema location,
 * and @GenerateImpl lets Sapphire build the implementation. Inherited parts add description, id
 * and JNDI environment reference properties. This interface adds the version attribute, module
 * name, metadata-complete flag, message destinations and callback handler class. Paths that start
 * with @ map to XML attributes, and the others map to child elements.
 */
package com.privavik.eclipse.editor.model.javaee6.appclient;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee6.part.IJNDIEnvironmentRefsGroupCommon;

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
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Root element of the application-client deployment descriptor.
 */
@GenerateImpl
@XmlRootBinding(
	namespace="http://java.sun.com/xml/ns/javaee",
	schemaLocation="http://java.sun.com/xml/ns/javaee/application-client_6.xsd",
	elementName="application-client"
)
public interface IApplicationClient extends IModelElement, IDescriptionGroup, IIDPart, IJNDIEnvironmentRefsGroupCommon {
	
	/**
	 * Declared before the property constants because each of them is constructed with TYPE.
	 */
	ModelElementType TYPE = new ModelElementType( IApplicationClient.class );
	
	// *** Version ***

	@Label(standard="Application client version")
	@XmlBinding(path="@version")
	@ReadOnly
	ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

	Value<String> getVersion();
	
	// *** ModuleName ***

	@Label( standard = "&module name" )
	@XmlBinding( path = "module-name" )
	ValueProperty PROP_MODULE_NAME = new ValueProperty( TYPE, "ModuleName" );

	Value<String> getModuleName();
	void setModuleName( final String value );
	
	// *** MetadataComplete ***

	@Type( base = TrueFalse.class )
	@XmlBinding( path = "@metadata-complete" )
	@Label( standard = "metadata complete" )
	ValueProperty PROP_METADATA_COMPLETE = new ValueProperty( TYPE, "MetadataComplete" );

	/**
	 * The value is read through the TrueFalse enum, while the String setter takes raw text for the
	 * attribute.
	 */
	Value<TrueFalse> getMetadataComplete();
	void setMetadataComplete( final String value );
	void setMetadataComplete( final TrueFalse value );

	// *** MessageDestinations ***

	@Type( base = IMessageDestination.class )
	@XmlListBinding
	(
		mappings = 
		{
			@XmlListBinding.Mapping( element = "message-destination", type = IMessageDestination.class )
		}
	)
	ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty( TYPE, "MessageDestinations" );

	/**
	 * Each message-destination child element becomes one IMessageDestination entry in the returned
	 * list; no setter is declared, so changes go through the list itself.
	 */
	ModelElementList<IMessageDestination> getMessageDestinations();
	
	// *** CallbackHandler ***

	@Type( base = JavaTypeName.class )
	@XmlBinding( path = "callback-handler" )
	@JavaTypeConstraint( type="javax.security.auth.callback.CallbackHandler", kind={JavaTypeKind.CLASS} )
	@Reference( target = JavaType.class )
	@Label( standard = "authorization callback handler" )
    @MustExist
	ValueProperty PROP_CALLBACK_HANDLER = new ValueProperty( TYPE, "CallbackHandler" );

	ReferenceValue<JavaTypeName, JavaType> getCallbackHandler();
	void setCallbackHandler( final String value );
	void setCallbackHandler( final JavaTypeName value );
}
