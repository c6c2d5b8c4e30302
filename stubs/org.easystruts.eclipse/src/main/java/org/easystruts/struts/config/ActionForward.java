// Stand-in for the EasyStruts library (no registry serves it): the forward config that the Struts editor's forward
// wizard edits.
package org.easystruts.struts.config;

public class ActionForward extends ForwardConfig {

	private static final long serialVersionUID = 1L;
}
