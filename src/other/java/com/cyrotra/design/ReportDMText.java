/*
 * A dot-matrix text element that pre-renders its text into a cached image of fixed-width character
 * cells, one grid column per character, and paints that image over a faint background. setBounds
 * derives the column count from the pixel width. In condensed mode the text is drawn at full cell
 * width and then squeezed horizontally by 1.7. Each style setter and setText rebuild the image
 * through createImage, so the design's grid and the bounds must be in place for the image to match
 * the element. Style is written to and read back from XML Style nodes.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMText extends ReportElement implements Comparable
{
  boolean _cond,_italic,_bold,_underline;
  /**
   * Cached rendering of the text; it stays null until createImage first runs with a non-zero size.
   */
  BufferedImage bg;
  String text="";
  /**
   * columns is the width in character cells and is recomputed by setBounds from the pixel width.
   */
  int columns,leftSpacing,col;
  int charStart=1;
  Alignment alignment=Alignment.LEFT;
  
  public void paint(Graphics g)
  {
    Graphics2D g2=(Graphics2D)g;
    // The background is filled at 30% opacity so that elements beneath stay visible, and full
    // opacity is restored before the cached text image is drawn.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.3f));
    g2.setColor(getBackground());
    g2.fillRect(0,0,getWidth(),getHeight());
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
    if(bg!=null) {
      g.drawImage(bg,0,0,this);
    }
    // super.paint runs the base paintComponent, which draws the dashed border, and then paints any
    // children.
    super.paint(g);
  }
  
  @Override
  public Dimension getMinimumSize()
  {
    return super.getMinimumSize();
  }
  
  /**
   * Draws one row padded to columns characters by alignment. Each character goes into its own
   * gridX-wide cell, so spacing follows the grid and not the font's own advance widths.
   */
  void drawText(Graphics g,String text,int y)
  {
    int cw=getDesign().gridX;
    FontMetrics fm=g.getFontMetrics();
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    // Only shorter text is padded; createImage never passes a slice longer than columns.
    if(text.length()<columns) {
      if(alignment==Alignment.LEFT) {
        while(text.length()<columns) text=text+" ";
      } else if(alignment==Alignment.RIGHT) {
        while(text.length()<columns) text=" "+text;
      } else {
        // In centre alignment the odd leftover space goes to the right: 3 characters in 8 columns
        // gives left 2 and right 3.
        int left=(columns-text.length())/2;
        int right=columns-text.length()-left;
        while(left-->0) text=" "+text;
        while(right-->0) text=text+" ";
      }
    }
    for(int i=0;i<text.length();i++) {
      // The baseline is the ascent minus the descent plus 4 px, moved down by the row offset y.
      g.drawString(text.substring(i,i+1),
              i*cw,
              fm.getAscent()-fm.getDescent()+4+y);
    }
  }

  /**
   * Splits the text into rows of columns characters, one row per gridY, draws them into a new
   * image and, in condensed mode, scales that image to 1/1.7 of its width before storing it in bg.
   */
  void createImage()
  {
    // Nothing is drawn while the component has no size, and the previous image stays in bg.
    if(getWidth()==0||getHeight()==0) return;
    // The image width comes from the column count, not the component width; in condensed mode the
    // component is narrower than this image.
    BufferedImage tmp=new BufferedImage(columns*getDesign().gridX,getHeight(),
            BufferedImage.TYPE_INT_ARGB);
    Graphics g=tmp.createGraphics();
    g.setFont(new Font("Courier New",
            (_italic?Font.ITALIC:Font.PLAIN)|(_bold?Font.BOLD:Font.PLAIN),13));
    g.setColor(Color.black);
    int p=0,y=0;
    while(p<text.length()) {
      // Example: 20 characters in 8 columns are drawn as rows of 8, 8 and 4 characters.
      int len=Math.min(columns,text.length()-p);
      // With zero columns len is 0, and this break stops the loop from running forever.
      if(len<=0) break;
      drawText(g,text.substring(p,p+len),y);
      p+=len;
      y+=getDesign().gridY;
    }
    if(_cond) {
      // Example of the condensed width: 10 columns at gridX 8 is 80 px, and (int)(80/1.7+0.5)
      // gives 47 px.
      int w=(int)(columns*getDesign().gridX/1.7+0.5);
      BufferedImage tmp2=new BufferedImage(w,getHeight(),
            BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2=tmp2.createGraphics();
      g2.setComposite(AlphaComposite.Src);
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      g2.drawImage(tmp,0,0,w,getHeight(),
              0,0,columns*getDesign().gridX,getHeight(),this);
      // The squeezed image is copied into one the size of the component, so bg matches the
      // element's bounds.
      tmp=new BufferedImage(getWidth(),getHeight(),
            BufferedImage.TYPE_INT_ARGB);
      g=tmp.createGraphics();
      g.drawImage(tmp2,0,0,this);
    }
    bg=tmp;
  }

  /**
   * Another rendering that draws into a scratch image the size of the component, echoes each row
   * to standard output, and then scales the top font-height strip into bg.
   */
  void createImage2()
  {
    BufferedImage tmp=new BufferedImage(
            Math.max(1,getWidth()),Math.max(1,getHeight()),
            BufferedImage.TYPE_INT_ARGB);
    Graphics g=tmp.createGraphics();
    g.setFont(new Font("Courier New",
            (_italic?Font.ITALIC:Font.PLAIN)|(_bold?Font.BOLD:Font.PLAIN),13));
    int cw=getDesign().gridX;
    // w is the full text width at one cell per character, with a minimum of 1 so the source
    // rectangle below is never empty.
    int w=Math.max(cw*text.length(),1);
    int h=g.getFontMetrics().getHeight();
    g.setColor(Color.black);
((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    int p=0,y=0;
    while(p<text.length()) {
      int len=Math.min(columns,text.length()-p);
      if(len<=0) break;
      drawText(g,text.substring(p,p+len),y);
      System.out.println(text.substring(p,p+len));
      p+=len;
      y+=getDesign().gridY;
    }

    int nw=Math.max(1, getWidth());
    // The target width is the component width or, in condensed mode, the full text width divided
    // by 1.7.
    if(_cond) nw=(int)(w/1.7+0.5);
    bg=new BufferedImage(nw,h,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2=bg.createGraphics();
    g2.setComposite(AlphaComposite.Src);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    // Copies the scratch region of w by h px from its top-left corner, scaled to nw by h.
    g2.drawImage(tmp,0,0,nw-1,h-1,0,0,w-1,h-1,this);
    g2.dispose();
  }
    
  /**
   * Snaps the width to whole character columns before the base class applies its grid snapping,
   * then rebuilds the image.
   */
  @Override
  public void setBounds(int x,int y,int width,int height)
  {
    ReportDMDesign d=(ReportDMDesign) getDesign();
    int pc=columns;
    getHeight();
    if(d!=null) {
      // A condensed pixel width holds 1.7 times as many columns: width 47 at gridX 8 gives
      // (47.85*1.7)/8, which truncates to 10 columns.
      if(_cond) columns=(int)(
              ((double)width+0.85)*1.7/d.gridX);
      else columns=width/d.gridX;
      // At least one column, so the text image is never 0 px wide.
      columns=Math.max(1,columns);
      // The width is recomputed from the column count, so 10 condensed columns at gridX 8 come
      // back to (int)(80/1.7+0.5)=47 px.
      width=columns*d.gridX;
      if(_cond) width=(int)(width/1.7+0.5);
    }
    // The image is redrawn with the new column count once super.setBounds has applied the new size.
    super.setBounds(x,y,width,height);
    createImage();
  }
  
  @PropertyAnnotation(label="Dar Font")
  public void setCondensed(boolean value)
  {
    // Setting the current value again does nothing; a change reapplies the bounds so that columns
    // and width are recalculated with the new scale.
    if(value!=_cond) {
      _cond=value;
      createImage();
      setBounds(getBounds());
      repaint();
    }
  }
  
  @PropertyAnnotation
  public boolean getCondensed()
  {
    return _cond;
  }
  
  @PropertyAnnotation(label="İtalik")
  public void setItalic(boolean value)
  {
    // The image is rebuilt only when the flag actually changes.
    if(_italic!=value) {
      _italic=value;
      createImage();
      repaint();
    }
  }
  
  @PropertyAnnotation
  public boolean getItalic()
  {
    return _italic;
  }
  
  @PropertyAnnotation(label="Kalın")
  public void setBold(boolean value)
  {
    if(_bold!=value) {
      _bold=value;
      createImage();
      repaint();
    }
  }
  
  @PropertyAnnotation
  public boolean getBold()
  {
    return _bold;
  }
  
  @PropertyAnnotation(label="Hizalama")
  public Alignment getAlignment()
  {
    return alignment;
  }
  
  /**
   * Unlike the boolean setters, this one rebuilds the image even when the alignment is unchanged.
   */
  @PropertyAnnotation
  public void setAlignment(Alignment a)
  {
    alignment=a;
    createImage();
    repaint();
  }
  
  @Override
  public Color getBorderColor()
  {
    return new Color(9342606);
  }

  /**
   * Orders elements by ascending x position, and the result is always -1, 0 or 1.
   */
  public int compareTo(Object o)
  {
    ReportDMText t2=(ReportDMText) o;
    int delta=t2.getX()-getX();
    return (delta!=0?(delta<0?1:-1):0);
  }

  @PropertyAnnotation(label="Genişlik")
  public int getColumns()
  {
    return columns;
  }

  /**
   * Stores the column count without resizing or redrawing the element; only the design is told
   * about the change.
   */
  @PropertyAnnotation
  public void setColumns(int columns)
  {
    this.columns=columns;
    ReportDMDesign d=(ReportDMDesign)getDesign();
    if(d!=null)
      d.elementChanged(this,false);
  }

  @Override
  public String getHint()
  {
    return columns+":"+charStart+" ["+toString()+"]";
  }

  /**
   * The default size is 12 character cells wide and one row high.
   */
  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(getDesign().gridX*12,getDesign().gridY);
  }

  /**
   * Writes bold, condensed and italic only when set, and always writes the alignment; parseStyle
   * reads the same element names.
   */
  protected void appendXMLStyle(Node node)
  {
    Node style=XMLUtils.appendChild(node,"Style");
    if(_bold) XMLUtils.appendChild(style,"FontWeight","Bold");
    alignment.toXML(style);
    if(_cond) XMLUtils.appendChild(style,"FontFamily","Condensed");
    if(_italic) XMLUtils.appendChild(style,"FontStyle","Italic");
  }
  
  /**
   * Names are matched case-insensitively, and each recognised child goes through its public
   * setter, so every one triggers an image rebuild; other children are ignored.
   */
  public void parseStyle(Node node)
  {
    NodeList list=node.getChildNodes();
    for(int i=0;i<list.getLength();i++) {
      Node n=list.item(i);
      String name=n.getNodeName().toLowerCase(Locale.ENGLISH);
      if(name.equals("textalign")) setAlignment(Alignment.fromXML(n));
      else if(name.equals("fontfamily")) setCondensed(
              n.getTextContent().trim().toLowerCase(Locale.ENGLISH).equals("condensed"));
      else if(name.equals("fontstyle")) setItalic(
              n.getTextContent().trim().toLowerCase(Locale.ENGLISH).equals("italic"));
      else if(name.equals("fontweight")) setBold(
              n.getTextContent().trim().toLowerCase(Locale.ENGLISH).equals("bold"));
    }
  }
  
  /**
   * The base export writes coordinates, bold and alignment only; the subclasses shown write their
   * own textbox instead.
   */
  public Node toXML(Node parentNode)
  {
    Node node=XMLUtils.appendChild(parentNode,"Textbox");
    XMLUtils.appendCoordinate(this, node, "ltwh");
    Node style=XMLUtils.appendChild(node,"Style");
    if(_bold) XMLUtils.appendChild(style,"FontWeight","Bold");
    alignment.toXML(style);
    return node;
  }
  
  /**
   * The text must not be null, because createImage reads its length whenever the component has a
   * size.
   */
  public void setText(String t)
  {
    text=t;
    createImage();
    repaint();
  }
}
