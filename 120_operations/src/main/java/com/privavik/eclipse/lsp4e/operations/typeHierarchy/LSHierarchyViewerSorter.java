package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Orders the items under each node of a type hierarchy by their labels.
 */
class LSHierarchyViewerSorter extends ViewerComparator {
}
