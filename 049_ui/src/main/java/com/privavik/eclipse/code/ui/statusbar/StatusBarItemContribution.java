/*
 * Puts one engine-defined status bar item into the workbench status line as an
 * OpticonsRenderingLabel. The text and tooltip come from the item's options, and mouse-up clicks
 * are reported back to the engine by item id. The slot is sized from the label's own measurement
 * after its text is set.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;
import com.privavik.eclipse.code.ui.StatusBarItem;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class StatusBarItemContribution extends WorkbenchWindowControlContribution {

    private StatusBarItem itemInfo;

    StatusBarItemContribution(StatusBarItem itemInfo) {
        this.itemInfo = itemInfo;
        // Prefixing the item id gives each item its own contribution id.
        setId("codemix.statusbar.contribution." + itemInfo.getId());
    }

    @Override
    protected Control createControl(Composite parent) {
        OpticonsRenderingLabel label = new OpticonsRenderingLabel(parent);
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,
                SWT.CENTER).create());
        label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            label.setForeground(Display.getDefault().getSystemColor(
                    SWT.COLOR_GRAY));
        }

        StatusBarItemOptions options = itemInfo.getOptions();

        // Null text becomes "" so the label's token scan always has a string to work on.
        label.setText(options.getText() != null ? options.getText() : "");
        label.setToolTipText(options.getTooltip());

        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                // Fires for any mouse button released over the label.
                EngineService
                        .getEngine()
                        .statusbarServiceEntryClicked(itemInfo.getId());
            }

        });

        StatusLineLayoutData layoutData = new StatusLineLayoutData();
        // This is valid only after setText, because that is where the label measures itself.
        Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        layoutData.widthHint = size.x;
        // Floors the height at 16 px, so a 13 px font still gets a 16 px slot.
        layoutData.heightHint = Math.max(16, size.y);
        label.setLayoutData(layoutData);
        return label;
    }
}
