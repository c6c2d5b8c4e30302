/*
 * Configures the shared new-file wizard for HTML. It uses the "html" extension and the web image,
 * and it seeds new files from a bundled template while preselecting a fixed span of that text once
 * the editor opens.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Region;

public class HTMLCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.web.file.html";

	@Override
	protected String getTitle() {
		return "HTML";
	}

	@Override
	protected String getDescription() {
		return "Creates new HTML file";
	}

	@Override
	protected String getExtension() {
		return "html";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/web_wiz.png" );
	}
	
	@Override
	protected InputStream getInitialContents() {
		try {
			// The template is copied fully into memory and then served as a stream. Any failure is
			// logged and falls back to the base result of null, which leaves an empty file.
			File file = CodeUI.getResource( "resources/templates/wizards/html/template.html" );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copyFile( file, out );
			return new ByteArrayInputStream( out.toByteArray() ); 
		} catch (Throwable t) {
			CodeUI.getDefault().log( t );
			return super.getInitialContents();
		}
	}

	@Override
	protected Region getInitialSelection() {
		// This selects 9 characters starting at offset 54 of the new file. The numbers only line
		// up with the template's text, so editing the template moves what gets selected.
		return new Region( 54, 9 );
	}
	
}
