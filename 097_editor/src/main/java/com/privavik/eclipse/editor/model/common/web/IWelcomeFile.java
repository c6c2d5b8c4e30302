/*
 * Wraps one welcome file name as a required string bound to the text of its own element.
 * IWelcomeFileList holds these as welcome-file entries.
 */
package com.privavik.eclipse.editor.model.common.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( 
	path = "icons/jee/web/welcome-file.gif"
)
public interface IWelcomeFile extends IModelElement {
    
	ModelElementType TYPE = new ModelElementType( IWelcomeFile.class );
    
	@XmlBinding( path = "" )
	@Label( standard = "File name" )
	@Required
	ValueProperty PROP_FILE_NAME = new ValueProperty( TYPE, "FileName" );
	Value<String> getFileName();
	void setFileName( String fileName );

}
