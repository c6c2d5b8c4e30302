package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

/**
 * Command for editing registered include file for struts root
 */
public class Struts2IncludeEditCommand extends Struts2EditCommand
{
	private Struts2Include oldInclude;
	private Struts2Include newInclude;
	private Struts2Include oldIncludeClone;
	
	public Struts2IncludeEditCommand( Struts2Include oldInclude, Struts2Include newInclude )
	{
		this.oldInclude = oldInclude;
		this.newInclude = newInclude;
		// The clone taken here holds the values that undo restores.
		this.oldIncludeClone = oldInclude.clone();
	}

	
	/**
	 * Compares both trimmed values; a null value counts as unchanged.
	 * @param orgValue
	 * @param newValue
	 * @return true if both values are set and differ.
	 */
	private boolean isAttributeChanged( String orgValue, String newValue )
	{
		if( orgValue != null && newValue != null)
		{
			// Values are trimmed before comparing, so " a.xml" and "a.xml" count as unchanged. A
			// null on either side also counts as unchanged.
			return !orgValue.trim().equals( newValue.trim() );
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Changes the include's name and changes it in xml too.
	 * @param newName
	 * @param changeElement
	 */
	private void setIncludeNameTo( String newName, boolean changeElement )
	{
		oldInclude.setName( newName );
		
		// Execute passes false and changes only the model name; redo and undo also rewrite the
		// "file" attribute.
		if(changeElement)
		{
			Struts2Tags.setAttrValue( oldInclude.getElement(), "file", newName );
		}
	}
	
	
	/**
	 * Applies a changed file path to the include.
	 * @param oldInclude
	 * @param newInclude
	 * @param changeElement
	 */
	private void verifyPathAttributeChange( Struts2Include oldInclude, Struts2Include newInclude, boolean changeElement )
	{
		if( isAttributeChanged( oldInclude.getName(), newInclude.getName() ) )
		{
			// The stored name is trimmed.
			setIncludeNameTo( newInclude.getName().trim(), changeElement );
			setModelChanged( true );
		}
	}
	
	/**
	 * Applies the wildcard flag of the new include to the old one.
	 * @param oldInclude
	 * @param newInclude
	 * @param changeElement
	 */
	private void verifyWildcardIncludeChange( Struts2Include oldInclude, Struts2Include newInclude, boolean changeElement )
	{
		// The flag is copied when old and new differ.
		if( oldInclude.isWildCardInclude() != newInclude.isWildCardInclude() )
		{
			oldInclude.setWildCardInclude(newInclude.isWildCardInclude() );
			setModelChanged( true );
		}
	}
	
	/**
	 * Edits the attributes of the include.
	 * @param oldInclude
	 * @param newInclude
	 * @param changeElement
	 */
	private void editIncludeAttributes( Struts2Include oldInclude, Struts2Include newInclude, boolean changeElement )
	{
		verifyPathAttributeChange( oldInclude, newInclude, changeElement );
		verifyWildcardIncludeChange( oldInclude, newInclude, changeElement );
	}

	@Override
	public void execute()
	{
		// The first run updates only the model; the XML is left as is.
		editIncludeAttributes(oldInclude, newInclude, false);
	}
	
	@Override
	public void redo()
	{
		editIncludeAttributes(oldInclude, newInclude, true);
	}
	
	@Override
	public void undo()
	{
		// Undo applies the clone taken at construction, which restores the name, the "file"
		// attribute and the wildcard flag.
		editIncludeAttributes(oldInclude, oldIncludeClone, true);
	}
}
