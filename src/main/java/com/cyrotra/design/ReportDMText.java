/*
 * Renders text on a fixed character grid: each character sits in its own gridX-wide cell and lines
 * wrap every columns characters, one grid row per line. The rendering is cached in bg by
 * createImage, which the setters that change text, style or size call, and paint draws it over a
 * translucent background. setBounds snaps the width to whole columns, and condensed text is drawn
 * 1.7 times narrower. Style flags are written to and read from Style XML nodes.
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

public class ReportDMText extends ReportElement implements Comparable {

	/**
	 * Style flags; condensed also changes how width maps to columns.
	 */
	boolean _cond,
		_italic,
		_bold,
		_underline;
	/**
	 * Cached rendering of the text, rebuilt by createImage and drawn by paint.
	 */
	BufferedImage bg;
	String text = "";
	/**
	 * columns is the width in characters; charStart appears in the hint.
	 */
	int columns, leftSpacing, col, charStart = 1;
	Alignment alignment = Alignment.LEFT;
	
	public ReportDMText () {
	}
	
	@Override
	public void paint (Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		// The background is filled at 30% opacity, then full opacity is restored before the cached
		// image and the rest are drawn.
		g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.3f));
		g2.setColor (getBackground ());
		g2.fillRect (0, 0, getWidth (), getHeight ());
		g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1f));
		if (bg != null) {
			g.drawImage (bg, 0, 0, this);
		}
		super.paint (g);
	}
	
	@Override
	public Dimension getMinimumSize () {
		return super.getMinimumSize ();
	}
	
	void drawText (Graphics g, String text, int y) {
		int cw = getDesign ().gridX;
		FontMetrics fm = g.getFontMetrics ();
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Pads to exactly columns characters; text already that long or longer is drawn unpadded.
		// Centre example: columns 7 and "abc" give 2 spaces left and 2 right.
		if (text.length () < columns) {
			if (alignment == Alignment.LEFT) {
				while (text.length () < columns)
					text += " ";
			} else if (alignment == Alignment.RIGHT) {
				while (text.length () < columns)
					text = " " + text;
			} else {
				int left = (columns - text.length ()) / 2;
				int right = columns - text.length () - left;
				while (left-- > 0)
					text = " " + text;
				while (right-- > 0)
					text = text + " ";
			}
		}
		// Each character is drawn on its own at i * gridX, so the grid stays fixed whatever the
		// font's advance widths.
		for (int i = 0; i < text.length (); i++)
			g.drawString (text.substring (i, i + 1), i * cw, fm.getAscent () - fm.getDescent () + 4 + y);
	}
	
	void createImage () {
		// With a zero width or height the previous image is kept.
		if (getWidth () != 0 && getHeight () != 0) {
			BufferedImage tmp = new BufferedImage (columns * getDesign ().gridX, getHeight (), BufferedImage.TYPE_INT_ARGB);
			Graphics g = tmp.createGraphics ();
			g.setFont (new Font ("Courier New", (_italic ? Font.ITALIC : Font.PLAIN) | (_bold ? Font.BOLD : Font.PLAIN), 13));
			g.setColor (Color.black);
			int pos = 0;
			// Lines are cut every columns characters: 25 characters at 10 columns give rows of 10,
			// 10 and 5 at y 0, gridY and 2*gridY. The len check stops the loop when columns is 0.
			for (int y = 0; pos < text.length (); y += getDesign ().gridY) {
				int len = Math.min (columns, text.length () - pos);
				if (len <= 0)
					break;
				drawText (g, text.substring (pos, pos + len), y);
				pos += len;
			}
			if (_cond) {
				// The full-width rendering is squeezed horizontally by 1.7: 10 columns at gridX 8
				// give 80 px scaled to 47, the same width setBounds gives condensed text.
				int w = (int)(columns * getDesign ().gridX / 1.7 + 0.5);
				BufferedImage tmp2 = new BufferedImage (w, getHeight (), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = tmp2.createGraphics ();
				g2.setComposite (AlphaComposite.Src);
				g2.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g2.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.drawImage (tmp, 0, 0, w, getHeight (), 0, 0, columns * getDesign ().gridX, getHeight (), this);
				// The squeezed image is copied into one as wide as the component.
				tmp = new BufferedImage (getWidth (), getHeight (), BufferedImage.TYPE_INT_ARGB);
				g = tmp.createGraphics ();
				g.drawImage (tmp2, 0, 0, this);
			}
			bg = tmp;
		}
	}
	
	public void setText (String t) {
		text = t;
		createImage ();
		repaint ();
	}
	
	@Override
	public void setBounds (int x, int y, int width, int height) {
		ReportDMDesign d = (ReportDMDesign)getDesign ();
		int pc = columns, ph = getHeight ();
		if (d != null) {
			// Width is converted to whole columns, at least one, and then snapped back. Condensed:
			// width 47 at gridX 8 gives 10 columns and 47 px again. Plain: width 50 gives 6 columns
			// and 48 px. Without a design, width and columns stay as they are.
			if (_cond)
				columns = (int)((width + 0.85) * 1.7 / d.gridX);
			else
				columns = width / d.gridX;
			columns = Math.max (1, columns);
			width = columns * d.gridX;
			if (_cond)
				width = (int)(width / 1.7 + 0.5);
		}
		super.setBounds (x, y, width, height);
		createImage ();
	}
	
	@PropertyAnnotation (label="Dar Font")
	public void setCondensed (boolean value) {
		if (value != _cond) {
			_cond = value;
			createImage ();
			// Reapplies the current bounds so columns are recomputed under the new mode: a plain
			// 48 px box, 6 columns at gridX 8, becomes 10 condensed columns and 47 px.
			setBounds (getBounds ());
			repaint ();
		}
	}
	
	@PropertyAnnotation
	public boolean getCondensed () {
		return _cond;
	}
	
	@PropertyAnnotation (label="İtalik")
	public void setItalic (boolean value) {
		if (_italic != value) {
			_italic = value;
			createImage ();
			repaint ();
		}
	}
	
	@PropertyAnnotation
	public boolean getItalic () {
		return _italic;
	}
	
	@PropertyAnnotation (label="Kalın")
	public void setBold (boolean value) {
		if (_bold != value) {
			_bold = value;
			createImage ();
			repaint ();
		}
	}
	
	@PropertyAnnotation
	public boolean getBold () {
		return _bold;
	}
	
	@PropertyAnnotation (label="Hizalama")
	public Alignment getAlignment () {
		return alignment;
	}
	
	@PropertyAnnotation
	public void setAlignment (Alignment value) {
		alignment = value;
		createImage ();
		repaint ();
	}
	
	@Override
	public Color getBorderColor () {
		return new Color (0x8E8E8E);
	}
	
	@Override
	public int compareTo (Object o) {
		ReportDMText t2 = (ReportDMText)o;
		// Orders by x only, left to right; elements with equal x compare equal whatever their y.
		int delta = t2.getX () - getX ();
		if (delta != 0)
			return delta < 0 ? 1 : -1;
		return 0;
	}
	
	@PropertyAnnotation (label="Genişlik")
	public int getColumns () {
		return columns;
	}
	
	@PropertyAnnotation
	public void setColumns (int columns) {
		// Changes the count without touching bounds or the cached image; the design is notified
		// only when one is reachable.
		this.columns = columns;
		ReportDMDesign d = (ReportDMDesign)getDesign ();
		if (d != null)
			d.elementChanged (this, false);
	}
	
	@Override
	public String getHint () {
		return String.valueOf (columns)+":"+charStart+" ["+toString ()+"]";
	}
	
	@Override
	public Dimension getPreferredSize () {
		return new Dimension (getDesign ().gridX * 12, getDesign ().gridY);
	}
	
	/**
	 * Unlike toXML, also writes the condensed and italic flags.
	 */
	protected void appendXMLStyle (Node node) {
		Node style = XMLUtils.appendChild (node, "Style");
		
		if (_bold)
			XMLUtils.appendChild (style, "FontWeight", "Bold");
		
		alignment.toXML (style);
		
		if (_cond)
			XMLUtils.appendChild (style, "FontFamily", "Condensed");
		
		if (_italic)
			XMLUtils.appendChild (style, "FontStyle", "Italic");
	}
	
	public void parseStyle (Node node) {
		NodeList list = node.getChildNodes ();
		for (int i = 0; i < list.getLength (); i++) {
			Node n = list.item (i);
			String name = n.getNodeName().toLowerCase(Locale.ENGLISH);
			if (name.equals ("textalign")) {
				setAlignment (Alignment.fromXML (n));
			} else if (name.equals ("fontfamily")) {
				// Values are trimmed and compared case-insensitively; any other value turns the
				// flag off, and flags whose element is absent keep their current value.
				setCondensed (n.getTextContent ().trim().toLowerCase(Locale.ENGLISH).equals ("condensed"));
			} else if (name.equals ("fontstyle")) {
				setItalic (n.getTextContent ().trim().toLowerCase(Locale.ENGLISH).equals ("italic"));
			} else if (name.equals ("fontweight")) {
				setBold (n.getTextContent ().trim().toLowerCase(Locale.ENGLISH).equals ("bold"));
			}
		}
	}
	
	@Override
	public Node toXML (Node parentNode) {
		// Writes only position, size, bold and alignment.
		Node node = XMLUtils.appendChild (parentNode, "Textbox");
		
		XMLUtils.appendCoordinate (this, node, "ltwh");
		Node style = XMLUtils.appendChild (node, "Style");
		
		if (_bold)
			XMLUtils.appendChild (style, "FontWeight", "Bold");
		
		alignment.toXML (style);
		
		return node;
	}
}
