package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileSearchService;
import com.privavik.eclipse.codetogether.apis.structs.FileSearchOptions;
import com.privavik.eclipse.codetogether.utils.GlobToRegex;
import com.privavik.eclipse.codetogether.utils.IgnoreController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds workspace files by name or glob (Services.search, loaded by class name from this bundle).
 * Paths are matched below the root they were found in, the workspace root when options name none.
 */
public class EclipseFileSearchService implements IFileSearchService {

	protected IBackendConnection connection;

	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
	}

	/**
	 * The files whose path holds the typed text (its characters in order with fuzzyMatch, case
	 * ignored), as session URIs; ignored files are left out.
	 */
	@Override
	public CompletableFuture<String[]> find(String uri, FileSearchOptions options) {
		String text = uri == null ? "" : uri.toLowerCase(Locale.ROOT);
		boolean fuzzy = options != null && options.fuzzyMatch;
		return CompletableFuture.supplyAsync(() -> {
			List<String> uris = new ArrayList<>();
			for (IFile next : collect(options, path -> contains(path.toLowerCase(Locale.ROOT), text, fuzzy))) {
				if (!IgnoreController.getInstance().isIgnored(next)) {
					String found = EclipseFileSystem.toURI(next);
					if (found != null) {
						uris.add(found);
					}
				}
			}
			return uris.toArray(new String[uris.size()]);
		});
	}

	@Override
	public List<IResource> findFiles(String include, FileSearchOptions fileSearchOptions) {
		Pattern glob = GlobToRegex.toRegexPattern(include, true);
		return new ArrayList<>(collect(fileSearchOptions, path -> glob.matcher(path).matches()));
	}

	private static boolean contains(String path, String text, boolean fuzzy) {
		if (!fuzzy) {
			return path.contains(text);
		}
		int at = 0;
		for (char c : text.toCharArray()) {
			at = path.indexOf(c, at) + 1;
			if (at == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks each root with its own options (rootOptions, else the top-level ones) and stops at
	 * options.limit when that is set. useGitIgnore leaves out derived resources.
	 */
	private List<IFile> collect(FileSearchOptions options, Predicate<String> test) {
		List<IFile> found = new ArrayList<>();
		String[] rootUris = options != null && options.rootUris != null && options.rootUris.length > 0 ? options.rootUris : new String[] { null };
		int limit = options != null ? options.limit : 0;
		for (String rootUri : rootUris) {
			FileSearchOptions.RootOptions own = options != null && options.rootOptions != null && rootUri != null ? options.rootOptions.get(rootUri) : null;
			String[] include = own != null ? own.includePatterns : options != null ? options.includePatterns : null;
			String[] exclude = own != null ? own.excludePatterns : options != null ? options.excludePatterns : null;
			boolean skipDerived = own != null ? own.useGitIgnore : options != null && options.useGitIgnore;
			IResource root = rootUri == null ? ResourcesPlugin.getWorkspace().getRoot() : EclipseFileSystem.toResource(rootUri);
			if (!(root instanceof IContainer) || !root.isAccessible()) {
				continue;
			}
			try {
				root.accept(proxy -> {
					if ((limit > 0 && found.size() >= limit) || (skipDerived && proxy.isDerived())) {
						return false;
					}
					if (proxy.getType() == IResource.FILE) {
						String path = proxy.requestFullPath().makeRelativeTo(root.getFullPath()).toPortableString();
						if (matches(include, path, true) && !matches(exclude, path, false) && test.test(path)) {
							found.add((IFile) proxy.requestResource());
						}
					}
					return true;
				}, IResource.NONE);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		}
		return found;
	}

	static boolean matches(String[] globs, String path, boolean whenNone) {
		if (globs == null || globs.length == 0) {
			return whenNone;
		}
		for (String glob : globs) {
			if (GlobToRegex.toRegexPattern(glob, true).matcher(path).matches()) {
				return true;
			}
		}
		return false;
	}
}
