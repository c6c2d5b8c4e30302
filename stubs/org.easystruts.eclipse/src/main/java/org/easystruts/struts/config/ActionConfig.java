// Stand-in for the EasyStruts library (no registry serves it): an action mapping of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class ActionConfig extends org.apache.struts.config.ActionConfig implements ConfigWriter {
}
