// Stand-in for Spring IDE's bean: one <bean> definition with its <property> children.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;
import org.w3c.dom.Element;

public class Bean extends ModelElement implements IBean {

	private final Map<String, IBeanProperty> properties = new LinkedHashMap<>();

	/** The bean's class attribute. */
	private final String className;

	Bean(BeansConfig config, String name, Element element) {
		super(name, config.getElementResource());
		className = element.getAttribute("class");
		for (Element property : BeansConfig.children(element, "property")) {
			String propertyName = property.getAttribute("name");
			properties.put(propertyName, new BeanProperty(this, propertyName));
		}
	}

	public String getClassName() {
		return className;
	}

	public IBeanProperty getProperty(String name) {
		return properties.get(name);
	}

	private static final class BeanProperty extends ModelElement implements IBeanProperty {
		BeanProperty(Bean bean, String name) {
			super(name, bean.getElementResource());
		}
	}
}
