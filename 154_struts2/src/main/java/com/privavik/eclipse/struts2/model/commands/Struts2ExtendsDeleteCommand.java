package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.eclipse.gef.commands.Command;

/**
 * Deletes an extends edge: the target package leaves the source package's extends list, in the
 * model and in the tag. Undo gives the list back.
 */
public class Struts2ExtendsDeleteCommand extends Command {

	private final Struts2GraphEdge edge;
	private String oldExtends;

	public Struts2ExtendsDeleteCommand(Struts2GraphEdge edge) {
		this.edge = edge;
	}

	private Struts2Package getSourcePackage() {
		return (Struts2Package) edge.getSourceNode().getSemanticModel();
	}

	@Override
	public boolean canExecute() {
		return edge != null && edge.getSourceNode().getSemanticModel() instanceof Struts2Package;
	}

	@Override
	public void execute() {
		redo();
		Struts2CommandHelper.setModelChanged(true);
	}

	@Override
	public void redo() {
		oldExtends = getSourcePackage().getExtendsPkg();
		String target = edge.getTargetNode().getName().trim();
		StringBuilder rest = new StringBuilder();
		if (oldExtends != null) {
			for (String name : oldExtends.split(",")) { //$NON-NLS-1$
				if (name.trim().length() > 0 && !name.trim().equals(target))
					rest.append(rest.length() > 0 ? "," : "").append(name.trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		setExtends(rest.toString());
		edge.disconnect();
	}

	@Override
	public void undo() {
		setExtends(oldExtends);
		edge.reconnect();
	}

	private void setExtends(String extendsText) {
		getSourcePackage().setExtendsPkg(extendsText);
		Struts2Tags.setAttrValue(getSourcePackage().getElement(), "extends", extendsText); //$NON-NLS-1$
	}
}
