/*
 * Accepts a dropped resource only when it is a file whose content description names a content type
 * of the configured kind, and then delegates the HTML to createHtml. The content type for the
 * configured id is fetched from the platform registry on first use and cached. Returning null
 * means the resource is declined and the caller tries its next processor.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.Assert;

public abstract class ContentTypeDrivenDropProcessor implements
		IResourceDropProcessor {

	protected final String contentTypeId;
	/**
	 * Null until getContentType first runs.
	 */
	private IContentType contentType;

	public ContentTypeDrivenDropProcessor(String contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	protected abstract String createHtml(IFile file, IFile webdesignerFile)
			throws CoreException;

	private IContentType getContentType() {
		// Assert.isNotNull throws if the id is not registered, so an unknown id fails on the first
		// drop instead of quietly declining every file.
		if (contentType == null) {
			contentType = Platform.getContentTypeManager().getContentType(
					contentTypeId);
			// the content type is expected to be registered
			Assert.isNotNull(contentType);
		}
		return contentType;
	}

	public final String getHtmlText(IResource resource, IFile webdesignerFile) {
		try {
			if (resource.getType() == IResource.FILE) {
				IFile file = (IFile) resource;
				IContentDescription contentDescription = file
						.getContentDescription();
				// A file without a content description cannot be matched and is declined.
				if (contentDescription == null)
					return null;
				IContentType contentType = contentDescription.getContentType();
				// isKindOf also accepts subtypes of the configured type.
				if (contentType == null
						|| !contentType.isKindOf(getContentType()))
					return null;
				return createHtml(file, webdesignerFile);
			}
			return null;
		} catch (CoreException e) {
			WebDesigner3Plugin.getDefault().log(e.getLocalizedMessage(), e);
			return null;
		}
	}
}
