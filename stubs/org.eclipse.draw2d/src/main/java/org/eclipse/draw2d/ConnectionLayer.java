// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the layer the connections sit on; its router routes each of them.
package org.eclipse.draw2d;

public class ConnectionLayer extends FreeformLayer {

	private ConnectionRouter router = ConnectionRouter.NULL;

	public ConnectionRouter getConnectionRouter() {
		return router;
	}

	public void setConnectionRouter(ConnectionRouter router) {
		this.router = router;
		for (IFigure child : getChildren()) {
			if (child instanceof Connection)
				((Connection) child).setConnectionRouter(router);
		}
		revalidate();
	}

	public void add(IFigure figure, Object constraint, int index) {
		super.add(figure, constraint, index);
		if (figure instanceof Connection && ((Connection) figure).getConnectionRouter() == null)
			((Connection) figure).setConnectionRouter(router);
	}

	public void add(IFigure figure) {
		super.add(figure);
		if (figure instanceof Connection && ((Connection) figure).getConnectionRouter() == null)
			((Connection) figure).setConnectionRouter(router);
	}

	/** Routes the connections after the nodes were laid out. */
	public void validate() {
		super.validate();
		for (IFigure child : getChildren()) {
			if (child instanceof PolylineConnection)
				((PolylineConnection) child).layoutConnection();
		}
	}
}
