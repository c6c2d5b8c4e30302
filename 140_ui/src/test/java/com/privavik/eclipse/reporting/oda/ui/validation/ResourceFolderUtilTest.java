package com.privavik.eclipse.reporting.oda.ui.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.junit.Test;

public class ResourceFolderUtilTest {

	private static IFile webXml(final String params) {
		final String xml = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">" + params + "</web-app>";
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "exists":
				return Boolean.TRUE;
			case "getContents":
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			default:
				return null;
			}
		});
	}

	@Test
	public void theResourcePathComesFromTheBirtContextParam() {
		assertEquals("resources", ResourceFolderUtil.readResourcePath(webXml(
				"<context-param><param-name>OTHER</param-name><param-value>x</param-value></context-param>"
						+ "<context-param><param-name>BIRT_RESOURCE_PATH</param-name><param-value> resources </param-value></context-param>")));
	}

	@Test
	public void withoutTheParamOrWithAnEmptyOneThereIsNone() {
		assertNull(ResourceFolderUtil.readResourcePath(webXml("")));
		assertNull(ResourceFolderUtil.readResourcePath(webXml(
				"<context-param><param-name>BIRT_RESOURCE_PATH</param-name><param-value></param-value></context-param>")));
		assertNull("a missing web.xml", ResourceFolderUtil.readResourcePath(null));
	}
}
