/*
 * Loads one workspace RAML file into a RamlModel and keeps that model in step with the file by
 * listening to workspace changes. The constructor builds a composite loader that resolves
 * references as URLs, classpath entries or paths relative to the file's folder. load parses the
 * file, registers this object as a post-change listener and announces MODEL_ADDED. resourceChanged
 * reloads on a change, or on removal deregisters from InternalModelManager and announces
 * MODEL_REMOVED. Equality and hash code follow the file alone, so two loaders for the same file
 * count as one.
 */
package com.privavik.eclipse.editor.raml;

import com.privavik.eclipse.editor.raml.model.InternalModelManager;
import com.privavik.eclipse.editor.raml.model.RamlModel;
import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.events.ModelEventType;
import com.privavik.eclipse.rest.events.RestModelEvent;
import com.privavik.eclipse.rest.model.IRestModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.raml.model.Raml;
import org.raml.parser.loader.ClassPathResourceLoader;
import org.raml.parser.loader.CompositeResourceLoader;
import org.raml.parser.loader.FileResourceLoader;
import org.raml.parser.loader.ResourceLoader;
import org.raml.parser.loader.UrlResourceLoader;
import org.raml.parser.tagresolver.TagResolver;
import org.raml.parser.visitor.RamlDocumentBuilder;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.scanner.ScannerException;

// Instances of this class should be used to load the different RAML files within a RestProject.
// It supplies an IRestModel and reloads it if the file changes.
public class RamlFileLoader implements IResourceChangeListener {

	private ResourceLoader resourceLoader;

	private IFile resource;

	private IRestProject restProject;

	private IRestModelChangeListener listener;

	/**
	 * Null until load runs on an existing file; reload clears it before loading again.
	 */
	private RamlModel model;

	/**
	 * Set true by the first load that finds the file; nothing shown here sets it back to false,
	 * not even reload.
	 */
	private boolean loaded;

	public RamlFileLoader(IFile resource, IRestProject restProject,
			IRestModelChangeListener listener) {
		this.resource = resource;
		this.restProject = restProject;
		this.listener = listener;
		this.resourceLoader = new CompositeResourceLoader(
				// Handles references as urls
				new UrlResourceLoader(),
				// Loads resources from the classpath
				new ClassPathResourceLoader(),
				// Loads files relative to the folder of this RAML file
				new FileResourceLoader(resource.getLocation().toFile()
						.getParentFile()));
	}

	public IRestModel getModel() {
		return model;
	}

	public IResource getResource() {
		return resource;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean canLoad() {
		return resource.exists();
	}

	/**
	 * Parses the RAML file.
	 * 
	 * @return The parsed model.
	 */

	public IRestModel load() {
		// For a missing file nothing is registered or announced, and the current model, possibly
		// null, is returned.
		if (canLoad()) {
			InputStream input = null;
			try {
				// Registration comes before parsing, so an edit after a failed parse still
				// triggers a reload.
				ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
						IResourceChangeEvent.POST_CHANGE);
				input = new FileInputStream(resource.getLocation().toFile());
				Raml raml = new RamlDocumentBuilder(resourceLoader,
						new TagResolver[] {}).build(input, "");
				// On a parse failure these steps are skipped and model keeps its previous value,
				// which is null when called through reload.
				model = new RamlModel(raml, restProject, resource);
				model.initRootNodes();
			} catch (FileNotFoundException e) {
				RamlPlugin.getDefault().log(e);
			} catch (Exception e) {
				// Malformed or partially edited RAML raises ScannerException
				// or YAMLException; these are not logged.
				if (!(e instanceof ScannerException)
						&& !(e instanceof YAMLException))
					RamlPlugin.getDefault().log(e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						RamlPlugin.getDefault().log(e);
					}
				}
			}
			// A file that failed to parse still gets a model with a null Raml, so after this point
			// the model handed to the listener and returned by getModel is never null.
			if (model == null) {
				model = new RamlModel(null, restProject, resource);
			}
			loaded = true;
			// MODEL_ADDED is sent on every load of an existing file, including each reload after
			// an edit.
			listener.restModelChanged(new RestModelEvent(restProject,
					ModelEventType.MODEL_ADDED, model));
		}
		return model;
	}

	public IRestModel reload() {
		// Unregistering first leaves exactly one registration once load adds it again; if the file
		// is gone, the model stays null.
		model = null;
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		if (canLoad()) {
			return load();
		} else {
			return model;
		}
	}

	@Override
	public int hashCode() {
		// Hashes by the file so it stays consistent with equals.
		return resource.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RamlFileLoader) {
			return ((RamlFileLoader) obj).getResource().equals(resource);
		}
		return false;
	}

	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta rootDelta = event.getDelta();
		// findMember picks this file's delta out of the workspace-wide tree; null means the event
		// did not touch the file.
		IResourceDelta delta = rootDelta.findMember(resource.getFullPath());
		if (delta != null) {
			// Any CHANGED delta triggers a reload, whatever its flags say changed.
			if (delta.getKind() == IResourceDelta.CHANGED) {
				reload();
			} else if (delta.getKind() == IResourceDelta.REMOVED) {
				InternalModelManager.getInstance().removeLoader(restProject,
						this);
				// The removal event carries the last model loaded.
				listener.restModelChanged(new RestModelEvent(restProject,
						ModelEventType.MODEL_REMOVED, model));
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(
						this);
			}
		}
	}
}
