/*
 * Adds a new Struts 2 package to the diagram, to its semantic model root and to the XML document,
 * and keeps extends edges consistent in both directions. execute takes the package from
 * setNewPackage or from the new-package wizard and links it into the models. It then draws edges
 * to each package named in the comma-separated extends value, and connects existing packages whose
 * extends value names the new one. The created edges, the package's DOM element and that element's
 * parent are captured during execute, so undo and redo detach and reattach the same objects
 * without rerunning the wizard; both therefore need a prior execute.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2ExtendsEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.wizard.NewPackageWizard;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2WizardInvocationHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.geometry.Rectangle;
import org.w3c.dom.Element;

public class Struts2PackageCreationCommand extends Struts2CreationCommand {
	/**
	 * Separator for the extends attribute; pieces are trimmed one by one, so "a, b" yields the
	 * targets "a" and "b".
	 */
	private static final String PkgNameSeparater = ",";
	/**
	 * Zero-sized bounds used by the two-argument constructor when no placement is given.
	 */
	public static final Rectangle DEFAULT_CONSTRAINTS = new Rectangle(0, 0, 0, 0);
	/**
	 * When a caller presets this through setNewPackage, execute skips the wizard; otherwise
	 * execute fills it from the wizard.
	 */
	private Struts2Package newPackage;
	/**
	 * Set at the end of execute from the package element's DOM parent; undo removes the child
	 * element from it and redo appends it again.
	 */
	private Element parentElement;
	private Element childElement;

	/**
	 * Holds only edges that report themselves connected right after construction, so undo and redo
	 * touch exactly the edges this command made.
	 */
	private Set<Struts2ExtendsEdge> newExtendsConnections = new HashSet<Struts2ExtendsEdge>();

	public Struts2PackageCreationCommand(Struts2GraphNode parentNode, Struts2GraphNode childNode, Rectangle constraints) {
		super(parentNode, childNode, constraints);
	}

	public Struts2PackageCreationCommand(Struts2GraphNode parentNode, Struts2GraphNode childNode) {
		this(parentNode, childNode, DEFAULT_CONSTRAINTS);
	}

	private Struts2ModelRoot getParentSemanticModel() {
		return (Struts2ModelRoot) parentNode.getSemanticModel();
	}

	@Override
	protected void initSemanticModel(Object semanticModel) {
		getParentSemanticModel().addChild(semanticModel);
	}

	private NewPackageWizard invokeNewPackageWizard() {
		NewPackageWizard newPackageWizard = Struts2WizardInvocationHelper.invokePackageWizard();
		return newPackageWizard;
	}

	public Struts2Package getNewPackage() {
		return newPackage;
	}

	public void setNewPackage(Struts2Package newPackage) {
		this.newPackage = newPackage;
	}

	/**
	 * Splits the trimmed extends value and looks up each name among the parent's children; names
	 * with no matching node are skipped without error.
	 */
	private void createExtendsConnections(String extendsString) {
		extendsString = extendsString.trim();
		String[] packagenames = extendsString.split(PkgNameSeparater);
		for (String packagename : packagenames) {
			findAndConnectToTargetPackageNode(packagename);
		}
	}

	private void findAndConnectToTargetPackageNode(String targetNodeName) {
		Struts2GraphNode targetNode = getTargetNode(targetNodeName);
		if (targetNode != null) {
			createExtendsConnection(childNode, targetNode);
		}
	}

	private void removePackageFromDIAndModel() {
		parentElement.removeChild(childElement);
		parentNode.removeChildNode(childNode);
		getParentSemanticModel().removePackage(newPackage);
	}

	private void addPackageIntoDIAndModel() {
		parentElement.appendChild(childElement);
		parentNode.addChildNode(childNode);
		getParentSemanticModel().addPackage(newPackage);
	}

	/**
	 * Returns null for a null or empty piece, such as the middle piece of "a,,b", so no edge is
	 * attempted for it.
	 */
	private Struts2GraphNode getTargetNode(String packagename) {
		if (!Util.isNullOrEmpty(packagename)) {
			return parentNode.getChildNode(packagename.trim());
		}		
		return null;
	}

	private void createExtendsConnection(Struts2GraphNode sourceNode, Struts2GraphNode targetNode) {
		Struts2ExtendsEdge newExtendsEdge = new Struts2ExtendsEdge((Struts2ConnectableNode) sourceNode,
				(Struts2ConnectableNode) targetNode);
		if (newExtendsEdge.isConnected()) {
			newExtendsConnections.add(newExtendsEdge);
		}
	}

	private void removeExtendsConnections() {
		for (Struts2ExtendsEdge extendsConnection : newExtendsConnections) {
			extendsConnection.disconnect();
		}
	}

	/**
	 * No-argument overload used by redo: it reconnects the edges recorded during execute instead
	 * of resolving the names again.
	 */
	private void createExtendsConnections() {
		for (Struts2ExtendsEdge extendsConnection : newExtendsConnections) {
			extendsConnection.reconnect();
		}
	}

	/**
	 * Matches after trimming both sides, e.g. "base" against "x, base" split on commas gives true;
	 * a null or empty target never matches.
	 */
	private boolean isPresentInTargetString(String targetName, String[] newTargetNames) {
		if (!Util.isNullOrEmpty(targetName)) {
			for (int i = 0; i < newTargetNames.length; i++) {
				if (targetName.trim().equals(newTargetNames[i].trim())) {				
					return true;
				}
			}
			return false;
		}		
		return false;
	}

	/**
	 * Connects every other package whose extends list names the target and skips pairs already
	 * joined; the parent node must be the diagram node for the cast to hold.
	 */
	private void checkMissingExtendsReferencesAndConnect(Struts2PackageNode targetNode) {
		List<Struts2PackageNode> packageNodes = ((Struts2DiagramNode) parentNode).getPackageNodes();
		for (Struts2PackageNode sourceNode : packageNodes) {
			if (sourceNode.equals(targetNode)) {
				continue;
			}
			Struts2Package packageModel = (Struts2Package) sourceNode.getSemanticModel();
			if (isPresentInTargetString(targetNode.getName(), packageModel.getExtendsPkg().split(PkgNameSeparater))) {
				if (sourceNode.isNotConnectedTo(targetNode)) {
					sourceNode.connect(targetNode);
				}
			}
		}
	}

	/**
	 * Mirror of the connect pass, used by undo: it disconnects only where such an edge exists,
	 * while the target node is still on the diagram.
	 */
	private void checkCreatedMissingExtendsReferencesAndDisconnect(Struts2PackageNode targetNode) {
		List<Struts2PackageNode> packageNodes = ((Struts2DiagramNode) parentNode).getPackageNodes();
		for (Struts2PackageNode sourceNode : packageNodes) {
			if (sourceNode.equals(targetNode)) {
				continue;
			}
			Struts2Package packageModel = (Struts2Package) sourceNode.getSemanticModel();
			if (isPresentInTargetString(targetNode.getName(), packageModel.getExtendsPkg().split(PkgNameSeparater))) {
				if (sourceNode.isConnectedTo(targetNode)) {
					sourceNode.disconnect(targetNode);
				}
			}
		}
	}
	
	@Override
	public void execute() {
		// A preset package skips the wizard; a null wizard is treated as cancellation and aborts
		// the command with OperationCanceledException.
		if (getNewPackage() == null) {
			// invoke the new package wizard and get the configured package
			// object
			NewPackageWizard newPackageWizard = invokeNewPackageWizard();
			if (newPackageWizard == null) {
				throw new OperationCanceledException();
			}
			newPackage = newPackageWizard.getStrutsPackage();
		}

		// init the models
		initModels(newPackage);

		// create extends reference edges if present and make valid connections
		if (!Util.isNullOrEmpty(newPackage.getExtendsPkg())) {
			createExtendsConnections(newPackage.getExtendsPkg());
		}
		// check for connecting others to the newly created package
		checkMissingExtendsReferencesAndConnect((Struts2PackageNode) childNode);
		// get the respective xmlelement object for the package
		childElement = newPackage.getElement();
		parentElement = (Element) childElement.getParentNode();
		setModelChanged(true);
	}

	@Override
	public void redo() {
		// Reverse of undo: the package returns to the XML, diagram and model before its recorded
		// edges are reconnected and incoming extends edges are restored.
		addPackageIntoDIAndModel();
		createExtendsConnections();
		checkMissingExtendsReferencesAndConnect((Struts2PackageNode) childNode);
	}

	@Override
	public void undo() {
		// Edges are removed while the package node is still in the diagram; only then are the
		// node, the model entry and the XML element taken out.
		removeExtendsConnections();
		checkCreatedMissingExtendsReferencesAndDisconnect((Struts2PackageNode) childNode);
		removePackageFromDIAndModel();
	}

}
