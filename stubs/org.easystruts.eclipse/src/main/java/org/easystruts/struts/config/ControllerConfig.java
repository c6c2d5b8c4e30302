// Stand-in for the EasyStruts library (no registry serves it): the controller element of a struts-config.xml; the
// properties are Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class ControllerConfig extends org.apache.struts.config.ControllerConfig {

	private static final long serialVersionUID = 1L;
}
