/*
 * Represents one JAX-RS resource type as a top-level container: init walks the JDT type's methods
 * once and sorts each into resource methods or sub-resource locators. A method becomes a
 * JaxRsMethod when it carries an HTTP-method annotation; otherwise it is tried as a sub-resource
 * locator, and methods fitting neither are dropped. Both lists are sorted by canonical path and
 * made unmodifiable, and the getters return null until init has run.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.RestModelElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class JaxRsClass extends JaxRsModelElement implements IRestContainer {
	/**
	 * Orders by the string form of the canonical path; JaxRsMethod appends ~ and its method type,
	 * so methods sharing a path sort by that name, e.g. ~DELETE/ before ~GET/.
	 */
	private static final Comparator<JaxRsModelElement> COMPARATOR = new Comparator<JaxRsModelElement>() {
		@Override
		public int compare(JaxRsModelElement o1, JaxRsModelElement o2) {
			return o1.getCanonicalPath().toString().compareTo(o2.getCanonicalPath().toString());
		}
	};
	private List<JaxRsMethod> restMethods;
	private List<JaxRsSubResourceLocator> restSubResources;

	JaxRsClass(JaxRsModel model, IType jdtModel) {
		super(model, jdtModel);
	}

	void init() {
		restSubResources = new ArrayList<JaxRsSubResourceLocator>();
		restMethods = new ArrayList<JaxRsMethod>();
		try {
			// JDT getMethods lists only methods declared in this type, not inherited ones.
			for ( IMethod m : ((IType) jdtModel).getMethods() ) {
				// create returns null when no HTTP-method annotation is found, and only then is
				// locator detection tried.
				JaxRsMethod rm = JaxRsMethod.create(this, m);
				if ( rm != null ) {
					restMethods.add(rm);
				} else {
					JaxRsSubResourceLocator subResource = JaxRsSubResourceLocator.create(this, m);
					if ( subResource != null ) {
						restSubResources.add(subResource);
					}
				}
			}
		} catch (JavaModelException e) {
			// JDT failures abort init as an unchecked exception with the cause attached.
			throw new IllegalStateException(e);
		}
		Collections.sort(restSubResources, COMPARATOR);
		restSubResources = Collections.unmodifiableList(restSubResources);
		Collections.sort(restMethods, COMPARATOR);
		restMethods = Collections.unmodifiableList(restMethods);
	}

	@Override
	public String getName() {
		return ((IType)jdtModel).getElementName();
	}
	
	@Override
	public Collection<JaxRsMethod> getMethods() {
		return this.restMethods;
	}
	
	@Override
	public Collection<JaxRsSubResourceLocator> getSubContainers() {
		return this.restSubResources;
	}
	
	@Override
	public RestModelElementType getType() {
		return RestModelElementType.CONTAINER;
	}
	
	@Override
	public IType getJdtModel() {
		return (IType)super.getJdtModel();
	}
	
	/**
	 * Null when JDT finds no attached Javadoc; lookup failures are rethrown as
	 * IllegalStateException.
	 */
	public String getDocumentation() {
		try {
			return ((IType) jdtModel).getAttachedJavadoc(new NullProgressMonitor());
		} catch (JavaModelException e) {
			throw new IllegalStateException();
		}
	}

	@Override
	public IRestContainer getParent() {
		// Resource classes are roots of the container tree, so they have no parent.
		return null;
	}
	
}
