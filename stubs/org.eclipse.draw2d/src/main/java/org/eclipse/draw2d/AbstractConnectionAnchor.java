// Stand-in for GEF's org.eclipse.draw2d (served by no registry): an anchor on an owner figure.
package org.eclipse.draw2d;

public abstract class AbstractConnectionAnchor implements ConnectionAnchor {

	private IFigure owner;

	public AbstractConnectionAnchor() {
	}

	public AbstractConnectionAnchor(IFigure owner) {
		this.owner = owner;
	}

	public IFigure getOwner() {
		return owner;
	}

	public void setOwner(IFigure owner) {
		this.owner = owner;
	}
}
