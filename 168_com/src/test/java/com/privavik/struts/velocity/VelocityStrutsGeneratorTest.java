package com.privavik.struts.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.jdt.core.ICompilationUnit;
import org.junit.Test;

/**
 * The classes that the Struts config editor generates for a config element whose class is missing
 * (EditorUtils.handleClassOpen): the method forms asked for, the Struts 1.0 method name, dynamic form beans.
 */
public class VelocityStrutsGeneratorTest {

    /** The sources written, by class name. */
    private final Map<String, String> written = new LinkedHashMap<>();

    private VelocityStrutsGenerator generator() {
        return new VelocityStrutsGenerator(new VelocityJdtWriter(null) {
            public ICompilationUnit write(String qualifiedName, String source) {
                written.put(qualifiedName, source);
                return null;
            }
        }, new VelocityResourceWriter(null));
    }

    @Test
    public void anActionGetsTheRequestedExecuteFormsAndPerformUnderStruts10() throws Exception {
        ActionConfig action = new ActionConfig();
        action.setPath("/login");
        action.setType("com.shop.LoginAction");
        generator().createAction(action, null, new int[] { VelocityStrutsGenerator.HTTP_METHOD, 0 }, 1);
        String source = written.get("com.shop.LoginAction");
        assertTrue(source, source.startsWith("package com.shop;"));
        assertTrue(source, source.contains("public class LoginAction extends Action"));
        assertTrue(source, source.contains("execute(ActionMapping mapping, ActionForm form, javax.servlet.http.HttpServletRequest request"));
        assertFalse(source, source.contains("javax.servlet.ServletRequest"));

        generator().createAction(action, null, new int[] { VelocityStrutsGenerator.HTTP_METHOD, VelocityStrutsGenerator.SERVLET_METHOD }, 0);
        source = written.get("com.shop.LoginAction");
        assertTrue(source, source.contains("perform(ActionMapping mapping, ActionForm form, javax.servlet.http.HttpServletRequest"));
        assertTrue(source, source.contains("perform(ActionMapping mapping, ActionForm form, javax.servlet.ServletRequest"));
    }

    @Test
    public void aDynamicFormBeanGetsNoClassAndAnAppExceptionCarriesItsKey() throws Exception {
        FormBeanConfig form = new FormBeanConfig();
        form.setName("loginForm");
        form.setType("LoginForm");
        generator().createActionForm(form, new int[] { 5534, 5534, 0, 0 }, null, null, true, true);
        assertTrue(written.isEmpty());
        generator().createActionForm(form, new int[] { 5534, 0, 0, 7654 }, null, null, true, false);
        String source = written.get("LoginForm");
        assertFalse(source, source.contains("package"));
        assertTrue(source, source.contains("validate(ActionMapping mapping, javax.servlet.http.HttpServletRequest request)"));
        assertTrue(source, source.contains("reset(ActionMapping mapping, javax.servlet.ServletRequest request)"));
        assertFalse(source, source.contains("reset(ActionMapping mapping, javax.servlet.http"));

        ExceptionConfig exception = new ExceptionConfig();
        exception.setKey("error.login");
        exception.setType("com.shop.LoginException");
        generator().createAppException(exception);
        source = written.get("com.shop.LoginException");
        assertTrue(source, source.contains("class LoginException extends Exception"));
        assertTrue(source, source.contains("super(\"error.login\");"));
        generator().createException(exception);
        assertTrue(written.get("com.shop.LoginException").contains("extends RuntimeException"));
        assertEquals(2, written.size());
    }
}
