/*
 * Keeps a diagram of view nodes (JSFFlowResource) and navigation edges (JSFFlowNavigationCase) in
 * step with the editor's XML navigation rules by stamping each model with a pass number.
 * synchronize walks every rule and its cases, getting or creating the node for each from- and
 * to-view id and the edge for each case, and stamps each with the current synchId. pruneGraph then
 * takes out of the diagram any model whose stamp is from an earlier pass, and the counter
 * advances. A stamp of -1 marks a model that is out of the diagram but still held in modelMap, so
 * it can be re-added when a later pass sees it again.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.draw2d.geometry.Rectangle;

public class JSFFlowSynchronizer {
    /**
     * Holds both nodes, keyed by view id, and edges, keyed by JSFFlowNavigationCase.getKey
     * strings, in one map; entries are never removed, only detached and marked -1.
     */
    private HashMap modelMap;
	/**
	 * Current pass number; a model whose stamp equals it was seen in this pass.
	 */
	private int synchId;
	private JSFFlowDiagram diagram;
	private JSFConfigEditor editor;
	
	public JSFFlowSynchronizer(JSFConfigEditor editor, JSFFlowDiagram diagram){
        this.diagram=diagram;
		this.editor=editor;
        this.modelMap=new HashMap();
		synchId=1;
	}

    /**
     * Marking every model -1 makes the next synchronize re-add each node that is still referenced
     * to the new diagram, through the -1 check in getFlowResource.
     */
    public void setFlowDiagram(JSFFlowDiagram diagram) {
        this.diagram=diagram;
        Iterator iter=modelMap.values().iterator();
        while(iter.hasNext()) {
            JSFBasicModel basicModel=(JSFBasicModel)iter.next();
            basicModel.setSynchId(-1);
        }
        this.synchId=1;
    }
	
    /**
     * Stamping happens in processRules and pruning relies on those stamps, so the counter must
     * advance only after both have run.
     */
    public void synchronize(){
        processRules(editor.getXMLNavigationRules());
        pruneGraph();
        synchId++;
    }
    
    private void processRules(Collection rules) {
        Iterator iter=rules.iterator();
        while(iter.hasNext()) {
            XMLNavigationRule navRule=(XMLNavigationRule)iter.next();
            String fromViewId=navRule.getFromViewId();
            JSFFlowResource flowResource=getFlowResource(fromViewId);
            flowResource.addXMLNavigationRule(navRule);
            processCases(flowResource,navRule);
        }
    }
    
    private void processCases(JSFFlowResource flowResource,XMLNavigationRule navRule) {
        Iterator iter=navRule.getNavigationCases().iterator();
        while(iter.hasNext()) {
            XMLNavigationCase navCase=(XMLNavigationCase)iter.next();
            JSFFlowNavigationCase flowNavigationCase=getFlowNavigationCase(flowResource,navCase);
            flowNavigationCase.setXMLNavigationCase(navCase);
        }
    }
    
    private void pruneGraph() {
        Iterator iter=modelMap.values().iterator();
        while(iter.hasNext()) {
            JSFBasicModel model=(JSFBasicModel)iter.next();
            int mSynchId=model.getSynchId();
            // -1 models are already out of the diagram, and a stamp equal to synchId means the
            // model was seen in this pass; anything else, for example 2 while synchId is 3, is
            // stale.
            if(mSynchId!=-1 && mSynchId!=synchId) {
                // not seen in the last pass: take it out of the graph
                if(model instanceof JSFFlowResource) {
                    diagram.removeChild(model);
                } else if(model instanceof JSFFlowNavigationCase) {
                    ((JSFFlowNavigationCase)model).detach();
                }
                // Marking -1 stops the model from being detached again on later passes and lets
                // getFlowResource or getFlowNavigationCase put it back.
                model.setSynchId(-1);
            }
        }
    }
    
	private JSFFlowResource getFlowResource(String fromViewId){
        // Rules and cases with no view id all share a single node keyed by
        // JSFConstants.DEFAULT_NODE.
        if(fromViewId==null)
            fromViewId=JSFConstants.DEFAULT_NODE;
        
        JSFFlowResource flowResource=(JSFFlowResource)modelMap.get(fromViewId);
        if(flowResource==null) {
            flowResource=new JSFFlowResource(diagram,fromViewId);
            modelMap.put(fromViewId,flowResource);
            diagram.addChild(flowResource);
        } else {
            if(flowResource.getSynchId()==-1)
                diagram.addChild(flowResource);
        }
        
        // Rules are cleared only on the first visit in a pass, so several rules with the same
        // from-view-id build up on one node. With synchId 3, the first visit sees stamp 2 and
        // clears; a later visit in the same pass sees 3 and keeps the rules.
        if(flowResource.getSynchId()<synchId) {
            flowResource.clearXMLNavigationRules();
        }
        flowResource.setSynchId(synchId);
        return flowResource;
	}

    private JSFFlowNavigationCase getFlowNavigationCase(JSFFlowResource flowResource,XMLNavigationCase navCase){
        String fromViewId=flowResource.getPath();
        String toViewId=navCase.getToViewId();
        String fromOutcome=navCase.getFromOutcome();
        String fromAction=navCase.getFromAction();
        String key=JSFFlowNavigationCase.getKey(fromViewId,toViewId,fromOutcome,fromAction);
        JSFFlowNavigationCase flowNavCase=(JSFFlowNavigationCase)modelMap.get(key);
        // Looking up the target also stamps it, so a view that is only ever a target still
        // survives pruning.
        JSFFlowResource toResource=getFlowResource(toViewId);
        
        if(flowNavCase==null) {
            flowNavCase=new JSFFlowNavigationCase(flowResource,toResource,fromOutcome,fromAction);
            modelMap.put(key,flowNavCase);
        } else {
            if(flowNavCase.getSynchId()==-1)
                flowNavCase.reAttach();
        }
        flowNavCase.setSynchId(synchId);
        return flowNavCase; 
    }

	/**
	 * Stamping synchId-1 makes the next synchronize treat the node as not yet seen. That pass
	 * clears its rules and reloads them from the editor if a matching rule exists; otherwise it is
	 * pruned. For example, with synchId 4 the node gets stamp 3.
	 */
	public void insertResource(String path, Rectangle constraint, XMLNavigationRule xmlNavRule){
		JSFFlowResource flowResource=getFlowResource(path);
		flowResource.setSynchId(synchId-1);
		flowResource.setBounds(constraint);
		flowResource.addXMLNavigationRule(xmlNavRule);
	}

    /**
     * Returns a JSFFlowResource or a JSFFlowNavigationCase, depending on which kind of key is
     * passed.
     */
    public Object getModel(String key) {
        return this.modelMap.get(key);
    }
}
