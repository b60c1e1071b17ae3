/*
 * Models the repeating line region of a design: a full-width box whose height is a whole number of
 * grid rows. It holds text elements and at most one turnover field, which is pinned to its bottom
 * row. setBounds keeps the size consistent with the children and the root width, and moves the
 * turnover after each resize. Adding a turnover replaces any earlier one. toXML writes the region
 * as a hidden rectangle plus a list bound to the "list" dataset, and fromXML reads back only its
 * textbox items.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ContainerEvent;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMLine extends ReportDMBox implements DataRegion {
	
	/**
	 * Rows the region spans, recomputed by setBounds and read by getHint.
	 */
	int lineCount = 1; 
	public ReportDMTurnover turnOver;
	
	@Override
	public Rectangle calcChildBounds () {
		// Union of every ReportElement child except the turnover, or null when there is none, so
		// the turnover's own position never holds the height up.
		Rectangle r = null;
		for (Component c : getComponents())
			if (c != turnOver && c instanceof ReportElement) {
				if (r == null)
					r = c.getBounds ();
				else
					r = r.union (c.getBounds ());
			}
		return r;
	}
	
	@Override
	public void setBounds (int x, int y, int width, int height) {
		Rectangle cb = calcChildBounds();
		// Height is at least one grid row and reaches at least the children's bottom edge. Width
		// is at least the root's width. The requested x is ignored.
		height = Math.max (getDesign ().gridY, height);
		width = Math.max (getDesign ().root.getWidth(), width);
		if (cb != null) {
			height = Math.max (cb.y + cb.height, height);
		}
		super.setBounds (0, y, width, height);
		// Example: gridY 10, requested height 25 and children reaching y 32 give height 32 and
		// lineCount 3, since integer division drops the partial row; the turnover then moves to y
		// 22.
		lineCount = getHeight () / getDesign ().gridY;
		if (turnOver != null)
			turnOver.setLocation (turnOver.getX (), getHeight () - getDesign ().gridY);
	}
	
	@Override
	public void paint (Graphics g) {
		String str = "Kalem Bilgileri Alanı";
		g.setFont (new Font ("Arial", Font.PLAIN, 11));
		FontMetrics fm = g.getFontMetrics ();
		Rectangle r = fm.getStringBounds (str, g).getBounds ();
		r.grow (4, 1);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
	                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		Graphics2D g2 = (Graphics2D)g;
		// The label box is drawn at 10% and the text at 50% opacity in the bottom-right corner,
		// and opacity is set back to full before super.paint so the rest draws opaque.
		g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.1f));
		g2.setColor (Color.red);
		g.fillRect (getWidth () - r.width, getHeight () - r.height, r.width, r.height);
		g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.5f));
		g.drawString (str, getWidth () - r.width + 4, getHeight () - r.height + 3 + fm.getAscent () - fm.getDescent());
		g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1f));
		super.paint (g);
	}
	
	@Override
	public Dimension getMinimumSize () {
		Component p = getParent ();
		// Needs a parent; the minimum is the parent's width and one grid row.
		return new Dimension (p.getWidth (), getDesign ().gridY);
	}

	@Override
	public void componentAdded (ContainerEvent e) {
		super.componentAdded (e);
		if (e.getChild () instanceof ReportDMTurnover) {
			// Only one turnover is kept: the earlier one is removed before the field points at the
			// new child, so clearing the field on removal cannot drop the new one.
			if (turnOver != null) {
				remove (turnOver);
			}
			turnOver = (ReportDMTurnover)e.getChild ();
		}
	}
	
	@Override
	public void componentRemoved (ContainerEvent e) {
		if (e.getChild () instanceof ReportDMTurnover) {
			turnOver = null;
		}
	}
	
	@PropertyAnnotation (label="Satır Sayısı")
	public int getLineCount () {
		// Computed from the current height, not from the lineCount field.
		return getHeight () / getDesign ().gridY;
	}
	
	@PropertyAnnotation
	public void setLineCount (int count) {
		// Counts below 1 become 1; setBounds may still raise the height to cover the children, so
		// the result can exceed count rows.
		setBounds (0, getY (), getDesign ().getWidth (), Math.max (1, count) * getDesign ().gridY);
		if (isSelected ()) {
			buildResizeBox ();
			getDesign ().repaint ();
		}
	}
	
	@Override
	public String getHint () {
		return "Kalem Bilgileri [satır:"+lineCount+", kolon:"+getWidth () / getDesign ().gridX+"]";
	}
	
	@Override
	public boolean canRemove () {
		return false;
	}
	
	@Override
	public Node toXML (Node parentNode) {
		// The Rectangle carries left, top, width and height but is hidden; the List gets only
		// left, top and width, takes its height from calcRowHeight, and is the node returned.
		Node rect = XMLUtils.appendChild (parentNode, "Rectangle");
		XMLUtils.setNodeAttr (rect, "Name", "LinesRect");
		XMLUtils.appendCoordinate (this, rect, "ltwh");
		XMLUtils.setNodeAttr (rect, "Visible", false);
		Node root = XMLUtils.appendChild (parentNode, "List");
		XMLUtils.setNodeAttr (root, "Name", "Lines");
		XMLUtils.appendCoordinate (this, root, "ltw");
		XMLUtils.appendChild (root, "Height", getDesign ().toXMLY (calcRowHeight ()));
		XMLUtils.appendChild (root, "DataSetName", "list");
		Node n = XMLUtils.appendChild (root, "ReportItems");
		for (Component c : getComponents())
			if (c instanceof ReportElement) {
				((ReportElement)c).toXML (n);
			}
		// The turnover value field is written only when both a turnover and a design price field
		// exist.
		ReportDMDBField priceField = ((ReportDMDesign)getDesign ()).priceField;
		if (turnOver != null && priceField != null)
			priceField.createTurnoverValueField (n, turnOver);
		return root;
	}
	
	@Override
	public String getDataset () {
		return "list";
	}
	
	@Override
	public void fromXML (Node root) {
		XMLUtils.parseBounds (this, root);
		// Only textbox children are rebuilt, matched case-insensitively; other report items are
		// skipped.
		NodeList list = XMLUtils.findNode (root, "reportitems").getChildNodes();
		for (int i = 0; i < list.getLength (); i++) {
			Node n = list.item (i);
			String name = n.getNodeName ().toLowerCase (Locale.ENGLISH);
			if (name.equals ("textbox")) {
				((ReportDMDesign)getDesign ()).createTextboxFromXML (this, n);
			}
		}
	}
	
	@Override
	public Color getBorderColor () {
		return Color.red;
	}
}
