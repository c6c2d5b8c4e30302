package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.dnd.IDraggableAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * What the design toolbar and the palette show for one of the designer's actions: it looks like the action
 * (text, icons, style, checked state follow it) and runs it, but is enabled only while the toolbar manager
 * allows editing (setEnabledOverride: the design view is synchronized and the source may be changed) and the
 * action itself is enabled. A draggable action stays draggable through its proxy.
 */
public class EditorActionProxy extends Action implements IDraggableAction {

	private final IAction action;
	private final DesignEditSystem designEditSystem;
	private boolean enabledOverride = true;

	public EditorActionProxy(IAction action, DesignEditSystem designEditSystem) {
		super(action.getText(), action.getStyle());
		this.action = action;
		this.designEditSystem = designEditSystem;
		setId(action.getId());
		setActionDefinitionId(action.getActionDefinitionId());
		setDescription(action.getDescription());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		setHoverImageDescriptor(action.getHoverImageDescriptor());
		if (action.getStyle() == IAction.AS_CHECK_BOX || action.getStyle() == IAction.AS_RADIO_BUTTON) {
			setChecked(action.isChecked());
		}
		super.setEnabled(action.isEnabled());
		action.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();
				if (IAction.ENABLED.equals(property)) {
					updateEnablement();
				} else if (IAction.CHECKED.equals(property)) {
					setChecked(EditorActionProxy.this.action.isChecked());
				} else if (IAction.TEXT.equals(property)) {
					setText(EditorActionProxy.this.action.getText());
				} else if (IAction.TOOL_TIP_TEXT.equals(property)) {
					setToolTipText(EditorActionProxy.this.action.getToolTipText());
				} else if (IAction.IMAGE.equals(property)) {
					setImageDescriptor(EditorActionProxy.this.action.getImageDescriptor());
				}
			}
		});
	}

	/** The action this proxy shows. */
	public IAction getAction() {
		return action;
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	/** Whether editing is allowed now; the proxy is enabled only then (and while its action is). */
	public void setEnabledOverride(boolean enabled) {
		enabledOverride = enabled;
		updateEnablement();
	}

	private void updateEnablement() {
		super.setEnabled(enabledOverride && action.isEnabled());
	}

	public void run() {
		if (isEnabled()) {
			action.run();
		}
	}

	public boolean canDrag() {
		return isEnabled() && action instanceof IDraggableAction && ((IDraggableAction) action).canDrag();
	}

	public String getHtmlString() {
		return action instanceof IDraggableAction ? ((IDraggableAction) action).getHtmlString() : null;
	}
}
