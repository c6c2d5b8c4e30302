// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: a kind of Tern server (node.js, an embedded engine...).
package tern.eclipse.ide.core;

import tern.ITernProject;
import tern.server.ITernServer;

public interface ITernServerType {

	ITernServer createServer(ITernProject project) throws Exception;
}
