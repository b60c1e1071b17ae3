/*
 * Models the repeating item-lines band of a dot-matrix layout. The band spans root's full width,
 * its height is a whole number of rows, and it keeps one turnover element pinned to its last row,
 * with a newly added turnover replacing the old one. It exports as a hidden rectangle with the
 * full bounds plus a List bound to the "list" dataset, and it loads by passing each textbox to the
 * design's createTextboxFromXML.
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

public class ReportDMLine extends ReportDMBox implements DataRegion  {
	int lineCount = 1;
	public ReportDMTurnover turnOver;
	
	/**
	 * Union of child element bounds, excluding the turnover so it does not stop the band from
	 * shrinking; null when there are no other elements.
	 */
	public Rectangle calcChildBounds() {
		Rectangle r =null;		
		for(Component c : this.getComponents()) {
			if (c==turnOver) continue;
			if (c instanceof ReportElement) {
				if(r == null) 	r = c.getBounds();
				else r = r.union(c.getBounds());
			}
		}
		return r;
	}
		
	/**
	 * x is forced to 0 and width to root's width. Height is at least one row and reaches at least
	 * the children's bottom edge. For example, height 40 with gridY 15 gives lineCount 2.
	 */
	public void setBounds(int x, int y, int width, int height) {		
		Rectangle cb = calcChildBounds();
		height = Math.max(getDesign().gridY, height);
		if(cb!=null) height = Math.max(cb.y + cb.height, height);
		super.setBounds(0, y, getDesign().root.getWidth(), height);
		// Stored here for getHint; for example, height 75 with gridY 15 gives 5 lines.
		lineCount = getHeight()/getDesign().gridY;
		// Keeps the turnover on the last row after every resize.
		if(turnOver !=null) turnOver.setLocation(turnOver.getX(), getHeight()-getDesign().gridY);
	}
	
	public void paint(Graphics g) {
		String str = "Kalem Bilgileri Alanı";
		g.setFont(new Font("Arial", Font.PLAIN, 11));
		FontMetrics fm = g.getFontMetrics();
		Rectangle r =fm.getStringBounds(str,g).getBounds();
		r.grow(4, 1);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		Graphics2D g2 = (Graphics2D)g;
		// The label box is a 10% red fill with text at 50%, in the bottom-right corner; children
		// are painted over it afterwards.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
		g2.setColor(Color.red);
		g.fillRect(getWidth()-r.width, getHeight()-r.height, r.width,r.height);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.drawString(str, getWidth()-r.width+4, getHeight()-r.height+3+fm.getAscent()-fm.getDescent());
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		super.paint(g);		
	}
	
	public Dimension getMinimumSize() {
		Component p = this.getParent();
		// One row high and as wide as the parent.
		return new Dimension(p.getWidth(),getDesign().gridY);
	}
	
	public void componentAdded(ContainerEvent e) {
		super.componentAdded(e);
		if (e.getChild() instanceof ReportDMTurnover) {
			// Only one turnover is kept: adding another removes the previous one.
			if (turnOver !=null) remove(turnOver);
			turnOver = (ReportDMTurnover) e.getChild();
		}
	}
	
	public void componentRemoved(ContainerEvent e) {
		if (e.getChild() instanceof ReportDMTurnover) {
			turnOver = null;
		}
	}

	 @PropertyAnnotation(label="Satır Sayısı")
	 public int getLineCount() {
		 // Computed from the current height rather than returned from the field.
		 return getHeight()/getDesign().gridY;
	 }

	 @PropertyAnnotation
	 public void setLineCount(int count) {
		 // At least one row; setBounds then forces x and width and may grow the band to fit its
		 // children.
		 setBounds(0,getY(),getDesign().getWidth(),Math.max(1,count)*getDesign().gridY);
		 if (!isSelected()) return;
		 buildResizeBox();
		 getDesign().repaint();
			 
	 }	 

	 public String getHint() {
		 return "Kalem Bilgileri [satır:"+(getY()/getDesign().gridY)+", adet:"+lineCount+"]";
	 }
	 
	 /**
	  * The band cannot be deleted from the design.
	  */
	 public boolean canRemove() {
		return false; 
	 }
	 
	 public Node toXML(Node parentNode) {
		 Node rect = XMLUtils.appendChild(parentNode, "Rectangle");
		 XMLUtils.setNodeAttr(rect, "Name", "LinesRect");
		 XMLUtils.appendCoordinate(this, rect, "ltwh");
		 XMLUtils.setNodeAttr(rect, "Visible", false);
		 Node root = XMLUtils.appendChild(parentNode, "List");
		 XMLUtils.setNodeAttr(root, "Name", "Lines");
		 XMLUtils.appendCoordinate(this, root, "ltw");
		 // The List height comes from calcRowHeight, not from the band height that the hidden
		 // rectangle keeps.
		 XMLUtils.appendChild(root, "Height", getDesign().toXMLY(calcRowHeight()));
		 XMLUtils.appendChild(root, "DataSetName", "list");
		 Node n  = XMLUtils.appendChild(root, "ReportItems");
		 for(Component c : getComponents()) {
			 if (c instanceof ReportElement) ((ReportElement) c).toXML(n);
		 }			 
		 ReportDMDBField priceField = ((ReportDMDesign) getDesign()).priceField;		 
		 // A turnover value field is written only when both a turnover and a price field exist.
		 if(turnOver !=null && priceField !=null) 
			 priceField.createTurnoverValueField(n, turnOver);
		 return root;		 
	 }
	 
	 public String getDataset() {
		 return "list";
		 }
	 
	 public void fromXML(Node root) {
		 XMLUtils.parseBounds(this,root);		 
		 // Only textbox children are rebuilt, after the band's own bounds are read.
		 NodeList list = XMLUtils.findNode(root, "reportitems").getChildNodes();
		 for (int i=0; i<list.getLength(); i++) {
			 Node n = list.item(i);
			 String name = n.getNodeName().toLowerCase(Locale.ENGLISH);
			 if (name.equals("textbox")) {
				((ReportDMDesign) getDesign()).createTextboxFromXML(this,n);
			}
		}
	}  
	public Color getBorderColor() {
		return Color.red;
	}
}
