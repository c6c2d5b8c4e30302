// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a Tern project: a folder whose .tern-project file holds its settings as JSON.
package tern.resources;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import tern.EcmaVersion;
import tern.ITernFile;
import tern.ITernFileSynchronizer;
import tern.ITernResourcesManagerDelegate;
import tern.TernResourcesManager;
import tern.ITernProject;
import tern.repository.ITernRepository;
import tern.server.ITernServerListener;

public class TernProject extends JsonObject implements ITernProject {
	private static final long serialVersionUID = 1L;

	public static final String TERN_PROJECT = ".tern-project";

	protected final File projectDir;
	protected final File ternProjectFile;
	private ITernFileSynchronizer fileSynchronizer;

	public TernProject(File projectDir) {
		this.projectDir = projectDir;
		this.ternProjectFile = new File(projectDir, TERN_PROJECT);
	}

	public File getProjectDir() {
		return projectDir;
	}

	public final void load() throws IOException {
		doLoad();
	}

	/** Reads the settings of .tern-project, when it exists, into this object. */
	protected void doLoad() throws IOException {
		for (String name : names()) {
			remove(name);
		}
		if (ternProjectFile.exists()) {
			try (Reader reader = Files.newBufferedReader(ternProjectFile.toPath(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonObject.readFrom(reader);
				for (JsonObject.Member member : json) {
					add(member.getName(), member.getValue());
				}
			} catch (RuntimeException e) {
				throw new IOException("Invalid " + TERN_PROJECT + ": " + ternProjectFile, e);
			}
		}
	}

	public ITernRepository getRepository() {
		return null;
	}

	public ITernFileSynchronizer getFileSynchronizer() {
		if (fileSynchronizer == null) {
			// made by the IDE plug-in's delegate for its projects; a plain synchronizer with no uploader otherwise
			ITernResourcesManagerDelegate delegate = TernResourcesManager.getDelegate();
			fileSynchronizer = delegate != null ? delegate.createTernFileSynchronizer(this) : new TernFileSynchronizer(null);
		}
		return fileSynchronizer;
	}

	public void disposeServer() {
	}

	public void addServerListener(ITernServerListener listener) {
	}

	public void removeServerListener(ITernServerListener listener) {
	}

	public ITernFile getFile(Object fileObject) {
		if (fileObject instanceof File) {
			return new FilesystemTernFile((File) fileObject);
		}
		if (fileObject instanceof String) {
			File f = new File((String) fileObject);
			return new FilesystemTernFile(f.isAbsolute() ? f : new File(projectDir, (String) fileObject));
		}
		return null;
	}

	/** The "ecmaVersion" setting; ECMAScript 6 when it is absent or unknown. */
	public EcmaVersion getEcmaVersion() {
		JsonValue value = get("ecmaVersion");
		EcmaVersion version = value != null && value.isNumber() ? EcmaVersion.get(value.asInt()) : null;
		return version != null ? version : EcmaVersion.ES6;
	}

	@Override
	public com.eclipsesource.json.JsonArray getLibs() {
		JsonValue value = get("libs");
		return value != null && value.isArray() ? value.asArray() : new com.eclipsesource.json.JsonArray();
	}

	@Override
	public JsonObject getPlugins() {
		JsonValue value = get("plugins");
		return value != null && value.isObject() ? value.asObject() : new JsonObject();
	}

	/** Writes the settings into .tern-project. */
	public void save() throws IOException {
		Files.write(ternProjectFile.toPath(), toString().getBytes(StandardCharsets.UTF_8));
	}

	public JsonObject getParseOptions() {
		JsonValue value = get("parseOptions");
		return value != null && value.isObject() ? value.asObject() : null;
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter == File.class ? projectDir : null;
	}

	/**
	 * The Tern server (node.js) is an outside engine that this stand-in does not run: every request ends with an error
	 * saying so.
	 */
	public void request(tern.server.protocol.TernQuery query, ITernFile file, tern.server.protocol.ITernResultsAsyncCollector collector) {
		collector.error(new tern.TernException("No Tern server is available for " + query.getType()));
		collector.done();
	}
}
