/*
 * Builds a tree that follows the model's container nesting. Each root container becomes a
 * top-level node labelled with its full path, and addFlatPathsForType recursively adds the
 * container's methods and then its sub-containers as children. Child labels come from preparePath,
 * which trims the enclosing container's path so a child shows only the part after it.
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.ArrayList;
import java.util.List;

public class FlatPresentationCreator extends BasicPresentationCreator {
    public FlatPresentationCreator(IRestModelRoot model) {
        super(model);
    }

    @Override
    protected List<ModelPresentationNode> buildPresentation(IRestModelRoot model) {
        List<ModelPresentationNode> resultList = new ArrayList<ModelPresentationNode>();
        for(IRestContainer restType : model.getRootNodes()) {
            String path = restType.getPath().toString();
            ModelPresentationNode pathNode = createUIElement(path, restType);
            addFlatPathsForType(pathNode, restType);
            resultList.add(pathNode);
        }

        return resultList;
    }

    private void addFlatPathsForType(ModelPresentationNode parentNode, IRestContainer type) {
        // The container's own full path is used for trimming, not its node label, which may
        // already be shortened.
        String parentPath = type.getPath().toString();

        for(IRestMethod restMethod : type.getMethods()) {
            parentNode.addChild(createUIElement(preparePath(parentPath, restMethod.getPath().toString()), 
                restMethod));
        }
        for(IRestContainer subResLoc : type.getSubContainers()) {
            ModelPresentationNode subRes = createUIElement(preparePath(parentPath,
                subResLoc.getPath().toString()), subResLoc);
            parentNode.addChild(subRes);

            addFlatPathsForType(subRes, subResLoc);
        }
    }

    private String preparePath(String parentPath, String path) {
        // Strips the parent path prefix and then one leading slash. For parent "/users" and child
        // "/users/{id}", this gives "/{id}" and then "{id}". A child that does not start with the
        // parent path only loses its leading slash.
        if(path.startsWith(parentPath)) {
            path = path.substring(parentPath.length());
        }
        if(path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
