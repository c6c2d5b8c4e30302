package com.privavik.eclipse.code.ui.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Event;

/**
 * An action that forwards everything to the action it wraps, so that a subclass can take over
 * some calls (the code editor's copy/paste/cut/select-all wrappers) and leave the rest.
 */
class DelegatingAction implements IAction {

	private final IAction delegate;

	DelegatingAction(IAction delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		delegate.addPropertyChangeListener(listener);
	}

	@Override
	public int getAccelerator() {
		return delegate.getAccelerator();
	}

	@Override
	public String getActionDefinitionId() {
		return delegate.getActionDefinitionId();
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return delegate.getDisabledImageDescriptor();
	}

	@Override
	public HelpListener getHelpListener() {
		return delegate.getHelpListener();
	}

	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		return delegate.getHoverImageDescriptor();
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return delegate.getImageDescriptor();
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return delegate.getMenuCreator();
	}

	@Override
	public int getStyle() {
		return delegate.getStyle();
	}

	@Override
	public String getText() {
		return delegate.getText();
	}

	@Override
	public String getToolTipText() {
		return delegate.getToolTipText();
	}

	@Override
	public boolean isChecked() {
		return delegate.isChecked();
	}

	@Override
	public boolean isEnabled() {
		return delegate.isEnabled();
	}

	@Override
	public boolean isHandled() {
		return delegate.isHandled();
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		delegate.removePropertyChangeListener(listener);
	}

	@Override
	public void run() {
		delegate.run();
	}

	@Override
	public void runWithEvent(Event event) {
		delegate.runWithEvent(event);
	}

	@Override
	public void setActionDefinitionId(String id) {
		delegate.setActionDefinitionId(id);
	}

	@Override
	public void setChecked(boolean checked) {
		delegate.setChecked(checked);
	}

	@Override
	public void setDescription(String text) {
		delegate.setDescription(text);
	}

	@Override
	public void setDisabledImageDescriptor(ImageDescriptor newImage) {
		delegate.setDisabledImageDescriptor(newImage);
	}

	@Override
	public void setEnabled(boolean enabled) {
		delegate.setEnabled(enabled);
	}

	@Override
	public void setHelpListener(HelpListener listener) {
		delegate.setHelpListener(listener);
	}

	@Override
	public void setHoverImageDescriptor(ImageDescriptor newImage) {
		delegate.setHoverImageDescriptor(newImage);
	}

	@Override
	public void setId(String id) {
		delegate.setId(id);
	}

	@Override
	public void setImageDescriptor(ImageDescriptor newImage) {
		delegate.setImageDescriptor(newImage);
	}

	@Override
	public void setMenuCreator(IMenuCreator creator) {
		delegate.setMenuCreator(creator);
	}

	@Override
	public void setText(String text) {
		delegate.setText(text);
	}

	@Override
	public void setToolTipText(String text) {
		delegate.setToolTipText(text);
	}

	@Override
	public void setAccelerator(int keycode) {
		delegate.setAccelerator(keycode);
	}
}
