/*
 * Maps the Spring beans and tool schema namespaces to XSD files shipped inside the plugin bundle,
 * for the WTP URI resolver. resolve handles only requests with no system ID and a public ID naming
 * one of the two namespaces. It picks the 2.0 schema when the base location ends with a listed 2.0
 * schema name, and the 2.5 schema otherwise. Each of the four schema URLs is found once through
 * getFile and then cached in its own field.
 */
package com.privavik.eclipse.springframework.resolver;

import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverExtension;

public class DefaultSchemaResolver implements URIResolverExtension {
	
	/**
	 * These are the file names that mark the importing document as a 2.0 schema. For example, a
	 * base location ending in "spring-tx-2.0.xsd" makes a beans namespace resolve to
	 * spring-beans-2.0.xsd.
	 */
	private static final List<String> spring2Schema = new ArrayList<String>();
	static {
		spring2Schema.add("spring-aop-2.0.xsd");
		spring2Schema.add("spring-jee-2.0.xsd");
		spring2Schema.add("spring-lang-2.0.xsd");
		spring2Schema.add("spring-tx-2.0.xsd");
		spring2Schema.add("spring-util-2.0.xsd");
	}

	/**
	 * Cached file URLs stay null until first requested. A failed lookup leaves a field null, so
	 * the next request tries again.
	 */
	private String beans20;
	private String beans25;
	private String tool25;
	private String tool20;
	
	public String resolve(IFile file, String baseLocation, String publicId, String systemId) {
		// Requests that carry a system ID are never handled here and always get null.
		if (systemId != null)
			return null;
		
		boolean is20 = false;
		if (baseLocation != null) {
			for (String fileName : spring2Schema) {
				if (baseLocation.endsWith(fileName)) {
					is20 = true;
					break;
				}
			}
		}
			
		if (publicId == null)
			return null;
		// The public ID is trimmed, so surrounding whitespace still matches the namespace.
		if ("http://www.springframework.org/schema/beans".equals(publicId.trim())) { //$NON-NLS-1$
			if (is20) {
				return getBeans20();
			} else {
				return getBeans25();
			}
		} else  if ("http://www.springframework.org/schema/tool".equals(publicId.trim())) { //$NON-NLS-1$
			if (is20) {
				return getTool20();
			} else {
				return getTool25();
			}
		}
		return null;
	}

	private String getTool25() {
		if (tool25 == null)
			tool25 = getFile("$nl$/catalog-xsd/spring-tool-2.5.xsd"); //$NON-NLS-1$
		return tool25;
	}

	private String getTool20() {
		if (tool20 == null)
			tool20 = getFile("$nl$/catalog-xsd/spring-tool-2.0.xsd"); //$NON-NLS-1$
		return tool20;
	}

	private String getBeans25() {
		if (beans25 == null)
			beans25 = getFile("$nl$/catalog-xsd/spring-beans-2.5.xsd"); //$NON-NLS-1$
		return beans25;
	}

	private String getBeans20() {
		if (beans20 == null)
			beans20 = getFile("$nl$/catalog-xsd/spring-beans-2.0.xsd"); //$NON-NLS-1$
		return beans20;
	}

	private String getFile(String file) {
		// With a null override map, FileLocator.find expands $nl$ to locale-specific folders and
		// falls back to the plain path. toFileURL then turns the bundle URL into a file: URL,
		// extracting the entry if needed.
		URL url = FileLocator.find(SpringframeworkPlugin.getDefault().getBundle(),
				new Path(file), null);
		try {
			URL fileURL = FileLocator.toFileURL(url);
			return fileURL.toExternalForm();
		} catch (IOException e) {
			// An IOException is logged, and the caller gets null, which resolve returns as "not
			// resolved".
			SpringframeworkPlugin.getDefault().log(e);
			return null;
		}
	}
}
