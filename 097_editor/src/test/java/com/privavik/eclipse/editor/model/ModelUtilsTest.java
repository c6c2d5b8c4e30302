package com.privavik.eclipse.editor.model;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.editor.core.EARVersion;
import com.privavik.eclipse.editor.core.EJBVersion;
import com.privavik.eclipse.editor.core.WebAppVersion;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.junit.Test;

/** The descriptor version of a file, as the descriptor editors ask for it. */
public class ModelUtilsTest {

	private static IFile file(boolean exists, String text) {
		return (IFile) Proxy.newProxyInstance(ModelUtilsTest.class.getClassLoader(), new Class<?>[] { IFile.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "exists": return exists;
			case "getContents": return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	@Test
	public void theVersionAttributeDecidesAsANumber() {
		assertEquals(EARVersion.VER_7_0, ModelUtils.determineEARVersion(file(true, "<application version=\"7\"/>")));
		assertEquals(EJBVersion.VER_3_2, ModelUtils.determineEJBVersion(file(true, "<ejb-jar xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.20\"/>")));
	}

	@Test
	public void withoutAVersionTheDtdDecides() {
		assertEquals(WebAppVersion.VER_2_3, ModelUtils.determineWebAppVersion(file(true,
				"<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\"><web-app/>")));
		assertEquals(WebAppVersion.UNKNOWN, ModelUtils.determineWebAppVersion(file(true, "<web-app/>")));
	}

	@Test
	public void anotherRootAMissingOrBrokenFileAreUnknown() {
		assertEquals(EARVersion.UNKNOWN, ModelUtils.determineEARVersion(file(true, "<web-app version=\"6\"/>")));
		assertEquals(EARVersion.UNKNOWN, ModelUtils.determineEARVersion(file(false, "<application version=\"6\"/>")));
		assertEquals(EARVersion.UNKNOWN, ModelUtils.determineEARVersion(file(true, "not xml")));
		assertEquals(EARVersion.UNKNOWN, ModelUtils.determineEARVersion(null));
	}
}
