/*
 * Wraps a parsed RAML resource as a container in the REST tree. Its path comes from the resource's
 * relative URI, and its name comes from the display name or a shortened description. getMethods
 * creates new method wrappers on every call, separate from the ones RamlModel adds to the roots.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.model.RestPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.Resource;

/**
 * RAML Resource Model Element
 *
 */
public class RamlResource extends RamlModelElement implements IRestContainer {

    private Resource resource;

    /**
     * Constructor
     */
    public RamlResource(Resource resource, IRestModelRoot root, IRestContainer parent) {
        // The relative URI becomes this element's path segment, which getPath appends to the
        // parent's path.
        super(root, parent, new RestPath(resource.getRelativeUri()));
        this.resource = resource;
    }

    @Override
    public String getName() {
        // Uses the display name first. Otherwise a description longer than 15 characters is cut to
        // its first 11 characters plus "...", so a 20-character description becomes 14 characters.
        // With neither, the name is empty.
        String name = resource.getDisplayName();
        if (name == null) {
            name = resource.getDescription();
            if (name != null) {
                if (name.length() > 15) {
                    name = name.substring(0, 11) + "...";
                }
            } else {
                name = "";
            }
        }
        return name;
    }

    @Override
    public RestModelElementType getType() {
        return RestModelElementType.CONTAINER;
    }

    @Override
    public Collection<? extends IRestMethod> getMethods() {
        // Creates new RamlMethod objects on every call, so they are not the same instances that
        // the model root holds.
        Map<ActionType, Action> actions = resource.getActions();
        Collection<Action> values = actions.values();

        List<IRestMethod> methods = new ArrayList<IRestMethod>();

        for (Action action : values) {
            methods.add(new RamlMethod(action, getModelRoot(), this));
        }

        return methods;
    }

    @Override
    public Collection<? extends IRestContainer> getSubContainers() {
        // Sub-resources are not returned here; nesting is shown only through the parent links.
        return Collections.emptyList();
    }

    @Override
    public Object getRamlNode() {
        return resource;
    }
}
