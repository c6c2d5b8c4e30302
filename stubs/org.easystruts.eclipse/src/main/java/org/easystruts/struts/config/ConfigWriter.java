// Stand-in for the EasyStruts library (no registry serves it): a struts-config.xml element that the Struts editor
// and wizards write (action, form-bean, exception, plug-in, ...).
package org.easystruts.struts.config;

public interface ConfigWriter {

	/** The value that tells the element from the others of its kind (an action's path, a forward's name, a data source's key, ...). */
	String getStrutsKeyValue();
}
