/*
 * Represents a method annotated with Path whose return type resolves to a resource class of the
 * model, and exposes that class's methods and locators as a container nested under the declaring
 * container. create checks the annotation and resolves the return type. The constructor then wraps
 * each method of the target class in an inner adapter that reports this locator as its parent, and
 * rebuilds each nested locator with this instance as parent. The parent chain built this way
 * drives both path composition and cycle detection. A locator whose target already appears among
 * its ancestors is kept, but with empty method and container lists.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;
import com.privavik.eclipse.rest.jaxrs.model.IJaxRsModelElement;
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

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.SourceType;

public class JaxRsSubResourceLocator extends JaxRsModelElement implements
		IRestContainer {

	/**
	 * Container that declared the locator method, either a resource class or an enclosing locator;
	 * it is also where the ancestor walk in isAcyclic starts.
	 */
	private IRestContainer parent;

	/**
	 * Resource class the locator method returns; its methods and locators are what this container
	 * exposes.
	 */
	private JaxRsClass subResourceClass;

	/**
	 * Copies of the target class's locators, re-parented onto this instance; empty when a cycle
	 * was detected.
	 */
	private List<IRestContainer> subResources;

	/**
	 * Target class methods wrapped as SubResourceMethod; empty when a cycle was detected.
	 */
	private List<IRestMethod> methods;

	/**
	 * Adapter that delegates to the wrapped class method for everything except the model root, the
	 * parent and the full path, which come from the enclosing locator so the method appears under
	 * the locator's URL.
	 */
	private class SubResourceMethod implements IRestMethod, IJaxRsModelElement {

		private JaxRsMethod method;

		public SubResourceMethod(IRestMethod method) {
			// The cast expects a JaxRsMethod, which the constructor supplies from the target
			// class's getMethods.
			this.method = (JaxRsMethod) method;
		}

		@Override
		public IRestModelRoot getModelRoot() {
			return JaxRsSubResourceLocator.this.getModelRoot();
		}

		@Override
		public IRestContainer getParent() {
			return JaxRsSubResourceLocator.this;
		}

		@Override
		public String getName() {
			return method.getName();
		}

		@Override
		public RestPath getPath() {
			// The full path is the locator's path with the method's own relative path appended, so
			// the same class method gets a different path under each locator that reaches it.
			return JaxRsSubResourceLocator.this.getPath().append(
					getRelativePath());
		}

		@Override
		public String getCanonicalPath() {
			// An empty path gives "/", so the result always has a slash before the "~" marker; the
			// method type's enum name follows, and a final "/" closes the string.
			String path = getPath().segmentCount() == 0 ? "/" : getPath()
					.toString() + "/";
			return path + "~" + getMethodType().name() + "/";
		}

		@Override
		public RestPath getRelativePath() {
			return method.getRelativePath();
		}

		@Override
		public RestModelElementType getType() {
			return RestModelElementType.METHOD;
		}

		@Override
		public MethodType getMethodType() {
			return method.getMethodType();
		}

		@Override
		public Collection<IRestMethodParameter> getParameters() {
			return method.getParameters();
		}

		@Override
		public Collection<String> getProducedContentTypes() {
			return method.getProducedContentTypes();
		}

		@Override
		public Collection<String> getConsumedContentTypes() {
			return method.getConsumedContentTypes();
		}

		@Override
		public IMember getJdtModel() {
			return method.getJdtModel();
		}

		@Override
		public String toString() {
			return method.toString();
		}

		@Override
		public Collection<IRestMethodContributor> getContributors() {
			return method.getContributors();
		}

	}


	private JaxRsSubResourceLocator(IRestContainer parent,
			JaxRsClass subResourceClass, IMethod jdtModel) {
		// The model root is taken from the target class rather than the parent, while the JDT
		// element is the locator method itself.
		super(subResourceClass.getModelRoot(), jdtModel);
		this.parent = parent;
		this.subResourceClass = subResourceClass;

		// This must run after parent and subResourceClass are set, since isAcyclic reads both.
		if (isAcyclic()) {
			//only create subcontainer if we do not run into infinite loop
			methods = new ArrayList<IRestMethod>();
			for (JaxRsMethod method : subResourceClass.getMethods()) {
				methods.add(new SubResourceMethod(method));
			}
			subResources = new ArrayList<IRestContainer>();
			for (JaxRsSubResourceLocator sub : subResourceClass
					.getSubContainers()) {
				// Each nested locator is rebuilt rather than reused so that its parent is this
				// instance, and its constructor repeats the cycle check against the longer chain.
				// For example, if A returns B and B returns A, the rebuilt locator for A finds
				// class A as an ancestor and gets no children.
				subResources.add(new JaxRsSubResourceLocator(this, sub.subResourceClass, sub.getJdtModel()));
			}
		} else {
			methods = Collections.emptyList();
			subResources = Collections.emptyList();
		}

	}

	private boolean isAcyclic() {
		// Walks up through getParent until it returns null, comparing containers by identity.
		for (IRestContainer tmp = parent; tmp != null; tmp = (IRestContainer) tmp.getParent()) {
			// A target counts as an ancestor when it is either the declaring class or the target
			// of an enclosing locator.
			if (tmp instanceof JaxRsClass && tmp == subResourceClass) {
				return false;
			} else if (tmp instanceof JaxRsSubResourceLocator && ((JaxRsSubResourceLocator)tmp).subResourceClass == subResourceClass) { 
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		// The JDT method name, then "() -> ", then the target class's name.
		return ((IMethod) jdtModel).getElementName() + "() -> " + subResourceClass.getName();
	}

	@Override
	public RestModelElementType getType() {
		return RestModelElementType.CONTAINER;
	}

	@Override
	public Collection<IRestMethod> getMethods() {
		return methods;
	}

	@Override
	public Collection<IRestContainer> getSubContainers() {
		return subResources;
	}

	@Override
	public IRestContainer getParent() {
		return parent;
	}

	@Override
	public IMethod getJdtModel() {
		return (IMethod) super.getJdtModel();
	}

	public static JaxRsSubResourceLocator create(JaxRsClass jaxRsClass,
			IMethod method) {
		try {
			// Only the first annotation named Path, simple or fully qualified, decides; a Path
			// method whose return type does not resolve also yields null.
			for (IAnnotation annotation : method.getAnnotations()) {
				if ("Path".equals(annotation.getElementName())
						|| "javax.ws.rs.Path"
								.equals(annotation.getElementName())) {
					JaxRsClass subRes = resolveMethodType(jaxRsClass, method);
					if (subRes != null) {
						return new JaxRsSubResourceLocator(jaxRsClass,
								subRes, method);
					}
					return null;
				}
			}
		} catch (JavaModelException e) {
			// A JDT lookup failure is logged, and the method is then treated as not being a
			// locator.
			JaxRsCorePlugin.getDefault().log(e);
		}
		// not a sub resource/container
		return null;
	}

	private static JaxRsClass resolveMethodType(JaxRsClass owner,
			IMethod method) throws JavaModelException {
		// The return type is a JDT type signature. Only the unresolved source form "Q...;" is
		// handled; other signature forms give null.
		String returnType = method.getReturnType();
		if (returnType.startsWith("Q") && returnType.endsWith(";")) {
			IType ownerType = method.getDeclaringType();
			String typeName = returnType.substring(1, returnType.length() - 1);
			// resolveType returns pairs of package and simple name, or null when the name cannot
			// be resolved.
			String[][] resolveType = ownerType.resolveType(typeName);
			if (resolveType == null) {
				return null;
			}
			// Only a single unambiguous match is used; several candidates give null.
			if (resolveType.length == 1) {
				// An empty package part means the default package, so only the simple name is
				// looked up.
				IType type = ownerType.getJavaProject().findType(
						resolveType[0][0].length() == 0 ? resolveType[0][1]
								: resolveType[0][0] + '.' + resolveType[0][1]);
				// Only types from source in the project are accepted; binary types give null.
				if (type != null && type instanceof SourceType) {
					// The model root maps the JDT type to the model's JaxRsClass for it.
					return owner.getModelRoot().resolveType(type);
				}
			}
		}
		return null;
	}
}
