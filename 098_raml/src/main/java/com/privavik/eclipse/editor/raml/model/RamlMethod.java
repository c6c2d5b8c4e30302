/*
 * Wraps one parsed RAML action as a REST method element with a fixed relative path of "/".
 * Parameters and content types come from its contributors. The constructor creates exactly one
 * contributor, which reads the same action. The aggregating getters concatenate results only when
 * the contributor list holds other than one entry.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.MethodType;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.model.RestPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.raml.model.Action;

public class RamlMethod extends RamlModelElement implements IRestMethod {

	private List<IRestMethodContributor> contributors;
	private Action action;

	public RamlMethod(Action action, IRestModelRoot root, IRestContainer parent) {
		super(root, parent, new RestPath("/"));
		contributors = new ArrayList<IRestMethodContributor>();
		this.action = action;
		contributors.add(new RamlMethodContributor(action, root, this, getPath()));
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getCanonicalPath() {
		// Appends "~", the method type and "/" to the inherited path, so an inherited path p with
		// a POST action gives p~POST/.
		return new StringBuilder(super.getCanonicalPath()).append("~").append(getMethodType().name()).append("/").toString();
	}

	@Override
	public RestModelElementType getType() {
		return RestModelElementType.METHOD;
	}

	@Override
	public MethodType getMethodType() {
		// Any action type other than the five listed falls back to GET.
		switch (action.getType()) {
		case GET:
			return MethodType.GET;
		case POST:
			return MethodType.POST;
		case PUT:
			return MethodType.PUT;
		case DELETE:
			return MethodType.DELETE;
		case HEAD:
			return MethodType.HEAD;
		default:
			return MethodType.GET;
		}
	}

	@Override
	public Collection<? extends IRestMethodParameter> getParameters() {
		// With exactly one contributor, that contributor's collection is returned as is. Otherwise
		// every contributor's parameters are copied into a new list and wrapped read-only.
		if (contributors.size() != 1) {
			Collection<IRestMethodParameter> params = new ArrayList<IRestMethodParameter>();
			for (IRestMethodContributor contributor : contributors) {
				params.addAll(((RamlMethodContributor) contributor).getParameters());
			}
			return Collections.unmodifiableCollection(params);
		}
		return ((RamlMethodContributor) contributors.get(0)).getParameters();
	}

	/**
	 * Combines results by the same one-or-many rule as getParameters.
	 */
	@Override
	public Collection<String> getProducedContentTypes() {
		if (contributors.size() != 1) {
			Collection<String> produced = new ArrayList<String>();
			for (IRestMethodContributor contributor : contributors) {
				produced.addAll(((RamlMethodContributor) contributor).getProducedContentTypes());
			}
			return Collections.unmodifiableCollection(produced);
		}
		return ((RamlMethodContributor) contributors.get(0)).getProducedContentTypes();

	}

	@Override
	public Collection<String> getConsumedContentTypes() {
		if (contributors.size() != 1) {
			Collection<String> consumed = new ArrayList<String>();
			for (IRestMethodContributor contributor : contributors) {
				consumed.addAll(((RamlMethodContributor) contributor).getConsumedContentTypes());
			}
			return Collections.unmodifiableCollection(consumed);
		}
		return ((RamlMethodContributor) contributors.get(0)).getConsumedContentTypes();
	}

	@Override
	public Object getRamlNode() {
		return action;
	}

	/**
	 * Equality and hash use only the wrapped action, so two methods wrapping equal actions are
	 * equal whatever their parent or root.
	 */
	@Override
	public int hashCode() {
		return action.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RamlMethod)
			return action.equals(((RamlMethod) obj).action);
		return false;
	}

	@Override
	public IRestContainer getParent() {
		return (IRestContainer) super.getParent();
	}

	/**
	 * Returns the live list, so contributors added through it are picked up by the aggregating
	 * getters.
	 */
	@Override
	public Collection<IRestMethodContributor> getContributors() {
		return contributors;
	}
}
