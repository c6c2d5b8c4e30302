/*
 * Builds a tree from the model's path-keyed node map by grouping keys on shared leading segments,
 * so each node is labelled only with the segments it adds beyond its parent. buildNodes splits a
 * sorted map into groups that share the next segment. extractCommonPrefixNode turns each group
 * into one node and recurses into buildNodes with the longer prefix. createUIElement_ attaches the
 * map value, either one element or a collection, to each node. buildPresentation returns at most
 * one top-level node, whose label then gets a leading "/".
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestPath;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class HierarchicalPresentationCreator extends BasicPresentationCreator {
    public HierarchicalPresentationCreator(IRestModelRoot model) {
        super(model);
    }

    @Override
    protected List<ModelPresentationNode> buildPresentation(IRestModelRoot model) {
        NavigableMap<String, Object> map = model.getNodesMap();
        if(map.isEmpty()) {
            return Collections.emptyList();
        }

        List<ModelPresentationNode> result;

        // A "/" key holds the root's own elements, so it becomes the single top node, and all keys
        // strictly after "/" are grouped beneath it.
        if(map.firstKey().equals("/")) {
            ModelPresentationNode el = createUIElement_(RestPath.EMPTY, map.firstEntry().getValue());
            el.addChildren(buildNodes(RestPath.EMPTY, map.tailMap("/", false)));
            result = new ArrayList<ModelPresentationNode>();
            result.add(el);
        } else {
            result = buildNodes(RestPath.EMPTY, map);
            // Several top-level groups are placed under one shared root node that has no model
            // element. A single group serves as the root itself.
            if(result.size() > 1) {
                ModelPresentationNode el = createUIElement_(RestPath.EMPTY, null);
                el.addChildren(result);
                result.clear();
                result.add(el);
            }
        }

        for(ModelPresentationNode el : result) {
            // createUIElement_ cuts the first character of every path string, so labels are
            // relative; only the top-level label gets its slash back here.
            el.setPath("/" + el.getPath());
        }

        return result;
    }

    private List<ModelPresentationNode> buildNodes(RestPath prefix, NavigableMap<String, Object> map) {
        ArrayList<ModelPresentationNode> result = new ArrayList<ModelPresentationNode>();
        // Copying the map means the group removals below change only the copy, never the caller's
        // map, which may be a view of the model's map.
        map = new TreeMap<String, Object>(map);
        while(!map.isEmpty()) {
            RestPath first = new RestPath(map.firstKey());
            // '0' sorts directly after '/', so the key equal to the next segment's path and the
            // keys from that path plus "/" up to but excluding that path plus "0" share the next
            // segment. For example, with an empty prefix and first key "/a/b", "/a", "/a/b" and
            // "/a/c" form one group, while "/a-b" and "/a.b" do not.
            String segKey = first.subPath(0, prefix.segmentCount() + 1).toString();
            NavigableMap<String, Object> below = map.subMap(segKey + "/", true, segKey + "0", false);
            NavigableMap<String, Object> group = new TreeMap<String, Object>(below);
            // The segment key may have no entry of its own, for example when only deeper paths
            // exist, so it joins the group only if present.
            if(map.containsKey(segKey)) {
                group.put(segKey, map.get(segKey));
            }

            result.add( extractCommonPrefixNode(prefix, group) );
            // Clearing the view removes the group's keys from the copy. Together with removing the
            // segment key, this consumes the first key, so the next pass starts at the next group.
            below.clear();
            map.remove(segKey);
        }
        return result;
    }

    private ModelPresentationNode extractCommonPrefixNode(RestPath parentPath, NavigableMap<String, Object> map) {
        // A single key becomes a leaf labelled relative to the parent.
        if(map.size() == 1) {
            return createUIElement_(new RestPath(map.firstKey()).makeRelativeTo(parentPath), map.firstEntry().getValue());
        }

        RestPath first = new RestPath(map.firstKey());
        RestPath last = new RestPath(map.lastKey());
        int commonPrefix = first.matchingFirstSegments(last);
        // Keys of one group share the next segment, so their common prefix must reach beyond the
        // parent. Otherwise the recursion would make no progress.
        if(commonPrefix <= parentPath.segmentCount()) {
            throw new IllegalArgumentException(MessageFormat.format(
                "Parent-path: {0} , first-key: {1} , last-key: {2}",
                parentPath, first, last));
        }

        Object modelElement = null;
        if(commonPrefix == first.segmentCount()){
            // first key is a prefix for everything from the map
            modelElement = map.firstEntry().getValue();
            String key = map.firstKey();
            // The first key is now this node's own element, so it is excluded from the children
            // built below.
            map = map.tailMap(key, false);
        }

        // For example, with parent "/a" and keys "/a/b/c" and "/a/b/d", the common prefix covers
        // two segments. The node is labelled with segment "b", and its children are built under
        // "/a/b".
        RestPath commonPath = first.subPath(parentPath.segmentCount(), commonPrefix);
        ModelPresentationNode el = createUIElement_(commonPath, modelElement);
        el.addChildren(buildNodes(parentPath.append(commonPath), map));
        return el;
    }

    private ModelPresentationNode createUIElement_(RestPath path, Object modelElement) {
        // A trailing "~" segment is dropped from the label; the method suffix is carried in the
        // node's sort key instead.
        if(path.lastSegment().startsWith("~")) {
            path = path.removeLastSegments(1);
        }
        // The node is created empty and elements are added afterwards, so every entry of a
        // collection value is attached. Collection entries are cast to IRestModelElement.
        ModelPresentationNode result = createUIElement(path.toString().substring(1), null);
        if(modelElement instanceof Collection) {
            for(Object el : (Collection)modelElement) {
                result.addModelElement((IRestModelElement)el);
            }
        } else if(modelElement != null) {
            result.addModelElement((IRestModelElement)modelElement);
        }
        return result;
    }
}
