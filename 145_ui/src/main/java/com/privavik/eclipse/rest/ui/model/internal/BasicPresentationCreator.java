/*
 * Base for presentation builders: the constructor runs the subclass's buildPresentation once on
 * the model and keeps that list, which getPresentation returns on every later call without
 * rebuilding. createUIElement is the shared node factory that subclasses call for each model
 * element.
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.Collection;
import java.util.List;

public abstract class BasicPresentationCreator implements IPresentationCreator {
    private List<ModelPresentationNode> presentation;

    public BasicPresentationCreator(IRestModelRoot model) {
        this.presentation = buildPresentation(model);
    }

    @Override
    final public List<ModelPresentationNode> getPresentation() {
        return presentation;
    }

    protected abstract List<ModelPresentationNode> buildPresentation(IRestModelRoot model);

    /**
     * Wraps the element in a node. A method with two or more contributors also gets one empty-path
     * child per contributor; for example, two contributors give two children, and a single
     * contributor gives none.
     */
    protected ModelPresentationNode createUIElement(String path, IRestModelElement modelElement) {
        ModelPresentationNode node = new ModelPresentationNode(path, modelElement);
        if(modelElement instanceof IRestMethod && ((IRestMethod)modelElement).getContributors().size() > 1) {
            Collection<IRestMethodContributor> contributors = ((IRestMethod)modelElement).getContributors();
            for(IRestMethodContributor contributor : contributors) {
                node.addChild(new ModelPresentationNode("", contributor));
            }
            return node;
        }

        return node;
    }
}
