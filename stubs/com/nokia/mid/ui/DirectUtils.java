// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves: only the
// members GameCanvas calls. The flips and turns are done by MIDP's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    /**
     * The manipulation that GameCanvas.drawRegion pairs with each MIDP transform 0..7.
     */
    static final int[] MANIPULATIONS = {0, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL,
            DirectGraphics.ROTATE_180, DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90,
            DirectGraphics.ROTATE_270, DirectGraphics.ROTATE_90, DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = 0;
                while (transform < MANIPULATIONS.length && MANIPULATIONS[transform] != manipulation) {
                    transform++;
                }
                if (transform == MANIPULATIONS.length) {
                    throw new IllegalArgumentException("manipulation " + manipulation);
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
