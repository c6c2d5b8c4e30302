// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.cnf;

import org.eclipse.ui.navigator.CommonNavigator;

public class ServersView2 extends CommonNavigator {
}
