/*
 * Models one resource method with its HTTP method type, and merges its parameters and produced and
 * consumed content types from a list of contributors. The constructor installs a
 * JaxRsRestMethodContributor for the method itself, and addContributor appends more. Each merged
 * collection is computed on first request and cached, so contributors added afterwards are not
 * reflected in an already cached collection.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.MethodType;
import com.privavik.eclipse.rest.model.RestModelElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public class JaxRsMethod extends JaxRsModelElement implements IRestMethod {

	/**
	 * Maps both the bare enum name and the javax.ws.rs-qualified name to the MethodType, so an
	 * annotation written as GET or as javax.ws.rs.GET resolves alike, provided the enum constant's
	 * name equals the annotation name.
	 */
	private static final Map<String, MethodType> methodMap = new HashMap<String, MethodType>();

	static {
		for ( MethodType mt : MethodType.values() ) {
			methodMap.put(mt.name(), mt);
			methodMap.put("javax.ws.rs." + mt.name(), mt);
		}
	}
	
	private Collection<IRestMethodParameter> params;
	private Collection<String> produced;
	private Collection<String> consumed;
	private MethodType methodType;
	private List<IRestMethodContributor> contributors;
	private JaxRsClass parent;

	/**
	 * Private: instances come only from create, which has already found the method type.
	 */
	private JaxRsMethod(JaxRsClass parent, IMethod jdtModel, MethodType methodType) {
		super(parent.getModelRoot(), jdtModel);
		contributors = new ArrayList<IRestMethodContributor>();
		this.parent = parent;
		this.methodType = methodType;
		contributors.add(new JaxRsRestMethodContributor(this, parent.getModelRoot(), jdtModel));
	}
	
	public JaxRsClass getParent() {
		return this.parent;
	}
	
	@Override
	public String getName() {
		return ((IMethod)jdtModel).getElementName() + "()";
	}
	
	public MethodType getMethodType() {
		return this.methodType;
	}
	
	@Override
	public RestModelElementType getType() {
		return RestModelElementType.METHOD;
	}
	
	public Collection<IRestMethodParameter> getParameters() {
		if ( params == null ) {
			// With exactly one contributor its collection is returned as is; otherwise all
			// contributors' parameters are concatenated in order, duplicates kept, into an
			// unmodifiable collection. Example: contributors with 2 and 1 parameters give 3.
			if ( contributors.size() != 1 ) {
				params = new ArrayList<IRestMethodParameter>();
				for ( IRestMethodContributor contributor : contributors ) {
					params.addAll(contributor.getParameters());
				}
				params = Collections.unmodifiableCollection(params);
			} else {
				params = contributors.get(0).getParameters();
			}
		}
		return params;
	}

	public Collection<String> getProducedContentTypes() {
		// Same one-or-many merge and caching as getParameters.
		if ( produced == null ) {
			if ( contributors.size() != 1 ) {
				produced = new ArrayList<String>();
				for ( IRestMethodContributor contributor : contributors ) {
					produced.addAll(contributor.getProducedContentTypes());
				}
				produced = Collections.unmodifiableCollection(produced);
			} else {
				produced = contributors.get(0).getProducedContentTypes();
			}
		}
		return produced;
	}
	
	public Collection<String> getConsumedContentTypes() {
		// Same one-or-many merge and caching as getParameters.
		if ( consumed == null ) {
			if ( contributors.size() != 1 ) {
				consumed = new ArrayList<String>();
				for ( IRestMethodContributor contributor : contributors ) {
					consumed.addAll(contributor.getConsumedContentTypes());
				}
				consumed = Collections.unmodifiableCollection(consumed);
			} else {
				consumed = contributors.get(0).getConsumedContentTypes();
			}
		}
		return consumed;
	}
	
	@Override
	public String getCanonicalPath() {
		// Adds the HTTP method to the inherited path, e.g. an inherited path P on a GET method
		// becomes P~GET/, so methods sharing a path still get distinct canonical paths.
		return super.getCanonicalPath() + "~" + getMethodType().name() +"/";
	}

	public static JaxRsMethod create(JaxRsClass restType, IMethod method) throws JavaModelException {
		// The first annotation whose JDT element name is a key in methodMap decides the type;
		// later ones are ignored. Returns null when none matches, which JaxRsClass takes as the
		// cue to try a sub-resource locator.
		for ( IAnnotation annotation : method.getAnnotations() ) {
			MethodType mt = methodMap.get(annotation.getElementName());
			if ( mt != null ) {
				return new JaxRsMethod(restType, method, mt);
			}
		}
		return null;
	}

	public Collection<IRestMethodContributor> getContributors() {
		// Returns the live list, so callers see later additions.
		return this.contributors;
	}

	/**
	 * The cast allows only JaxRsRestMethodContributor instances; any other type throws
	 * ClassCastException before the list changes. The added contributor is re-parented to this
	 * method.
	 */
	public void addContributor(IRestMethodContributor contributor) {
		((JaxRsRestMethodContributor)contributor).setParent(this);
		this.contributors.add(contributor);
	}
}
