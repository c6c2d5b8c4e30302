// Stand-in for the XPCOM interface nsITableEditor of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsITableEditor extends nsISupports {

	void insertTableCell(int number, boolean after);

	void insertTableRow(int number, boolean after);

	void deleteTableCell(int number);

	void deleteTableRow(int number);

	nsIDOMElement getSelectedOrParentTableElement(String[] tagName, int[] selectedCount);

	long getSelectedCellsType(nsIDOMElement element);
}
