// Stand-in for GEF's org.eclipse.gef (served by no registry): makes the new objects of a creation request from a class (its no-argument constructor).
package org.eclipse.gef.requests;

public class SimpleFactory {

	private final Class type;

	public SimpleFactory(Class aClass) {
		type = aClass;
	}

	public Object getNewObject() {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public Object getObjectType() {
		return type;
	}
}
