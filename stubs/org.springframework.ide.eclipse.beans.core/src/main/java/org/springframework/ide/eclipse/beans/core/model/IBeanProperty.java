// Stand-in for Spring IDE's bean property: a <property> of a bean definition.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeanProperty extends IResourceModelElement {
}
