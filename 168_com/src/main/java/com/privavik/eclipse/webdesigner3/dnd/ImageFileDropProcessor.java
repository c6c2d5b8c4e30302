/*
 * Accepts dropped files by file extension instead of content type, and turns a known image file
 * into an img element whose src is its path relative to the edited file, for insertion at the
 * caret.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ImageFileDropProcessor implements IResourceDropProcessor {
	/**
	 * Entries are lowercase and the file's extension is lowercased before lookup, so "Photo.PNG"
	 * matches "png".
	 */
	private static final Set IMAGE_EXTENSIONS = new TreeSet();

	static {
		IMAGE_EXTENSIONS.add("gif"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("tif"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("tiff"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("jpg"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("jpeg"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("bmp"); //$NON-NLS-1$
		IMAGE_EXTENSIONS.add("png"); //$NON-NLS-1$
	}

	public String getHtmlText(IResource resource, IFile webdesignerFile) {
		// Folders, other non-file resources and files without an extension are declined with null.
		if (resource.getType() == IResource.FILE) {
			String fileExtension = resource.getFileExtension();
			if (fileExtension != null && IMAGE_EXTENSIONS.contains(fileExtension.toLowerCase())) {
				StringBuffer html = new StringBuffer();
				String resourcePath = WizardUtil.getRelativePath(
						(IFile) resource, webdesignerFile);

				WizardUtil.beginHTMLElement(html, "img"); //$NON-NLS-1$
				WizardUtil.addHTMLAttribute(html, "src", resourcePath); //$NON-NLS-1$
				WizardUtil.closeAttrList(html);
				WizardUtil.closeHTMLElement(html, "img"); //$NON-NLS-1$

				return html.toString();
			}
		}
		return null;
	}

	/**
	 * BODY places the image at the caret through insertHtmlString.
	 */
	public int getDropDestination() {
		return IResourceDropProcessor.BODY;
	}
}
