// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: one script of a script path.
package tern.scriptpath;

import tern.ITernFile;

public interface ITernScriptResource {

	ITernFile getFile();
}
