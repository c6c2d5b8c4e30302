// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: finds the Tern project of a project object through the delegate that the IDE plug-in sets.
package tern;

import java.io.IOException;

public class TernResourcesManager {

	private static ITernResourcesManagerDelegate delegate;

	public static void setDelegate(ITernResourcesManagerDelegate d) {
		delegate = d;
	}

	public static ITernResourcesManagerDelegate getDelegate() {
		return delegate;
	}

	/** The Tern project of the given project, or null when it is none (or no IDE plug-in is there). */
	public static ITernProject getTernProject(Object project) {
		try {
			return delegate == null ? null : delegate.getTernProject(project, false);
		} catch (IOException e) {
			return null;
		}
	}
}
