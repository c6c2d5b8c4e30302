/*
 * Records the labels for up to five list editor buttons: two add buttons, remove, move up and move
 * down. The has methods report a null label as absent, and the setters turn an empty string into
 * null, so setRemoveButtonLabel("") makes hasRemoveButtonLabel return false. The five-argument
 * constructor stores its values as given, so an empty string passed there stays and counts as
 * present.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

public class ListButtonDetails {

	/**
	 * Copied from Messages fields when this class initializes; later reassignment of those fields
	 * does not reach these constants.
	 */
	public static final String DEFAULT_ADD_LABEL1 		= Messages.ListButtonDetails_label_default_add_1;
	public static final String DEFAULT_ADD_LABEL2 		= Messages.ListButtonDetails_label_default_add_2;
	public static final String DEFAULT_REMOVE_LABEL 	= Messages.ListButtonDetails_label_default_remove;
	public static final String DEFAULT_MOVEUP_LABEL 	= Messages.ListButtonDetails_label_default_moveup;
	public static final String DEFAULT_MOVEDOWN_LABEL 	= Messages.ListButtonDetails_labe_default_movedown;

	private String addButton1Label 		= DEFAULT_ADD_LABEL1;
	/**
	 * The second add button starts without a label, while the other four start at their defaults.
	 */
	private String addButton2Label 		= null;
	private String removeButtonLabel 	= DEFAULT_REMOVE_LABEL;
	private String moveUpButtonLabel 	= DEFAULT_MOVEUP_LABEL;
	private String moveDownButtonLabel 	= DEFAULT_MOVEDOWN_LABEL;
	
	public ListButtonDetails() {
		super();
	}
	
	public ListButtonDetails(	String theAddLabel1, 
								String theAddLabel2, 
								String theRemoveLabel, 
								String theMoveUpLabel,
								String theMoveDownLabel) {
		// Chaining to the default constructor keeps none of the defaults, because all five fields
		// are overwritten next; a null argument leaves that button without a label.
		this();
		this.addButton1Label 		= theAddLabel1;
		this.addButton2Label		= theAddLabel2;
		this.removeButtonLabel 		= theRemoveLabel;
		this.moveUpButtonLabel 		= theMoveUpLabel;
		this.moveDownButtonLabel 	= theMoveDownLabel;		
	}

	public String getAddButton1Label() {
		return addButton1Label;
	}

	public String getAddButton2Label() {
		return addButton2Label;
	}

	public String getMoveDownButtonLabel() {
		return moveDownButtonLabel;
	}

	public String getMoveUpButtonLabel() {
		return moveUpButtonLabel;
	}

	public String getRemoveButtonLabel() {
		return removeButtonLabel;
	}

	public void setAddButton1Label(String addButton1Label) {
		if (addButton1Label != null && addButton1Label.length()==0){
			this.addButton1Label = null;
		} else {
			this.addButton1Label = addButton1Label;
		}
	}

	/**
	 * Sets the second add label, using the same empty-to-null rule as the other setters.
	 */
	public void addButton2Label(String addButton2Label) {
		if (addButton2Label != null && addButton2Label.length()==0){
			this.addButton2Label = null;
		} else {
			this.addButton2Label = addButton2Label;
		}
	}

	public void setMoveDownButtonLabel(String moveDownButtonLabel) {
		if (moveDownButtonLabel != null && moveDownButtonLabel.length()==0){
			this.moveDownButtonLabel = null;
		} else {
			this.moveDownButtonLabel = moveDownButtonLabel;
		}
	}

	public void setMoveUpButtonLabel(String moveUpButtonLabel) {
		if (moveUpButtonLabel != null && moveUpButtonLabel.length()==0){
			this.moveUpButtonLabel = null;
		} else {
			this.moveUpButtonLabel = moveUpButtonLabel;
		}
	}

	public void setRemoveButtonLabel(String removeButtonLabel) {
		if (removeButtonLabel != null && removeButtonLabel.length()==0){
			this.removeButtonLabel = null;
		} else {
			this.removeButtonLabel = removeButtonLabel;
		}
	}
	
	/**
	 * True for any non-null label, including an empty one that came through the constructor.
	 */
	public boolean hasAddButton1Label(){
		if (getAddButton1Label() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasAddButton2Label(){
		if (getAddButton2Label() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasRemoveButtonLabel(){
		if (getRemoveButtonLabel() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasMoveUpButton1Label(){
		if (getMoveUpButtonLabel() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasMoveDownButton1Label(){
		if (getMoveDownButtonLabel() != null) {
			return true;
		} else {
			return false;
		}
	}			
}
