package com.privavik.eclipse.struts.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

import com.privavik.eclipse.struts.FakeProjects;
import com.privavik.struts.easystruts.core.StrutsProject;

/**
 * What Project > Properties > Struts (StrutsProjectPropertiesPage) shows and stores: the web root, the
 * action servlet and its URL pattern that web.xml declares, and the base package, stored on OK only.
 */
public class StrutsProjectSettingsTest {

    private static final String WEB_XML = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
            + "<web-app><servlet><servlet-name>other</servlet-name><servlet-class>a.B</servlet-class></servlet>"
            + "<servlet><servlet-name>struts</servlet-name><servlet-class>org.apache.struts.action.ActionServlet</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>other</servlet-name><url-pattern>*.b</url-pattern></servlet-mapping>"
            + "<servlet-mapping><servlet-name>struts</servlet-name><url-pattern>/do/*</url-pattern></servlet-mapping></web-app>";

    @Test
    public void theWebXmlOfTheWebRootNamesTheActionServletAndItsPattern() {
        StrutsProject project = new StrutsProject(new FakeProjects("shop").with("WebContent/WEB-INF/web.xml", WEB_XML).project);
        assertEquals(new Path("WebContent"), project.getWebRootPath());
        assertEquals("struts", project.getServletName());
        assertEquals("/do/*", project.getActionPatternString());
    }

    @Test
    public void withoutAnActionServletNothingIsNamed() {
        StrutsProject project = new StrutsProject(new FakeProjects("plain").with("WEB-INF/web.xml", "<web-app/>").project);
        assertEquals(Path.EMPTY, project.getWebRootPath());
        assertEquals("", project.getServletName());
        assertEquals("", project.getActionPatternString());
        assertEquals(new Path("WebRoot"), new StrutsProject(new FakeProjects("none").project).getWebRootPath());
    }

    @Test
    public void theBasePackageIsStoredWithTheProjectOnCommitOnly() {
        FakeProjects web = new FakeProjects("shop");
        StrutsProject project = new StrutsProject(web.project);
        assertEquals("", project.getBaseJavaPackage());
        project.setBaseJavaPackage("com.shop");
        assertEquals("com.shop", project.getBaseJavaPackage());
        assertNull(web.properties.get("basePackage"));
        project.commitChanges();
        assertEquals("com.shop", new StrutsProject(web.project).getBaseJavaPackage());
    }
}
