// Stand-in for GEF's org.eclipse.gef (served by no registry): the texts of GEF's actions.
package org.eclipse.gef.internal;

public class GEFMessages {
	public static String ToggleGrid_Label = "Grid"; //$NON-NLS-1$
	public static String ToggleGrid_Tooltip = "Grid"; //$NON-NLS-1$
	public static String UndoAction_Label = "&Undo"; //$NON-NLS-1$
	public static String RedoAction_Label = "&Redo"; //$NON-NLS-1$
	public static String DeleteAction_Label = "&Delete"; //$NON-NLS-1$
	public static String SelectAllAction_Label = "Select &All"; //$NON-NLS-1$
	public static String ZoomIn_Label = "Zoom &In"; //$NON-NLS-1$
	public static String ZoomOut_Label = "Zoom &Out"; //$NON-NLS-1$
	public static String MatchWidthAction_Label = "Match &Width"; //$NON-NLS-1$
	public static String MatchHeightAction_Label = "Match &Height"; //$NON-NLS-1$
	public static String AlignLeftAction_Label = "Align &Left"; //$NON-NLS-1$
	public static String AlignCenterAction_Label = "Align &Center"; //$NON-NLS-1$
	public static String AlignRightAction_Label = "Align &Right"; //$NON-NLS-1$
	public static String AlignTopAction_Label = "Align &Top"; //$NON-NLS-1$
	public static String AlignMiddleAction_Label = "Align &Middle"; //$NON-NLS-1$
	public static String AlignBottomAction_Label = "Align &Bottom"; //$NON-NLS-1$
}
