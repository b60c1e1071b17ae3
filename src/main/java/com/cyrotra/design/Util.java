/*
 * Draws text using a rectangle's top as the reference.
 */
package com.cyrotra.design;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Util
{
    public static void paintString(Graphics g, Rectangle r, String str)
    {
        FontMetrics fm = g.getFontMetrics();
        // The baseline is r.y + ascent - descent, so glyph tops land at r.y minus descent.
        g.drawString(str, r.x, r.y + fm.getAscent() - fm.getDescent());
    }    
}
