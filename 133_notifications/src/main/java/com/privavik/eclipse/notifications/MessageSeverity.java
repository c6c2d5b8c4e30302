/*
 * Maps an integer severity onto one of four constants, each of which lazily builds and caches a
 * 16-pixel coloured icon for its level, while IGNORE has no image.
 */
package com.privavik.eclipse.notifications;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;

public enum MessageSeverity
{

    IGNORE
    {

        @Override
        public Image createImage()
        {
            // IGNORE has no icon, so callers get null here.
            return null;
        }

    },

    INFO
    {
        private Image info;

        @Override
        public Image createImage()
        {
            // The icon is built only on the first call; later calls return the same cached Image
            // instance.
            if ( info == null )
            {
                info = WebIcon.lookupByID( "materialdesign:information", false ).createImage( IconColor.blue, 16 );
            }
            return info;
        }

    },

    WARNING
    {
        private Image warning;

        @Override
        public Image createImage()
        {
            if ( warning == null )
            {
                warning = WebIcon.lookupByID( "ionicons:android-warning", false ).createImage( IconColor.orange,
                    16 );
            }
            return warning;
        }

    },
    ERROR
    {
        private Image error;

        @Override
        public Image createImage()
        {
            if ( error == null )
            {
                error = WebIcon.lookupByID( "ionicons:close-circled", false ).createImage( IconColor.red, 16 );
            }
            return error;
        }
    };

    /**
     * The ordinal is the severity: 0 gives IGNORE, 1 INFO, 2 WARNING, 3 ERROR; any value of 4 or
     * more, say 7, falls through to ERROR.
     */
    public static MessageSeverity fromSeverity( int severity )
    {
        if ( severity < values().length )
        {
            return values()[severity];
        }

        return ERROR;
    }

    public abstract Image createImage();
}
