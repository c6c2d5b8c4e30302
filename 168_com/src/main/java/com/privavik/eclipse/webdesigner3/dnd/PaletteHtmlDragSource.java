package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.DOMCoordinator;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.palette.ActionPaletteEntry;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drag source listener which answers drag/drop requests for the palette and
 * generates drag/drop information by asking the selected draggable action to do so
 * 
 */
public class PaletteHtmlDragSource implements TransferDragSourceListener {

    private final GraphicalViewer viewer;
    private final WebDesigner3 webDesigner;
    /**
     * Set only by cancelDrop and cleared in dragFinished, so each startCanceledChanges is matched
     * by one endCanceledChanges.
     */
    private boolean isCanceled = false;

    public PaletteHtmlDragSource(GraphicalViewer viewer,
                                 WebDesigner3 webDesigner) {
        this.viewer = viewer;
        this.webDesigner = webDesigner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.util.TransferDragSourceListener#getTransfer()
     */
    public Transfer getTransfer() {
        return HTMLTransfer.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragStart(DragSourceEvent dse) {
        IDraggableAction action = getAction();
        // A drag starts only when the selection yields a draggable action and that action agrees
        // to be dragged.
        dse.doit = action != null && action.canDrag();
    }

    /**
     * Returns null unless exactly one edit part is selected, its model is an enabled
     * ActionPaletteEntry, and that entry's action implements IDraggableAction.
     */
    private IDraggableAction getAction() {
        IDraggableAction result = null;
        List selectedEditParts = viewer.getSelectedEditParts();
        if (selectedEditParts.size() == 1) {
            EditPart part = (EditPart) selectedEditParts.get(0);
            Object model = part.getModel();
            if (model instanceof ActionPaletteEntry) {
                ActionPaletteEntry entry = (ActionPaletteEntry) model;
                if (entry.isEnabled()) {
                    IAction action = entry.getAction();
                    if (action instanceof IDraggableAction)
                        result = (IDraggableAction) action;
                }
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragSetData(DragSourceEvent dse) {
        IDraggableAction action = getAction();
        if (action != null) {
            String string = action.getHtmlString();
            // A null or empty HTML string cannot be dropped, so the drop is canceled instead.
            if (Util.isNullOrEmpty(string)) {
                cancelDrop(dse);
            } else {
                dse.data = prepareString(string);
            }
        } else {
            cancelDrop(dse);
        }
    }

    /**
     * Only the first '<' is examined. For "<ab:cd x></ab:cd>" with next sequence 7 the result is
     * "<abcd7 wd3_tagname="ab:cd" x></abcd7>"; a further ab:cd element is renamed the same way.
     * Text with no '<' or no colon in the tag name is returned unchanged.
     */
    private Object prepareString(String string) {
        if (!Util.isNullOrEmpty(string)) {
            // check if we have first custom tag
            int tagOpen = string.indexOf('<');
            if (tagOpen >= 0) {
                // getTagName gives null when the name runs to the end of the string, which leaves
                // the text unchanged.
                String tag = getTagName(string.substring(tagOpen + 1));
                if (!Util.isNullOrEmpty(tag) && tag.indexOf(':') >= 0) {
                    // have custom tag!
                    // replace tag in with sequenced name
                    String newTag = createTag(tag);
                    // Every opening and closing tag of this name is renamed; a longer name that
                    // starts with it is not.
                    StringBuffer dropString = new StringBuffer(
                            string.replaceAll("(</?)" + Pattern.quote(tag) + "(?![\\p{L}\\p{Nd}:])", "$1" + newTag));
                    // add original tag name before closing
                    StringBuffer attribute = new StringBuffer(" wd3_tagname=\"").append(tag).append('"');
                    // Inserted after the new name of each opening tag.
                    for (int ind = dropString.indexOf("<" + newTag); ind >= 0;
                         ind = dropString.indexOf("<" + newTag, ind + 1)) {
                        dropString.insert(ind + 1 + newTag.length(), attribute);
                    }
                    // done preparing drop string
                    return dropString.toString();
                }
            }
        }
        // return original string
        return string;
    }

    /**
     * Removes the first colon and appends the next sequence number, e.g. "ab:cd" with 7 gives
     * "abcd7". Each call consumes a sequence number.
     */
    private String createTag(String tag) {
        int ind = tag.indexOf(':');
        return new StringBuffer(tag.substring(0, ind)).append(tag.substring(ind + 1))
                                                      .append(DOMCoordinator.nextCustomTagSequence())
                                                      .toString();
    }

    /**
     * Returns the leading run of letters, digits and colons. It is empty if the first character
     * ends the run, and null if no character ends it.
     */
    private String getTagName(String string) {
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (!(Character.isLetterOrDigit(c) || (c == ':'))) {
                return string.substring(0, i);
            }
        }
        return null;
    }

    /**
     * Starts canceled changes and still supplies a short piece of HTML, because the drop needs
     * data. dragFinished later ends the canceled changes.
     */
    private void cancelDrop(DragSourceEvent dse) {
        isCanceled = true;
        // can't drop so try to cancel the result changes
        webDesigner.getDesignEditSystem().startCanceledChanges();
        // but we still need valid HTML so just drop a small sanity piece we
        // will undo
        dse.data = "<span>"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent dse) {
        // Ends the canceled changes only when cancelDrop ran during this drag.
        if (isCanceled) {
            webDesigner.getDesignEditSystem().endCanceledChanges();
            isCanceled = false;
        }
    }
}
