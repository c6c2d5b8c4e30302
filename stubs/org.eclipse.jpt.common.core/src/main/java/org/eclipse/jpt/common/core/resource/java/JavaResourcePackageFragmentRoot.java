// Stand-in for the JPA tools' package fragment root resource (org.eclipse.jpt.common.core, not on
// Maven Central): the content type of a jar, when one is registered.
package org.eclipse.jpt.common.core.resource.java;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public interface JavaResourcePackageFragmentRoot {

	IContentType JAR_CONTENT_TYPE = Platform.getContentTypeManager().getContentType("org.eclipse.jpt.common.core.jar");
}
