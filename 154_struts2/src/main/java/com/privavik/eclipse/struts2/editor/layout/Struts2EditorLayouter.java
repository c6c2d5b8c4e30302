/*
 * Lays out a GEF diagram and applies the result as one compound command on the editor's command
 * stack. The constructor picks a layouter by mode, wraps the edit part in a
 * Struts2GraphicalEPGraph and hands both to a Struts2EditorLayoutProvider. layout first runs the
 * provider on that graph, then turns the node and edge requests the graph reports into commands
 * and executes them together.
 */
package com.privavik.eclipse.struts2.editor.layout;

import java.util.Collection;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.ui.parts.GraphicalEditor;

import y.layout.Layouter;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.layout.hierarchic.incremental.EdgeLayoutDescriptor;
import y.layout.orthogonal.OrthogonalLayouter;

public class Struts2EditorLayouter {
	private Struts2GraphicalEPGraph editPartGraph;
	private GraphicalEditPart graphicalEditPart;
	private GraphicalEditor editor;
	private Struts2EditorLayoutProvider layoutProvider;
	
	public Struts2EditorLayouter(GraphicalEditor editor, GraphicalEditPart graphicalEditPart, String layoutMode) {
		this.editor = editor;
		this.graphicalEditPart = graphicalEditPart;
		Layouter layouter = createLayouter(editor, graphicalEditPart, layoutMode); 
		editPartGraph = new Struts2GraphicalEPGraph(graphicalEditPart);
		layoutProvider = new Struts2EditorLayoutProvider(editPartGraph, layouter);
	}
	
	private Layouter createLayouter(GraphicalEditor editor, GraphicalEditPart graphicalEditPart, String layoutMode) {
		// From-scratch mode uses an incremental hierarchic layouter with orthogonal edges and 50
		// units between nodes. Every other mode, null included, gets an orthogonal layouter with
		// its optional post-processing and randomization turned on.
		if (Struts2LayoutAction.LAYOUT_FROM_SCRATCH.equals(layoutMode)) {
			IncrementalHierarchicLayouter layouter = new IncrementalHierarchicLayouter();
			EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();
			edgeLayoutDescriptor.setOrthogonallyRouted(true);
			layouter.setNodeToNodeDistance(50);
			layouter.setEdgeLayoutDescriptor(edgeLayoutDescriptor);
			return layouter;
		} else {
			OrthogonalLayouter layouter = new OrthogonalLayouter();
			layouter.setPerceivedBendsOptimizationEnabled(true);
			layouter.setUseCrossingPostprocessing(true);
			layouter.setUseLengthReduction(true);
			layouter.setUseSpacePostprocessing(true);
			layouter.setUseRandomization(true);
			
			return layouter;
		}
	}
	
	public Struts2GraphicalEPGraph getEditPartGraph() {
		return editPartGraph;
	}
	
	public void layout() {
		layoutProvider.layout();
		CompoundCommand compoundCommand = createLayoutCommand();
		// The command stack is fetched from the editor as an adapter, so the whole layout is
		// executed in one step under the label "Layout".
		CommandStack commandStack = (CommandStack) editor.getAdapter(CommandStack.class);
		commandStack.execute(compoundCommand);
	}
	
	private CompoundCommand createLayoutCommand() {
		CompoundCommand cc = new CompoundCommand();
		cc.setLabel("Layout");
		Collection<Request> nodeRequests = editPartGraph.getNodeRequests();
		for (Request request : nodeRequests) {
			// Node requests are sent to the container edit part this layouter was built with.
			cc.add(graphicalEditPart.getCommand(request));
		}
		
		Collection<Request> edgeRequests = editPartGraph.getEdgeRequests();
		for (Request request : edgeRequests) {
			// Each edge request is cast to BendpointRequest and sent to the connection it names,
			// not to the container part.
			ConnectionEditPart source = ((BendpointRequest)request).getSource();
			cc.add(source.getCommand(request));
		}
		
		return cc;
	}
}
