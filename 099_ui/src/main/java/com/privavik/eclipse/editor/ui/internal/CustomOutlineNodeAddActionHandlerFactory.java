package com.privavik.eclipse.editor.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementProperty;
import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.modeling.CapitalizationType;
import org.eclipse.sapphire.ui.Presentation;
import org.eclipse.sapphire.ui.SapphireActionHandler;
import org.eclipse.sapphire.ui.SapphireActionHandlerFactory;

/**
 * Makes the Add handlers of an outline node: one for each element property of the node's element.
 * A handler's id is the action id, a dot and the simple name of the element type it adds (without
 * the interface's I), so that "Sapphire.Add:Foo" in a link's action-id hint names the handler
 * "Sapphire.Add.Foo". CustomOutlineAddActionHandlerFilter keeps only these handlers of Sapphire.Add.
 */
public class CustomOutlineNodeAddActionHandlerFactory extends SapphireActionHandlerFactory {

	@Override
	public List<SapphireActionHandler> create() {
		List<SapphireActionHandler> handlers = new ArrayList<SapphireActionHandler>();
		Element element = getPart().getModelElement();
		if (element != null) {
			for (PropertyDef property : element.type().properties()) {
				if (property instanceof ElementProperty) {
					SapphireActionHandler handler = new AddElementHandler((ElementProperty) property);
					handler.init(getAction(), null);
					handlers.add(handler);
				}
			}
		}
		return handlers;
	}

	/** A handler of the Add action for one property of the node's element. */
	public abstract static class AbstractActionHandler extends SapphireActionHandler {

		private final PropertyDef property;

		protected AbstractActionHandler(PropertyDef property) {
			this.property = property;
		}

		public PropertyDef property() {
			return this.property;
		}
	}

	/** Creates the child element of its property; enabled while the property has none. */
	static class AddElementHandler extends AbstractActionHandler {

		private Listener listener;

		AddElementHandler(ElementProperty property) {
			super(property);
		}

		@Override
		public void init(org.eclipse.sapphire.ui.SapphireAction action, org.eclipse.sapphire.ui.def.ActionHandlerDef def) {
			super.init(action, def);
			String simple = property().getType().getSimpleName();
			if (simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1))) {
				simple = simple.substring(1);
			}
			setId(action.getId() + "." + simple); //$NON-NLS-1$
			setLabel(property().getLabel(false, CapitalizationType.TITLE_STYLE, true));
			setEnabled(content() == null);
			this.listener = new Listener() {
				@Override
				public void handle(Event event) {
					setEnabled(content() == null);
				}
			};
			getPart().getModelElement().attach(this.listener, property().name());
		}

		private Element content() {
			Element element = getPart().getModelElement();
			return element.property((ElementProperty) property()).content();
		}

		@Override
		protected Object run(Presentation context) {
			Element element = getPart().getModelElement();
			Element child = element.property((ElementProperty) property()).content(true);
			setEnabled(false);
			return child;
		}
	}
}
