// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the keys of the
// web application settings map that BirtWizardUtil.initWebapp fills.
package org.eclipse.birt.integration.wtp.ui.internal.wizards;

public interface IBirtWizardConstants {

	String EXT_WEBAPP = "webapp";

	String EXT_CONTEXT_PARAM = "context-param";

	String EXT_LISTENER = "listener";

	String EXT_SERVLET = "servlet";

	String EXT_SERVLET_MAPPING = "servlet-mapping";

	String EXT_TAGLIB = "taglib";
}
