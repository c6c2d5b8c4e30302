/*
 * Builds the REST model for one parsed RAML document and groups its methods into roots, each root
 * sharing one list of expanded base URIs. initRootNodes first works out the default URIs from the
 * document's base URI, its enumerated base URI parameters and its version, and creates a default
 * root from them. It then walks the resource tree recursively, and any resource or action that
 * declares its own base URI parameters gets a fresh root with further expanded URIs. createRoot
 * adds every root to the shared roots list, and each root is loaded once the walk ends. URIBuilder
 * holds a URI template and its parameter values, and substitutes the values only when the URIs are
 * rendered as strings.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.parameter.UriParameter;

/**
 * RAML model
 *
 */
public class RamlModel implements IRestModel {
    /**
     * Template used when the document declares no base URI, so URI expansion still has something
     * to work on.
     */
    private static final String DEFAULT_BASE_URI = "{not-defined}";
    /**
     * Parameter name that receives the document version, so a "{version}" placeholder in the base
     * URI gets replaced.
     */
    private static final String VERSION_PARAM = "version";

    private Raml raml;
    private IFile file;
    private IRestProject project;

    /**
     * Only createRoot adds to this list; while it is empty, initRootNodes treats the model as not
     * yet built.
     */
    private List<IRestModelRoot> roots;

    /**
     * Parameter values are stored first and applied only when createtBaseURI renders the template.
     */
    private class URIBuilder {

        private String baseURI;
        private Map<String, String> parameters;

        public URIBuilder(String baseURI) {
            super();
            this.baseURI = baseURI;
            this.parameters = new HashMap<String, String>();
        }

        public void setParameter(String key, String value) {
            parameters.put(key, value);
        }

        public String createtBaseURI() {
            String result = baseURI;
            Set<String> keys = parameters.keySet();
            for (String key : keys) {
                String value = parameters.get(key);
                result = result.replaceAll("\\{" + key + "\\}", value);
            }

            return result;
        }

        /**
         * Gives the copy its own parameter map, so generateURIs can set a value on the copy
         * without changing the builder it came from.
         */
        public URIBuilder copy() {
            URIBuilder builder = new URIBuilder(baseURI);
            builder.parameters.putAll(parameters);
            return builder;
        }

    }

    public RamlModel(Raml raml, IRestProject project, IFile file) {
        this.raml = raml;
        this.project = project;
        this.file = file;
        roots = new ArrayList<IRestModelRoot>();
    }

    @Override
    public IRestModelProvider getModelProvider() {
        return InternalModelManager.getInstance().getModelProvider();
    }

    @Override
    public IRestProject getRestProject() {
        return project;
    }

    @Override
    public String getName() {
        return file.getProjectRelativePath().toString();
    }

    @Override
    public List<IRestModelRoot> getModelRoots() {
        return roots;
    }

    public IFile getSourceFile() {
        return file;
    }

    /**
     * Builds only while roots is empty, so later calls do nothing. The default root is created
     * before any resource is walked, which makes it the first root even if it receives no methods.
     */
    public void initRootNodes() {
        if (roots.isEmpty()) {
            Map<String, Resource> resources = raml.getResources();
            Collection<Resource> values = resources.values();

            List<URIBuilder> defaulBaseURIs = createDefaultURIs();
            RamlModelRoot defaultRoot = createRoot(defaulBaseURIs);

            for (Resource resource : values) {
                generateRootNodes(resource, defaulBaseURIs, defaultRoot, null);
            }

            // Loading has to wait until the walk is finished, because load reads the collected
            // methods and then freezes the root's node list.
            for (IRestModelRoot root : roots) {
                ((RamlModelRoot) root).load();
            }
        }
    }

    private List<String> transformURIs(List<URIBuilder> uriBuilders) {
        List<String> baseURIs = new ArrayList<String>();
        for (URIBuilder uriBuilder : uriBuilders) {
            baseURIs.add(uriBuilder.createtBaseURI());
        }
        return baseURIs;
    }

    /**
     * A child resource inherits its parent's URIs and root unless it declares base URI parameters,
     * and those then become the defaults for its own children.
     */
    private void generateRootNodes(Resource resource, List<URIBuilder> defaultURIs, RamlModelRoot root,
        IRestContainer parent) {

        List<URIBuilder> baseURIs = defaultURIs;

        RamlModelRoot currentRoot = root;
        if (hasBaseUriParameters(resource)) {
            baseURIs = createCustomURIs(resource.getBaseUriParameters(), defaultURIs);
            currentRoot = createRoot(baseURIs);
        }

        // A top-level resource hangs under the single root container of its root, and a nested
        // resource hangs under its parent resource.
        IRestContainer container = new RamlResource(resource, currentRoot, parent != null ? parent
            : currentRoot.getRootNodes().get(0));

        if (resource.getActions().size() > 0) {

            Map<ActionType, Action> actions = resource.getActions();
            Collection<Action> values = actions.values();

            // An action with its own base URI parameters gets a new root for itself, expanded from
            // the resource's URIs, while its container is still the shared resource element.
            for (Action action : values) {
                Map<String, List<UriParameter>> uriParams = action.getBaseUriParameters();
                if (uriParams != null && uriParams.size() > 0) {
                    List<URIBuilder> customBaseURIs = createCustomURIs(uriParams, baseURIs);
                    RamlModelRoot customRoot = createRoot(customBaseURIs);
                    customRoot.addMethod(new RamlMethod(action, customRoot, container));
                } else {
                    currentRoot.addMethod(new RamlMethod(action, currentRoot, container));
                }
            }
        }

        Map<String, Resource> resources = resource.getResources();
        Collection<Resource> values = resources.values();
        for (Resource subResource : values) {
            generateRootNodes(subResource, baseURIs, currentRoot, container);
        }
    }

    private RamlModelRoot createRoot(List<URIBuilder> baseURIs) {
        RamlModelRoot root;
        root = new RamlModelRoot(raml, transformURIs(baseURIs), this);
        roots.add(root);
        return root;
    }

    /**
     * Starts from a new list holding the incoming builders, because generateURIs clears the list
     * it is given and the caller's list must stay intact. Every enumeration multiplies the number
     * of URIs.
     */
    private List<URIBuilder> createCustomURIs(Map<String, List<UriParameter>> uriParams,
        List<URIBuilder> defaultURIs) {
        List<URIBuilder> baseURIs = new ArrayList<URIBuilder>();
        baseURIs.addAll(defaultURIs);
        Set<String> paramNames = uriParams.keySet();
        for (String paramName : paramNames) {
            List<UriParameter> params = uriParams.get(paramName);
            for (UriParameter uriParameter : params) {
                List<String> enumValues = uriParameter.getEnumeration();
                generateURIs(baseURIs, paramName, enumValues);
            }
        }
        return baseURIs;
    }

    private List<URIBuilder> createDefaultURIs() {
        List<URIBuilder> baseURIs = new ArrayList<RamlModel.URIBuilder>();
        String defaultBaseURI = raml.getBaseUri();
        if (defaultBaseURI == null) {
            defaultBaseURI = DEFAULT_BASE_URI;
        }
        // Expansion starts from one builder for the base URI or the placeholder.
        baseURIs.add(new URIBuilder(defaultBaseURI));

        Map<String, UriParameter> uriParams = raml.getBaseUriParameters();

        Set<String> paramNames = uriParams.keySet();
        for (String paramName : paramNames) {

            List<String> enumValues = uriParams.get(paramName).getEnumeration();
            generateURIs(baseURIs, paramName, enumValues);
        }

        // The version is set after expansion, so every expanded builder receives it.
        String version = raml.getVersion();

        if (version != null) {
            for (URIBuilder baseURI : baseURIs) {
                baseURI.setParameter(VERSION_PARAM, version);
            }
            return baseURIs;
        } else {
            return baseURIs;
        }

    }

    /**
     * Forms a cartesian product: each builder is copied once per value. For example, 2 builders
     * and values [a, b, c] give 6 builders, ordered by value and then by builder. An empty
     * enumeration leaves the list unchanged, so that placeholder is never substituted.
     */
    private void generateURIs(List<URIBuilder> baseURIs, String paramName, List<String> enumValues) {
        if (!enumValues.isEmpty()) {
            // Takes a snapshot before clearing, because the same list receives the results.
            URIBuilder[] currentURIs = baseURIs.toArray(new URIBuilder[baseURIs.size()]);
            baseURIs.clear();
            for (String value : enumValues) {
                for (URIBuilder currentURI : currentURIs) {
                    URIBuilder updatedURI = currentURI.copy();
                    updatedURI.setParameter(paramName, value);
                    baseURIs.add(updatedURI);
                }
            }
        }
    }

    private boolean hasBaseUriParameters(Resource resource) {
        Map<String, List<UriParameter>> uriParams = resource.getBaseUriParameters();
        if (uriParams != null && uriParams.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
