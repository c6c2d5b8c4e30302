// Stand-in for the JPA tools' Java compilation unit resource (org.eclipse.jpt.common.core, not on
// Maven Central): its content type is the Java source content type.
package org.eclipse.jpt.common.core.resource.java;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public interface JavaResourceCompilationUnit {

	IContentType CONTENT_TYPE = Platform.getContentTypeManager().getContentType("org.eclipse.jdt.core.javaSource");
}
