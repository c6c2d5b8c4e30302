package com.privavik.eclipse.j2eedt.core.builder;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;

/** Which Java projects can be made web projects (Add JSF Capabilities on a plain Java project). */
public class WebProjectConverterTest {

	private static IJavaProject javaProject(final boolean open, final String nature) {
		final IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class[] { IProject.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "isOpen": return open;
					case "hasNature": return a[0].equals(nature);
					case "getName": return "shop";
					default: return null;
					}
				});
		return (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(),
				new Class[] { IJavaProject.class }, (p, m, a) -> m.getName().equals("getProject") ? project : null);
	}

	@Test
	public void onlyAnOpenJavaProjectThatIsNoWebProjectYetCanBeConverted() {
		assertEquals(IStatus.OK, WebProjectConverter.validateProjectForConversion(javaProject(true, "x")).getSeverity());
		assertEquals(IStatus.ERROR, WebProjectConverter.validateProjectForConversion(javaProject(false, "x")).getSeverity());
		assertEquals(IStatus.ERROR,
				WebProjectConverter.validateProjectForConversion(javaProject(true, J2EECore.WEB_NATURE_ID)).getSeverity());
		assertEquals(IStatus.ERROR, WebProjectConverter.validateProjectForConversion(null).getSeverity());
	}
}
