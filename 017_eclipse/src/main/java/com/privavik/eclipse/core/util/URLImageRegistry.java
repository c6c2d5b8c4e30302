/*
 * Caches SWT images loaded from URLs, keyed by the URL string in a synchronized static map shared
 * by all callers.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class URLImageRegistry {
	
	private static Map<String, Image> serverIconsBuffer = Collections.synchronizedMap(new HashMap<String, Image>());

	public static Image getImage(URL url) {
		return getImage(url.toString());
	}

	public static Image getImage(String imageURL) {
		Image result = null;
		// A null or empty string gives null. A failed load is logged and not cached, so the next
		// call for the same URL tries again.
		if (!Util.isNullOrEmpty(imageURL)) {
			result = serverIconsBuffer.get(imageURL);
			if (result == null) {
				try {
					result = ImageDescriptor.createFromURL(new URL(imageURL)).createImage();
					serverIconsBuffer.put(imageURL, result);
				} catch (Exception e) {
					// a failed icon load is only logged
					CommonUI.getDefault().log(e.getMessage(), e);
				}
			}
		}
		return result;
	}
	
}
