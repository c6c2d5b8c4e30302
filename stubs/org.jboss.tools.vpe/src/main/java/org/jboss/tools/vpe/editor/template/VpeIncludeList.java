// Stand-in for JBoss Tools' org.jboss.tools.vpe (an HTML rendering engine, not rebuilt): the list of pages a page
// includes; a new list is empty.
package org.jboss.tools.vpe.editor.template;

public class VpeIncludeList {
}
