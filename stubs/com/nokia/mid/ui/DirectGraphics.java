// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves: only the
// members GameCanvas calls. DirectUtils.getDirectGraphics hands out the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x1000;
    int FLIP_VERTICAL = 0x2000;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Draws the whole image flipped or rotated by manipulation, anchored at (x, y).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
