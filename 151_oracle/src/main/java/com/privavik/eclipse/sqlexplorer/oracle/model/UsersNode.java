/*
 * A database-tree node whose detail view runs a query over sys.all_users and shows each user's
 * name, id and creation date in a table inside a new composite. The query runs on the connection
 * of the session given at construction. The node's label is the text passed in, and it reports no
 * children.
 */
package com.privavik.eclipse.sqlexplorer.oracle.model;

import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.oracle.Messages;
import com.privavik.eclipse.sqlexplorer.oracle.utils.TableConstructor;
import com.privavik.eclipse.sqlexplorer.views.DetailManager;
import com.privavik.eclipse.sqlexplorer.views.IDetailProvider;

import java.util.ArrayList;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class UsersNode implements IDatabaseModelElement, IDetailProvider
{
	private IDatabaseModelElement parent;
	private String txt;
	/**
	 * The list starts empty and nothing in this class adds to it, so getChildren returns an empty
	 * array.
	 */
	private ArrayList list = new ArrayList( 1 );
	private TableViewer viewer;
	private final ISession session;
	
	public UsersNode( IDatabaseModelElement s, String txt, final ISession session )
	{
		this.parent = s;
		this.txt = txt;
		this.session = session;
	}
	
	public Composite getComposite( DetailManager detailManager )
	{
		final Composite comp = new Composite( detailManager.getComposite(), SWT.NONE );		
		comp.setLayout(new FillLayout());
		
		// A table left from an earlier call is disposed first, so the field only ever refers to
		// the latest viewer.
		if ( viewer != null )
		{
			viewer.getTable().dispose();
			viewer = null;
		}
		
		Display display = comp.getDisplay();
		// showWhile runs the query synchronously with a busy cursor on the composite's display, so
		// the table exists before layout is called.
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {				
				// Each column alias is a localized message in double quotes, so the table headers
				// show those texts; "order by 1" sorts by username.
				String sql = new StringBuilder( "SELECT username \"" ).append( Messages.UsersNode_Username ).append( "\",user_id \"" ).append( Messages.UsersNode_User_Id ).append( "\",created \"" ).append( Messages.UsersNode_Created ).append( "\" FROM sys.all_users order by 1" ).toString();
				viewer = TableConstructor.constructTable( getConnection(), sql, comp );
			}			
		});
		
		// The layout is done after the table is added so that the fill layout sizes it to the
		// composite.
		comp.layout();
		return comp;
	}

	public Object[] getChildren()
	{		
		return list.toArray();
	}

	public Object getParent()
	{
		return parent;
	}	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return txt;
	}

    public void refreshDetails() {
    }

	public ISession getSessionNode() {
		return session;
	}
	
	private SQLConnection getConnection() {
		return getSessionNode().getConnection();
	}	
}
