package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Stands for one of the source editor's text actions (undo, redo) in the web designer: it looks like the
 * wrapped action and follows its enablement. The edit always happens in the source text (the design view
 * takes it over from there); when the user works in the design view, the design view keeps the focus.
 */
public class WebDesignerDelegateAction extends Action {

	private final IAction sourceAction;
	private final WebDesigner3 webDesigner;

	public WebDesignerDelegateAction(IAction sourceAction, WebDesigner3 webDesigner) {
		super(sourceAction.getText(), sourceAction.getImageDescriptor());
		setId(sourceAction.getId());
		setDescription(sourceAction.getDescription());
		setToolTipText(sourceAction.getToolTipText());
		setEnabled(sourceAction.isEnabled());
		this.sourceAction = sourceAction;
		this.webDesigner = webDesigner;
		sourceAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (IAction.ENABLED.equals(event.getProperty())) {
					setEnabled(Boolean.TRUE.equals(event.getNewValue()));
				} else if (IAction.TEXT.equals(event.getProperty())) {
					setText(WebDesignerDelegateAction.this.sourceAction.getText());
				}
			}
		});
	}

	public void run() {
		sourceAction.run();
		if (WebDesigner3.isSupportedPlatform() && webDesigner.isInDesignerMode()) {
			webDesigner.setDesignFocus();
		}
	}
}
