// Stand-in for the EasyStruts library (no registry serves it): a plug-in of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class PlugInConfig extends org.apache.struts.config.PlugInConfig implements ConfigWriter {
}
