// Stand-in for JBoss Tools' org.jboss.tools.vpe (an HTML rendering engine, not rebuilt): what the visual page editor asks
// of the editor that shows a page: the pages it includes and its embedded browser editor.
package org.jboss.tools.vpe.editor;

import org.jboss.tools.vpe.editor.template.VpeIncludeList;
import org.jboss.tools.vpe.xulrunner.editor.XulRunnerEditor;

public interface IVPEController {

	VpeIncludeList getIncludeList();

	XulRunnerEditor getXulRunnerEditor();
}
