/*
 * An animated canvas icon that draws into a fixed 40x40 off-screen image and stretches that image
 * to the control's real size on each paint. The first paint schedules a UI job. That job keeps
 * advancing the shared DrawIcon progress, marks the buffer stale and requests a redraw until
 * progress reaches its total. Hover changes also mark the buffer stale, so the buffer is rebuilt
 * only after a tick or a hover change. The cursor, hover colour and buffer image are freed through
 * a dispose listener.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class CodeTogetherAnimatedIcon extends Canvas
{

    /**
     * JOB that redraws the button
     */
    private class DrawJob extends UIJob
    {

        public DrawJob()
        {
            super( "Draw icon" ); //$NON-NLS-1$
            setSystem( true );
        }

        @Override
        public IStatus runInUIThread( IProgressMonitor monitor )
        {
            // The job can still be queued after the widget is disposed; returning here without
            // rescheduling ends the tick chain.
            if ( isDisposed() )
                return Status.OK_STATUS;
            upToDate = false;
            redraw();
            // redraw only queues a paint, so the paint that follows sees the progress value
            // already advanced here.
            drawIcon.progress += drawIcon.tickIncrement;
            // With an increment of 0.5 and a total of 45, the job runs 90 times, spaced by
            // DrawIcon's 20 ms tick delay, which is about 1.8 seconds of animation.
            if ( drawIcon.progress < drawIcon.totalProgress )
                schedule( drawIcon.tickDelay );
            return Status.OK_STATUS;
        }

    }

    public CodeTogetherAnimatedIcon( Composite parent, int style )
    {
        // DOUBLE_BUFFERED is always added to the caller's style bits, so every animation frame is
        // painted off-screen first.
        super( parent, style | SWT.DOUBLE_BUFFERED );
        // Create the double buffering image
        bufferImage = new Image( parent.getDisplay(), 40, 40 );

        // Set the default tooltip
        setToolTipText( "Review using CodeTogether" ); //$NON-NLS-1$

        cursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        setCursor(cursor);
        
        addPaintListener( new PaintListener() {
            public void paintControl( PaintEvent e )
            {
                paint( e );
            }
        } );

        addMouseTrackListener( new MouseTrackListener() {

            public void mouseHover( MouseEvent e )
            {
            }

            public void mouseExit( MouseEvent e )
            {
                hover = false;
                upToDate = false;
                redraw();
            }

            public void mouseEnter( MouseEvent e )
            {
                hover = true;
                upToDate = false;
                redraw();
            }
        } );
        // Frees the cursor, hover colour and buffer image whenever this widget is disposed,
        // including when its parent is disposed.
        addDisposeListener( e -> releaseResources() );
    }

    /**
     * True while the pointer is inside. paint reads it to choose the stroke colour and whether to
     * draw the highlight disc.
     */
    boolean hover;
    /**
     * Created on the first paint and never replaced, so the animation starts when the control is
     * first painted and plays once.
     */
    DrawJob drawJob;
    private Cursor cursor;
    private Color hoverColor;

    /**
     * False makes the next paint rebuild the buffer. The job and both hover listeners set it
     * false, and paint sets it true after rebuilding.
     */
    protected boolean upToDate = false;

    /**
     * The buffer image to double-buffer the button
     */
    private Image bufferImage;

    /**
     * The helper class to draw the icon
     */
    DrawIcon drawIcon = new DrawIcon();

    protected void paint( PaintEvent e )
    {
        if ( drawJob == null )
        {
            drawJob = new DrawJob();
            drawJob.schedule();
        }
        if ( !upToDate )
        {

            GC gc = new GC( bufferImage );

            Color color;
            if ( hover )
            {
                color = Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_FOREGROUND );
            }
            else
            {
                color = Display.getDefault().getSystemColor( SWT.COLOR_DARK_GRAY );
            }
            gc.setForeground( color );

            // clear the buffer image
            gc.setBackground( getBackground() ); // clear the buffer
            // Filling with the control's background wipes the previous frame before the current
            // progress is drawn again.
            gc.fillRectangle( 0, 0, 40, 40 );

            if ( hover )
            {
                // Alpha 60 out of 255 gives a faint disc. Alpha is reset to opaque before the icon
                // strokes are drawn.
                gc.setAlpha( 60 );
                if ( hoverColor == null )
                    hoverColor = new Color( getDisplay(), 219, 198,0);
                gc.setBackground( hoverColor );
                gc.fillOval( 1, 1, 38, 38 );

                gc.setAlpha( 255 );

            }

            drawIcon.drawIcon( gc );

            // A new GC is made and disposed on each rebuild; only the buffer image lasts between
            // paints.
            gc.dispose();

            upToDate = true;
        }

        // Update the visible component
        Point size = getSize();
        e.gc.setAntialias( SWT.ON );
        // Stretches the whole 40x40 buffer over the control. With the 20x20 hint the hook applies,
        // the icon is drawn at half scale.
        e.gc.drawImage( bufferImage, 0, 0, 40, 40, 0, 0, size.x, size.y );

    }

    /**
     * Dispose resources used by this button, also when its parent is disposed
     */
    private void releaseResources()
    {
        if (cursor != null)
            cursor.dispose();
        if ( hoverColor != null )
            hoverColor.dispose();
        if ( bufferImage != null )
            bufferImage.dispose(); // Dispose of the buffer image
    }

}
