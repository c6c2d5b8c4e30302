/*
 * Maps a selection in the flow diagram back to the matching element of the Struts 2 configuration
 * and asks the config editor to highlight that element's text region in its outline.
 * selectElementInOutline takes the first selected item and pulls the graph node from its edit
 * part. It then dispatches on the node's kind to a lookup that resolves the node by name against a
 * freshly processed config model. Actions are found through their parent package and results
 * through their parent action, so those lookups climb the node's parents first. If any step yields
 * null, nothing is selected.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2IncludeNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.parts.Struts2GraphNodeEditPart;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Element;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class Struts2FlowEditorSelectionListener {
	/**
	 * The configuration file the diagram was built from; every lookup re-processes it into a
	 * model, so results follow the file's current content rather than an earlier parse.
	 */
	private final IFile configFile;

	public Struts2FlowEditorSelectionListener(IFile f) {
		configFile = f;
	}

	private IJavaProject getJavaProject() {
		return JavaMetaUtils.getJavaProject(configFile.getProject());
	}

	private Struts2XMLFile getStruts2XMLFile() {
		// Each lookup calls this anew, so one action lookup processes the file twice: once to find
		// its package and once to find the action.
		return Struts2XMLFile.processConfigFile(getJavaProject(), configFile,
				true, new NullProgressMonitor());
	}

	private Struts2GraphNode getSelectedGraphNode(
			Struts2GraphNodeEditPart selectedEditPart) {
		Struts2GraphNode selectedNode = (Struts2GraphNode) selectedEditPart
				.getModel();
		return selectedNode;
	}

	// take care of selecting the elements in outline view
	protected void selectElementInOutline(ISelection sel) {
		if (!(sel instanceof StructuredSelection))
			return;
		// Only the first selected element is considered; any further elements in the selection are
		// ignored.
		Object firstElement = ((StructuredSelection) sel).getFirstElement();
		if (firstElement instanceof Struts2GraphNodeEditPart) {
			
			// get the model for this selected element
			Struts2GraphNode selectedNode = getSelectedGraphNode((Struts2GraphNodeEditPart) firstElement);
			Object selectedModelObject = getSelectedModelObjectFor(selectedNode);

			if (selectedModelObject != null)
				selectModelInOutline(selectedModelObject);
		}
	}

	private void selectModelInOutline(Object selectedModelObject) {
		// The config editor is looked up through a static utility; when none is found, the
		// selection is dropped.
		Struts2ConfigEditor configEditor = Struts2EditorUtils
				.getConfigEditor();
		if (configEditor == null)
			return;
		// Only these two model kinds expose a region to select; any other object returned by the
		// lookups is ignored here.
		if (selectedModelObject instanceof Struts2Element) {
			Struts2Element selectedModel = (Struts2Element) selectedModelObject;
			configEditor.selectItemInOutline(selectedModel.getRegion());
		} else if (selectedModelObject instanceof Struts2ActionResult) {
			Struts2ActionResult resultModel = (Struts2ActionResult) selectedModelObject;
			configEditor.selectItemInOutline(resultModel.getRegion());
		}
	}

	/**
	 * Each branch hands the node to the lookup for its kind; a node of any other kind gives null
	 * and so selects nothing.
	 */
	private Object getSelectedModelObjectFor(Struts2GraphNode selectedNode) {
		if (selectedNode instanceof Struts2PackageNode)
			return getPackageModelObjectFor(selectedNode);

		if (selectedNode instanceof Struts2ActionNode)
			return getActionModelObjectFor(selectedNode);

		if (selectedNode instanceof Struts2ResultNode)
			return getResultModelObjectFor(selectedNode);

		if (selectedNode instanceof Struts2IncludeNode)
			return getIncludeModelObjectFor(selectedNode);

		if (selectedNode instanceof Struts2DiagramNode)
			return getSemanticModel(selectedNode);

		return null;
	}

	private Object getSemanticModel(Struts2GraphNode selectedNode) {
		// just return the semantic model
		return selectedNode.getSemanticModel();
	}

	private Object getPackageModelObjectFor(Struts2GraphNode selectedNode) {
		// This local shadows the IFile field and holds the parsed model; packages are matched by
		// the diagram node's name.
		Struts2XMLFile configFile = getStruts2XMLFile();
		if (configFile != null)
			return configFile.getPackage(selectedNode.getName());
		return null;
	}

	private Object getIncludeModelObjectFor(Struts2GraphNode selectedNode) {

		Struts2XMLFile configFile = getStruts2XMLFile();
		if (configFile != null) {
			List includes = configFile.getIncludes();
			for (Object object : includes) {
				Struts2Include include = (Struts2Include) object;
				String includeName = include.getName();
				// Includes with null or empty names are skipped, so an unnamed include never
				// matches a node; the first include with an equal name wins.
				if (!Util.isNullOrEmpty(includeName)
						&& includeName.equals(selectedNode.getName()))
					return include;
			}
		}

		return null;
	}

	private Object getActionModelObjectFor(Struts2GraphNode selectedNode) {

		Struts2GraphNode parentNode = selectedNode.getParentNode();
		// The parent node's name resolves the package, whose name then scopes the action lookup;
		// for example, package "admin" and node "login" give getAction("admin", "login").
		Struts2Package sPackage = (Struts2Package) getPackageModelObjectFor(parentNode);
		if (sPackage != null) {
			Struts2XMLFile configFile = getStruts2XMLFile();
			if (configFile != null)
				return configFile.getAction(sPackage.getName(), selectedNode
						.getName());
		}
		return null;
	}

	private Object getResultModelObjectFor(Struts2GraphNode selectedNode) {

		Struts2GraphNode parentNode = selectedNode.getParentNode();
		Struts2Action sAction = (Struts2Action) getActionModelObjectFor(parentNode);

		if (sAction != null) {
			for (Object object : sAction.getResults()) {
				Struts2ActionResult result = (Struts2ActionResult) object;
				String resultName = Struts2Tags.getResultName(result);
				// A result with no name is the default one, so for matching it is named "success";
				// for example, a diagram node named "success" selects an unnamed result. The first
				// matching result in the action's list wins.
				if (Util.isNullOrEmpty(resultName))
					resultName = "success";

				if (selectedNode.getName().equals(resultName))
					return result;
			}
		}
		return null;
	}
}
