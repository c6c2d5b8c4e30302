// Stand-in for the JAX-WS 2.1.5 runtime's class injector (com.sun.xml.ws:jaxws-rt, packed into this bundle): the served
// one defines the request/response wrapper beans that the runtime modeler generates for an endpoint straight into the
// endpoint's class loader, through ClassLoader.defineClass made accessible by reflection, which Java 17 refuses
// (InaccessibleObjectException) unless java.lang is opened. This one defines each wrapper bean in a child loader of the
// endpoint's loader, one per endpoint loader, so the beans see the endpoint's classes and the modeler gets its class.
package com.sun.xml.ws.model;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class Injector {

    private static final Map<ClassLoader, BeanLoader> LOADERS = new WeakHashMap<ClassLoader, BeanLoader>();

    private Injector() {
    }

    /** The class NAME of the bytecode IMAGE, defined once for the PARENT loader (a second call returns the first class). */
    static synchronized Class inject(ClassLoader parent, String name, byte[] image) {
        BeanLoader loader = LOADERS.get(parent);
        if (loader == null) {
            loader = new BeanLoader(parent);
            LOADERS.put(parent, loader);
        }
        return loader.define(name, image);
    }

    private static final class BeanLoader extends ClassLoader {
        private final Map<String, Class<?>> beans = new HashMap<String, Class<?>>();

        BeanLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(String name, byte[] image) {
            Class<?> bean = beans.get(name);
            if (bean == null) {
                bean = defineClass(name, image, 0, image.length);
                beans.put(name, bean);
            }
            return bean;
        }
    }
}
