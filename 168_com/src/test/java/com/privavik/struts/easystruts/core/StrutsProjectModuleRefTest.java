package com.privavik.struts.easystruts.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.privavik.eclipse.struts.FakeProjects;

/** The default module's struts-config (getConfigModuleRef), where the web designer reads its message bundle from. */
public class StrutsProjectModuleRefTest {

  private static final String SERVLET = "<web-app><servlet><servlet-name>action</servlet-name>"
      + "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class>%s</servlet></web-app>";

  private static String configPath(String initParams) {
    FakeProjects shop = new FakeProjects("shop").with("WebRoot/WEB-INF/web.xml", String.format(SERVLET, initParams));
    return new StrutsProject(shop.project).getDefaultConfigPath().toString();
  }

  @Test
  public void theConfigInitParamNamesTheDefaultModulesFileBelowTheWebRoot() {
    assertEquals("/shop/WebRoot/WEB-INF/main.xml", configPath("<init-param><param-name>config/admin</param-name><param-value>/WEB-INF/admin.xml</param-value></init-param>"
        + "<init-param><param-name>config</param-name><param-value> /WEB-INF/main.xml, /WEB-INF/more.xml</param-value></init-param>"));
  }

  @Test
  public void withoutAConfigInitParamTheDefaultModuleUsesStrutsConfigXml() {
    assertEquals("/shop/WebRoot/WEB-INF/struts-config.xml", configPath(""));
  }
}
