/*
 * Reads parameters and media types straight from one parsed RAML action for the method that holds
 * it as a contributor. Each getter goes back to the action on every call, so results follow the
 * current state of the action.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.model.RestPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.raml.model.Action;
import org.raml.model.MimeType;
import org.raml.model.Response;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

public class RamlMethodContributor extends RamlModelElement implements IRestMethodContributor {

	private Action action;

	public RamlMethodContributor(Action action, IRestModelRoot root, RamlMethod parent, RestPath relativePath) {
		super(root, parent, relativePath);
		this.action = action;
	}

	@Override
	public IRestMethod getParent() {
		return (IRestMethod) super.getParent();
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public RestModelElementType getType() {
		return RestModelElementType.CONTRIBUTOR;
	}

	/**
	 * Returns the media type keys of the first response's body as the map's key set, or an empty
	 * set when that response has no body or the action has no responses.
	 */
	@Override
	public Collection<String> getProducedContentTypes() {
		Map<String, Response> responses = action.getResponses();
		Set<String> keys = responses.keySet();
		// only the first declared response is considered
		for (String key : keys) {
			Response response = responses.get(key);
			Map<String, MimeType> body = response.getBody();
			if (body != null) {
				return body.keySet();
			}
			return Collections.emptySet();
		}

		return Collections.emptySet();
	}

	@Override
	public Collection<String> getConsumedContentTypes() {
		// The request body's keys are the media types accepted; an action with no body yields an
		// empty set.
		Map<String, MimeType> body = action.getBody();
		if (body != null) {
			return body.keySet();
		}
		return Collections.emptySet();
	}

	@Override
	public Collection<IRestMethodParameter> getParameters() {
		// Query parameters come first, then base URI parameters as path parameters, each group in
		// its map's order. From each base URI list only the first entry supplies the default
		// value.
		List<IRestMethodParameter> parameters = new ArrayList<IRestMethodParameter>();
		Map<String, QueryParameter> queryParams = action.getQueryParameters();
		Set<String> queryKeys = queryParams.keySet();
		for (String paramName : queryKeys) {
			parameters.add(RamlMethodParameter.createQueryParameter(paramName, queryParams.get(paramName)));
		}
		Map<String, List<UriParameter>> uriParams = action.getBaseUriParameters();
		Set<String> uriKeys = uriParams.keySet();
		for (String paramName : uriKeys) {
			parameters.add(RamlMethodParameter.createPathParameter(paramName, uriParams.get(paramName).get(0)));
		}

		return parameters;
	}

	@Override
	public Object getRamlNode() {
		return action;
	}

}
