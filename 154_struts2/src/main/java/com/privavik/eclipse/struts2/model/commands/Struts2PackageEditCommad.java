/*
 * Applies edits to a package's name, namespace and extends value, changing the package object,
 * optionally its XML attributes, and the diagram edges that depend on them. Each attribute is
 * compared after trimming, and a changed one starts a disconnect, update, reconnect cycle: extends
 * edges for name and extends changes, result-to-action edges for namespace changes. The checks run
 * in a fixed order with the name first, so the later steps look up the package node by its updated
 * name. execute leaves the XML attributes alone, redo writes them, and undo replays the same path
 * toward a clone taken at construction.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.util.ArrayList;
import java.util.List;

public class Struts2PackageEditCommad extends Struts2EditCommand {
	/**
	 * The package edited in place; each change is written to this object.
	 */
	private Struts2Package oldPackage;
	/**
	 * Holds the target values and is only read.
	 */
	private Struts2Package newPackage;
	// the below package serves only for undo purpose
	private Struts2Package oldPackageClone;

	public Struts2PackageEditCommad(Struts2Package oldPackage, Struts2Package newPackage) {
		super();
		this.oldPackage = oldPackage;
		this.newPackage = newPackage;
		oldPackageClone = oldPackage.clone();
	}
	
	/**
	 * With changeElement false only the model object is renamed; with true the name attribute on
	 * its DOM element is written as well.
	 */
	private void setOldPackageNameTo(String newName, boolean changeElement){
		oldPackage.setName(newName);
		if(changeElement){
			Struts2Tags.setAttrValue(oldPackage.getElement(), "name", newName);
		}
	}
	
	/**
	 * Same pattern as the rename: changeElement decides whether the namespace attribute on the DOM
	 * element is also written.
	 */
	private void setOldPackageNamespaceTo(String newNamespace, boolean changeElement){
		oldPackage.setNamespace(newNamespace);
		if(changeElement){
			Struts2Tags.setAttrValue(oldPackage.getElement(), "namespace", newNamespace);
		}
	}

	/**
	 * A null on either side counts as unchanged; otherwise the values are compared trimmed, so " a
	 * " and "a" are equal.
	 */
	private boolean isAttributeChanged(String originalAttr, String newAttr) {
		if(originalAttr != null && newAttr != null){
			return !(originalAttr.trim().equals(newAttr.trim()));
		}
		return false;
	}
	
	/**
	 * The active editor must be a Struts2Editor; every node lookup in this class goes through its
	 * diagram.
	 */
	private Struts2DiagramNode getDiagram(){
		return ((Struts2Editor) Struts2EditorUtils.getActiveEditor()).getDiagram();
	}
	
	private Struts2GraphNode findPackageNode(String pkgName){
		Struts2DiagramNode diagram = getDiagram();
		return diagram.getChildNode(pkgName);
		
	}
	
	private List<Struts2PackageNode> getAllPackageNodes(){
		List<Struts2PackageNode> packageNodes = new ArrayList<Struts2PackageNode>();
		Struts2DiagramNode diagram = getDiagram();
		List<Struts2GraphNode> allChildNodes = diagram.getChildNodes();
		for (Struts2GraphNode childNode : allChildNodes) {
			if(childNode instanceof Struts2PackageNode){
				packageNodes.add((Struts2PackageNode) childNode);
			}
		}
		return packageNodes;
	}
	
	private void createExtendsConnection(Struts2ConnectableNode sourceNode, Struts2ConnectableNode targetNode){
		if(targetNode != null){
			if(sourceNode.isNotConnectedTo(targetNode)){
				sourceNode.connect(targetNode);
			}
		}
	}
	
	/**
	 * Compares piece by piece after splitting on commas and trimming, so "a,b" equals "a, b" but
	 * not "b,a".
	 */
	public static boolean isExtendsEquals(String originalExtendsValue, String newExtendsValue){
		String[] originalExtends = originalExtendsValue.split(",");
		String[] newExtends = newExtendsValue.split(",");
		if(originalExtends == newExtends){
			return true;
		}
		if (originalExtends == null || newExtends == null) {
			return false;
		}
		int length = originalExtends.length;
		if (newExtends.length != length){
			return false;
		}
		for (int i=0; i<length; i++) {
			if(!originalExtends[i].trim().equals(newExtends[i].trim())){
				return false;
			}
		}
		return true;
	}

	/**
	 * True when targetName matches no trimmed entry, e.g. "a" against ["b", " c"] gives true,
	 * meaning the target is no longer listed.
	 */
	private boolean isTargetRemoved(String targetName, String[] newTargetNames) {
		for (int i = 0; i < newTargetNames.length; i++) {
			if (targetName.trim().equals(newTargetNames[i].trim())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each non-empty listed name is resolved on the diagram; createExtendsConnection ignores names
	 * with no node and pairs that are already joined.
	 */
	private void addNewExtendsConnections(Struts2Package newPackage, Struts2ConnectableNode sourceNode) {
		for (String tgtPkgName : newPackage.getExtendsPkg().split(",")) {
			if(!Util.isNullOrEmpty(tgtPkgName)){
				Struts2ConnectableNode targetNode = (Struts2ConnectableNode) findPackageNode(tgtPkgName.trim());
				createExtendsConnection(sourceNode, targetNode);
			}			
		}
	}

	/**
	 * Drops the edges to names that appear in the old extends list but not in the new one; names
	 * with no node are skipped.
	 */
	private void removeDeletedExtendsConnections(Struts2Package oldPackage, Struts2Package newPackage, Struts2ConnectableNode sourceNode) {
		for (String tgtPkgName : oldPackage.getExtendsPkg().split(",")) {
			if (isTargetRemoved(tgtPkgName, newPackage.getExtendsPkg().split(","))) {
				Struts2ConnectableNode targetNode = (Struts2ConnectableNode)findPackageNode(tgtPkgName.trim());
				if(targetNode != null){
					sourceNode.disconnect(targetNode);
				}				
			}
		}
	}
	
	/**
	 * The source node is found by the package's current name, which the name step has already
	 * updated. If the lists differ per isExtendsEquals, stale edges are removed, new ones are
	 * added and the extends value is copied; going from "a,b" to "a, b" changes nothing here.
	 */
	private void mergeExtendsConnections(Struts2Package oldPackage, Struts2Package newPackage){
		Struts2ConnectableNode sourceNode = (Struts2ConnectableNode) findPackageNode(oldPackage.getName());
		if(!isExtendsEquals(oldPackage.getExtendsPkg(), newPackage.getExtendsPkg())){
			// remove connections to deleted extends packages
			removeDeletedExtendsConnections(oldPackage, newPackage, sourceNode);
			// add connections to newly added extends packages
			addNewExtendsConnections(newPackage, sourceNode);
			oldPackage.setExtendsPkg(newPackage.getExtendsPkg());
		}
	}
	
	/**
	 * After a rename, connects every other package whose extends list names the package's current
	 * name, restoring the incoming edges that were dropped.
	 */
	private void createMissingConnectionsIfNeeded(Struts2Package oldPackage){
		List<Struts2PackageNode> allPackageNodes = getAllPackageNodes();
		for (Struts2PackageNode sourceNode : allPackageNodes) {
			Struts2Package packageModel = (Struts2Package) sourceNode.getSemanticModel();
			if(packageModel.equals(oldPackage)){
				continue;
			}
			// if the package does not extend the renamed package dont create the connection
			if (isTargetRemoved(oldPackage.getName(), packageModel.getExtendsPkg().split(","))) {
				continue;
			}
			if(Util.isNullOrEmpty(oldPackage.getName())){
				continue;
			}
			Struts2PackageNode targetNode = (Struts2PackageNode) findPackageNode(oldPackage.getName());
			if (sourceNode.isNotConnectedTo(targetNode)) {
				createExtendsConnection(sourceNode, targetNode);
			}
		}
	}
	
	/**
	 * Walks every package, action and result on the diagram and collects results whose target
	 * action and namespace equal the trimmed arguments. An empty or null action name, or a null
	 * namespace, yields an empty list; an empty namespace is still matched.
	 */
	private List<Struts2ResultNode> getSourceResutNodesReferencingTarget(String actionName, String namespace) {
		List<Struts2ResultNode> allResultNodes = new ArrayList<Struts2ResultNode>();
		if(Util.isNullOrEmpty(actionName) || namespace == null){
			return allResultNodes;
		}
		actionName = actionName.trim();
		namespace = namespace.trim();
		// iterate over each package and collect the result nodes
		List<Struts2PackageNode> allPackageNodes = getDiagram().getPackageNodes();
		for (Struts2PackageNode packageNode : allPackageNodes) {
			List<Struts2GraphNode> actionNodes = packageNode.getChildNodes();
			for (Struts2GraphNode actionNode : actionNodes) {
				List<Struts2GraphNode> resultNodes = actionNode.getChildNodes();
				for (Struts2GraphNode resultNode : resultNodes) {
					Struts2ActionResult actionResult = (Struts2ActionResult) resultNode.getSemanticModel();
					if(actionResult.isTargetAction()){
						String aName = actionResult.getResultActionName();
						String aNamespace = actionResult.getResultActionNamespace();
						if(Util.isNullOrEmpty(aName) || aNamespace == null) continue;
						if (actionName.equals(aName.trim()) && namespace.equals(aNamespace.trim())) {
							allResultNodes.add((Struts2ResultNode)resultNode);
						}
					}
				}
			}
		}
		return allResultNodes;
	}
	
	/**
	 * Called after the namespace is updated, so oldPackage.getNamespace returns the new value here
	 * and the scan finds results that point at the new namespace.
	 */
	private void ConnectMissingReferencesToNewNamespace(Struts2Package oldPackage, Struts2Package newPackage){
		Struts2DiagramNode diagram = getDiagram();
		if(oldPackage.getNamespace() != null){
			List<Struts2GraphNode> childActionNodes = diagram.getPackageNode(oldPackage).getChildNodes();
			for (Struts2GraphNode actionNode : childActionNodes) {
				List<Struts2ResultNode> allResultNodes = getSourceResutNodesReferencingTarget(actionNode.getName(), oldPackage.getNamespace());
				for (Struts2ResultNode resultNode : allResultNodes) {
					Struts2ResultNode sourceResultNode = resultNode;
					Struts2ActionNode targetActionNode = (Struts2ActionNode) actionNode;
					if (sourceResultNode != null && sourceResultNode.isNotConnectedTo(targetActionNode)) {
						sourceResultNode.connect(targetActionNode);
					}
				}
			}
		}
	}
	
	/**
	 * Runs before the namespace changes, so it finds results still aimed at the old namespace and
	 * removes their edges to this package's actions.
	 */
	private void disconnectReferencesToOldNamespace(Struts2Package oldPackage, Struts2Package newPackage){
		Struts2DiagramNode diagram = getDiagram();
		if(oldPackage.getNamespace() != null){
			List<Struts2GraphNode> childActionNodes = diagram.getPackageNode(oldPackage).getChildNodes();
			for (Struts2GraphNode actionNode : childActionNodes) {
				List<Struts2ResultNode> allResultNodes = getSourceResutNodesReferencingTarget(actionNode.getName(), oldPackage.getNamespace());
				for (Struts2ResultNode resultNode : allResultNodes) {
					Struts2ResultNode sourceResultNode = resultNode;
					Struts2ActionNode targetActionNode = (Struts2ActionNode) actionNode;
					if (sourceResultNode != null && sourceResultNode.isConnectedTo(targetActionNode)) {
						sourceResultNode.disconnect(targetActionNode);
					}
				}
			}
		}
	}
	
	/**
	 * Removes every incoming edge and treats each edge's source as a package node; the package's
	 * outgoing extends edges stay as they are.
	 */
	private void disconnectAllReferencesToOldPackageName(Struts2Package oldPackage, Struts2Package newPackage){
		Struts2PackageNode targetPackageNode = getDiagram().getPackageNode(oldPackage);
		if(targetPackageNode != null){
			List<Struts2GraphEdge> incommingConnections = targetPackageNode.getTargetConnections();
			for (Struts2GraphEdge iConnection : incommingConnections) {
				Struts2PackageNode sourcePackageNode = (Struts2PackageNode) iConnection.getSourceNode();
				sourcePackageNode.disconnect(targetPackageNode);
			}
		}
		
	}

	/**
	 * Rename sequence: drop all incoming edges, set the new name, then reconnect only the packages
	 * whose extends lists name the new name.
	 */
	private void verifyNameAttributeChange(Struts2Package oldPackage, Struts2Package newPackage, boolean changeElement){
		if(isAttributeChanged(oldPackage.getName(), newPackage.getName())){
			disconnectAllReferencesToOldPackageName(oldPackage, newPackage);
			setOldPackageNameTo(newPackage.getName(), changeElement);
			createMissingConnectionsIfNeeded(oldPackage);
			setModelChanged(true);
		}		
	}
	
	private void veriyfyNamespaceAttributeChange(Struts2Package oldPackage, Struts2Package newPackage, boolean changeElement){
		if(isAttributeChanged(oldPackage.getNamespace(), newPackage.getNamespace())){
			disconnectReferencesToOldNamespace(oldPackage, newPackage);
			setOldPackageNamespaceTo(newPackage.getNamespace(), changeElement);
			ConnectMissingReferencesToNewNamespace(oldPackage, newPackage);
			setModelChanged(true);
		}		
	}
	
	private void verifyExtendsAttributeChange(Struts2Package oldPackage, Struts2Package newPackage, boolean changeElement){
		// Here the whole extends string is compared trimmed, while mergeExtendsConnections
		// compares piece by piece, so a change in spacing only still rewrites the XML attribute
		// when changeElement is true.
		if(isAttributeChanged(oldPackage.getExtendsPkg(), newPackage.getExtendsPkg())){
			mergeExtendsConnections(oldPackage, newPackage);
			if(changeElement){
				Struts2Tags.setAttrValue(oldPackage.getElement(), "extends", newPackage.getExtendsPkg());
			}
			setModelChanged(true);
		}	
	}
	
	private void verifyAbstractAttributeChange(Struts2Package oldPackage, Struts2Package newPackage, boolean changeElement){
		
	}
	
	/**
	 * The name is handled first, so the extends step looks up the source node by the updated name.
	 */
	private void editPackageAttributes(Struts2Package oldPackage, Struts2Package newPackage, boolean changeElement) {
		verifyNameAttributeChange(oldPackage, newPackage, changeElement);
		veriyfyNamespaceAttributeChange(oldPackage, newPackage, changeElement);
		verifyExtendsAttributeChange(oldPackage, newPackage, changeElement);
		verifyAbstractAttributeChange(oldPackage, newPackage, changeElement);		
	}

	@Override
	public void execute() {
		// The XML attributes are not written on execute; redo and undo pass true.
		editPackageAttributes(oldPackage, newPackage, false);
	}

	@Override
	public void redo() {
		editPackageAttributes(oldPackage, newPackage, true);
	}

	@Override
	public void undo() {
		// Applies the constructor snapshot through the same path, so the edges and XML attributes
		// return to the original name, namespace and extends values.
		editPackageAttributes(oldPackage, oldPackageClone, true);
	}
	
}
