// Stand-in for Spring IDE's beans model element: an element of a beans project, config or bean.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeansModelElement extends IResourceModelElement {
}
