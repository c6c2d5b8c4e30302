/*
 * Decorates navigator labels in two ways. As a lightweight decorator it forwards projects, files
 * and other elements to one shared Spring BeansUILabelDecorator, filtering projects by J2EE and
 * Spring nature and files by their project's Spring nature. As a full label decorator it replaces
 * the image of .tld files, and of XML files whose first characters match a registered root-element
 * content type, with an icon from a static registry. Results are kept per full workspace path in
 * two static tables along with the file's modification stamp. A registry null image marks files
 * already found to need no icon.
 */
package com.privavik.myeclipse.ui.decoration;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.springframework.ide.eclipse.beans.ui.BeansUILabelDecorator;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class MyEclipseUniversalDecorator implements ILabelDecorator,
		ILightweightLabelDecorator {
	private static final String NULL_IMAGE_KEY = "null_image";
	public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";
	public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";
	public static final String JSF_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.jsf.jsfsource";
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID2 = "com.privavik.org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "com.privavik.org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID2 = "org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.content-type.reveng.xml";
	public static final String SPRING_BEAN_CNTTYPE_ID = "com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig";

	/**
	 * Created on first use and shared by every instance and by all three branches of decorate.
	 */
	private static BeansUILabelDecorator springBeanDecorator;

	private static BeansUILabelDecorator getSpringBeanDecorator() {
		if (springBeanDecorator == null) {
			springBeanDecorator = new BeansUILabelDecorator();
		}
		return springBeanDecorator;
	}

	private static ImageRegistry imageRegistry;
	/**
	 * Entries are keyed by full workspace path and never removed; an entry is reused only while
	 * the file's modification stamp matches the one recorded with it.
	 */
	private static Hashtable file2ImageCache = new Hashtable(1024);
	/**
	 * Holds, as a Long, the modification stamp seen when each path was last probed; decorateImage
	 * compares it before trusting file2ImageCache.
	 */
	private static Hashtable file2StampCache = new Hashtable(1024);

	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			// The no-argument constructor binds the registry to the display current on the calling
			// thread, so the first call needs a UI thread.
			imageRegistry = new ImageRegistry();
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
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID1, descriptor);
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID2, descriptor);

				url = new URL(installURL,
						"icons/custom_decoration/bean_rdbmapping_obj.gif");
				descriptor = ImageDescriptor.createFromURL(url);
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID1, descriptor);
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID2, descriptor);

			} catch (MalformedURLException e) {
			}
		}
		return imageRegistry;
	}

	//
	// ILightweightLabelDecorator interface
	//
	public void decorate(Object element, IDecoration decoration) {
		// An IJavaProject is mapped to its IProject for the nature checks, but the original
		// element is what gets passed on.
		if (element instanceof IProject || element instanceof IJavaProject) {
			IProject prj = element instanceof IProject ? (IProject) element
					: ((IJavaProject) element).getProject();

			// Only decorate Spring projects that have no J2EE nature
			if (!J2EEProjectUtil.hasJ2EENature(prj)
					&& SpringCoreUtils.isSpringProject(prj)) {
				getSpringBeanDecorator().decorate(element, decoration);
			}
		} else if (element instanceof IFile) {
			// A file passes when its project is a Spring project; unlike projects, no J2EE nature
			// check is made here.
			if (SpringCoreUtils.isSpringProject(((IFile) element).getProject())) {
				getSpringBeanDecorator().decorate(element, decoration);
			}
		} else {
			// Every other element, such as a folder or a Java element, is passed on without any
			// check.
			getSpringBeanDecorator().decorate(element, decoration);
		}

	}

	//
	// ILabelDecorator interface
	//

	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * Nothing is released: the static registry, caches and Spring decorator outlive every
	 * instance.
	 */
	public void dispose() {
	}

	/**
	 * With false here, no property change forces a relabel; file images stay current only through
	 * the stamp check in decorateImage.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Only IFile elements can get a new image; for other elements, and for files with no matching
	 * type, the incoming image comes back unchanged.
	 */
	public Image decorateImage(Image image, Object element) {
		Image newImage = null;
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			String fileFullPath = file.getFullPath().toString();
			String ext = file.getFileExtension();

			// Check the image cache first
			long stamp = file.getModificationStamp();
			newImage = getCachedImage(fileFullPath);
			// A path with no recorded stamp gets null from the table, which never equals the Long
			// and so counts as stale.
			if (newImage != null
					&& !Long.valueOf(stamp).equals(file2StampCache.get(fileFullPath)))
				newImage = null;
			if (newImage != null) {
				// if cached image was a null image, then return previously
				// passed in image, thereby avoiding unnecessary processing.
				if (isNullImage(newImage))
					return image;
				return newImage;
			}

			// The image is not in the cache, so we have to process the file
			// now.

			if ("xml".equalsIgnoreCase(ext)) {
				newImage = processXMLFile(file);
			} else if ("tld".equalsIgnoreCase(ext)) {
				newImage = getImageRegistry().get(TLD_CNTTYPE_ID);
			}

			// The stamp is stored before either branch, so hits and misses alike are checked
			// against it on the next call.
			file2StampCache.put(fileFullPath, Long.valueOf(stamp));
			if (newImage != null) {
				// image found
				// cache image for filename
				cacheFile2ImageInfo(fileFullPath, newImage);
				// return this new newImage.
				image = newImage;
			} else {
				// No image found; cache null image and return
				cacheFile2ImageInfo(fileFullPath, getNullImage());
			}
		}
		return image;
	}

	public String decorateText(String text, Object element) {
		return text;
	}

	/**
	 * If XML file's content type matches any of the supported content types,
	 * return the icon for it. If not supported, return null.
	 */
	protected Image processXMLFile(IFile file) {
		// Unlike the adapter's version, the loop runs until an image is found, so a VALID match
		// whose id has no registry entry lets later candidates still try.
		Image image = null;
		String filename = file.getFullPath().toPortableString();
		IContentType[] contentTypes = ContentTypeManager.getInstance()
				.findContentTypesFor(filename);
		if (contentTypes == null || contentTypes.length == 0) {
			return null;
		}

		String filePrefixContents = null;

		try {
			for (int i = 0; i < contentTypes.length && image == null; i++) {
				ContentTypeHandler contentTypeHandler = (ContentTypeHandler) contentTypes[i];
				ContentType contentType = contentTypeHandler.getTarget();

				// Get describer to check beginning of content and see
				// if there is anything unique.
				IContentDescriber describer = contentType.getDescriber();
				if (describer instanceof XMLRootElementContentDescriber) {
					if (filePrefixContents == null) {
						filePrefixContents = computeFileContentPrefix(file);
						if (filePrefixContents == null
								|| filePrefixContents.length() == 0) {
							// image is still null here, because the prefix is fetched only before
							// any match has been found.
							return image; // abort
						}
					}

					@SuppressWarnings("resource")
					StringReader reader = new StringReader(
							filePrefixContents);
					XMLRootElementContentDescriber xmlRootDescriber = (XMLRootElementContentDescriber) describer;
					// The describer gets its own reader over the shared prefix, so each candidate
					// sees the content from its start.
					int result = xmlRootDescriber.describe(reader, null);
					if (result == IContentDescriber.VALID) {
						// We found a match.
						String contentTypeId = contentType.getId();

						// Get image.
						image = getImageRegistry().get(contentTypeId);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed and whatever image was found so far, usually null, is
			// returned.
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Performs one read of up to 1024 characters in the platform default charset; an empty or
	 * unreadable file yields null.
	 */
	private String computeFileContentPrefix(IFile file) {
		String result = null;
		InputStream inputStream = null;
		InputStreamReader reader = null;
		try {
			inputStream = file.getContents();
			reader = new InputStreamReader(inputStream);
			char[] buf = new char[1024];
			int charsRead = reader.read(buf);
			result = String.copyValueOf(buf, 0, charsRead);
		} catch (Exception e) {
			// Just return null and abort any further processing.
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Keys are the full workspace path strings also used by file2StampCache, and entries are only
	 * ever replaced, never removed.
	 */
	private void cacheFile2ImageInfo(String filename, Image image) {
		file2ImageCache.put(filename, image);
	}

	private Image getCachedImage(String filename) {
		return (Image) file2ImageCache.get(filename);
	}

	/**
	 * Identity comparison suffices because the registry returns the same Image object for a key on
	 * every get.
	 */
	private boolean isNullImage(Image image) {
		Image nullImage;
		if (image == null)
			return false;
		nullImage = getNullImage();
		if (image == nullImage)
			return true;
		return false;
	}

	/**
	 * The shared marker image loaded from null.gif, stored for files that were probed and matched
	 * nothing.
	 */
	private Image getNullImage() {
		return getImageRegistry().get(NULL_IMAGE_KEY);
	}
}
