/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.def;

/** The definition of an editor page: its id and header text. */
public class EditorPageDef extends PartDef {
    private String pageHeaderText;

    public String getPageHeaderText() { return pageHeaderText; }
    public void setPageHeaderText(String text) { this.pageHeaderText = text; }
}
