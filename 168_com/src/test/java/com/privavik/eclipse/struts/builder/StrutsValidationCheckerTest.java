package com.privavik.eclipse.struts.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.struts.FakeProjects;

import org.junit.Test;

/**
 * The problems the struts-config checker finds: a file that is not well-formed gets an error on the line where the
 * parse stops; a well-formed file whose DTD would need a download is not checked against it (no problem).
 */
public class StrutsValidationCheckerTest {

    private static final String DOCTYPE = "<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.2//EN\" "
            + "\"http://struts.apache.org/dtds/struts-config_1_2.dtd\">\n";

    @Test
    public void aBrokenConfigGetsAnErrorOnItsLineAndAWellFormedOneNone() throws Exception {
        FakeProjects web = new FakeProjects("shop")
                .with("WebRoot/WEB-INF/struts-config.xml", DOCTYPE + "<struts-config>\n<form-beans>\n</struts-config>\n")
                .with("WebRoot/WEB-INF/struts-ok.xml", DOCTYPE + "<struts-config>\n<form-beans/>\n<unknown/>\n</struts-config>\n");
        StrutsValidationChecker checker = new StrutsValidationChecker();

        XMLProblem[] problems = checker.check(web.file("WebRoot/WEB-INF/struts-config.xml"));
        assertEquals(1, problems.length);
        assertTrue(problems[0].isError());
        assertEquals(4, problems[0].getLine());

        assertEquals(0, checker.check(web.file("WebRoot/WEB-INF/struts-ok.xml")).length);
    }
}
