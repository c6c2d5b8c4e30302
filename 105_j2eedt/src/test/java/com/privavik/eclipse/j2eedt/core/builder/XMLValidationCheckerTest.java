package com.privavik.eclipse.j2eedt.core.builder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The XML check behind the problem markers of a Struts config file. */
public class XMLValidationCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IFile file(final String xml) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
				(p, m, a) -> m.getName().equals("getContents") ? new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)) : null);
	}

	@Test
	public void aFileWithoutDoctypeAfterOneWithALocalDtdHasNoProblems() throws Exception {
		File dtd = tmp.newFile("a.dtd");
		Files.write(dtd.toPath(), "<!ELEMENT a EMPTY>".getBytes(StandardCharsets.UTF_8));
		XMLValidationChecker checker = new XMLValidationChecker();
		assertEquals(0, checker.check(file("<!DOCTYPE a SYSTEM \"" + dtd.toURI() + "\"><a/>")).length);
		assertEquals(0, checker.check(file("<b/>")).length);
	}
}
