// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: keeps the server's copy of a
// workspace project's scripts: the script paths' files (as the subclass filters them) and the edited files, remembering the
// text last sent of each; a request gets the file it is about (an HTML page or a script) as the subclass adds it.
package tern.eclipse.ide.internal.core.resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

import tern.ITernFile;
import tern.ITernProject;
import tern.TernResourcesManager;
import tern.resources.TernFileSynchronizer;
import tern.resources.TernProject;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;
import tern.server.protocol.TernDoc;
import tern.server.protocol.TernFile;

public class IDETernFileSynchronizer extends TernFileSynchronizer {

	private final ITernProject project;
	/** The text last sent of each file, by its name in the project. */
	protected final Map<String, String> sentFiles = new HashMap<String, String>();
	protected final IDETernFileUploader uploader;

	public IDETernFileSynchronizer(ITernProject project) {
		this(project, new IDETernFileUploader((TernProject) project));
	}

	private IDETernFileSynchronizer(ITernProject project, IDETernFileUploader uploader) {
		super(uploader);
		this.project = project;
		this.uploader = uploader;
	}

	public ITernProject getProject() {
		return project;
	}

	/** Sends the scripts of the project's script paths that filterResources keeps. */
	@Override
	public void ensureSynchronized() {
		Map<ITernScriptPath, Set<ITernScriptResource>> resources = new LinkedHashMap<ITernScriptPath, Set<ITernScriptResource>>();
		for (ITernScriptPath path : project.getScriptPaths()) {
			resources.put(path, new LinkedHashSet<ITernScriptResource>(path.getScriptResources()));
		}
		filterResources(resources);
		for (Set<ITernScriptResource> reses : resources.values()) {
			for (ITernScriptResource res : reses) {
				try {
					synchronizeFile(res.getFile());
				} catch (IOException e) {
					// an unreadable script is left out
				}
			}
		}
	}

	@Override
	public synchronized void synchronizeFile(ITernFile file) throws IOException {
		TernFile tf = file.toTernServerFile(project);
		sentFiles.put(tf.getName(), tf.getText());
		fileIndexed(tf.getName());
	}

	/** Adds the file that the request is about, an HTML page or a script, and remembers the text sent. */
	public synchronized void synchronizeFile(TernDoc doc, ITernFile file) throws IOException {
		if (TernResourcesManager.isHTMLFile(file)) {
			addHTMLFile(doc, file);
		} else {
			addJSFile(doc, file);
		}
		String name = file.getFullName(project);
		sentFiles.put(name, file.getContents());
		fileIndexed(name);
	}

	/** Forgets what was sent of the file, so that it is sent whole again. */
	public synchronized void refresh(IFile file) {
		sentFiles.remove(file.getProjectRelativePath().toString());
	}

	protected void addJSFile(TernDoc doc, ITernFile file) throws IOException {
		doc.addFile(file.toTernServerFile(project));
	}

	protected void addHTMLFile(TernDoc doc, ITernFile file) throws IOException {
		doc.addFile(file.toTernServerFile(project));
	}

	/** Narrows the scripts that ensureSynchronized sends; all are kept here. */
	protected void filterResources(Map<ITernScriptPath, Set<ITernScriptResource>> resources) {
	}

	@Override
	public synchronized void cleanIndexedFiles() {
		super.cleanIndexedFiles();
		sentFiles.clear();
	}
}
