package com.privavik.eclipse.struts.editor.multipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.privavik.eclipse.struts.FakeProjects;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.eclipse.struts.StrutsPlugin;

/** The Struts module of a config file is the one whose "config" init-param in web.xml names it. */
public class StrutsConfigEditorTest {

    private static final String WEB_XML = "<web-app><servlet><servlet-name>action</servlet-name>"
            + "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class>"
            + "<init-param><param-name>config</param-name><param-value>/WEB-INF/struts-config.xml, /WEB-INF/struts-more.xml</param-value></init-param>"
            + "<init-param><param-name>debug</param-name><param-value>/WEB-INF/struts-debug.xml</param-value></init-param>"
            + "<init-param><param-name>config/admin</param-name><param-value>/WEB-INF/struts-admin.xml</param-value></init-param>"
            + "</servlet></web-app>";

    @Test
    public void theConfigParamNamesTheModuleOfEachFileItLists() {
        FakeProjects web = new FakeProjects("shop").with("WebRoot/WEB-INF/web.xml", WEB_XML);
        assertEquals(StrutsPlugin.DEFAULT_MODULE_NAME, module(web, "/WEB-INF/struts-config.xml"));
        assertEquals(StrutsPlugin.DEFAULT_MODULE_NAME, module(web, "/WEB-INF/struts-more.xml"));
        assertEquals("admin", module(web, "/WEB-INF/struts-admin.xml"));
        // a file that only another init-param names, or none, belongs to no module that web.xml names
        assertNull(module(web, "/WEB-INF/struts-debug.xml"));
        assertNull(module(web, "/WEB-INF/other.xml"));
    }

    @Test
    public void withoutWebXmlNoModuleIsNamed() {
        assertNull(module(new FakeProjects("plain"), "/WEB-INF/struts-config.xml"));
    }

    private static String module(FakeProjects web, String config) {
        return new StrutsProject(web.project).getModuleName(config);
    }
}
