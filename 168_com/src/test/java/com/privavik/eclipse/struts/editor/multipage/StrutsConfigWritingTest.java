package com.privavik.eclipse.struts.editor.multipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.easystruts.struts.config.ActionForward;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jface.text.Document;
import org.junit.Test;

/** The struts-config text that the forward, exception, message resources and data source wizards write through the Struts Config Editor, and what it finds there. */
public class StrutsConfigWritingTest {

    private static ForwardConfig forward(String name, String path) {
        ActionForward forward = new ActionForward();
        forward.setName(name);
        forward.setPath(path);
        return forward;
    }

    private static String add(String config, String scope, ForwardConfig forward) {
        Document document = new Document(config);
        StrutsConfigEditor.addForwardConfig(document, scope, forward);
        return document.get();
    }

    @Test
    public void aGlobalForwardGoesLastIntoGlobalForwardsOrIntoANewOneBeforeTheActions() {
        assertEquals("<struts-config>\n  <global-forwards>\n    <forward name=\"a\" path=\"/a.jsp\" />\n"
                + "    <forward name=\"b\" path=\"/b.jsp\" />\n  </global-forwards>\n</struts-config>",
                add("<struts-config>\n  <global-forwards>\n    <forward name=\"a\" path=\"/a.jsp\" />\n  </global-forwards>\n</struts-config>",
                        "", forward("b", "/b.jsp")));
        assertEquals("<struts-config>\n  <global-forwards>\n    <forward name=\"b\" path=\"/b.jsp\" />\n  </global-forwards>\n"
                + "  <action-mappings/>\n</struts-config>",
                add("<struts-config>\n  <action-mappings/>\n</struts-config>", null, forward("b", "/b.jsp")));
        // the struts-config element alone: the new element is its last child
        assertEquals("<struts-config>\n  <global-forwards>\n    <forward name=\"b\" path=\"/b.jsp\" />\n  </global-forwards>\n</struts-config>",
                add("<struts-config>\n</struts-config>", "", forward("b", "/b.jsp")));
    }

    @Test
    public void anActionForwardGoesIntoTheActionOfItsPathOpeningAnEmptyOne() {
        String config = "<struts-config>\n  <action-mappings>\n    <action path=\"/login\" type=\"a.Login\"/>\n"
                + "    <action path=\"/logout\" type=\"a.Logout\">\n    </action>\n  </action-mappings>\n</struts-config>";
        assertEquals("<struts-config>\n  <action-mappings>\n    <action path=\"/login\" type=\"a.Login\">\n"
                + "      <forward name=\"ok\" path=\"/home.jsp\" />\n    </action>\n"
                + "    <action path=\"/logout\" type=\"a.Logout\">\n    </action>\n  </action-mappings>\n</struts-config>",
                add(config, "/login", forward("ok", "/home.jsp")));
        String logout = add(config, " /logout ", forward("bye", "/bye.jsp"));
        assertTrue(StrutsConfigEditor.hasForward(logout, "/logout", "bye"));
        assertFalse("the forward of one action is not another's", StrutsConfigEditor.hasForward(logout, "/login", "bye"));
        assertFalse("nor a global one", StrutsConfigEditor.hasForward(logout, "", "bye"));
        try {
            add(config, "/missing", forward("x", "/x.jsp"));
            fail("an action forward needs its action");
        } catch (IllegalArgumentException expected) {
            // the config is left as it was
        }
    }

    @Test
    public void theElementHoldsOnlyTheSetFlagsAndEscapedValues() {
        ForwardConfig forward = forward("a&b", "/x.jsp?q=\"1\"");
        assertEquals("<forward name=\"a&amp;b\" path=\"/x.jsp?q=&quot;1&quot;\" />", StrutsConfigEditor.configXml(forward));
        forward.setRedirect(true);
        forward.setContextRelative(true);
        forward.setModule("/admin");
        String xml = StrutsConfigEditor.configXml(forward);
        assertEquals("<forward name=\"a&amp;b\" path=\"/x.jsp?q=&quot;1&quot;\" redirect=\"true\" contextRelative=\"true\" module=\"/admin\" />", xml);
        // what is written is found again under its own name
        assertTrue(StrutsConfigEditor.hasForward("<global-forwards>" + xml + "</global-forwards>", "", "a&b"));
    }

    private static ExceptionConfig exception(String key, String type) {
        ExceptionConfig exception = new ExceptionConfig();
        exception.setKey(key);
        exception.setType(type);
        exception.setScope(null); // as the page's emptied fields give (Struts' own defaults are request and its ExceptionHandler)
        exception.setHandler(null);
        return exception;
    }

    @Test
    public void anActionExceptionGoesBeforeTheActionsForwardsAndAGlobalOneBeforeTheGlobalForwards() {
        Document document = new Document("<struts-config>\n  <action-mappings>\n    <action path=\"/buy\">\n"
                + "      <forward name=\"ok\" path=\"/ok.jsp\" />\n    </action>\n  </action-mappings>\n</struts-config>");
        StrutsConfigEditor.addExceptionConfig(document, "/buy", exception("err.db", "java.sql.SQLException"));
        assertEquals("<struts-config>\n  <action-mappings>\n    <action path=\"/buy\">\n"
                + "      <exception key=\"err.db\" type=\"java.sql.SQLException\" />\n"
                + "      <forward name=\"ok\" path=\"/ok.jsp\" />\n    </action>\n  </action-mappings>\n</struts-config>", document.get());

        document = new Document("<struts-config>\n  <global-forwards/>\n</struts-config>");
        StrutsConfigEditor.addExceptionConfig(document, "", exception("err.io", "java.io.IOException"));
        assertEquals("<struts-config>\n  <global-exceptions>\n    <exception key=\"err.io\" type=\"java.io.IOException\" />\n"
                + "  </global-exceptions>\n  <global-forwards/>\n</struts-config>", document.get());
    }

    @Test
    public void messageResourcesGoBeforeThePlugInsElseLast() {
        MessageResourcesConfig resources = new MessageResourcesConfig();
        resources.setParameter("shop.Resources");
        resources.setKey(null); // the default bundle, as the page's empty key gives
        Document document = new Document("<struts-config>\n  <message-resources parameter=\"a\" />\n  <plug-in className=\"p\" />\n</struts-config>");
        StrutsConfigEditor.addMessageResourcesConfig(document, resources);
        assertEquals("<struts-config>\n  <message-resources parameter=\"a\" />\n  <message-resources parameter=\"shop.Resources\" />\n"
                + "  <plug-in className=\"p\" />\n</struts-config>", document.get());

        resources.setKey("images");
        resources.setNull(false); // null="true" is the default: only false is written
        document = new Document("<struts-config>\n</struts-config>");
        StrutsConfigEditor.addMessageResourcesConfig(document, resources);
        assertEquals("<struts-config>\n  <message-resources parameter=\"shop.Resources\" key=\"images\" null=\"false\" />\n</struts-config>",
                document.get());
    }

    @Test
    public void aDataSourceGoesIntoDataSourcesMadeFirstWithItsPropertiesIndented() {
        DataSourceConfig dataSource = new DataSourceConfig();
        dataSource.addSetPropertyConfig(new SetPropertyConfig("url", "jdbc:h2:mem:shop"));
        dataSource.addSetPropertyConfig(new SetPropertyConfig("user", "sa"));
        Document document = new Document("<struts-config>\n  <form-beans/>\n</struts-config>");
        StrutsConfigEditor.addDataSourceConfig(document, dataSource);
        assertEquals("<struts-config>\n  <data-sources>\n"
                + "    <data-source key=\"org.apache.struts.action.DATA_SOURCE\" type=\"org.apache.commons.dbcp.BasicDataSource\">\n"
                + "      <set-property property=\"url\" value=\"jdbc:h2:mem:shop\" />\n"
                + "      <set-property property=\"user\" value=\"sa\" />\n"
                + "    </data-source>\n  </data-sources>\n  <form-beans/>\n</struts-config>", document.get());
    }
}
