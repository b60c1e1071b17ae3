/*
 * A report element that holds child elements, keeps the set of its selected children, and passes
 * mouse presses down to nested boxes. The selection methods clear and refill selectionList, and
 * the design is told which box now owns the selection. createSelectionImage hides the selected
 * children, and transferSelection moves them into another box and shows them again. Root boxes
 * clamp their bounds to the parent, while other boxes shift their children back inside.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.SwingUtilities;

public class ReportBox extends ReportElement implements ContainerListener {
	boolean hoverTarget;
	/**
	 * Only selected direct children of this box; being a set, a child added twice appears once.
	 */
	HashSet<ReportElement> selectionList = new HashSet<>();
	boolean isRoot;

	public ReportBox() {
		addContainerListener(this);
	}
	@Override
	public boolean canHaveChild() {
		return true;
	}


	@Override public void paint(Graphics g) {
		super.paint(g);
		if (hoverTarget) {
			Graphics2D g2 = (Graphics2D) g;
			// The 0.15 alpha lets the box contents show through the blue hover tint.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
			g2.setColor(Color.blue);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public void paintSelection(Graphics g, Point origin) {
		if (origin == null) {
			origin = new Point(0, 0);
		}
		else {
			// Converts origin from design coordinates into this box's coordinates, e.g. origin.x
			// 100 with the box at design x 30 gives 70; the caller's Point is changed in place.
			Rectangle r = SwingUtilities.convertRectangle(this, getBounds(), getDesign());
			origin.x = origin.x - r.x;
			origin.y = origin.y - r.y;
		}
		for (ReportElement el : selectionList) {
			el.paintResizeBorder(g, origin);
		}
	}

	public void setHoverTarget(boolean value) {
		if (hoverTarget == value) {
			return;
		}
		hoverTarget = value;
		repaint();
	}

	public Rectangle calcChildBounds() {
		Rectangle r = null;
		// Returns null when no child is a ReportElement; otherwise the union, e.g. (10,10,20,20)
		// and (50,5,10,10) give (10,5,50,25).
		for (Component c : getComponents()) {
			if (!(c instanceof ReportElement)) {
				continue;
			}
			if (r == null) {
				r = c.getBounds();
			}
			else {
				r = r.union(c.getBounds());
			}
		}
		return r;
	}

	/**
	 * report box'ta mouse basılıdığında çağrılıyor ...
	 */
	public void mousePressed(Point loc) {
		// getComponentAt returns this box for a point inside it that hits no child, and null for a
		// point outside it.
		ReportElement target = (ReportElement) getComponentAt(loc);   //TODO: component değilse
		if (target != this) {
			if (target != null && target instanceof ReportBox) { //box seçilmesi halinde ...
				// Moves loc into the child box's coordinates before recursing, which changes the
				// caller's Point.
				loc.translate(-target.getX(), -target.getY());
				((ReportBox)target).mousePressed(loc);
				return;
			}
			else if (target != null && target.isSelected()) {
				return;
			}
			selectionList.clear();
			if (target != null && target.canSelect()) {
				selectionList.add(target);
				target.buildResizeBox();
				getDesign().setSelection(this);
			}
			else {
				getDesign().setSelection(null);
			}
		}
		else if (!isSelected()) {
			if (getParent() instanceof ReportBox) {
				((ReportBox)getParent()).selectSingle(this);
			}
			else {
				getDesign().setSelection(null);
			}
			getDesign().startMultiSelect(this, loc);
		}
	}

	public void selectSingle(ReportElement element) {
		selectionList.clear();
		selectionList.add(element);
		element.buildResizeBox();
		getDesign().setSelection(this);
	}

	@Override public Dimension getMinimumSize() {
		Dimension min = super.getMinimumSize();
		Rectangle r = calcChildBounds();
		if (r != null) {
			// Only the child union's size is compared, not its offset from the origin.
			min.width = Math.max(r.width, min.width);
			min.height = Math.max(r.height, min.height);
		}
		return min;
	}


	/**
	 * @param bounds seçilmiş alanların en sol üst koordinatını geri döndürür !
	 */
	public BufferedImage createSelectionImage(Rectangle bounds) {
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.createGraphics();
		int x1 = Integer.MAX_VALUE;
		int y1 = Integer.MAX_VALUE;
		int x2 = Integer.MIN_VALUE;
		int y2 = Integer.MIN_VALUE;
		for (ReportElement el : selectionList) {
			g.setClip(el.getX(), el.getY(), el.getWidth(), el.getHeight());
			g.translate(el.getX(), el.getY());
			el.paint(g);
			// Each element is hidden once painted into the image; transferSelection makes it
			// visible again.
			el.setVisible(false);
			g.translate(-el.getX(), -el.getY());
			// Tracks inclusive extents, e.g. (10,10,20,20) and (40,15,10,10) give bounds
			// (10,10,40,20).
			x1 = Math.min(x1, el.getX());
			y1 = Math.min(y1, el.getY());
			x2 = Math.max(x2, el.getX() + el.getWidth() - 1);
			y2 = Math.max(y2, el.getY() + el.getHeight() - 1);
		}
		g.dispose();
		bounds.x = x1;
		bounds.y = y1;
		bounds.width = x2 - x1 + 1;
		bounds.height = y2 - y1 + 1;
		return img;
	}

	public ReportBox findDragTarget(Rectangle r) {
		if (!isVisible()) {
			return null;
		}
		// Translates r into this box's coordinates in place and descends into the first visible
		// child box that it touches.
		r.translate(-getX(), -getY());
		for (Component c : getComponents()) {
			if (!c.isVisible() || !(c instanceof ReportBox) || !c.getBounds().intersects(r)) {
				continue;
			}
			return ((ReportBox)c).findDragTarget(r);
		}
		return this;
	}


	public void transferSelection(ReportBox target, Point loc) {
		HashSet<ReportElement> set = new HashSet<>();
		for (ReportElement el : selectionList) {
			remove(el);
			target.add(el);
			el.setVisible(true);
			el.setLocation(new Point(el.getX() + loc.x, el.getY() + loc.y));
			// The second argument is true only when more than one element is moved.
			getDesign().elementChanged(el, selectionList.size() > 1);
			set.add(el);
			el.buildResizeBox();
		}
		// Reruns the overridden setBounds, so clamping and child shifting apply to the new
		// contents.
		setBounds(getBounds());
		selectionList.clear();
		target.selectionList = set;
		getDesign().setSelection(target);
	}

	public void selectMultiple(Rectangle r) {
		selectionList.clear();
		for (Component c : getComponents()) {
			if (!c.getBounds().intersects(r) || !((ReportElement)c).canSelect()) {
				continue;
			}
			ReportElement el = (ReportElement)c;
			el.buildResizeBox();
			selectionList.add(el);
			// The design selection changes only when at least one child matches, although the list
			// is always cleared.
			getDesign().setSelection(this);
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (isRoot) {
			// For example, with a parent 500 wide, x -20 and width 600 become 0 and 500.
			x = Math.max(x, 0);
			y = Math.max(0, y);
			width = Math.min(width, getParent().getWidth() - x);
			height = Math.min(height, getParent().getHeight() - y);
		}

		super.setBounds(x, y, width, height);
		if (!isRoot) {
			Rectangle r = calcChildBounds();
			if (r != null) {
				// For example, with width 100 and children spanning x 60 to 110, dX is 10 and
				// every child moves 10 left.
				int dX = r.x + r.width > getWidth() ? r.x + r.width - getWidth() : 0;
				int dY = r.y + r.height > getHeight() ? r.y + r.height - getHeight() : 0;
				if (dX != 0 || dY != 0) {
					for (Component c : getComponents()) {
						c.setLocation(c.getX() - dX, c.getY() - dY);
						// Selected children get their resize boxes rebuilt at the new location.
						if (selectionList.contains(c)) {
							((ReportElement)c).buildResizeBox();
						}
					}
				}
			}
		}
		if (isRoot) {
			buildResizeBox();
		}
	}

	@Override
	public void componentAdded(ContainerEvent e) {
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
	}


}
