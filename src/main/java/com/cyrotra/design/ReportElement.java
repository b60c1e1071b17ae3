package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Base class for all rendered elements.
 */
public class ReportElement extends JPanel implements ContainerListener {

	/**
	 * <pre>
	 *  list of resizable corner flags:
	 *  
	 *  0 NORTH_WEST_CORNER 0x1
	 *  1 NORTH_CORNER 0x2
	 *  2 NORTH_EAST_CORNER 0x4
	 *  3 RIGHT_CORNER 0x8
	 *  4 SOUTH_EAST_CORNER 0x10
	 *  5 SOUTH_CORNER 0x20
	 *  6 SOUTH_WEST_CORNER 0x40
	 *  7 LEFT_CORNER 0x80
	 * </pre>
	 */
	int resizeFlags = 0xff;

	int resizeFix = 0;

	/**
	 * Dashed outline with 2 px drawn and 2 px skipped.
	 */
	Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 2, 2 }, 0);

	List<Rectangle> resizeBoxList = new ArrayList<Rectangle>();

	BaseReportDesign design; // cached root design object

	public ReportElement() {
		setLayout(null);
		setOpaque(false);
	}

	public Color getBorderColor() {
		return Color.darkGray;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(dashStroke);

		g.setColor(getBorderColor());
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	public boolean canHaveChild() {
		return false;
	}

	/**
	 * If child element list changes, compute resize border positions. Must be
	 * called before resizeBorder usage.
	 */
	public void buildResizeBox() {
		resizeBoxList.clear();
		// compute my absolute bounds
		int x = getX();
		int y = getY();
		Component p = getParent();
		while (p != null && p != getDesign()) {
			x += p.getX();
			y += p.getY();
			p = p.getParent();
		}
		int w = getWidth();
		int h = getHeight();
		int mx = x + w / 2;
		int my = y + h / 2;

		int rx = x + w; // right edge X
		int by = y + h; // bottom edge Y
		// Boxes are added in the same order as the resizeFlags bits: NW, N, NE, right, SE, S, SW,
		// left. Each 8x8 box is centred on its handle point. For example, with x=60 and w=40, the
		// N box starts at x=76.
		resizeBoxList.add(new Rectangle(x - 4, y - 4, 8, 8));
		resizeBoxList.add(new Rectangle(mx - 4, y - 4, 8, 8));
		resizeBoxList.add(new Rectangle(rx - 4, y - 4, 8, 8));

		resizeBoxList.add(new Rectangle(rx - 4, my - 4, 8, 8));

		resizeBoxList.add(new Rectangle(rx - 4, by - 4, 8, 8));
		resizeBoxList.add(new Rectangle(mx - 4, by - 4, 8, 8));
		resizeBoxList.add(new Rectangle(x - 4, by - 4, 8, 8));

		resizeBoxList.add(new Rectangle(x - 4, my - 4, 8, 8));
	}

	public boolean resizableCorner(int corner) {
		// corner is a bit index from 0 to 7. The default 0xff makes all eight handles resizable.
		if ((resizeFlags & (1 << corner)) != 0)
			return true;
		return false;
	}

	public void paintResizeBorder(Graphics g, Point delta) {

		/* draw resize blocks on screen */
		int corner = 0;
		// The root box gets yellow handles and every other element gets green ones.
		Color color = (this instanceof ReportBox && ((ReportBox) this).isRoot) ? Color.yellow : Color.green;
		for (Rectangle p : resizeBoxList) {

			/* only draw blocks that user is allowed to move */
			if (!resizableCorner(corner++))
				continue;

			Graphics2D g2 = (Graphics2D) g;
			g.setColor(color);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f)); /* transparency */

			g.fillRect(p.x + delta.x, p.y + delta.y, 8, 8);

			g.setColor(Color.black);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f)); /* opaque */

			g.drawRect(p.x + delta.x, p.y + delta.y, 8, 8);
		}
	}

	/**
	 * Get root design object
	 * 
	 * @return BaseReportDesign
	 */
	public BaseReportDesign getDesign() {
		// The result is cached after the first lookup. The element must already sit under a
		// BaseReportDesign, or the parent walk reaches null.
		if (design == null) {
			Component c = getParent();
			while (!(c instanceof BaseReportDesign)) {
				c = c.getParent();
			}
			design = (BaseReportDesign) c;
		}
		return design;
	}

	/**
	 * Returns parent DataRegion
	 */
	public DataRegion getDataRegion() {
		Component c = getParent();
		while (c != null) {
			if (c instanceof DataRegion)
				return (DataRegion) c;
			c = c.getParent();
		}
		return null;
	}

	public void mousePressed(Point loc) {
		System.out.println(this);
	}

	public Dimension getMinimumSize() {

		BaseReportDesign d = getDesign();
		// The minimum starts at one grid cell, and the design may then adjust it.
		Dimension min = new Dimension(getDesign().gridX, getDesign().gridY);
		if (d != null) {
			d.getMinElementSize(min);
		}
		return min;
	}

	/**
	 * Move/resize element
	 */
	public void setBounds(int x, int y, int width, int height) {
		Dimension dim = getMinimumSize();
		BaseReportDesign d = getDesign();
		// The root box is only kept at a non-negative position and the minimum size. Every other
		// element is also snapped to the grid after the size is raised to the minimum.
		if (this instanceof ReportBox && ((ReportBox) this).isRoot) {
			super.setBounds(Math.max(0, x), Math.max(0, y), Math.max(width, dim.width), Math.max(height, dim.height));
		} else {
			super.setBounds(Math.max(0, d.snapX(x)), Math.max(0, d.snapY(y)), d.snapX(Math.max(width, dim.width)), d.snapY(Math.max(height, dim.height)));
		}
	}

	public boolean isSelected() {
		BaseReportDesign d = getDesign();
		// An element counts as selected only if it is in the current selection source's list. With
		// no selection source, the result is false.
		if (d.selectionSource != null && d.selectionSource.selectionList.contains(this))
			return true;
		return false;
	}

	public boolean canMove() {
		return true;
	}

	public boolean canSelect() {
		return true;
	}

	public void prepare() {
	}

	/**
	 * Message that will be displayed when the mouse hovers over the element
	 */
	public String getHint() {
		return "hint";
	}

	/**
	 * If this component can be removed
	 */
	public boolean canRemove() {
		return true;
	}

	/**
	 * Convert to XML
	 */
	public Node toXML(Node parentNode) {
		return null;
	}

	/**
	 * Build from XML node.
	 */
	public void fromXML(Node node) {
	}

	public boolean canBeInside(ReportBox container) {
		return true;
	}

	@Override
	public void componentAdded(ContainerEvent e) {
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
	}
}
