/*
 * Builds the outline tree by parsing the RAML file with the RAML parser and walking the parsed
 * model. inputChanged prepares a resource loader built from URL, classpath and file-directory
 * loaders, which getRaml hands to the parser; if no input has set one, getResourceLoader builds
 * one for the file being parsed. The tree runs from the Raml root to documentation, security
 * scheme and trait groups and top-level resources, then nested resources and actions, then query
 * parameter and response maps. Raw Lists and Maps act as group nodes whose entries become
 * children, with query parameters wrapped as NamedParameter so their names are kept.
 */
package com.privavik.eclipse.editor.raml.outline;

import com.privavik.eclipse.editor.raml.RamlPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.raml.model.Action;
import org.raml.model.DocumentationItem;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.Response;
import org.raml.model.SecurityScheme;
import org.raml.model.Template;
import org.raml.model.parameter.QueryParameter;
import org.raml.parser.loader.ClassPathResourceLoader;
import org.raml.parser.loader.CompositeResourceLoader;
import org.raml.parser.loader.FileResourceLoader;
import org.raml.parser.loader.ResourceLoader;
import org.raml.parser.loader.UrlResourceLoader;
import org.raml.parser.tagresolver.TagResolver;
import org.raml.parser.visitor.RamlDocumentBuilder;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.scanner.ScannerException;

public class RamlContentProvider implements ITreeContentProvider {

	private ResourceLoader urlLoader = new UrlResourceLoader();
	private ClassPathResourceLoader classpathLoader = new ClassPathResourceLoader();
	private ResourceLoader resourceLoader;

	@Override
	public void dispose() {
		// Nothing to do
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The loader is rebuilt only for a non-null input that differs from the previous one; a
		// null or equal input, or one of another type, keeps the loader already held.
		if (newInput != null && (oldInput == null || (!newInput.equals(oldInput)))) {
			File file = null;
			if (newInput instanceof IFileEditorInput) {
				// Workspace files are resolved to their location on disk so the parser can read
				// them as plain files.
				file = ((IFileEditorInput) newInput).getFile().getLocation().toFile();
			} else if (newInput instanceof IFile) {
				file = ((IFile) newInput).getLocation().toFile();
			} else if (newInput instanceof FileStoreEditorInput) {
				file = new File(((FileStoreEditorInput) newInput).getURI().getPath());
			}
			if (file != null) {
				// The file's parent directory is the base for resources that the parser loads by
				// relative path.
				this.resourceLoader = new CompositeResourceLoader(this.urlLoader, this.classpathLoader, new FileResourceLoader(file.getParentFile()));
			}
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The file is parsed again on every call, so the tree reflects the saved file contents at
		// that moment.
		File file = null;
		if (inputElement instanceof IFileEditorInput) {
			file = ((IFileEditorInput) inputElement).getFile().getLocation().toFile();
		} else if (inputElement instanceof IFile) {
			file = ((IFile) inputElement).getLocation().toFile();
		} else if (inputElement instanceof FileStoreEditorInput) {
			file = new File(((FileStoreEditorInput) inputElement).getURI().getPath());
		}

		if (file != null) {
			Raml raml = getRaml(file);
			if (raml != null) {
				return new Object[] { raml };
			}
		}
		// An unsupported input or a parse failure gives an empty tree rather than an error.
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// An IFile yields its parsed Raml as the only child, which matches hasChildren returning
		// true for it.
		if (parentElement instanceof IFile) {
			Raml raml = getRaml(((IFile) parentElement).getLocation().toFile());
			if (raml != null) {
				return new Object[] { raml };
			}
		}
		if (parentElement instanceof Raml) {
			Raml raml = (Raml) parentElement;
			List<Object> children = new ArrayList<>();
			List<DocumentationItem> documentation = raml.getDocumentation();
			// Each group is added only when non-null and non-empty, so the outline never shows an
			// empty group; the list itself is the node and the label provider names it from its
			// first entry.
			if (documentation != null && !documentation.isEmpty()) {
				children.add(documentation);
			}
			List<Map<String, SecurityScheme>> securitySchemes = raml.getSecuritySchemes();
			if (securitySchemes != null && !securitySchemes.isEmpty()) {
				children.add(securitySchemes);
			}
			List<Map<String, Template>> traits = raml.getTraits();
			if (traits != null && !traits.isEmpty()) {
				children.add(traits);
			}
			Map<String, Resource> resources = raml.getResources();
			// Top-level resources follow the groups, in the order the map iterates them.
			children.addAll(resources.values());
			return children.toArray(new Object[children.size()]);
		}
		if (parentElement instanceof Resource) {
			Resource resource = (Resource) parentElement;
			List<Object> children = new ArrayList<>();
			if (resource.getResources().size() > 0) {
				children.addAll(resource.getResources().values());
			}
			if (resource.getActions().size() > 0) {
				children.addAll(resource.getActions().values());
			}
			return children.toArray(new Object[children.size()]);
		}
		if (parentElement instanceof Action) {
			Action action = (Action) parentElement;
			List<Object> children = new ArrayList<>();
			Map<String, QueryParameter> queryParams = action.getQueryParameters();
			// The whole map becomes one group node; its entries are expanded by the Map branch
			// below.
			if (!queryParams.isEmpty()) {
				children.add(queryParams);
			}
			Map<String, Response> responses = action.getResponses();
			if (!responses.isEmpty()) {
				children.add(responses);
			}
			return children.toArray(new Object[children.size()]);
		}
		if (parentElement instanceof List) {
			List<?> list = (List) parentElement;
			// A list's children are its elements, e.g. the security schemes list gives one Map per
			// entry, which the Map branch then opens.
			return list.toArray(new Object[list.size()]);
		}
		if (parentElement instanceof Map) {
			Map<?, ?> map = (Map) parentElement;
			Set<?> keys = map.keySet();
			if (keys.size() > 0) {
				// The first value decides the kind of the whole map, e.g. {page: p1, size: p2} of
				// QueryParameter gives two NamedParameter nodes named page and size.
				Object firstKey = keys.iterator().next();
				Object mapValue = map.get(firstKey);
				if (mapValue instanceof QueryParameter) {
					List<NamedParameter> namedParams = new ArrayList<>();
					for (Object key : keys) {
						Object value = map.get(key);
						namedParams.add(new NamedParameter((String) key, (QueryParameter) value));
					}
					return namedParams.toArray(new NamedParameter[namedParams.size()]);
				}
			}
			// Any other map gives its values with the keys dropped, e.g. a response map gives
			// Response nodes and a one-entry scheme map gives its SecurityScheme.
			Collection<?> values = map.values();
			return values.toArray(new Object[values.size()]);
		}
		return new Object[0];
	}

	/**
	 * Every element gets null, so the viewer has no parent links to walk upward.
	 */
	@Override
	public Object getParent(Object element) {
		// N/A
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// IFile, Raml and Resource always report children, even a resource with no nested
		// resources or actions, which then expands to nothing.
		if (element instanceof IFile) {
			return true;
		}
		if (element instanceof Raml) {
			return true;
		}
		if (element instanceof Resource) {
			return true;
		}
		if (element instanceof Action) {
			Action action = (Action) element;
			// This mirrors getChildren, which adds only non-empty maps: an action with neither
			// query parameters nor responses would expand to nothing.
			if(action.getQueryParameters().isEmpty() && action.getResponses().isEmpty()) {
				return false;
			}
			return true;
		}
		if (element instanceof List) {
			List<?> list = (List) element;
			return !list.isEmpty();
		}
		if (element instanceof Map) {
			Map<?, ?> map = (Map) element;
			return !map.isEmpty();
		}
		return false;
	}

	/**
	 * Parses the file with a fresh document builder and returns the model, or null on any
	 * exception; YAML syntax errors are dropped silently while other failures are logged, and the
	 * stream is closed in every case.
	 */
	private Raml getRaml(File file) {
		ResourceLoader resourceLoader = getResourceLoader(file);
		InputStream input = null;
		try {
			input = new FileInputStream(file);

			RamlDocumentBuilder builder = new RamlDocumentBuilder(resourceLoader, new TagResolver[0]);

			return builder.build(input, "");
		} catch (Exception e) {
			if (e instanceof ScannerException || e instanceof YAMLException) {
				// Invalid Raml source - not logged
			} else {
				RamlPlugin.getDefault().log(e);
			}
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					RamlPlugin.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * The loader from inputChanged is preferred; otherwise a new one based on this file's
	 * directory is built for this call only and not stored.
	 */
	private ResourceLoader getResourceLoader(File file) {
		ResourceLoader resourceLoader;
		if (this.resourceLoader != null) {
			resourceLoader = this.resourceLoader;
		} else {
			resourceLoader = new CompositeResourceLoader(this.urlLoader, this.classpathLoader, new FileResourceLoader(file.getParentFile()));
		}
		return resourceLoader;
	}

}
