package com.privavik.eclipse.j2eedt.core;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/** Projects for tests: a project whose persistent properties live in the given map. */
public class TestProjects {

	public static IProject project(final String name, final Map<QualifiedName, String> properties) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName": return name;
					case "getPersistentProperty": return properties.get(args[0]);
					case "setPersistentProperty":
						if (args[1] == null) properties.remove(args[0]); else properties.put((QualifiedName) args[0], (String) args[1]);
						return null;
					case "getAdapter": return null;
					case "hashCode": return name.hashCode();
					case "equals": return proxy == args[0];
					case "toString": return name;
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
