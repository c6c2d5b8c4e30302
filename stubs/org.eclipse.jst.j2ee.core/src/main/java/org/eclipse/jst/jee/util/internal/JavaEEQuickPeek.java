// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.jee.util.internal;

/** What kind of module an archive holds, from its deployment descriptor entry. */
public class JavaEEQuickPeek {
	public static final int EJB_TYPE = 0;
	public static final int APPLICATION_TYPE = 1;
	public static final int CONNECTOR_TYPE = 2;
	public static final int APPLICATION_CLIENT_TYPE = 3;
	public static final int WEB_TYPE = 4;
	public static final int UNKNOWN = 5;
	public static final int WEBFRAGMENT_TYPE = 6;

	private final int type;

	public JavaEEQuickPeek(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
