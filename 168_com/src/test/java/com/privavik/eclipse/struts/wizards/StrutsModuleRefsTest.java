package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.FakeProjects;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

/** The Struts modules a wizard can write to (the page's module chooser and Struts 1.2 module list): those web.xml declares. */
public class StrutsModuleRefsTest {

    private static StrutsModuleRef[] modules(FakeProjects web, boolean includeDerived) {
        IWebProject webProject = (IWebProject) Proxy.newProxyInstance(IWebProject.class.getClassLoader(),
                new Class<?>[] { IWebProject.class }, (proxy, method, args) -> "getProject".equals(method.getName()) ? web.project : null);
        return StrutsProjectRegistry.getSingleton().getModuleRefs(webProject, includeDerived);
    }

    @Test
    public void theDefaultModuleComesFirstThenEachConfigSlashName() {
        FakeProjects web = new FakeProjects("shop").with("WebRoot/WEB-INF/web.xml", "<web-app><servlet><servlet-name>action</servlet-name>"
                + "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class>"
                + "<init-param><param-name>config/admin</param-name><param-value>/WEB-INF/struts-admin.xml</param-value></init-param>"
                + "<init-param><param-name>config</param-name><param-value>/WEB-INF/struts-a.xml, /WEB-INF/struts-b.xml</param-value></init-param>"
                + "<init-param><param-name>debug</param-name><param-value>2</param-value></init-param>"
                + "</servlet></web-app>");
        StrutsModuleRef[] modules = modules(web, false);
        assertEquals(2, modules.length);
        assertEquals(StrutsPlugin.DEFAULT_MODULE_NAME, modules[0].moduleName);
        assertEquals("/shop/WebRoot/WEB-INF/struts-a.xml", modules[0].configPath.toString());
        assertEquals("admin", modules[1].moduleName);
        assertEquals("/shop/WebRoot/WEB-INF/struts-admin.xml", modules[1].configPath.toString());
    }

    @Test
    public void aDefaultModuleThatWebXmlDoesNotNameIsDerived() {
        FakeProjects web = new FakeProjects("plain").with("WebRoot/WEB-INF/web.xml", "<web-app/>");
        assertEquals(0, modules(web, false).length);
        StrutsModuleRef[] derived = modules(web, true);
        assertEquals(1, derived.length);
        assertTrue(derived[0].isDerived);
        assertEquals("/plain/WebRoot/WEB-INF/struts-config.xml", derived[0].configPath.toString());
    }
}
