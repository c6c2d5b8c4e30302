package com.privavik.eclipse.codetogether.ui.tree;

/**
 * Provides tree node-related information.
 */
public interface IStyledTreeProvider {
	
	/**
	 * Mutable label record: label defaults to an empty string, description and webicon to null,
	 * title to false and webiconSize to 0.
	 */
	public static class StyledTreeLabel {
		public String label = "";
		public String description;
		public boolean title = false;
		public String webicon;
		public int webiconSize = 0;
		
		public StyledTreeLabel() {			
		}
		
		public StyledTreeLabel(String label, String description, boolean title) {
			// Delegates with a null icon, so only the text fields and the title flag are set.
			this(null,label,description,title);
		}
		
		/**
		 * webiconSize is not set here and stays 0.
		 */
		public StyledTreeLabel(String icon, String label, String description, boolean title) {
			this.webicon = icon;
			this.label = label;
			this.description = description;
			this.title = title;
		}
	}
	
	/**
	 * Returns the label, description and icon information for this node.
	 */
	public StyledTreeLabel getLabel(Object node);
	
	/**
	 * Returns tooltip information for the holding tree.
	 */
	public String getTooltip(Object node);
	
	/**
	 * Returns an optional double-click action method or <code>null</code> if not available.
	 */
	public IStyledTreeAction getOpenAction(Object node);
	
	/**
	 * Returns an optional array of tree menu actions or an empty array if none available.
	 */
	public IStyledTreeAction[] getActions(Object node); 
	
	/**
	 * Stores the controlling tree manager into this provider.
	 */
	public void setStyledTreeManager(StyledTreeManager manager);
}
