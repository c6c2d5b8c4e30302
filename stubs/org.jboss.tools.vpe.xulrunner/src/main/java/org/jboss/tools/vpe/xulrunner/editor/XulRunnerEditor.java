// Stand-in for JBoss Tools' org.jboss.tools.vpe.xulrunner (an embedded Mozilla browser, not rebuilt): the browser editor
// of the visual page editor; nothing here makes one.
package org.jboss.tools.vpe.xulrunner.editor;

public class XulRunnerEditor {
}
