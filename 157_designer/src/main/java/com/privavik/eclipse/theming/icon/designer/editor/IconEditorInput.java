package com.privavik.eclipse.theming.icon.designer.editor;

import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.InvalidIconDefinition;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.json.simple.JSONObject;

/**
 * Custom editor input which returns the instance of
 * {@link ImageReplacementCandidate} to edit.
 */
public class IconEditorInput implements IEditorInput {

    // the original image candidate
    private ImageReplacementCandidate imageToReplace;
    // the initial definition before editing started
    private JSONObject startingDefinition;
    // the current definition
    private JSONObject currentDefinition;
    //the flag with value true indicates that this editor opened in Themes Moderator mode
    private boolean theModeratorViewFlag;
    //the action that needs to be executed after saving of the definition
    private Runnable afterSaveAction;
    //the flag with value true indicates that this editor input should keep track the previous definition
    private boolean theTrackPreviousDefinitionFlag;
    //keeps track of the previous definition
    private JSONObject thePreviousDefinition;

    /**
     * Constructor
     * 
     * @param toReplace
     *        The image candidate to edit.
     * @param definition
     *        The existing replacement definition, or null.
     */
    public IconEditorInput(ImageReplacementCandidate toReplace,
        JSONObject definition) {
        imageToReplace = toReplace;
        // A supplied definition is used as the same instance; only a null one is replaced by a new
        // object filled with defaults for a standard icon taken from the candidate.
        startingDefinition = definition != null ? definition : new JSONObject();
        if (definition == null) {
            startingDefinition.put("type", "standard");
            startingDefinition.put("color", "foreground");
            startingDefinition.put("size",
                toReplace.getOriginalImageSize().toString());
            startingDefinition.put("path", toReplace.getPath());
            startingDefinition.put("bundle", toReplace.getBundle());
        }
        // Edits go to this copy, so the starting definition keeps the values to compare against in
        // hasChanges(). JSONObject's map constructor copies the entries only, not the nested
        // values.
        currentDefinition = new JSONObject(startingDefinition);
    }

    /**
     * Returns the image to replace.
     * 
     * @return The instance of {@link ImageReplacementCandidate}
     */
    public ImageReplacementCandidate getImageToReplace() {
        return imageToReplace;
    }

    /**
     * Retrieves a value of string attribute for specified name if set in the
     * current definition.
     * 
     * @param name
     *        The name of the attribute.
     * @return The String value or null.
     */
    public String getString(String name) {
        return (String) currentDefinition.get(name);
    }

    /**
     * Sets a value for the specified string attriubte.
     * 
     * @param name
     *        The name of the attribute.
     * @param value
     *        The value to save.
     */
    public void setString(String name, String value) {
        currentDefinition.put(name, value);
    }

    /**
     * Retrieves a value of integer attribute for specified name if set in the
     * current definition.
     * 
     * @param name
     *        The name of the attribute.
     * @return The Integer value or null.
     */
    public Integer getInt(String name) {
        return (Integer) currentDefinition.get(name);
    }

    /**
     * Sets a value for the specified integer attriubte.
     * 
     * @param name
     *        The name of the attribute.
     * @param value
     *        The value to save.
     */
    public void setInt(String name, Integer value) {
        currentDefinition.put(name, value);
    }

    /**
     * Clears value of an attribute.
     * 
     * @param name
     *        The name of the attribute.
     */
    public void clear(String name) {
        currentDefinition.remove(name);
    }

    /**
     * Gets the current definition.
     * 
     * @return The instance of {@link JSONObject}.
     */
    public JSONObject getCurrentDefinition() {
        return currentDefinition;
    }

    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    public boolean exists() {
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return imageToReplace.getCachedOriginalImageDescriptor();
    }

    public String getName() {
        // The editor tab shows only the file name, e.g. "icons/obj16/file.png" gives "file.png".
        return new Path(imageToReplace.getPath()).lastSegment();
    }

    public IPersistableElement getPersistable() {
        // With no persistable element, the workbench does not restore this editor on restart.
        return null;
    }

    public String getToolTipText() {
        return imageToReplace.getBundle() + " - " + imageToReplace.getPath();
    }

    /**
     * Checks if the current definition is different than the starting one.
     * 
     * @return <code>true</code> if there are changes to be saved.
     */
    public boolean hasChanges() {
        // Equal maps mean no changes. Otherwise each key is compared below, so differences in
        // ignored keys or in letter case alone do not count.
        if (currentDefinition.equals(startingDefinition))
            return false;
        boolean aHasChangesFlag = false;
        for (Object o : currentDefinition.keySet()) {
            String aKey = (String) o;
            // "status" and "changed" are bookkeeping attributes; a difference in them alone never
            // makes the input dirty.
            if (aKey.equals("status")) {
                continue;
            }
            // do not care about  this attribute
            if ( aKey.equalsIgnoreCase("changed"))
            	continue;
            Object aCurrentDefValue = currentDefinition.get(aKey);
            Object aStartingDefValue = startingDefinition.get(aKey);
            // The comparison ignores case, so "FF0000" against "ff0000" is not a change. A key
            // missing from the starting definition compares against null and counts as a change.
            aHasChangesFlag = aStartingDefValue == null || !String.valueOf(aCurrentDefValue)
                .equalsIgnoreCase(String.valueOf(aStartingDefValue));
            if (aHasChangesFlag){
                break;
            }
        }
        if (!aHasChangesFlag) {
            for (Object o : startingDefinition.keySet()) {
                String aKey = String.valueOf(o);
                if (!currentDefinition.containsKey(o) && !aKey.equals("status")
                    && !aKey.equalsIgnoreCase("changed")) {
                    aHasChangesFlag = true;
                    break;
                }
            }
        }
        return aHasChangesFlag;
    }

    /**
     * Saves the current definition in the model.
     * 
     * @throws InvalidIconDefinition
     */
    public void save() throws InvalidIconDefinition {
        // Outside moderator mode the definition goes to the replacement service. The starting
        // definition then becomes a copy, so later edits show up as changes again.
        if ( !theModeratorViewFlag ) {
            ImageReplacementService.getInstance().setReplacementFor(
                    getImageToReplace(),
                    IconDefinition.fromJSON(currentDefinition));
            startingDefinition = new JSONObject(currentDefinition);
        } else {
            // In moderator mode the replacement service is never written. Without an after-save
            // action, save() does nothing and the starting definition stays as it was.
            if ( afterSaveAction != null ) {
                afterSaveAction.run();
                startingDefinition = new JSONObject(currentDefinition);
            }
        }
    }

    /**
     * Sets the after save action.
     * 
     * @param action
     */
    public void setAfterSaveAction( Runnable action ) {
        afterSaveAction = action;
    }
    
    /**
     * Sets the view mode of the editor
     * @param aModeratorViewModeFlag
     */
    public void setModeratorViewMode( boolean aModeratorViewModeFlag ) {
        theModeratorViewFlag = aModeratorViewModeFlag;
    }
    
    /**
     * Checks if this editor works in Themes Moderator mode
     * @return boolean
     */
    public boolean isModeratorViewMode() {
        return theModeratorViewFlag;
    }
    
    /**
     * Method used for refreshing the data member keeping track of the starting definition
     * of an icon; it is reset to an empty definition.
     */
    public void refreshTheStartingDefinition() {
    	// After this reset, any non-empty current definition reports changes, because every key
    	// now compares against null.
    	startingDefinition = new JSONObject(); 
    }

}
