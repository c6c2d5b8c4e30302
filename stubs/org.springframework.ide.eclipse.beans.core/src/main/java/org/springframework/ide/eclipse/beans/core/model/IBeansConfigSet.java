// Stand-in for Spring IDE's beans config set: a named group of configs seen as one bean factory.
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Set;

import org.springframework.ide.eclipse.core.model.IResourceModelElement;

public interface IBeansConfigSet extends IResourceModelElement {

	Set<IBeansConfig> getConfigs();
}
