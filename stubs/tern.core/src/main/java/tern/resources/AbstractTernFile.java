// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the base of a Tern file: its server form comes from its name and text.
package tern.resources;

import java.io.IOException;

import tern.ITernFile;
import tern.ITernProject;
import tern.server.protocol.TernFile;

public abstract class AbstractTernFile implements ITernFile {

	public TernFile toTernServerFile(ITernProject project) throws IOException {
		return new TernFile(getFullName(project), getContents(), null);
	}

	@Override
	public String toString() {
		return getFileName();
	}
}
