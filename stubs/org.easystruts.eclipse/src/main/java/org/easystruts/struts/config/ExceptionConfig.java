// Stand-in for the EasyStruts library (no registry serves it): an exception handler of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class ExceptionConfig extends org.apache.struts.config.ExceptionConfig implements ConfigWriter {
}
