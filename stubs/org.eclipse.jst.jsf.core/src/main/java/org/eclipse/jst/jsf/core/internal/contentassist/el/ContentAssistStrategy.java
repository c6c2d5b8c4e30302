// Stand-in for WTP's org.eclipse.jst.jsf.core (served by no registry): the EL completions at a caret. The variables are the
// EL implicit objects and the managed beans of the project's faces-config.xml files; a chain "bean.a.b" is followed through
// the bean class's getters (JDT) and gives the properties and methods of the last type.
package org.eclipse.jst.jsf.core.internal.contentassist.el;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.symbol.IBeanInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IDescribedInDetail;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentAssistStrategy {

	private static final String[] IMPLICIT_OBJECTS = { "application", "applicationScope", "cookie", "facesContext", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"header", "headerValues", "initParam", "param", "paramValues", "request", "requestScope", "session", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"sessionScope", "view" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final String[] base;
	private final String prefix;

	ContentAssistStrategy(String[] base, String prefix) {
		this.base = base;
		this.prefix = prefix;
	}

	/** The proposals that replace the typed prefix before the context's position. */
	public List<ICompletionProposal> getProposals(IStructuredDocumentContext context) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		IProject project = getProject(context.getStructuredDocument());
		Map<String, String> beans = project == null ? new LinkedHashMap<String, String>() : getManagedBeans(project);
		int offset = context.getDocumentPosition() - prefix.length();
		if (base.length == 0) {
			for (String name : IMPLICIT_OBJECTS) {
				add(result, null, name, name, offset);
			}
			IJavaProject javaProject = project == null ? null : JavaCore.create(project);
			for (Map.Entry<String, String> bean : beans.entrySet()) {
				IType type = null;
				try {
					type = javaProject == null || !javaProject.exists() ? null : javaProject.findType(bean.getValue());
				} catch (JavaModelException e) {
					// the class is not found: an unresolved bean
				}
				add(result, new BeanSymbol(bean.getValue(), type), bean.getKey(), bean.getKey() + " - " + bean.getValue(), offset); //$NON-NLS-1$
			}
			return result;
		}
		try {
			IJavaProject javaProject = project == null ? null : JavaCore.create(project);
			String className = beans.get(base[0]);
			IType type = javaProject == null || className == null || !javaProject.exists() ? null : javaProject.findType(className);
			for (int i = 1; i < base.length && type != null; i++) {
				IMethod getter = findGetter(javaProject, type, base[i]);
				type = getter == null ? null : resolve(javaProject, getter.getDeclaringType(), getter.getReturnType());
			}
			Set<String> seen = new LinkedHashSet<String>();
			for (IType t = type; t != null; t = superclass(javaProject, t)) {
				for (IMethod method : t.getMethods()) {
					if (!Flags.isPublic(method.getFlags()) || method.isConstructor() || Flags.isStatic(method.getFlags())) {
						continue;
					}
					String property = propertyName(method);
					String name = property != null ? property : method.getElementName();
					String returnType = Signature.getSignatureSimpleName(method.getReturnType());
					if (seen.add(name)) {
						add(result, property != null ? new PropertySymbol(method) : new MethodSymbol(method), name,
								name + " : " + returnType + " - " + t.getElementName(), offset); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		} catch (JavaModelException e) {
			// no type information: no proposals
		}
		return result;
	}

	private void add(List<ICompletionProposal> result, IDescribedInDetail target, String name, String display, int offset) {
		if (name.startsWith(prefix)) {
			result.add(new DescribedInDetailCompletionProposal(target, name, offset, prefix.length(), display));
		}
	}

	private static final class BeanSymbol implements IBeanInstanceSymbol, IJavaTypeDescriptor2 {
		private final String className;
		private final IType type;

		BeanSymbol(String className, IType type) {
			this.className = className;
			this.type = type;
		}

		public String getDetailedDescription() {
			return className;
		}

		public boolean isTypeResolved() {
			return type != null;
		}

		public IJavaTypeDescriptor2 getJavaTypeDescriptor() {
			return this;
		}

		public IType getType() {
			return type;
		}
	}

	private static class MethodSymbol implements IBeanMethodSymbol {
		private final IMethod method;

		MethodSymbol(IMethod method) {
			this.method = method;
		}

		public String getDetailedDescription() {
			return method.getDeclaringType().getFullyQualifiedName() + "." + method.getElementName(); //$NON-NLS-1$
		}

		public IMethod getMethod() {
			return method;
		}
	}

	private static final class PropertySymbol extends MethodSymbol implements IBeanPropertySymbol {
		PropertySymbol(IMethod getter) {
			super(getter);
		}
	}

	/** "getName"/"isName" with no parameters gives "name"; null for other methods. */
	private static String propertyName(IMethod method) throws JavaModelException {
		String name = method.getElementName();
		if (method.getNumberOfParameters() != 0 || "V".equals(method.getReturnType())) { //$NON-NLS-1$
			return null;
		}
		int length = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		if (length == 0 || name.length() == length || name.equals("getClass")) { //$NON-NLS-1$
			return null;
		}
		return Character.toLowerCase(name.charAt(length)) + name.substring(length + 1);
	}

	private static IMethod findGetter(IJavaProject project, IType type, String property) throws JavaModelException {
		for (IType t = type; t != null; t = superclass(project, t)) {
			for (IMethod method : t.getMethods()) {
				if (property.equals(propertyName(method))) {
					return method;
				}
			}
		}
		return null;
	}

	private static IType superclass(IJavaProject project, IType type) throws JavaModelException {
		String name = type.getSuperclassName();
		if (name == null) {
			return null;
		}
		return type.isBinary() ? project.findType(name) : resolve(project, type, Signature.createTypeSignature(name, false));
	}

	private static IType resolve(IJavaProject project, IType declaring, String signature) throws JavaModelException {
		String name = Signature.toString(Signature.getTypeErasure(signature));
		if (declaring.isBinary()) {
			return project.findType(name);
		}
		String[][] resolved = declaring.resolveType(name);
		return resolved == null || resolved.length == 0 ? null
				: project.findType(resolved[0][0].length() == 0 ? resolved[0][1] : resolved[0][0] + "." + resolved[0][1]); //$NON-NLS-1$
	}

	private static IProject getProject(IDocument document) {
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
		if (model == null) {
			return null;
		}
		try {
			String location = model.getBaseLocation();
			IResource resource = location == null ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(location);
			return resource == null ? null : resource.getProject();
		} finally {
			model.releaseFromRead();
		}
	}

	/** Managed bean name to class name, from every faces-config.xml of the project. */
	private static Map<String, String> getManagedBeans(IProject project) {
		final List<IFile> configs = new ArrayList<IFile>();
		final Map<String, String> beans = new LinkedHashMap<String, String>();
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && "faces-config.xml".equals(resource.getName())) { //$NON-NLS-1$
					configs.add((IFile) resource);
				}
				return !resource.isDerived();
			});
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			for (IFile config : configs) {
				try (InputStream in = config.getContents()) {
					NodeList list = builder.parse(in).getElementsByTagName("managed-bean"); //$NON-NLS-1$
					for (int i = 0; i < list.getLength(); i++) {
						String name = text((Element) list.item(i), "managed-bean-name"); //$NON-NLS-1$
						String className = text((Element) list.item(i), "managed-bean-class"); //$NON-NLS-1$
						if (name != null && className != null) {
							beans.put(name, className);
						}
					}
				} catch (Exception e) {
					// an unreadable configuration file holds no beans
				}
			}
		} catch (CoreException | javax.xml.parsers.ParserConfigurationException e) {
			// no configuration files: no beans
		}
		return beans;
	}

	private static String text(Element bean, String child) {
		NodeList list = bean.getElementsByTagName(child);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
