// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the
// web-app settings of web.xml (the reporting code reads none of them).
package org.eclipse.birt.integration.wtp.ui.internal.webapplication;

public class WebAppBean {
}
