// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a file that Tern analyses.
package tern;

import java.io.IOException;

import tern.server.protocol.TernFile;

public interface ITernFile {

	String getFullName(ITernProject project);

	String getFileName();

	String getFileExtension();

	String getContents() throws IOException;

	ITernFile getRelativeFile(String fileName);

	boolean isAccessible();

	@SuppressWarnings("rawtypes")
	Object getAdapter(Class adapter);

	/** The file as the server's protocol sends it: its name in the project and its text. */
	TernFile toTernServerFile(ITernProject project) throws IOException;
}
