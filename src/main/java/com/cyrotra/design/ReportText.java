/*
 * A report element that draws its text in black across its full bounds, then lets the base class
 * paint the dashed border on top.
 */
package com.cyrotra.design;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ReportText extends ReportElement
{
  String text;
  
  public void paint(Graphics g)
  {
    g.setColor(Color.black);
    Util.paintString(g,new Rectangle(0,0,getWidth(),getHeight()),text);
    super.paint(g);
  }
  
  public void setText(String text)
  {
    this.text=text;
    repaint();
  }
  
}
