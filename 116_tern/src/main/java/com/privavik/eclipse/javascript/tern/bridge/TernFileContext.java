/*
 * Resolves a JavaScript source into a Tern project plus a Tern file. The source can be a workspace
 * resource, an editor document, a JSDT element, a project file name or raw text. Each constructor
 * picks the file wrapper: a document-backed file when a text buffer yields a document, the
 * project's own file when it does not, an external-script file outside Tern projects, or an
 * in-memory file when no location exists. The compilation unit, code contexts, options and pebble
 * flag are computed on first request and cached in fields. Detected code regions become nested
 * contexts that share the outer file, project and options but supply their own offset and
 * contents.
 */
package com.privavik.eclipse.javascript.tern.bridge;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.coderegions.JSCodeRegion;
import com.privavik.eclipse.javascript.tern.coderegions.JSCodeRegionsDetector;
import com.privavik.eclipse.javascript.tern.external.ExternalScriptFilesManager;
import com.privavik.eclipse.javascript.tern.external.ExternalScriptTernDocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IPackageFragment;
import org.eclipse.wst.jsdt.core.IPackageFragmentRoot;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

import tern.EcmaVersion;
import tern.ITernFile;
import tern.ITernProject;
import tern.ParserOption;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.core.resources.TernDocumentFile;
import tern.resources.AbstractTernFile;
import tern.server.protocol.TernFile;
import tern.server.protocol.html.ScriptTagRegion;

public class TernFileContext implements ITernFileContext {

	private ITernProject project;
	private ITernFile file;
	private IJavaScriptUnit jsUnit;
	/**
	 * Null until getJSCodeContexts first runs; after that it holds either the region contexts or
	 * just this context.
	 */
	private ITernFileContext[] codeContexts;
	private Map<String, Object> options;
	/**
	 * Boxed so that null can mean the value has not been computed yet.
	 */
	private Boolean supportPebble;

	/**
	 * The path is consulted only when the resource is not an existing IFile. If neither the
	 * resource nor the path applies, project and file stay null and isValid returns false.
	 */
	public TernFileContext(IResource file, IPath path) {
		if (file instanceof IFile && file.exists()) {
			project = TernResourcesManager.getTernProject(file.getProject());
			IDocument doc = null;
			if (project != null) {
				doc = getDocument(file.getLocation());
				if (doc != null) {
					this.file = new TernDocumentFile((IFile) file, doc);
				}
			} else {
				File f = file.getLocation().toFile();
				project = ExternalScriptFilesManager.getNonJSProject(f,
						file.getProject().getName());
				doc = getDocument(file.getLocation());
				if (doc != null) {
					this.file = new ExternalScriptTernDocumentFile(f, doc);
				}
			}
			// With no document available, the file comes from whichever Tern project was chosen
			// above.
			if (doc == null) {
				this.file = project.getFile(file);
			}
		} else if (path != null && path.toFile().isFile()) {
			IDocument doc = getDocument(path);
			File f = path.toFile();
			project = ExternalScriptFilesManager.getExternalFileProject(f);
			if (doc != null) {
				this.file = new ExternalScriptTernDocumentFile(f, doc);
			} else {
				this.file = project.getFile(f);
			}
		}
	}

	/**
	 * The location comes from the document's own text buffer. When there is none, getFullFileName
	 * is called while file is still null, so the in-memory file is named "<unknown>" and project
	 * stays null.
	 */
	public TernFileContext(IDocument document) {
		ITextFileBufferManager bufferManager = FileBuffers
				.getTextFileBufferManager();
		ITextFileBuffer buffer = bufferManager.getTextFileBuffer(document);
		IPath location = buffer == null ? null : buffer.getLocation();
		if (location == null) {
			this.file = new FakeTernFile(getFullFileName(), document.get());
			return;
		}
		// Maps the buffer location to a workspace file handle, which may not exist in the
		// workspace.
		IFile iFile = ResourcesPlugin.getWorkspace().getRoot()
				.getFile(location);
		if (iFile.exists()) {
			project = TernResourcesManager.getTernProject(iFile.getProject());
			if (project != null) {
				file = new TernDocumentFile(iFile, document);
			} else {
				File f = iFile.getLocation().toFile();
				project = ExternalScriptFilesManager.getNonJSProject(f, iFile
						.getProject().getName());
				file = new ExternalScriptTernDocumentFile(f, document);
			}
		} else if (location.toFile().isFile()) {
			File f = location.toFile();
			project = ExternalScriptFilesManager.getExternalFileProject(f);
			file = new ExternalScriptTernDocumentFile(f, document);
		} else {
			this.file = new FakeTernFile(getFullFileName(), document.get());
		}
	}

	/**
	 * Delegates resolution to the resource/path constructor, then records the enclosing JavaScript
	 * unit so that getCompilationUnit has no lookup to do.
	 */
	public TernFileContext(IJavaScriptElement element) {
		this(element.getResource(), element.getPath());
		jsUnit = (IJavaScriptUnit) element
				.getAncestor(IJavaScriptElement.JAVASCRIPT_UNIT);
	}

	public TernFileContext(ITernProject project, String fileName) {
		this.project = project;
		this.file = project.getFile(fileName);
	}

	/**
	 * Only an existing file inside a Tern project yields a valid context; otherwise project and
	 * file both stay null.
	 */
	public TernFileContext(IFile file) {
		if (file.exists()) {
			project = TernResourcesManager.getTernProject(file.getProject());
			if (project != null) {
				this.file = project.getFile(file);
			}
		}
	}

	/**
	 * Project stays null, so isValid returns false for this context even though a file is present.
	 */
	public TernFileContext(String fileName, String fileContents) {
		this.project = null;
		this.file = new FakeTernFile(fileName, fileContents);
	}

	/**
	 * Reuses an existing buffer for the location when there is one. Otherwise it connects one just
	 * long enough to read its document. It returns null on a CoreException or when no buffer can
	 * be obtained.
	 */
	private IDocument getDocument(IPath location) {
		ITextFileBufferManager manager = FileBuffers
				.getTextFileBufferManager();
		boolean connected = false;

		try {
			ITextFileBuffer buffer = manager.getTextFileBuffer(location,
					LocationKind.NORMALIZE);
			if (buffer == null) {
				// no existing buffer
				manager.connect(location, LocationKind.NORMALIZE,
						new NullProgressMonitor());
				// Set only after connect returns normally, so finally disconnects only a buffer
				// that this call connected.
				connected = true;
				buffer = manager.getTextFileBuffer(location,
						LocationKind.NORMALIZE);
				if (buffer == null) {
					// could not get buffer
					return null;
				}
			}
			return buffer.getDocument();
		} catch (CoreException ce) {
			JSPlugin.getDefault().log(ce);
			return null;
		} finally {
			if (connected) {
				try {
					manager.disconnect(location, LocationKind.NORMALIZE,
							new NullProgressMonitor());
				} catch (CoreException e) {
					JSPlugin.getDefault().log(e);
				}
			}
		}
	}

	@Override
	public IJavaScriptElement getCompilationUnit() {
		if (jsUnit == null) {
			IProject project = (IProject) this.project.getAdapter(IProject.class);
			if (project == null)
				return null;
			IJavaScriptProject jsProj = JavaScriptCore.create(project);
			IFile file = (IFile) this.file.getAdapter(IFile.class);
			if (jsProj == null || file == null)
				return null;
			IPackageFragmentRoot pfr = jsProj.getPackageFragmentRoot(file
					.getParent());
			if (pfr == null)
				return null;
			IPackageFragment pf = pfr.getPackageFragment("");
			if (pf == null)
				return null;
			try {
				jsUnit = pf.getJavaScriptUnit(file.getName());
			} catch (Exception e) {

			}
		}
		return jsUnit;
	}

	@Override
	public boolean isValid() {
		return (project != null && file != null);
	}
	
	public boolean isExternalFile(){
		// True only when the file was wrapped as an external-script document file by one of the
		// constructors.
		return file instanceof ExternalScriptTernDocumentFile;
	}

	@Override
	public ITernProject getProject() {
		return this.project;
	}

	@Override
	public ITernFile getFile() {
		return this.file;
	}

	/**
	 * Detection runs once. Each detected region becomes a NestedFileContext, and a non-null empty
	 * result gives an empty array. When detection fails or returns null, the array holds just this
	 * context.
	 */
	public ITernFileContext[] getJSCodeContexts() {
		if (codeContexts == null) {
			JSCodeRegion[] regions = null;
			try {
				regions = JSCodeRegionsDetector.detect(this);
			} catch (Throwable t) {
				// detection errors are logged and the whole file is used as one context
				JSPlugin.getDefault().log(t);
			}
			if (regions != null) {
				codeContexts = new ITernFileContext[regions.length];
				for (int i = 0; i < codeContexts.length; i++) {
					codeContexts[i] = new NestedFileContext(regions[i]);
				}
			} else {
				codeContexts = new ITernFileContext[] { this };
			}
		}
		return codeContexts;
	}

	/**
	 * Builds a fresh nested context on every call; it is not added to the cached array.
	 */
	public ITernFileContext getJSCodeContext(JSCodeRegion region) {
		return new NestedFileContext(region);
	}

	@Override
	public int getContentOffset() {
		// The outer context covers the whole file, so its content starts at offset 0.
		return 0;
	}

	@Override
	public String getFullFileName() {
		if (file == null)
			return "<unknown>";
		if (project == null) {
			IFile f = (IFile) file.getAdapter(IFile.class);
			if (f == null)
				return file.getFileName();
			return f.getFullPath().toString();
		}
		return file.getFullName(project);
	}

	@Override
	public Map<String, Object> getJavaScriptOptions() {
		if (options == null) {
			options = new HashMap<String, Object>();
			if (project != null) {
				EcmaVersion version = project.getEcmaVersion();
				options.put("ecmaVersion", version.getVersion());
				// Using Eclipse Preferences
				IScopeContext[] contexts = new IScopeContext[] {
						InstanceScope.INSTANCE, DefaultScope.INSTANCE };
				IPreferencesService preferencesService = Platform
						.getPreferencesService();
				JsonObject parseOptions = project.getParseOptions();
				Map<String, Object> validation = new HashMap<String, Object>();
				options.put("validation", validation);
				String qualifier = TernCorePlugin.getDefault().getBundle()
						.getSymbolicName();
				// A numeric value for the option's key in the project's parse options wins; for
				// example, a value of 2 puts 2 into validation. Otherwise the int preference is
				// read from the Tern core bundle qualifier, in instance scope and then default
				// scope, falling back to the option's default severity.
				for (ParserOption parserOption : ParserOption.values()) {
					JsonValue value = parseOptions != null ? parseOptions
							.get(parserOption.getKeyName()) : null;
					if (value != null && value.isNumber()) {
						validation.put(parserOption.getKeyName(),
								value.asInt());
					} else {
						validation.put(
								parserOption.getKeyName(),
								preferencesService.getInt(qualifier,
										parserOption.getKeyName(),
										parserOption.getDefaultSeverity(),
										contexts));
					}
				}
				options.put("sourceType", getSourceType());
			}
		}
		return options;
	}

	private String getSourceType() {
		// Compares the extension without a dot, so "js" gives "module" and anything else, such as
		// "html", gives "script".
		String ext = getFile().getFileExtension();
		return "js".equals(ext) ? "module" : "script";
	}

	@Override
	public boolean validateWithWarning() {
		// The whole-file context always answers false here; nested regions ask their own region
		// instead.
		return false;
	}

	@Override
	public boolean supportPebble() {
		// Computed once. It is true only when the validation map's pebble-syntax severity is 0.
		// With no project the options map is empty, validation is null, and the result is false.
		if (supportPebble == null) {
			Map<String, Object> validation = (Map<String, Object>) getJavaScriptOptions()
					.get("validation");
			supportPebble = validation != null
					&& ((int) validation.get(ParserOption.PEBBLE_SYNTAX
							.getKeyName())) == 0;
		}
		return supportPebble;
	}

	/**
	 * A view of one detected code region. Name, path, adapters, project and options come from the
	 * outer context, while contents, offset and the warning flag come from the region.
	 */
	private class NestedFileContext extends AbstractTernFile implements
			ITernFileContext {

		private JSCodeRegion region;

		public NestedFileContext(JSCodeRegion region) {
			this.region = region;
		}

		@Override
		public int getContentOffset() {
			return this.region.getOffset();
		}

		@Override
		public IJavaScriptElement getCompilationUnit() {
			return TernFileContext.this.getCompilationUnit();
		}

		@Override
		public boolean isValid() {
			return TernFileContext.this.isValid();
		}

		@Override
		public ITernProject getProject() {
			return TernFileContext.this.getProject();
		}

		@Override
		public ITernFile getFile() {
			// Returns itself rather than the outer file, so callers reading contents get only the
			// region's text; the result is null when the outer context has no file.
			return TernFileContext.this.file != null ? this : null;
		}

		@Override
		public String getFullFileName() {
			return TernFileContext.this.getFullFileName();
		}

		@Override
		public Map<String, Object> getJavaScriptOptions() {
			return TernFileContext.this.getJavaScriptOptions();
		}

		@Override
		public String getFullName(ITernProject project) {
			return TernFileContext.this.file.getFullName(project);
		}

		@Override
		public String getFileName() {
			return TernFileContext.this.file.getFileName();
		}

		@Override
		public boolean isAccessible() {
			return TernFileContext.this.file.isAccessible();
		}

		@Override
		public String getContents() throws IOException {
			return this.region.getContents();
		}

		@Override
		public ITernFile getRelativeFile(String fileName) {
			return TernFileContext.this.file.getRelativeFile(fileName);
		}

		@Override
		public Object getAdapter(Class adapter) {
			return TernFileContext.this.file.getAdapter(adapter);
		}

		@Override
		public String getFileExtension() {
			return TernFileContext.this.file.getFileExtension();
		}

		@Override
		public boolean validateWithWarning() {
			return this.region.validateWithWarning();
		}

		@Override
		public boolean supportPebble() {
			return TernFileContext.this.supportPebble();
		}
	}

	/**
	 * An in-memory file used when no location can be resolved. It is always accessible and has no
	 * adapters, relative files or script tags.
	 */
	private class FakeTernFile implements ITernFile {

		private String fileName;
		private String fileContents;

		public FakeTernFile(String fileName, String fileContents) {
			this.fileContents = fileContents;
			this.fileName = fileName;
		}

		@Override
		public TernFile toTernServerFile(ITernProject project)
				throws IOException {
			// Builds the server-side file from the stored name and text alone, passing null as the
			// third argument.
			return new TernFile(fileName, fileContents, null);
		}

		@Override
		public boolean isAccessible() {
			return true;
		}

		public ScriptTagRegion[] getScriptTags(ITernProject project) {
			return null;
		}

		@Override
		public ITernFile getRelativeFile(String fileName) {
			return null;
		}

		@Override
		public String getFullName(ITernProject project) {
			return fileName;
		}

		@Override
		public String getFileName() {
			return fileName;
		}

		@Override
		public String getFileExtension() {
			// Returns ".js" with a leading dot.
			return ".js";
		}

		@Override
		public String getContents() throws IOException {
			return fileContents;
		}

		@Override
		public Object getAdapter(Class adapter) {
			return null;
		}
	}

}
