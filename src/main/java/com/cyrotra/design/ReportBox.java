/*
 * A container element that holds child elements, tracks which of its direct children are selected,
 * and handles clicks, rubber-band selection, dragging and size limits. A mouse press is passed
 * down through nested boxes in local coordinates until it reaches the box directly holding the hit
 * element. That box owns the selection set and registers itself with the design. A drag snapshots
 * and hides the selection with createSelectionImage, picks the deepest box under the drop with
 * findDragTarget, and moves the children there with transferSelection.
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
	HashSet<ReportElement> selectionList = new HashSet<ReportElement>();
	/**
	 * A root box is clamped inside its parent by setBounds instead of shifting its children.
	 */
	boolean isRoot;
	
	public ReportBox(){
		addContainerListener(this);
	}

	public boolean canHaveChild(){
		return true;
	}

	@Override
	public void paint(Graphics g){
		
		super.paint(g);
		
		if( hoverTarget ){

			Graphics2D g2 = (Graphics2D)g;

			// The tint is drawn after super.paint, so it also covers the children.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
			g2.setColor(Color.blue);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public void paintSelection(Graphics g, Point mousePoint){
		
		// A non-null point is shifted in place by the offset from convertRectangle, so the
		// caller's Point changes.
		if( mousePoint==null )
			mousePoint = new Point(0,0);
		else{
			Rectangle r = SwingUtilities.convertRectangle(this, getBounds(), getDesign());
			
			mousePoint.x -= r.x;
			mousePoint.y -= r.y;
		}

		for( ReportElement el: selectionList )
			el.paintResizeBorder(g, mousePoint);
	}

	public void setHoverTarget(boolean value){
		
		if( hoverTarget == value )
			return;
		hoverTarget = value;
		repaint();
	}
	
	/**
	 * Returns null when there are no element children. For example, children at (0,0,10,10) and
	 * (20,5,10,10) give (0,0,30,15).
	 */
	public Rectangle calcChildBounds(){
		
		Rectangle r = null;
		
		for( Component c: getComponents() ){
			
			if(c instanceof ReportElement ){
				if( r==null )
					r = c.getBounds();
				else
					r = r.union(c.getBounds());
			}
		}
		
		return r;
	}
	
	public void mousePressed(Point mouseLoc){
		
		ReportElement target = (ReportElement)getComponentAt(mouseLoc);
		
		if( target != this ){
			
			if( target != null && target instanceof ReportBox ){
				mouseLoc.translate(-target.getX(), -target.getY());
				((ReportBox)target).mousePressed(mouseLoc);

			}else{
				// Pressing an element that is already selected leaves the whole selection as it
				// is.
				if( target != null && target.isSelected() )
					return;
				
				selectionList.clear();
	
				if( target != null && target.canSelect() ){
	
					selectionList.add(target);
					target.buildResizeBox();
					getDesign().setSelection(this);
				}
				else
					getDesign().setSelection(null);
			}
		}
		else if( !isSelected() ){
			// This branch runs on a press on the box's own empty area while the box is not
			// selected. The parent selects this box alone, or the design selection is cleared at
			// top level, and a rubber-band selection then starts from this point.
			if(getParent() instanceof ReportBox)
				((ReportBox)getParent()).selectSingle(this);
			else
				getDesign().setSelection(null);
			
			getDesign().startMultiSelect(this, mouseLoc);
		}
	}
	
	public void selectSingle(ReportElement el){

		selectionList.clear();
		selectionList.add(el);
		el.buildResizeBox();
		getDesign().setSelection(this);
	}
	
	/**
	 * The width and height of the children's union are used, not their right and bottom edges.
	 */
	public Dimension getMinimumSize (){
		
		Dimension min = super.getMinimumSize();
		Rectangle r = calcChildBounds();
		
		if( r != null ){
			min.width = Math.max(r.width, min.width);
			min.height = Math.max(r.height, min.height);
		}

		return min;
	}
	
	/**
	 * Each selected child is painted at its own position into a box-sized image and then hidden.
	 * bounds receives the rectangle enclosing them: children at (5,5,10,10) and (20,8,5,5) give
	 * (5,5,20,10).
	 */
	public BufferedImage createSelectionImage(Rectangle bounds){
		
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.createGraphics();
		
		int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE;
		int x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE;
		
		for( ReportElement el: selectionList ){
			
			g.setClip(el.getX(), el.getY(), el.getWidth(), el.getHeight());
			g.translate(el.getX(), el.getY());
			el.paint(g);
			el.setVisible(false);
			g.translate(-el.getX(), -el.getY());
			
			x1 = Math.min(x1, el.getX());
			y1 = Math.min(y1, el.getY());
			
			x2 = Math.max(x2, el.getX()+el.getWidth()-1);
			y2 = Math.max(y2, el.getY()+el.getHeight()-1);
		}
		g.dispose();
		
		bounds.x = x1;
		bounds.y = y1;
		bounds.width = x2-x1+1;
		bounds.height = y2-y1+1;

		return img;
	}
	
	/**
	 * where is translated in place at each level, so on return it is in the coordinates of the box
	 * returned. The first visible child box it meets wins.
	 */
	public ReportBox findDragTarget(Rectangle where){
		if( !isVisible() )
			return null;
		
		where.translate(-getX(), -getY());
		
		for( Component c: getComponents() ){
			
			if( c.isVisible() && c instanceof ReportBox && c.getBounds().intersects(where) ){
				
				return ((ReportBox)c).findDragTarget(where);
			}
		}
		return this;
	}
	
	public void transferSelection(ReportBox target, Point delta){
		HashSet<ReportElement> set = new HashSet<ReportElement>();
		
		for( ReportElement el: selectionList ){
			
			remove(el);
			
			target.add(el);
			el.setVisible(true);
			el.setLocation(new Point(el.getX()+delta.x, el.getY()+delta.y));
			getDesign().elementChanged(el, selectionList.size() > 1);
			set.add(el);
			el.buildResizeBox();
		}
		// This re-runs the overridden setBounds, so the box re-fits or re-clamps after losing
		// children.
		setBounds(getBounds());
		selectionList.clear();
		// The moved elements replace the target's previous selection.
		target.selectionList = set;
		getDesign().setSelection(target);
	}
	
	public void selectMultiple(Rectangle r){
		
		selectionList.clear();
		
		for( Component c: getComponents() ){
			
			if( c.getBounds().intersects(r) && ((ReportElement)c).canSelect() ){
				ReportElement el = ((ReportElement)c);
				el.buildResizeBox();
				selectionList.add(el);
				getDesign().setSelection(this);
			}
		}
	}
  
	/**
	 * For a root box, a parent 600 wide with x 550 and width 100 gives width 50. For other boxes,
	 * if the children reach 120 in a box now 100 wide, every child moves left by 20.
	 */
	public void setBounds(int x, int y, int width, int height){
		
		if(isRoot){
			x = Math.max(x, 0);
			y = Math.max(0, y);
			width = Math.min(width, getParent().getWidth()-x);
			height = Math.min(height, getParent().getHeight()-y);
		}
		
		super.setBounds(x, y, width, height);
		
		if( !isRoot ){
			Rectangle r = calcChildBounds();
			if( r != null ){
				
				int dX = r.x+r.width > getWidth()? r.x+r.width - getWidth(): 0;
				int dY = r.y+r.height > getHeight()? r.y+r.height - getHeight(): 0;
				
				if( dX != 0 || dY != 0 ){
					for( Component c: getComponents() ){
						c.setLocation(c.getX()-dX, c.getY()-dY);
						
						if( selectionList.contains(c))
							((ReportElement)c).buildResizeBox();
					}
				}
			}
		}
		
		if(isRoot)
			buildResizeBox();
	}

	public void componentAdded(ContainerEvent e){
		
	}

	public void componentRemoved(ContainerEvent e){
		
	}
}
