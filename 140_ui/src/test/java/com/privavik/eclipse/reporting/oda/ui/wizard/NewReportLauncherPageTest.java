package com.privavik.eclipse.reporting.oda.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.reporting.oda.ui.Messages;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class NewReportLauncherPageTest {

	private static IFile report(final String projectName) {
		final IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class[] { IProject.class }, (proxy, method, args) -> "getName".equals(method.getName()) ? projectName : null);
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
				(proxy, method, args) -> "getProject".equals(method.getName()) ? project : null);
	}

	private static String render(Map<String, String> values) throws Exception {
		try (Reader template = new FileReader("140_ui/templates/ReportAccessWebpage.vtl")) {
			return VelocityEvaluationOperation.evaluate(template, values, "ReportAccessWebpage.vtl");
		}
	}

	private static Map<String, String> values(String launchType, String maxRows) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("reportName", "sales.rptdesign");
		values.put("reportPath", "reports/sales.rptdesign");
		values.put("pattern", "frameset");
		values.put("format", "pdf");
		values.put("launchType", launchType);
		values.put("width", "100%");
		values.put("height", "600");
		values.put("border", "0");
		values.put("maxRows", maxRows);
		return values;
	}

	@Test
	public void theLauncherPageLinksOrEmbedsTheReport() throws Exception {
		String link = render(values("link", ""));
		assertTrue(link, link.contains("<a href=\"frameset?__report=reports/sales.rptdesign&amp;__format=pdf\">sales.rptdesign</a>"));
		assertFalse(link, link.contains("iframe"));

		String embedded = render(values("embedded", "50"));
		assertTrue(embedded, embedded.contains(
				"<iframe src=\"frameset?__report=reports/sales.rptdesign&amp;__format=pdf&amp;__maxrows=50\" width=\"100%\" height=\"600\" frameborder=\"0\">"));
	}

	@Test
	public void theFolderMustBeGivenAndLieInTheReportsProject() {
		NewReportLauncherPage page = new NewReportLauncherPage(report("web"));
		assertEquals(Messages.NewReportLauncherPage_empty_folder_error, page.validate(" ", "sales.html"));
		assertEquals(Messages.NewReportLauncherPage_invalid_project_error, page.validate("/other/WebRoot", "sales.html"));
	}

	@Test
	public void theLauncherPageIsNamedAfterTheReport() {
		assertEquals("sales.html", NewReportLauncherPage.defaultFileName("sales.rptdesign"));
		assertEquals("README.html", NewReportLauncherPage.defaultFileName("README"));
	}
}
