/*
 * Builds a character-grid report designer for fixed-width pages. The constructor measures one
 * glyph of a monospaced font to set the cell size, and the page width and height are kept as
 * column and row counts that resize both this surface and the root box. An XML field list feeds a
 * tree of insertable items, and the parameter group in that tree grows and shrinks as parameter
 * elements are added and removed. toXML writes sizes in cell units with a "Pt" suffix, while
 * fromXML reads user parameters before the base class rebuilds elements, so createTextboxFromXML
 * can match text boxes to them by id. While loadingState is set, elementChanged ignores change
 * notifications.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMDesign extends BaseReportDesign {

	/**
	 * Item-lines region, added to root once in the constructor and never replaced in this class.
	 */
	ReportDMLine line;
	/**
	 * One glyph width divided by 1.7 and rounded; for example, gridX 9 gives (int)(5.29+0.5) = 5.
	 */
	int gridXSmall;
	/**
	 * Page size in cells rather than pixels; rootChanged reapplies it whenever root itself
	 * changes.
	 */
	int columns;
	int rows;
	/**
	 * Set while loading when a text box name starts with "dbp"; the lines region needs it to write
	 * the turnover value field.
	 */
	public ReportDMDBField priceField;
	public ReportTreeItem reportTree; 
	ReportTreeItem paramTree;
	/**
	 * While true, elementChanged returns at once, so loading and parameter propagation do not
	 * trigger nested updates.
	 */
	boolean loadingState;
	Document loadingDocument;
	public int printerFirstLine;
	boolean isDotMatrix = true;
	
	public ReportDMDesign() {		
		setFont(new Font("Courier New",Font.PLAIN, 13));
		BufferedImage img = new BufferedImage(1,1, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setFont(getFont());
		// Every column is this wide because the font is monospaced, so pixel x divided by gridX
		// gives the column.
		gridX = g.getFontMetrics().stringWidth("Ç");
		gridXSmall = (int)(((double)gridX/1.7) + .5);
		gridY = g.getFontMetrics().getHeight();
		// Provisional 80x33-cell size; setPageWidth and setPageHeight below size the page from the
		// root bounds set here.
		setSize(gridX*80,gridY*33);
		root.setBounds(0, 0,getWidth(), getHeight());
		line = new ReportDMLine();
		root.add(line);
		// ReportDMLine.setBounds forces x to 0 and the width to root's width, so only the row 10
		// offset and the 5-row height matter.
		line.setBounds(0, gridY*10, gridX*40,gridY*5);
		setPageWidth(80);
		setPageHeight(66);						 
		root.resizeFlags=0;		
	}
	
	/**
	 * Turns a pixel point into a cell and shows the guide characters from the row's first and last
	 * columns next to the one at that column; for example, (90,45) with a 9x15 cell reads row 3,
	 * column 10.
	 */
	String getCoordHint(Point loc) {
		if(ReportDMBox.guideChars == null) return "";
		int y = loc.y/gridY;
		int x = loc.x/gridX;
		// Cells outside 80 columns or 66 rows give no hint, which keeps the lookup inside the
		// guide table.
		if (x<80 && y <66) return "->"+ReportDMBox.guideChars[y][0] +ReportDMBox.guideChars[y][x] +" : " + ReportDMBox.guideChars[y][79]+ReportDMBox.guideChars[y][x] +"<-";
		return "";
	}
	
	public void setBgImage(File f) {
		bgImage = null;
		try {
			// If the read fails, the error is printed, bgImage stays null, and the grid is still
			// rebuilt without an image.
			bgImage = ImageIO.read(f);
		} catch(Exception e) {
			e.printStackTrace();
		}
		createGrid();
		repaint();
	}
	
	ReportBox createRoot() {
		return new ReportDMBox();
	}

	/**
	 * Horizontal positions pass through unchanged instead of snapping to columns.
	 */
	public int snapX(int x) {
		return x;
	}
	
	void createGrid() {
		grid = new BufferedImage(getWidth(),getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = grid.createGraphics();
		g.setColor(Color.white);		
		g.fillRect(0,0,getWidth(), getHeight());
		if(bgImage !=null) {
			Graphics2D g2 = (Graphics2D)g;
			// The background is drawn at 60% opacity so the grid and elements stay visible over
			// it, and full opacity is restored afterwards.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g.drawImage(bgImage, 0, 0, getWidth(), getHeight(),0,0,bgImage.getWidth(),bgImage.getHeight(), this);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		}
		g.setColor(Color.lightGray);

		// Puts one light-gray pixel at each inner cell corner, offset by the root position so the
		// dots line up with the page rather than the surface.
		for(int x=gridX; x<root.getWidth(); x+=gridX) 
			for(int y=gridY; y<root.getHeight(); y+=gridY)				
				g.fillRect(x-1+root.getX(), y-1+root.getY(), 1, 1);		
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Before any selection exists there are no resize boxes to rebuild; otherwise they follow
		// the new geometry.
		if (selectionSource == null) return;
		for(ReportElement el : selectionSource.selectionList) el.buildResizeBox();
	}
	 
	 int getTopMargin() {
		 // Rounds root's top offset to the nearest row; for example, y 22 with gridY 15 gives
		 // (22+7)/15 = 1.
		 return (root.getY()+(gridY/2))/gridY;
	 }
	 
	 @PropertyAnnotation(label="Kolon sayısı")
	 public void setPageWidth(int columns) {
		 this.columns = columns;
		 Rectangle r = root.getBounds();
		 int w = gridX*columns;
		 // The surface keeps any extra width it had beyond root, clamped at zero, and keeps its
		 // height; for example, 80 columns of 9 px with 20 px extra gives 740. The old root bounds
		 // must be read before root is resized.
		 setSize(w+Math.max(0, getWidth()-r.width),root.getHeight()+getHeight()-r.height);
		 root.setSize(w,root.getHeight());		 
	}

	 @PropertyAnnotation
	 public int getPageWidth() {
		 return columns;
	}

	 @PropertyAnnotation(label="Satır sayısı")
	 public void setPageHeight(int rows) {
		this.rows = rows; 
		 Rectangle r = root.getBounds();
		 int h = gridY*rows;
		 // Same as setPageWidth on the vertical axis: the new root height plus any existing extra
		 // height.
		 setSize(root.getWidth()+getWidth() -r.width,h+Math.max(0, getHeight()-r.height));
		 root.setSize(root.getWidth(),h);		 
	}

	 @PropertyAnnotation
	 public int getPageHeight() {
		 return rows;
		}

	 @PropertyAnnotation(label="Nokta Vuruşlu")
	 public void setIsDotMatrix(boolean isDotMatrix) {
		 this.isDotMatrix = isDotMatrix;
	 }

	 @PropertyAnnotation
	 public boolean getIsDotMatrix() {
		 return isDotMatrix;
	 }
	 
	 
	 private void iterateXMLNode(Node node, ReportTreeItem root, String dataSet) {		 
		 // Only "item" elements (any case) are used. A datasource attribute replaces the inherited
		 // dataset for this node and everything below it.
		 if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("item")) {
			String name = XMLUtils.getNamedAttr(node, "name");
			String newSet = XMLUtils.getNamedAttr(node, "datasource");
			if(newSet !=null && newSet.length()>0) dataSet = newSet;
			// getElementsByTagName searches all descendants for elements named exactly "Item". Any
			// match turns this node into a group and recurses into its children; otherwise it
			// becomes a field leaf whose description is its text content.
			if (((Element)node).getElementsByTagName("Item").getLength()>0) {
				ReportTreeItem item = new ReportTreeItem("group",name,"",false,"");
				root.childs.add(item);
				NodeList list = node.getChildNodes();				
				for (int i=0; i< list.getLength(); i++) {
					iterateXMLNode(list.item(i), item, dataSet);
				}
			} else {
				ReportTreeItem item = new ReportTreeDMDBField(name,node.getTextContent(),dataSet,XMLUtils.getNamedAttr(node, "Type"));
				root.childs.add(item);				
			}
		 }			
	 }
	 
	 public ReportTreeItem createReportTree(String url) throws Exception {
		 // Fixed entries come first: plain text, turnover and the parameter group with its "add
		 // new" placeholder. Fields from the XML follow, starting with no dataset.
		 ReportTreeItem root = new ReportTreeItem(null,"Rapor Bileşenleri","",false,"");
		 root.childs.add(new ReportTreeDMTextField("text","Düz Metin",""));
		 root.childs.add(new ReportTreeDMTurnover("turnover","Nakli Yekün"));
		 paramTree = new ReportTreeItem("group","Parametreler","",false,"");
		 root.childs.add(paramTree);
		 paramTree.childs.add(new ReportTreeDMParameter());
		 Document doc = XMLUtils.loadDocument(url);
		 NodeList list = doc.getDocumentElement().getChildNodes();
		 for (int i=0; i<list.getLength(); i++) 
			iterateXMLNode(list.item(i), root,null);
		 // Kept for findReportTreeByField, which returns null until this has run.
		 reportTree = root;
		 return root;
	 }	
	 
	 public ReportTreeItem findReportTreeByField(String fieldName,String dataSet) {
		 if(reportTree == null) return null;
		 return reportTree.find(fieldName, dataSet);
	 }
	 
	 public class ReportTreeDMTextField extends ReportTreeItem {
		 
		 public ReportTreeDMTextField(String name, String description,String formatType) {
			 super(name,description,"",true,formatType);
		 }
		 public ReportElement createReportElement() {
			 return new ReportDMTextField(this);
		 }
	 }
	 
	 public class ReportTreeDMDBField extends ReportTreeItem {
		 

		 /**
		  * Field items carry their dataset so the created element is bound to it.
		  */
		 public ReportTreeDMDBField(String name, String description,String dataSet,String formatType) {
			 super(name,description,dataSet,true,formatType);
		 }
		 public ReportElement createReportElement() {
			 return new ReportDMDBField(dataSet,name,description,formatType);
		 }
	 }
	 
	 public class ReportTreeDMTurnover extends ReportTreeItem {
		 public ReportTreeDMTurnover(String name, String description) {
			 super(name, description, "", true,"");
		 }
		 
		public ReportElement createReportElement() {
			return new ReportDMTurnover(this);
		}
	 }
	 
	 public class ReportTreeDMParameter extends ReportTreeItem {
		 /**
		  * True only for the no-argument placeholder; dropping it makes elementAdded create a real
		  * parameter entry, and toXML skips it.
		  */
		 public boolean createNew;
		 /**
		  * Holds N from a loaded "userParam_N" name so text boxes can find their parameter.
		  */
		 public int loadingId;
		 public ReportTreeDMParameter() {
			 super("parameter", "Yeni Parametre Ekle","",true, "");
			 createNew = true;
		 }
		 public ReportTreeDMParameter(String desc) {
			 super("parameter", desc, "",true, "");
		 }
		 
		public ReportElement createReportElement() {
			return new ReportDMParameter(this);
		}
	 }
	 
	 public Object toXMLX(int x) {
		 // Truncates to whole columns; for example, 95 px with gridX 9 gives "10Pt".
		 return (x/gridX)+"Pt";
	 }

	 public Object toXMLY(int y) {
		 return (y/gridY)+"Pt";
	 }

	 public int fromXMLX(String x) {
		 // Drops the last two characters and scales back to pixels, so "10Pt" becomes 90. A
		 // non-numeric remainder throws NumberFormatException.
		 return Integer.parseInt(x.substring(0, x.length()-2))*gridX;
	 }

	 public int fromXMLY(String y) {
		return Integer.parseInt(y.substring(0, y.length()-2))*gridY;
	 }
	
	 
	 public void elementRemoved(ReportElement element) {
		if (element instanceof ReportDMParameter) { 
			ReportDMParameter param = (ReportDMParameter) element;
			// The tree entry is removed only once no element under root refers to it any more.
			if (((ReportDMBox)root).countReportParameters(param.tree) == 0) {
				paramTree.childs.remove(param.tree);
				this.reportTreeComponent.updateUI();
			}
		}
	 }
	 
	 public void elementChanged(ReportElement element, boolean multi) {							
		if (loadingState) return;
		// Multi-selection changes skip all per-element adjustments below.
		if (multi) return;			
		Component c = element.getParent();
		if (c==null) return;
		if (element instanceof ReportDMTurnover) {
		 	// A turnover may sit only directly inside a lines region; anywhere else it is taken
		 	// out, and inside one it becomes that line's turnover.
		 	if (c.getClass() != ReportDMLine.class) ((ReportElement) c).remove(element);
		 	else ((ReportDMLine) c).turnOver = (ReportDMTurnover) element;
		}
		if (element instanceof ReportDMText) {			
			((ReportDMBox) c).buildAllLine();
		} 
		if (element instanceof ReportDMParameter) {
			this.reportTreeComponent.updateUI();		
			// loadingState is set while the change spreads to other parameter elements, so the
			// changes it causes return early here.
			loadingState = true;
			((ReportDMBox) root).parameterChanged((ReportDMParameter) element);
			loadingState =false;
		}
		if(element instanceof ReportBox && ((ReportBox) element).isRoot) rootChanged();
		updatePropertyEditor();
		this.repaint();		
	 }

	 void rootChanged() {
		// Reapplies the stored counts so root returns to the page size after being edited
		// directly.
		setPageWidth(columns);
		setPageHeight(rows);
	 }
	 
	 public void propertyChanged() {
			super.propertyChanged();
			// Editor changes to the selected element go through the same handling as direct edits.
			if(selectionElement !=null) elementChanged(selectionElement,false);					
	 }

	 public Document toXML() {
		 Document doc = super.toXML();
		 // The page width is written twice, as Width and as PageWidth, both in columns.
		 XMLUtils.appendChild(doc.getDocumentElement(), "Width", columns+"Pt");
		 Node page =doc.getDocumentElement();
		 XMLUtils.appendChild(page, "PageWidth", columns+"Pt");
		 XMLUtils.appendChild(page, "PageHeight", rows+"Pt");
		 XMLUtils.appendChild(page, "LeftMargin",toXMLX(root.getX()));
		 XMLUtils.appendChild(page, "TopMargin",toXMLY(root.getY()));
		 // The right and bottom margins are whatever the surface has beyond root's far edges,
		 // converted to cells.
		 XMLUtils.appendChild(page, "RightMargin",toXMLX(getWidth()-root.getX()-root.getWidth()));
		 XMLUtils.appendChild(page, "BottomMargin",toXMLY(getHeight()-root.getY()-root.getHeight()));		 
		 Node code = XMLUtils.appendChild(doc.getDocumentElement(), "Code");
		 // The embedded function looks up the parameter named FormatType plus "_Format", which is
		 // why every format type gets a parameter below.
		 code.appendChild(doc.createCDATASection("Public Function FormatValue(ByVal Value As Object, ByVal FormatType As String) As String\r\n"+
		 "If FormatType=\"\" Then Return Value\r\n"+
         "Dim FormatStr As String = Report.Parameters(FormatType+\"_Format\").Value\r\n"+
         "If FormatStr<>\"\" Then Return Format(Value, FormatStr)\r\n"+
         "Return Value\r\n"+
     	 "End Function"));
		 Node params = XMLUtils.appendChild(doc.getDocumentElement(), "ReportParameters");
		 XMLUtils.addReportParameter(params, "Price_Format", "String","");
		 XMLUtils.addReportParameter(params, "Quantity_Format", "String","");
		 XMLUtils.addReportParameter(params, "Ratio_Format", "String","");
		 XMLUtils.addReportParameter(params, "Amount_Format", "String","");
		 XMLUtils.addReportParameter(params, "CurrencyAmount_Format", "String","");
		 XMLUtils.addReportParameter(params, "FirmCurrencyAmount_Format", "String","");
		 XMLUtils.addReportParameter(params, "FX_Format", "String","");
		 XMLUtils.addReportParameter(params,"CurrencyPrice_Format","String","");
		 XMLUtils.addReportParameter(params,"Date_Format","String","");
		 // Each child is cast to ReportTreeDMParameter, so the parameter group must hold only
		 // those.
		 for(ReportTreeItem ti : paramTree.childs) {
			 ReportTreeDMParameter tip = (ReportTreeDMParameter) ti;
			 if(tip.createNew) continue;
			 String desc = tip.description;
			 if(desc==null) desc = "";
			 desc = desc.trim();
			 if(desc.length()==0) desc ="Parametre";
			 // Ids are positions in paramTree.childs, with the placeholder at 0, so the first real
			 // parameter is userParam_1. Blank descriptions become "Parametre".
			 XMLUtils.addReportParameter(params, "userParam_"+paramTree.childs.indexOf(ti), "String",desc);
		 }
		 return doc;
	 }
	 
	 public void fromXML(Document doc) {
		 loadingDocument = doc;
		 loadingState = true;
		 try {
		 // User parameters are read before super.fromXML so createTextboxFromXML can find them by
		 // loadingId; "userParam_3" gives id 3.
		 Node n, paramRoot = XMLUtils.findNode(doc.getDocumentElement(),"ReportParameters");
		 if(paramRoot !=null) {
			NodeList list = paramRoot.getChildNodes();
			for (int i=0;i<list.getLength(); i++) {
				n = list.item(i);
				String name = XMLUtils.getNamedAttr(n, "Name");
				if (name.startsWith("userParam_")) {				
					ReportTreeDMParameter param = new ReportTreeDMParameter(XMLUtils.findNode(n, "Prompt").getTextContent());
					String[] p = name.split("\\_");
					param.loadingId = Integer.parseInt(p[1]);
					paramTree.childs.add(param);
				}
			}
		 }
		 super.fromXML(doc);
		 // Pixel values from fromXMLX are divided back into column and row counts.
		 setPageWidth(fromXMLX(XMLUtils.findNode(doc.getDocumentElement(), "PageWidth").getTextContent())/gridX);
		 setPageHeight(fromXMLY(XMLUtils.findNode(doc.getDocumentElement(), "PageHeight").getTextContent())/gridY);
		 int leftMargin, rightMargin,topMargin, bottomMargin; 
		 // All margins are zero, so root sits at the origin and the surface is exactly the page
		 // size.
		 leftMargin = rightMargin = topMargin = bottomMargin=0;				 
		 setSize(getPageWidth()*gridX+leftMargin+rightMargin,getPageHeight()*gridY+topMargin+bottomMargin);
		 root.setBounds(leftMargin,topMargin,getPageWidth()*gridX,getPageHeight()*gridY);
		 root.setBounds(leftMargin,topMargin,getPageWidth()*gridX,getPageHeight()*gridY);
		} finally {
			 // Runs even if parsing throws, so loading never stays switched on, and lines are
			 // rebuilt from whatever was loaded.
			 loadingState = false;
			 ((ReportDMBox) root).buildAllLine();			 
	     }
	}
	        
   static String removeQuotes(String src) {
	   // Returns the first non-empty double-quoted run; 'a "bc" d' gives "bc", and text with no
	   // quotes gives "".
	   Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(src);	   
	   if(m.find()) return m.group(1);		
	   return "";		
   }
	
   static String removeFromExpression(String src,char startChar, char endChar) {
	// Takes the text between the first start char and the last end char, trimmed; "=Sum(x) " with
	// '(' and ')' gives "x".
	int p1 = src.indexOf(startChar);
	int p2 = src.lastIndexOf(endChar);
	return src.substring(p1+1,p2).trim();
   }
   
   /**
    * Static, so numbering of default parameter names is shared by every design in the process.
    */
   static int paramCounter = 1;   
   
   public void elementAdded(ReportElement newElement) {
	   if (newElement instanceof ReportDMParameter) {
		   ReportDMParameter param = (ReportDMParameter) newElement;
			// Dropping the placeholder creates a new named tree entry each time and rebinds the
			// element to it; the placeholder itself stays in the tree.
			if (param.tree.createNew){
				ReportTreeDMParameter paramTreeItem = new ReportTreeDMParameter("Yeni Parametre "+paramCounter++);
				param.tree  = paramTreeItem;
				param.setDescription(paramTreeItem.description);
				 paramTree.childs.add(paramTreeItem);
				 this.reportTreeComponent.updateUI();
			}				 			
	   }
   }
   
   
   public ReportDMText createTextboxFromXML(ReportDMBox parent, Node node) {
	   String value, textName; ReportDMText text = null; 	   
	   value = XMLUtils.findNode(node, "value").getTextContent().trim();
	   textName = XMLUtils.getNamedAttr(node,"name");
	   System.out.println("--- "+textName);
	   // The turnover value box is not rebuilt as an element; it is skipped.
	   if (textName.equals("tb_turnovervalue")) return  null;
	   if (textName.startsWith("userParam_")) {		   
		   String[] p = textName.split("_");
		   int id =Integer.parseInt(p[1]);
		   ReportTreeDMParameter param = null;
		   for(ReportTreeItem ri : this.paramTree.childs) 
			   if(((ReportTreeDMParameter) ri).loadingId==id) {
				   param = (ReportTreeDMParameter) ri;
				   break;
			   }
		   // A parameter id with no matching loaded entry yields null, so the box is dropped.
		   if(param !=null)
				text = new ReportDMParameter(param);
	   } else {
		  if (textName.startsWith("db") || textName.equals("dbp")) {
			 // Names split on "_" into field, dataset and an optional format; for example,
			 // "db_Qty_list_Quantity" gives field Qty, dataset list and format Quantity.
			 String[] p = textName.split("\\_");
			 String fieldName = p[1];
			 String dataSet = p[2];
			 String format = p.length>3 ?p[3] : "";
			 ReportTreeItem tree = this.findReportTreeByField(fieldName, dataSet);
			 // Fields not found in the report tree are skipped, so build the tree before loading.
			 if(tree !=null) {
				String desc = tree !=null ? tree.description : fieldName;
				text = new ReportDMDBField(dataSet, fieldName, desc,format);
				if (textName.startsWith("dbp")) this.priceField = (ReportDMDBField) text;
			 }
		  } else {
			if(textName.equals("tb_turnover")) 
				text = new ReportDMTurnover();
			 else 
				text = new ReportDMTextField();
			text.setText(value);
		  }
	   }	
	   if (text !=null) {
		   parent.add(text);
		   Node n = XMLUtils.findNode(node, "style");
		   if(n !=null) text.parseStyle(n);
		   int x = fromXMLX(XMLUtils.findNode(node, "left").getTextContent());
		   int y = fromXMLY(XMLUtils.findNode(node, "top").getTextContent());
		   int h = fromXMLY(XMLUtils.findNode(node, "height").getTextContent());
		   // The width is taken in columns here and turned back into pixels below.
		   int w = fromXMLX(XMLUtils.findNode(node, "width").getTextContent())/gridX;
		   text.setLocation(x, y);
		   text.setColumns(w);
		   
		   text.setSize(text.getWidth(),h);		    
		   // condensed text takes less horizontal space per column
		    int ww = w*gridX;
		    // For example, 10 columns of 9 px give 90 px, and condensed gives (int)(52.9+0.5) =
		    // 53.
		    if(text.getCondensed()) ww = (int) ((double) ww/1.7+0.5);
		   text.setSize(ww,h);
		   // Restores the line's turnover link, which elementChanged would otherwise set.
		   if (text instanceof ReportDMTurnover && parent instanceof ReportDMLine) ((ReportDMLine) parent).turnOver = (ReportDMTurnover) text;
	   }
	   return text;   
   }   
}
