/*
 * Holds one step of a tutorial: its ID, label, number, owning Tutorial and a Meta content map that
 * must contain view-text. Content visits are delegated to the tutorial by step ID, and completion
 * is derived from the tutorial's last completed step rather than stored here.
 */
package com.privavik.eclipse.tutorial.core.model;

import com.privavik.eclipse.tutorial.core.storage.ITutorialContentVisitor;

public class TutorialStep {
	String label;
	private String id;
	private Meta content;
	private int stepNumber;
	private Tutorial tutorial;

	public TutorialStep(String id, String label, Meta content, int stepNumber,
			Tutorial tutorial) {
		super();
		this.id = id;
		this.label = label;
		this.stepNumber = stepNumber;
		this.tutorial = tutorial;
		this.content = content;

		// Construction fails for any step whose content lacks view-text, so getViewText can rely
		// on that key.
		if (!content.containsKey("view-text")) {
			throw new IllegalArgumentException("view-text must be present for "
					+ id);
		}
	}

	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public Tutorial getTutorial() {
		return tutorial;
	}

	public String getViewText() {
		return content.singleValue("view-text");
	}

	public Meta getContent() {
		return content;
	}

	public void visitContent(ITutorialContentVisitor visitor) {
		tutorial.visit(getId(), visitor);
	}

	public boolean isCompleted() {
		// When the last completed step is 3, steps numbered 3 and below report completed and step
		// 4 does not.
		if (tutorial.getLastCompletedStep() >= getStepNumber()) {
			return true;
		}

		return false;
	}

}
