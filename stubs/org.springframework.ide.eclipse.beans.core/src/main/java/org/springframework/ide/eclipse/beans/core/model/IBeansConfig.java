// Stand-in for Spring IDE's beans config: one bean definition XML file.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeansConfig extends IResourceModelElement {

	IBean getBean(String name);

	/** The config's beans, in file order. */
	java.util.Set<IBean> getBeans();
}
