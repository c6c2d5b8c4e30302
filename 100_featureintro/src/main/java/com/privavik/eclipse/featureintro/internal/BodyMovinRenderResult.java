/*
 * Holds a rendered page file and every temp file made for it, so they can be deleted together.
 */
package com.privavik.eclipse.featureintro.internal;

import java.io.File;
import java.util.List;

public class BodyMovinRenderResult {

	private File htmlFile;
	private List<File> tmpFiles;
	
	public BodyMovinRenderResult( File htmlFile, List<File> tmpFiles ){
		this.htmlFile = htmlFile;
		this.tmpFiles = tmpFiles;
	}
	
	public File getHtmlFile(){
		return htmlFile;
	}
	
	/**
	 * Deletes tmpFiles in list order.
	 */
	public void cleanup(){
		htmlFile.delete();
		for (File next : tmpFiles)
			next.delete();
	}

}
