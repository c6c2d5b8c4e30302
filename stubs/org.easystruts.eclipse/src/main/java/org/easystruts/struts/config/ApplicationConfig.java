// Stand-in for the EasyStruts library (no registry serves it): one Struts module's struts-config.xml, as parsed.
package org.easystruts.struts.config;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class ApplicationConfig {

	private final String prefix;
	private final String configPath;
	private final Document strutsconfigDocument;

	public ApplicationConfig(String prefix, String configPath, Document strutsconfigDocument) {
		this.prefix = prefix;
		this.configPath = configPath;
		this.strutsconfigDocument = strutsconfigDocument;
	}

	/** The module prefix ("" for the default module). */
	public String getPrefix() {
		return prefix;
	}

	/** The config file's path in the web application, e.g. /WEB-INF/struts-config.xml. */
	public String getConfigPath() {
		return configPath;
	}

	/** The parsed struts-config document; null when the file held none. */
	public Document getStrutsconfigDocument() {
		return strutsconfigDocument;
	}

	/** The Struts 1 version that the document's DOCTYPE declares: 0 = 1.0, 1 = 1.1, 2 = 1.2; -1 when it names none. */
	public int getVersion() {
		DocumentType doctype = strutsconfigDocument == null ? null : strutsconfigDocument.getDoctype();
		String declared = doctype == null ? null : EasyStrutsConfigLoader.declaredVersion(doctype.getPublicId());
		if (declared == null || !declared.startsWith("1.")) //$NON-NLS-1$
			return -1;
		try {
			return Integer.parseInt(declared.substring(2));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
