/*
 * Models the welcome file list as an id part plus a list of IWelcomeFile elements, one for each
 * welcome-file child element.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IWelcomeFileList extends IIDPart, IModelElement {
    
	ModelElementType TYPE = new ModelElementType( IWelcomeFileList.class );
    
	/**
	 * The mapping pairs the welcome-file element name with IWelcomeFile, so each entry added
	 * through getWelcomeFiles becomes a welcome-file child holding that entry's file name.
	 */
	@Type( base = IWelcomeFile.class )
	@XmlListBinding( 
	    mappings = @XmlListBinding.Mapping( element = "welcome-file", type = IWelcomeFile.class )
	)
	ListProperty PROP_WELCOME_FILES = new ListProperty( TYPE, "WelcomeFiles" );
	ModelElementList<IWelcomeFile> getWelcomeFiles();

}
