package com.privavik.eclipse.springframework;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;

/**
 * Reads the Spring IDE beans model for the Spring wizards.
 */
public final class SpringIDESupport {

    private SpringIDESupport() {
    }

    /**
     * The beans of a config, in file order. The model holds the top-level beans (those with an id
     * or a name); includeInnerBeans asks for nested beans as well, which it does not keep.
     */
    public static Set<IBean> getBeans(IBeansConfig config, boolean includeInnerBeans) {
        return config == null ? new LinkedHashSet<IBean>() : new LinkedHashSet<IBean>(config.getBeans());
    }
}
