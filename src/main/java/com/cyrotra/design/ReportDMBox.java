/*
 * Lays out grid-aligned text elements of a report band row by row, paints a character guide behind
 * the root band, and reads and writes the band's items as report XML. buildAllLine hands each
 * gridY-high row to buildLine, which packs the ReportDMText children touching that row from left
 * to right without overlap and clips them at the right edge; fromXML calls buildAllLine on the
 * ReportDMLine it creates. The guide image is built once per instance on first paint, while the
 * static guideChars table is shared and refilled by each root box that builds one. Parameter
 * counting and renaming walk nested boxes recursively.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMBox extends ReportBox {
	/**
	 * Cached guide picture, built lazily in paintComponent and kept afterwards.
	 */
	BufferedImage guide;
	/**
	 * The characters drawn into the guide, 66 rows by 80 columns, indexed [row][column].
	 */
	public static char[][] guideChars;

	public void buildAllLine() {
		ReportDMDesign d = (ReportDMDesign) getDesign();

		if (d == null)
			return;

		for (int y = 0; y < getHeight(); y += d.gridY)
			buildLine(y / d.gridY);
	}

	/**
	 * The lowest child bottom edge, but at least one grid row; turnover elements are skipped so
	 * they do not stretch the row.
	 */
	public int calcRowHeight() {
		int h = getDesign().gridY;
		for (Component c : getComponents()) {
			if (!(c instanceof ReportDMTurnover))
				h = Math.max(h, c.getY() + c.getHeight());
		}
		return h;
	}

	public void buildLine(int row) {
		ReportDMDesign d = (ReportDMDesign) getDesign();

		if (d == null)
			return;

		int maxY = 0;
		List<ReportDMText> list = new ArrayList<ReportDMText>();
		// Any text whose bounds intersect this band joins the row, including one whose top lies in
		// an earlier row.
		Rectangle rowRect = new Rectangle(0, row * d.gridY, getWidth(), d.gridY);

		for (Component c : getComponents()) {
			if ((c instanceof ReportDMText) && (rowRect.intersects(c.getBounds()))) {
				ReportDMText t = (ReportDMText) c;
				t.col = c.getX() / d.gridX;
				list.add(t);
			}
		}

		Collections.sort(list);

		int x = 0;
		int pX = 0;
		for (ReportDMText t : list) {
			int w = t.getColumns() * d.gridX;

			// Condensed text is the width divided by 1.7, rounded: 10 columns at gridX 8 give 80,
			// then 80 / 1.7 + 0.5 = 47.56, so 47.
			if (t.getCondensed())
				w = (int) ((double) w / 1.7 + 0.5);

			// x holds the end of the previous text, so a text is pushed right in gridX steps until
			// it reaches its own column and never overlaps its left neighbour; after a condensed
			// text x can sit off the grid.
			while (x < t.col * d.gridX)
				x += d.gridX;
			// A text whose top lies in another row keeps at least its current x, so laying out
			// this row never drags it left.
			if (t.getY() / d.gridY != row)
				x = Math.max(x, t.getX());

			// The top is snapped down to the start of the text's own row.
			t.setBounds(x, (t.getY() / d.gridY) * d.gridY, w, t.getHeight());
			maxY = Math.max(maxY, t.getY() + t.getHeight());

			if (t.isSelected()) {
				t.buildResizeBox();
			}

			x += w;
		}

		// Only when the packed run passes the right edge: scanning from the rightmost, texts
		// starting past the edge are removed and one straddling it is cut to end at the edge.
		if (x > getWidth()) {
			for (int i = list.size() - 1; i >= 0; i--) {
				ReportDMText t = list.get(i);
				if (t.getX() > getWidth()) {
					remove(t);
				} else if (t.getX() + t.getWidth() > getWidth()) {
					int w = getWidth() - t.getX();
					t.setBounds(t.getX(), t.getY(), w, t.getHeight());
				}
			}
		}

		// Only ReportDMLine bands grow to hold their lowest text; the height never shrinks here.
		if (this instanceof ReportDMLine)
			setSize(getWidth(), Math.max(maxY, getHeight()));
	}

	@Override
	public void transferSelection(ReportBox target, Point loc) {
		super.transferSelection(target, loc);

		HashSet<Integer> rows = new HashSet<Integer>();

		// elementChanged goes out once per row; the first selected element met in each row stands
		// for the whole row.
		for (ReportElement e : target.selectionList) {
			int row = e.getY() / getDesign().gridY;
			if (!rows.contains(row))
				getDesign().elementChanged(e, false);
			rows.add(row);
		}
	}

	@Override
	public Rectangle calcChildBounds() {
		// The root box reports no child bounds; otherwise this is the union of all element
		// children, or null when there are none.
		if (isRoot)
			return null;

		Rectangle r = null;
		for (Component c : getComponents()) {
			if (c instanceof ReportElement) {
				if (r == null)
					r = c.getBounds();
				else
					r = r.union(c.getBounds());
			}
		}
		return r;
	}

	@Override
	public Node toXML(Node parentNode) {
		// Only the root writes output, a Body node holding its height and each element child under
		// ReportItems; both branches return null.
		if (isRoot) {
			Node container = XMLUtils.appendChild(parentNode, "Body");

			XMLUtils.appendChild(container, "Height", getDesign().toXMLY(getHeight()));

			Node items = XMLUtils.appendChild(container, "ReportItems");

			for (Component c : getComponents()) {
				if (c instanceof ReportElement)
					((ReportElement) c).toXML(items);
			}

			return null;
		} else {
			return null;
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	@Override
	public void fromXML(Node root) {
		removeAll();

		Rectangle listRect = new Rectangle();

		// Only direct children of reportitems are read: a rectangle gives the bounds later applied
		// to the list band, a list becomes a new ReportDMLine, and textboxes are built by the
		// design.
		NodeList list = XMLUtils.findNode(root, "reportitems").getChildNodes();
		ReportDMLine line = null;
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String name = node.getNodeName().toLowerCase(Locale.ENGLISH);
			System.out.println(root.getNodeName() + "/" + name);
			if (name.equals("reportitems"))
				continue;
			else if (name.equals("rectangle")) {
				Map<String, String> map = XMLUtils.nodeToMap(node);
				listRect.x = getDesign().fromXMLX(map.get("left"));
				listRect.y = getDesign().fromXMLY(map.get("top"));
				listRect.width = getDesign().fromXMLX(map.get("width"));
				listRect.height = getDesign().fromXMLY(map.get("height"));
			} else if (name.equals("list")) {
				line = new ReportDMLine();
				add(line);
				line.fromXML(node);
			} else if (name.equals("textbox")) {
				((ReportDMDesign) getDesign()).createTextboxFromXML(this, node);
			}
		}

		// If several lists appear, only the last one created gets the height of the last rectangle
		// read and is re-laid out.
		if (line != null) {
			line.setSize(line.getWidth(), listRect.height);
			line.buildAllLine();
		}
	}

	@Override
	public String getHint() {
		return "Yazılabilir Alan";
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (isRoot) {
			if ((guide == null) && (getDesign() != null)) {

				// The image spans 80 grid columns by 66 grid rows.
				guide = new BufferedImage(getDesign().gridX * 80, getDesign().gridY * 66, BufferedImage.TYPE_INT_ARGB);

				Graphics2D g2 = guide.createGraphics();
				g2.setFont(new Font("Courier New", Font.PLAIN, 13));
				g2.setColor(new Color(0x7924B5));

				FontMetrics fm = g2.getFontMetrics();

				int gw = getDesign().gridX;
				int gh = getDesign().gridY;

				g2.setComposite(AlphaComposite.Src);
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				// This composite replaces the Src one set above, so every glyph is drawn at 20%
				// opacity.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));

				// The string has 40 characters, so each 80-character line holds the sequence
				// twice.
				String guideStr = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#$+@";
				guideChars = new char[66][80];

				// each row starts one character further along the guide string
				for (int y = 0; y < 66; y++) {
					int x = y % guideStr.length();
					String line = guideStr.substring(x, x + 1);
					x = (x + 1) % guideStr.length();

					// Runs of the string are appended, wrapping x back to 0, until the line
					// reaches 80; row 3 runs from '3' to '@' and then from '0' on, and row 41
					// repeats row 1 because 41 % 40 = 1.
					while (line.length() < 80) {
						int w = Math.min(guideStr.length() - x, 80 - line.length());
						line += guideStr.substring(x, x + w);
						x = (x + w) % guideStr.length();
					}

					for (int i = 0; i < line.length(); i++) {
						// Each character takes its own grid cell, and the same character is stored
						// in guideChars at that row and column.
						g2.drawString(line.substring(i, i + 1), (i) * gw, fm.getAscent() - fm.getDescent() + 4 + y * gh);
						guideChars[y][i] = line.charAt(i);
					}
				}
			}
			if (guide != null)
				g.drawImage(guide, 0, 0, this);
		}
	}

	/**
	 * Counts ReportDMParameter children tied to this very tree object, adding the counts found in
	 * nested boxes.
	 */
	public int countReportParameters(ReportTreeItem tree) {
		int count = 0;

		for (int i = 0; i < getComponentCount(); i++)
			if ((getComponent(i) instanceof ReportDMParameter) && (((ReportDMParameter) getComponent(i)).tree == tree))
				count++;
			else if (getComponent(i) instanceof ReportDMBox)
				count += ((ReportDMBox) getComponent(i)).countReportParameters(tree);

		return count;
	}
	
	/**
	 * Every other parameter that shares the changed one's tree, here or in nested boxes, takes the
	 * tree's description; the changed parameter itself is left as it is.
	 */
	public void parameterChanged(ReportDMParameter param) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if ((c != param) && (c instanceof ReportDMParameter) && (((ReportDMParameter) c).tree == param.tree)) {
				ReportDMParameter p2 = (ReportDMParameter) c;
				p2.setDescription(p2.tree.description);
			} else if (getComponent(i) instanceof ReportDMBox)
				((ReportDMBox) c).parameterChanged(param);
		}
	}

}
