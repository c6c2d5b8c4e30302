// Stand-in for the EasyStruts library (no registry serves it): a form bean of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class FormBeanConfig extends org.apache.struts.config.FormBeanConfig implements ConfigWriter {
}
