// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a Tern file on the file system.
package tern.resources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tern.ITernFile;
import tern.ITernProject;

public class FilesystemTernFile extends AbstractTernFile {

	protected final File file;

	public FilesystemTernFile(File file) {
		this.file = file;
	}

	public String getFullName(ITernProject project) {
		return file.getAbsolutePath().replace('\\', '/');
	}

	public String getFileName() {
		return file.getName();
	}

	public String getFileExtension() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}

	public String getContents() throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public ITernFile getRelativeFile(String fileName) {
		return new FilesystemTernFile(new File(file.getParentFile(), fileName));
	}

	public boolean isAccessible() {
		return file.isFile() && file.canRead();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter == File.class ? file : null;
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
