/*
 * Describes the multipart-config block of a servlet entry as a Sapphire model. Each ValueProperty
 * field ties one child element to a typed getter and its setters, and @GenerateImpl has Sapphire
 * produce the implementing class from these declarations. The element paths are relative to the
 * element this model is bound to, which IServlet maps to multipart-config.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IMultipartConfig extends IModelElement {
	ModelElementType TYPE = new ModelElementType( IMultipartConfig.class );

	// *** Location ***

	@XmlBinding( path = "location" )

	@Label( standard = "location" )

	ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "location" ); //$NON-NLS-1$

	Value<String> getlocation();

	void setlocation( String value );

	// *** MaxFileSize ***

	@Type( base = Long.class )
	@XmlBinding( path = "max-file-size" )

	@Label( standard = "max file size" )

	ValueProperty PROP_MAX_FILE_SIZE = new ValueProperty( TYPE, "MaxFileSize" ); //$NON-NLS-1$

	/**
	 * Reads the max-file-size text converted to Long; the String setter writes the text form and
	 * the Long setter writes a typed value.
	 */
	Value<Long> getMaxFileSize();

	void setMaxFileSize( String fileSize );

	void setMaxFileSize( Long fileSize );

	// *** MaxRequestSize ***

	@Type( base = Long.class )
	@XmlBinding( path = "max-request-size" )

	@Label( standard = "max request size" )

	ValueProperty PROP_MAX_REQUEST_SIZE = new ValueProperty( TYPE, "MaxRequestSize" ); //$NON-NLS-1$

	Value<Long> getMaxRequestSize();

	void setMaxRequestSize( String fileSize );

	void setMaxRequestSize( Long fileSize );

	// *** FileSizeThreshold ***

	@Type( base = Integer.class )
	@XmlBinding( path = "file-size-threshold" )

	@Label( standard = "file size threshold" )

	ValueProperty PROP_FILE_SIZE_THRESHOLD = new ValueProperty( TYPE, "FileSizeThreshold" ); //$NON-NLS-1$

	/**
	 * Typed as Integer rather than Long like the two sizes above, so a threshold above 2147483647
	 * cannot be held.
	 */
	Value<Integer> getFileSizeThreshold();

	void setFileSizeThreshold( String fileSize );

	void setFileSizeThreshold( Integer fileSize );


}
