// Stand-in for Spring IDE's bean: a bean definition of a config, with its properties.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBean extends IResourceModelElement, IBeansModelElement {

	IBeanProperty getProperty(String name);
}
