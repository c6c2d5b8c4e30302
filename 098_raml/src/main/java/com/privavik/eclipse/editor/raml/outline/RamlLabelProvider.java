/*
 * Gives each outline node its text and icon. Group nodes, which are raw Lists and Maps, are named
 * by the type of their first entry: a list starting with a DocumentationItem is "Documentation", a
 * list whose first map holds a Template or SecurityScheme is "Traits" or "Security Schemes", and a
 * map of Response or QueryParameter is "Responses" or "Query Parameters". Model objects show their
 * title, relative URI, method name, display name, type, description or parameter name.
 */
package com.privavik.eclipse.editor.raml.outline;

import com.privavik.eclipse.editor.raml.RamlPlugin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.raml.model.Action;
import org.raml.model.DocumentationItem;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.Response;
import org.raml.model.SecurityScheme;
import org.raml.model.Template;
import org.raml.model.parameter.QueryParameter;

public class RamlLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// A list that matches none of these checks is not a Map either, so it falls through to the
		// base label.
		if (element instanceof List) {
			List<?> list = (List) element;
			if (!list.isEmpty()) {
				Object value = list.get(0);
				if (value instanceof DocumentationItem) {
					return "Documentation";
				}
				if (value instanceof Map) {
					Map<?, ?> map = (Map) value;
					Set<?> keys = map.keySet();
					if (keys.size() > 0) {
						Object key = keys.iterator().next();
						Object mapValue = map.get(key);
						if (mapValue instanceof Template) {
							return "Traits";
						}
						if (mapValue instanceof SecurityScheme) {
							return "Security Schemes";
						}
					}
				}
			}
		}
		if (element instanceof Map) {
			Map<?, ?> map = (Map) element;
			Set<?> keys = map.keySet();
			if (keys.size() > 0) {
				Object key = keys.iterator().next();
				Object mapValue = map.get(key);
				if (mapValue instanceof Response) {
					return "Responses";
				}
				if (mapValue instanceof QueryParameter) {
					return "Query Parameters";
				}
				// A map whose first value is of another type is labelled by its first key, e.g. a
				// security scheme entry {oauth: scheme} shows "oauth".
				if (key instanceof String) {
					return (String) key;
				}
			}
		}
		if (element instanceof Raml) {
			Raml raml = (Raml) element;
			String title = raml.getTitle();
			// A missing or empty title shows "Untitled".
			return title != null && !title.isEmpty() ? title : "Untitled";
		}
		if (element instanceof Resource) {
			Resource resource = (Resource) element;
			return resource.getRelativeUri();
		}
		if (element instanceof Action) {
			Action action = (Action) element;
			// The enum constant name is shown, e.g. GET.
			return action.getType().name();
		}
		if (element instanceof Template) {
			Template template = (Template) element;
			return template.getDisplayName();
		}
		if (element instanceof DocumentationItem) {
			DocumentationItem doc = (DocumentationItem) element;
			return doc.getTitle();
		}
		if (element instanceof SecurityScheme) {
			SecurityScheme scheme = (SecurityScheme) element;
			return scheme.getType();
		}
		if (element instanceof Response) {
			Response response = (Response) element;
			// The served parser's response carries no YAML node (its code); its description is shown.
			return response.getDescription();
		}
		if (element instanceof NamedParameter) {
			NamedParameter param = (NamedParameter) element;
			return param.getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof Raml) {
			return RamlPlugin.getDefault().getImage("icons/obj16/rest.png");
		}
		if (element instanceof Resource) {
			return RamlPlugin.getDefault().getImage("icons/obj16/node.png");
		}
		if (element instanceof Action) {
			String id = null;
			Action action = (Action) element;
			switch (action.getType()) {
			case GET:
				id = "icons/obj16/get.png";
				break;
			case POST:
				id = "icons/obj16/post.png";
				break;
			case PUT:
				id = "icons/obj16/put.png";
				break;
			case DELETE:
				id = "icons/obj16/delete.png";
				break;
			case HEAD:
				id = "icons/obj16/head.png";
				break;
			// Other action types get no icon id and fall through to the base image.
			default:
				break;
			}
			if (id != null) {
				return RamlPlugin.getDefault().getImage(id);
			}
		}
		// The base LabelProvider returns null here, so these nodes show no icon.
		return super.getImage(element);
	}

}
