/*
 * The base for components placed on a report design: a transparent, null-layout panel that paints
 * a dashed border, keeps eight resize handles in design coordinates and snaps its bounds to the
 * design grid. The owning design is found by walking up the parent chain and cached on first use,
 * so most methods need the element to be inside a design already. Subclasses override the
 * capability checks, hint, border colour and XML methods. The defaults here allow moving,
 * selecting, removal and placement in any container.
 */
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

public class ReportElement extends JPanel implements ContainerListener
{
  /**
   * Bit i enables handle i of resizeBoxList, so 0xFF enables all eight handles.
   */
  int resizeFlags=0xFF;
  int resizeFix;
  /**
   * A dashed 1 px stroke, 2 px on and 2 px off, used for the border.
   */
  Stroke dashStroke=new BasicStroke(1,
          BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL,
          1.0f,
          new float[]{2.0f,2.0f},
          0f);
  List<Rectangle> resizeBoxList=new ArrayList<Rectangle>();
  BaseReportDesign design;
  
  public ReportElement()
  {
    setLayout(null);
    setOpaque(false);
  }
  
  public Color getBorderColor()
  {
    return Color.darkGray;
  }

  protected void paintComponent(Graphics g)
  {
    Graphics2D g2=(Graphics2D)g;
    g2.setStroke(dashStroke);
    g.setColor(getBorderColor());
    g.drawRect(0,0,getWidth()-1,getHeight()-1);
  }
  
  public boolean canHaveChild()
  {
    return false;
  }
  
  /**
   * Handle positions are in design coordinates: the element's position is added to each ancestor's
   * position up to, but not including, the design.
   */
  public void buildResizeBox()
  {
    resizeBoxList.clear();
    int x=getX(),y=getY();
    for(Component p=getParent();p!=null && p!=getDesign();p=p.getParent()) {
      x+=p.getX();
      y+=p.getY();
    }
    int w=getWidth();
    int h=getHeight();
    int mx=x+w/2;
    int my=y+h/2;
    int rx=x+w;
    int by=y+h;
    // The handles go clockwise from the top-left: top-left, top-middle, top-right, right-middle,
    // bottom-right, bottom-middle, bottom-left, left-middle, each 8x8 and centred on its point.
    resizeBoxList.add(new Rectangle(x-4,y-4,8,8));
    resizeBoxList.add(new Rectangle(mx-4,y-4,8,8));
    resizeBoxList.add(new Rectangle(rx-4,y-4,8,8));
    resizeBoxList.add(new Rectangle(rx-4,my-4,8,8));
    resizeBoxList.add(new Rectangle(rx-4,by-4,8,8));
    resizeBoxList.add(new Rectangle(mx-4,by-4,8,8));
    resizeBoxList.add(new Rectangle(x-4,by-4,8,8));
    resizeBoxList.add(new Rectangle(x-4,my-4,8,8));
  }
  
  public boolean resizableCorner(int corner)
  {
    return(resizeFlags&(1<<corner))!=0;
  }
  
  public void paintResizeBorder(Graphics g,Point delta)
  {
    int corner=0;
    // Root boxes get yellow handles, and all other elements get green ones.
    Color color=this instanceof ReportBox && ((ReportBox)this).isRoot?
              Color.yellow:Color.green;
    for(Rectangle p:resizeBoxList) {
      // corner advances even for a skipped handle, so its bit index stays in step with the list
      // position.
      if(!resizableCorner(corner++)) continue;
      Graphics2D g2=(Graphics2D)g;
      g.setColor(color);
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.7f));
      // delta moves the stored design coordinates into the coordinate space of the Graphics being
      // drawn on.
      g.fillRect(p.x+delta.x,p.y+delta.y,8,8);
      g.setColor(Color.black);
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1f));
      g.drawRect(p.x+delta.x,p.y+delta.y,8,8);
    }
  }
  
  public BaseReportDesign getDesign()
  {
    // The design is cached on the first call; the walk expects some ancestor to be a
    // BaseReportDesign.
    if(design==null) {
      Component c=getParent();
      while(!(c instanceof BaseReportDesign)) c=c.getParent();
      design=(BaseReportDesign)c;
    }
    return design;
  }
  
  /**
   * Returns the nearest enclosing DataRegion, or null when no ancestor is one.
   */
  public DataRegion getDataRegion()
  {
    Component c=getParent();
    while(c!=null) {
      if(c instanceof DataRegion) return (DataRegion)c;
      c=c.getParent();
    }
    return null;
  }
  
  public void mousePressed(Point loc)
  {
    System.out.println(this);
  }
  
  public Dimension getMinimumSize()
  {
    BaseReportDesign d=getDesign();
    // Starts at one grid cell and lets the design adjust that minimum.
    Dimension min=new Dimension(getDesign().gridX,getDesign().gridY);
    if(d!=null) d.getMinElementSize(min);
    return min;
  }

  @SuppressWarnings("static-access")
  public void setBounds(int x,int y,int width,int height)
  {
    Dimension dim=getMinimumSize();
    BaseReportDesign d=getDesign();
    // Root boxes are only clamped to a non-negative position and the minimum size. Other elements
    // first have their size raised to the minimum, and then both position and size are snapped to
    // the grid.
    if(this instanceof ReportBox && ((ReportBox)this).isRoot) {
      super.setBounds(Math.max(0,x),Math.max(0,y),
            Math.max(width,dim.width),
            Math.max(height,dim.height));
    } else
      super.setBounds(Math.max(0,d.snapX(x)),Math.max(0,d.snapY(y)),
            d.snapX(Math.max(width,dim.width)),
            d.snapY(Math.max(height,dim.height)));
  }

  @Override
  public void componentAdded(ContainerEvent e)
  {
  }

  @Override
  public void componentRemoved(ContainerEvent e)
  {
  }

  public boolean isSelected()
  {
    BaseReportDesign d=getDesign();
    // An element is selected only while it is in the current selection source's list; with no
    // selection source the result is false.
    return d.selectionSource!=null && d.selectionSource.selectionList.contains(this);
  }
  
  public boolean canMove()
  {
    return true;
  }
  
  public boolean canSelect()
  {
    return true;
  }
  
  public void prepare()
  {
  }
  
  public String getHint()
  {
    return "hint";
  }
  
  public boolean canRemove()
  {
    return true;
  }
  
  public Node toXML(Node parentNode)
  {
    return null;
  }
  
  public void fromXML(Node node)
  {
  }
  
  public boolean canBeInside(ReportBox container)
  {
    return true;
  }
}
