package com.privavik.struts.easystruts.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The Struts version code that a configuration file's DOCTYPE gives (0 = 1.0 ... 3 = 1.3, 4 = 2.x). */
public class StrutsProjectTest {

  private static int version(String config) throws Exception {
    return StrutsProject.getConfigVersion(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void theDoctypeOfAStrutsConfigNamesTheVersion() throws Exception {
    assertEquals(1, version("<?xml version=\"1.0\"?>\n<!DOCTYPE struts-config PUBLIC\n"
        + " \"-//Apache Software Foundation//DTD Struts Configuration 1.1//EN\"\n"
        + " \"http://jakarta.apache.org/struts/dtds/struts-config_1_1.dtd\">\n<struts-config/>"));
    assertEquals(3, version("<!DOCTYPE struts-config SYSTEM \"struts-config_1_3.dtd\"><struts-config/>"));
    assertEquals(StrutsProject.STRUTS_2, version("<!DOCTYPE struts PUBLIC\n"
        + " \"-//Apache Software Foundation//DTD Struts Configuration 2.1//EN\"\n"
        + " \"http://struts.apache.org/dtds/struts-2.1.dtd\">\n<struts>\n</struts>"));
  }

  @Test
  public void aConfigWithoutAStrutsDoctypeNamesNone() throws Exception {
    assertEquals(-1, version("<?xml version=\"1.0\"?>\n<struts>\n<package name=\"a\"/>\n</struts>"));
    // What follows the root tag is not read: a DTD name in a comment there does not count.
    assertEquals(-1, version("<struts-config>\n<!-- struts-config_1_2.dtd -->\n</struts-config>"));
  }
}
