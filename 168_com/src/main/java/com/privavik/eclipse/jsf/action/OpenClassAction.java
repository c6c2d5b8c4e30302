/*
 * Action that opens, in the Java editor, the class named inside a JSF config element selected in a
 * selection provider. The static helpers map the element's tag type or node name to a caption and
 * to the child element holding the class name, then read that child's first text node. update
 * enables the action only for a single selected Element whose class name resolves. run calls
 * openClass through SafeRunner, so its exceptions are handled there rather than propagated.
 * openClass looks the name up in the Java project behind the active editor's input and shows an
 * error dialog when no such type exists.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFTagsUtil;
import com.privavik.eclipse.jsf.wizards.IWizardStrings;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IUpdate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Open a type in the editor referred to by the config XML.
 *   
 */
public final class OpenClassAction extends Action implements IUpdate {

	/**
	 * Returns a caption for an item that should open a Java class.
	 * 
	 * @param element
	 *            a config element that may refer to a Java class.
	 * @return the caption of the item, or <code>null</code> if
	 *         <code>element</code> does not have a class to open.
	 */
	private static String getActionCaption(Element element) {
		switch (JSFTagsUtil.getTagType(element)) {
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
			return Messages.OpenClassAction_title_component;
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
			return Messages.OpenClassAction_title_converter;
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
			return Messages.OpenClassAction_title_bean;
		case JSFTagsUtil.RENDERKIT_TAG_TYPE:
			return Messages.OpenClassAction_title_renderkit;
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
			return Messages.OpenClassAction_title_validator;
		}
		// Tags not covered by the tag-type switch are matched by trimmed node name; any other
		// element has no caption and therefore no class to open.
		String nodeName = element.getNodeName().trim();
		if (nodeName.equals("phase-listener"))
			return Messages.OpenClassAction_title_listener;
		else if (nodeName.equals("renderer"))
			return Messages.OpenClassAction_title_renderer;
		return null;
	}

	/**
	 * A managed-bean element, for example, yields its first nested managed-bean-class element, or
	 * null if there is none; when no child name is defined, as for phase-listener, the selected
	 * element itself holds the class name.
	 */
	private static Element getClassElement(Element selected) {
		String classElementName = getClassElementName(selected);
		if (classElementName != null) {
			NodeList elements = selected.getElementsByTagName(classElementName);
			return elements.getLength() > 0 ? (Element) elements.item(0) : null;
		} else
			return selected;
	}

	private static String getClassElementName(Element element) {
		switch (JSFTagsUtil.getTagType(element)) {
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
			return "component-class";
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
			return "converter-class";
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
			return "managed-bean-class";
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
			return "referenced-bean-class";
		case JSFTagsUtil.RENDERKIT_TAG_TYPE:
			return "render-kit-class";
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
			return "validator-class";
		}
		// A phase-listener returns null here, which makes getClassElement read the class name from
		// the element itself.
		String nodeName = element.getNodeName().trim();
		if (nodeName.equals("phase-listener"))
			return null;
		else if (nodeName.equals("renderer"))
			return "renderer-class";
		return null;
	}

	/**
	 * The caption check comes first, so only elements that have a caption can yield a class name;
	 * for example a managed-bean whose managed-bean-class text is " my.pkg.UserBean " yields
	 * "my.pkg.UserBean".
	 */
	private static String getClassName(Element selected) {
		if (getActionCaption(selected) == null)
			return null;
		Element classElement = getClassElement(selected);
		return classElement != null ? getTextNode(classElement) : null;
	}

	/**
	 * Returns the first direct text child, trimmed; text inside nested elements is not searched,
	 * and null is returned when there is no text child.
	 */
	private static String getTextNode(Element element) {
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE)
				return node.getNodeValue().trim();
		}
		return null;
	}

	/**
	 * Pattern from IWizardStrings, formatted with the missing class name as its only argument for
	 * the not-found dialog.
	 */
	private final MessageFormat CLASS_NOT_FOUND = new MessageFormat(IWizardStrings.ERROR_DOES_NOT_EXIST);

	private final ISelectionProvider provider;

	/**
	 * Action for opening a type in the editor.
	 */
	public OpenClassAction(ISelectionProvider provider) {
		super(Messages.OpenClassAction_title_generic);
		this.provider = provider;
	}

	/**
	 * Falls back to an empty selection when the provider's selection is not structured, so callers
	 * never receive null.
	 */
	public IStructuredSelection getStructuredSelection() {
		ISelection selection = provider.getSelection();
		if (selection instanceof IStructuredSelection) {
			return (IStructuredSelection) selection;
		}
		return StructuredSelection.EMPTY;
	}

	private void openClass() throws CoreException {
		Element element = (Element) getStructuredSelection().getFirstElement();
		String className = getClassName(element);
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IEditorPart editorPart = workbenchPage.getActiveEditor();
		IEditorInput editorInput = editorPart.getEditorInput();
		// The IResource class is resolved by name once and cached in the static field for the
		// adapter lookup below.
		if (iResourceClass == null)
			try {
				iResourceClass = Class
						.forName("org.eclipse.core.resources.IResource");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		IResource resource = (IResource) editorInput
				.getAdapter(iResourceClass);
		IProject project = resource.getProject();
		// Projects without the Java nature are skipped without any message.
		if (project.hasNature("org.eclipse.jdt.core.javanature")) {
			IJavaProject javaProject = JavaCore.create(project);
			IType type = javaProject.findType(className);
			if (type != null)
				JavaUI.openInEditor(type);
			else
				MessageDialog.openError(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						Messages.OpenClassAction_title_class_not_found_error_dialog,
						CLASS_NOT_FOUND.format(new Object[] { className }));
		}
	}

	/*
	 * Implements method from IAction
	 */
	public void run() {
		SafeRunner.run(new SafeRunnable() {

			public void run() throws Exception {
				openClass();
			}
		});
	}

	public void update() {
		IStructuredSelection selection = getStructuredSelection();
		// Any selection other than exactly one Element disables the action.
		if (selection.size() == 1) {
			Object selected = selection.getFirstElement();
			if (selected instanceof Element)
				setEnabled(getClassName((Element) selected) != null);
			else
				setEnabled(false);
		} else
			setEnabled(false);
	}

	static Class iResourceClass;
}
