/*
 * Paints a labelled band: a report box at least its parent's width wide and the design's gridY
 * high, with the label drawn first so the box's own painting lands over it.
 */
package com.cyrotra.design;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ReportDMBand extends ReportBox {
	String bandLabel;

	@Override
	public Dimension getMinimumSize() {
		Component p = getParent();
		return new Dimension(p.getWidth(), getDesign().gridY);
	}

	public void paint(Graphics g) {
		g.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 11));
		g.setColor(new Color(0xefefef));
		Util.paintString(g, new Rectangle(0, 4, getWidth(), getHeight()), bandLabel);
		super.paint(g);
	}

}
