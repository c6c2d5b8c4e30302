// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the user's encoding and line delimiter
// preferences for a content type, read from the platform (content type default charset, workspace settings).
package org.eclipse.wst.sse.core.internal.encoding;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.preferences.InstanceScope;

public final class ContentTypeEncodingPreferences {

	private ContentTypeEncodingPreferences() {
	}

	/** The charset new files of the content type get: the type's default charset, else the workspace's. */
	public static String getUserPreferredCharsetName(String contentTypeId) {
		IContentType type = contentTypeId == null ? null : Platform.getContentTypeManager().getContentType(contentTypeId);
		String charset = type == null ? null : type.getDefaultCharset();
		return charset != null ? charset : ResourcesPlugin.getEncoding();
	}

	/** The line delimiter the workspace sets for new text (null when none is set). */
	public static String getPreferredNewLineDelimiter(String contentTypeId) {
		return InstanceScope.INSTANCE.getNode(Platform.PI_RUNTIME).get(Platform.PREF_LINE_SEPARATOR, null);
	}
}
