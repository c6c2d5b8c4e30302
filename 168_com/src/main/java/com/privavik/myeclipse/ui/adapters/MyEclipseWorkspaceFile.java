/*
 * Gives workspace files a base icon chosen by their kind: .tld files, and XML files whose root
 * element matches a registered content type, get an icon from this class's registry, and all
 * others fall back to the inherited image. getBaseImage asks getDescriptor, which sends XML files
 * to processXMLFile. That method reads the file's opening characters once through
 * computeFileContentPrefix and offers them to each root-element describer found for the file name.
 * The image registry is a static built on first use, shared by all instances and keyed by content
 * type id.
 */
package com.privavik.myeclipse.ui.adapters;

import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.model.WorkbenchFile;

public class MyEclipseWorkspaceFile extends WorkbenchFile {
	private static final boolean DEBUG = false;
	private static final String NULL_IMAGE_KEY = "null_image";
	public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";
	public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";
	public static final String JSF_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.jsf.jsfsource";
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID2 = "com.privavik.org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "com.privavik.org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID2 = "org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.content-type.reveng.xml";

	/**
	 * Null until the first getImageRegistry call, then kept for the life of the class.
	 */
	private static ImageRegistry imageRegistry;

	/**
	 * Prefers the display of the calling thread and falls back to the default display when the
	 * caller is not a UI thread.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(getStandardDisplay());

			// If resolving the plug-in root fails, the trace is printed and the icon URLs below
			// are built against a null base.
			URL installURL = null;
			try {
				installURL = FileLocator
						.resolve(PerspectivePlugin.getDefault().getBundle()
								.getEntry("/"));
			} catch (IOException e) {
				e.printStackTrace();
			}

			ImageDescriptor descriptor = null;
			URL url = null;
			try {
				url = new URL(
						installURL,
						"icons" + "/" + "custom_decoration" + "/" + "null.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(NULL_IMAGE_KEY, descriptor);

				url = new URL(installURL,
						"icons/custom_decoration/tld_file.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(TLD_CNTTYPE_ID, descriptor);

				url = new URL(installURL, "icons/custom_decoration/struts.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(STRUTS_CONFIG_CNTTYPE_ID, descriptor);

				url = new URL(installURL, "icons/custom_decoration/jsf.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(JSF_CONFIG_CNTTYPE_ID, descriptor);

				url = new URL(installURL,
						"icons/custom_decoration/hibernate_small_icon.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				// One descriptor serves both Hibernate config ids, so a match on either id shows
				// the same icon.
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID1, descriptor);
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID2, descriptor);

				url = new URL(installURL,
						"icons/custom_decoration/bean_rdbmapping_obj.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID1, descriptor);
				// The reverse-engineering id never gets an entry, so a match on it finds no
				// descriptor here.
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID2, descriptor);

			} catch (MalformedURLException e) {
			}
		}
		return imageRegistry;
	}

	/**
	 * A non-null descriptor from getDescriptor wins; null, for example for a .java file, defers to
	 * WorkbenchFile's own base image.
	 */
	protected ImageDescriptor getBaseImage(IResource resource) {
		ImageDescriptor descriptor = getDescriptor(resource);
		if (descriptor != null) {
			return descriptor;
		}

		return super.getBaseImage(resource);
	}

	/**
	 * Only IFile elements are examined. The extension match ignores case, so Struts-Config.XML
	 * takes the XML route, and a file with no extension matches neither branch.
	 */
	private ImageDescriptor getDescriptor(Object element) {
		ImageDescriptor result = null;
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			String ext = file.getFileExtension();
			if ("xml".equalsIgnoreCase(ext)) {
				return processXMLFile(file);
			} else if ("tld".equalsIgnoreCase(ext)) {
				result = getImageRegistry().getDescriptor(TLD_CNTTYPE_ID);
			}
		}
		return result;
	}

	/**
	 * If XML file's content type matches any of the supported content types,
	 * return the icon for it. If not supported, return null.
	 */
	private ImageDescriptor processXMLFile(IFile file) {
		// Candidate content types are found from the file name alone; the file is read only if
		// some candidate uses a root-element describer.
		String filename = file.getFullPath().toPortableString();
		IContentType[] contentTypes = ContentTypeManager.getInstance()
				.findContentTypesFor(filename);
		if (contentTypes == null || contentTypes.length == 0) {
			return null;
		}

		String filePrefixContents = null;

		try {
			for (int i = 0; i < contentTypes.length; i++) {
				// getTarget yields the ContentType that owns the describer.
				ContentTypeHandler contentTypeHandler = (ContentTypeHandler) contentTypes[i];
				ContentType contentType = contentTypeHandler.getTarget();

				// Get describer to check beginning of content and see
				// if there is anything unique.
				IContentDescriber describer = contentType.getDescriber();
				if (describer instanceof XMLRootElementContentDescriber) {
					// The prefix is read at most once per call, when the first root-element
					// candidate appears; an unreadable or empty file ends the whole search with
					// null.
					if (filePrefixContents == null) {
						filePrefixContents = computeFileContentPrefix(file);
						if (filePrefixContents == null
								|| filePrefixContents.length() == 0) {
							return null; // abort
						}
					}

					@SuppressWarnings("resource")
					StringReader reader = new StringReader(
							filePrefixContents);
					XMLRootElementContentDescriber xmlRootDescriber = (XMLRootElementContentDescriber) describer;
					// A null description asks only whether the content is valid, not for any extra
					// properties.
					int result = xmlRootDescriber.describe(reader, null);
					// The first VALID candidate decides the result, even if its id has no registry
					// entry; other results move on to the next type.
					if (result == IContentDescriber.VALID) {
						// We found a match.
						String contentTypeId = contentType.getId();

						// Get image and return it.
						return getImageRegistry().getDescriptor(
								contentTypeId);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a candidate that is not a ContentTypeHandler and fails the
			// cast, is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Yields the result of a single read of up to 1024 characters in the platform default charset,
	 * or null on any failure.
	 */
	private String computeFileContentPrefix(IFile file) {
		String result = null;
		InputStream inputStream = null;
		InputStreamReader reader = null;
		try {
			inputStream = file.getContents();
			reader = new InputStreamReader(inputStream);
			char[] buf = new char[1024];
			// One read may return fewer than 1024 characters. An empty file returns -1, which
			// makes copyValueOf throw, so result stays null.
			int charsRead = reader.read(buf);
			result = String.copyValueOf(buf, 0, charsRead);
		} catch (Exception e) {
			// Just return null and abort any further processing.
		} finally {
			// The stream from getContents is closed whether or not reading succeeded.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
