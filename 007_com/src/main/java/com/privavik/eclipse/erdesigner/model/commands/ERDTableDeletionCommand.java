package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * <p>
 * Command used to delete tables in the editor.
 */
public class ERDTableDeletionCommand extends Command {

  private ERTableNode table;
  private List relationships;

  public ERDTableDeletionCommand(ERTableNode table) {
    this.table = table;
  }

  /**
   * Every incoming and outgoing relationship is recorded so that undo can reconnect it. execute
   * must run before undo, which reads this list.
   */
  public void execute() {
    relationships = new ArrayList();

    // we also need to delete the relationships of this table, so we get a
    // copy of that list
    List relns = new ArrayList();
    relns.addAll(table.getIncomingTransitions());
    for (int i = 0; i < relns.size(); i++) {
      ERRelationship reln = (ERRelationship) relns.get(i);
      relationships.add(reln);
      reln.disconnect();
    }

    relns.clear();
    relns.addAll(table.getOutgoingTransitions());
    for (int i = 0; i < relns.size(); i++) {
      ERRelationship reln = (ERRelationship) relns.get(i);
      relationships.add(reln);
      reln.disconnect();
    }

    // The table is removed only after all its relationships are disconnected. undo reverses the
    // order: it re-adds the table, then reconnects them.
    table.getDiagram().removeChild(table);
  }

  public void undo() {
    // reconnect the table
    table.getDiagram().addChild(table);
    Iterator iter = relationships.iterator();
    while (iter.hasNext()) {
      ERRelationship reln = (ERRelationship) iter.next();
      reln.reconnect();
    }
  }
}
