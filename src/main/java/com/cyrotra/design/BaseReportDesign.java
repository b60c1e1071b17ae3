/*
 * A Swing panel that serves as a page canvas for laying out a tree of report boxes and elements,
 * measured in centimetres and converted to screen pixels. Mouse and key events go to whichever
 * handler currentHandler holds: select, resize, move or rubber-band select. The handlers switch
 * currentHandler among themselves to pass control from one mode to the next. Items dragged from a
 * tree are dropped into the box under the pointer. toXML walks the root box to build a Report
 * document and collects datasets through addDataField while it runs. fromXML hands the first
 * "body" node on each branch to the root box, and several empty hook methods can be overridden.
 */
package com.cyrotra.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Selection, drag and rubber-band state live in fields shared by the panel and its inner handler
 * classes, so each handler reads and resets what the others set.
 */
public class BaseReportDesign extends JPanel implements MouseListener, MouseMotionListener, DropTargetListener, KeyListener {
	ReportBox root;
	/**
	 * Box whose selectionList holds the current selection; null means nothing is selected.
	 */
	ReportBox selectionSource;
	/**
	 * Element and corner index under the pointer, where the corner index is also the position in
	 * cornerCursors and -1 means no corner.
	 */
	ReportElement selectionElement;
	int selectionCorner;
	Handler currentHandler;
	SelectHandler selectHandler = new SelectHandler();
	ResizeHandler resizeHandler = new ResizeHandler();
	MoveHandler moveHandler = new MoveHandler();
	MultiSelectHandler multiHandler = new MultiSelectHandler();
	public PropertyEditor propertyEditor;
	/**
	 * Cached background holding white, the optional bgImage and the grid dots; paint rebuilds it
	 * only when the panel size no longer matches it.
	 */
	BufferedImage grid;
	BufferedImage dragImage;
	Point dragPos;
	Point dragDelta;
	/**
	 * Filled in by createSelectionImage, then offset by dragPos to hit-test drop targets while
	 * moving.
	 */
	Rectangle dragBounds;
	ReportBox dragTarget;
	Rectangle multiSelectRect;
	ReportBox multiSelectSource;
	Point multiSelectLoc;
	/**
	 * Element whose hint appears in the pointer tooltip, or null.
	 */
	ReportElement hintElement;
	/**
	 * Recreated at the start of each toXML, so addDataField depends on toXML having run first.
	 */
	HashMap<String, Dataset> dataSets;
	ReportTree reportTreeComponent;
	/**
	 * Screen resolution, read once when the class loads; DPC is pixels per centimetre derived from
	 * it.
	 */
	public static final int DPI = Toolkit.getDefaultToolkit().getScreenResolution();
	public static final double DPC = (double)DPI/2.54d;
	double scale = 0.85;
	int gridX, gridY;
	BufferedImage bgImage;

	public BaseReportDesign() {
		setLayout(null);
		setOpaque(false);
		setDoubleBuffered(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);

		// Grid spacing is a quarter centimetre; at 96 DPI, gridX = (int)(37.795*0.25*0.85) = 8 and
		// gridY = (int)(8.03*0.85) = 6.
		gridX = c2pX(0.25);
		gridY = c2pY(0.25);

		// A 21 by 29 cm panel, with the root box inset 0.5 cm on each side and sized 20 by 28 cm.
		setSize(c2pX(21), c2pY(29));
		root = createRoot();
		root.isRoot = true;
		add(root);
		root.setBounds(c2pX(0.5), c2pY(0.5), c2pX(20), c2pY(28));
		// Registers this panel as an active drop target for both copy and move, so drag and drop
		// calls come here.
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true, null);
		currentHandler = selectHandler;
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	ReportBox createRoot() {
		return new ReportBox();
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Keeps the preferred size equal to the actual size, so a containing layout or scroll pane
		// sees the page size.
		setPreferredSize(getSize());
	}

	/**
	 * Truncates to whole pixels, so a round trip through p2cX can lose up to one pixel's worth of
	 * centimetres.
	 */
	public int c2pX(double c) {
		return (int) (DPC*c*scale);
	}
	
	public int c2pY(double c) {
		// Vertical pixels carry an extra 0.85 factor on top of scale, and p2cY divides by the same
		// factor.
		return (int) (DPC*c*scale*0.85);
	}

	public double p2cX(int p) {
		return p/(DPC*scale);
	}
	
	public double p2cY(int p) {
		return p/(DPC*scale*0.85);
	}


	/**
	 * Indexed by corner number, clockwise from top-left; the ResizeHandler switch uses the same
	 * numbering, with 0 moving the top-left edges and 4 the bottom-right.
	 */
	static final int[] cornerCursors = new int[] {
		Cursor.NW_RESIZE_CURSOR,
		Cursor.N_RESIZE_CURSOR,
		Cursor.NE_RESIZE_CURSOR,
		Cursor.E_RESIZE_CURSOR,
		Cursor.SE_RESIZE_CURSOR,
		Cursor.S_RESIZE_CURSOR,
		Cursor.SW_RESIZE_CURSOR,
		Cursor.W_RESIZE_CURSOR
	};
	
	public int snapX(int x) {
		// Integer division truncates toward zero, so with gridX 8, snapX(21) is 16 and snapX(-5)
		// is 0.
		return (x/gridX)*gridX;
	}
	
	public int snapY(int y) {
		return (y/gridY)*gridY;
	}

	void createGrid() {
		grid = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = grid.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (bgImage != null) {
			Graphics2D g2 = (Graphics2D)g;
			// The background image is stretched over the whole panel at 60 % opacity, and full
			// opacity is restored before the dots are drawn.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g.drawImage(bgImage, 0, 0, getWidth(), getHeight(), 0, 0, bgImage.getWidth(), bgImage.getHeight(), this);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		}
		g.setColor(Color.lightGray);
		// Dots start one grid step in from each edge and sit one pixel up and left of every
		// multiple of the spacing.
		for (int x = gridX; x < getWidth(); x+=gridX) {
			for (int y = gridY; y < getHeight(); y+=gridY) {
				g.fillRect(x-1, y-1, 1, 1);
			}
		}
	}

	public void startDrag(Point loc) {
		dragBounds = new Rectangle();
		dragImage = selectionSource.createSelectionImage(dragBounds);
		// Converting the origin gives the source box's top-left corner in panel coordinates.
		Rectangle r = SwingUtilities.convertRectangle(selectionSource, new Rectangle(0, 0, 0, 0), this);
		dragPos = r.getLocation();
		// The delta keeps the grab offset; a box at (100,50) grabbed at (130,70) gives (-30,-20),
		// so the image stays under the same spot of the pointer.
		dragDelta = new Point(dragPos.x-loc.x, dragPos.y-loc.y);
		repaint();
		// From here on, drag and release events go to MoveHandler.
		currentHandler = moveHandler;
		dragTarget = null;
		System.out.println(dragBounds);
	}

	public void updatePropertyEditor() {
		// One selected element is edited directly; with none or several selected, the editor shows
		// the design panel itself.
		if ((selectionSource != null) && (selectionSource.selectionList.size() == 1) && (propertyEditor != null)) {
			propertyEditor.setBean(selectionSource.selectionList.iterator().next());
		} else
		if (propertyEditor != null) {
			propertyEditor.setBean(this);
		}
	}

	public void setSelection(ReportBox source) {
		selectionSource = source;
		selectionElement = null;
		// Clears corner state so the next press is not taken as a resize.
		selectionCorner = -1;
		repaint();
		updatePropertyEditor();
	}

	/**
	 * loc is in panel coordinates; a drop outside any box falls back to root.
	 */
	public void moveSelection(Point loc) {
		if (dragTarget == null) {
			dragTarget = root;
		}
		Rectangle tR = SwingUtilities.convertRectangle(dragTarget, new Rectangle(0, 0, 0, 0), this);
		// The drop point is made relative to the target box before the selection is handed over.
		selectionSource.transferSelection(dragTarget, new Point(loc.x-tR.x, loc.y-tR.y));
		dragTarget.setHoverTarget(false);
		dragTarget = null;
		currentHandler = selectHandler;
		dragImage = null;
		repaint();
	}
	
	public void moveSelectionByKey(int dX, int dY) {
	}

	public void elementRemoved(ReportElement element) {
		
	}
	
	public void removeSelection() {
		if (selectionSource == null) return;
		// Elements whose canRemove is false stay put; each removed element is detached from its
		// parent and reported to elementRemoved.
		for (ReportElement el : selectionSource.selectionList) {
			if (!el.canRemove()) continue;
			el.getParent().remove(el);
			elementRemoved(el);
		}
		setSelection(null);
	}

	public void startMultiSelect(ReportBox source, Point loc) {
		multiSelectSource = source;
		// loc comes in source-box coordinates and is converted to panel coordinates, starting a
		// zero-size rectangle whose anchor is kept in multiSelectLoc.
		multiSelectRect = SwingUtilities.convertRectangle(source, new Rectangle(loc.x, loc.y, 0, 0), this);
		multiSelectLoc = multiSelectRect.getLocation();
		currentHandler = multiHandler;
	}

	public void finishMultiSelect(Rectangle r) {
		// The rectangle is converted back into the source box's coordinates before selectMultiple
		// sees it.
		r = SwingUtilities.convertRectangle(this, r, multiSelectSource);
		multiSelectSource.selectMultiple(r);
		multiSelectRect = null;
		currentHandler = selectHandler;
		repaint();
	}

	String getCoordHint(Point loc) {
		// Reports grid cells rather than pixels; with an 8 by 6 grid, a point at (20,13) gives
		// "2x2".
		return ""+(loc.x/gridX)+"x"+(loc.y/gridY);
	}

	public void paint(Graphics g) {
		if ((grid == null) || (getWidth() != grid.getWidth()) || (getHeight() != grid.getHeight())) {
			createGrid();
		}
		// Layering order: background and grid, child components, then the drag image or selection
		// marks, the root's resize border, the rubber band, the crosshair and the hint.
		g.drawImage(grid, 0, 0, this);
		super.paint(g);
		if (dragImage != null) {
			g.drawImage(dragImage, dragPos.x, dragPos.y, this);
		} else
		if (selectionSource != null) {
			selectionSource.paintSelection(g, null);
		}
		root.paintResizeBorder(g, new Point(0, 0));
		if (multiSelectRect != null) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
			g2.setColor(Color.blue);
			g2.fillRect(multiSelectRect.x, multiSelectRect.y, multiSelectRect.width, multiSelectRect.height);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g2.drawRect(multiSelectRect.x, multiSelectRect.y, multiSelectRect.width, multiSelectRect.height);
		}
		// The crosshair follows the real pointer position from MouseInfo, not the last event, so
		// every repaint tracks the pointer.
		Point pointerLoc = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(pointerLoc, this);
		g.setColor(Color.lightGray);
		g.drawLine(0, pointerLoc.y, getWidth(), pointerLoc.y);
		g.drawLine(pointerLoc.x, 0, pointerLoc.x, getHeight());
		Point loc = MouseInfo.getPointerInfo().getLocation();
		// The hint box sits 16 pixels below and right of the pointer.
		loc.translate(16, 16);
		SwingUtilities.convertPointFromScreen(loc, this);
		Point rootLoc = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(rootLoc, root);
		// No hint is drawn while the pointer is above or left of the root box.
		if ((rootLoc.x < 0) || (rootLoc.y < 0)) return;
		String hint = ""+getCoordHint(rootLoc)+((hintElement!=null)?" @ "+hintElement.getHint():"");
		g.setFont(new Font("Arial", Font.PLAIN, 11));
		int w = g.getFontMetrics().stringWidth(hint);
		int h = g.getFontMetrics().getHeight();
		// Pulls the hint back inside the panel when it would run off the right or bottom edge.
		if (loc.x+w > getWidth()) loc.x = getWidth()-w;
		if (loc.y+h > getHeight()) loc.y = getHeight()-h;
		Graphics2D g2 = (Graphics2D)g;
		// A 30 % black rectangle offset by 3 pixels acts as a drop shadow under the pale hint box.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g.setColor(Color.black);
		g.fillRect(loc.x+3, loc.y+3, w+6, h+1);
		g.setColor(new Color(0xfffdab));
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		g.fillRect(loc.x, loc.y, w+8, h+3);
		g.setColor(Color.black);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Util.paintString(g, new Rectangle(loc.x+4, loc.y+4, w+8, h+8), hint);
	}

	void rootChanged() {
		
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		System.out.println(e);
		switch (e.getKeyCode()) {
		// Delete reaches here only while the panel has focus, which mousePressed requests.
		case KeyEvent.VK_DELETE : removeSelection(); break;
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void mousePressed(MouseEvent e) {
		// Takes focus on each press so later key presses reach keyPressed.
		requestFocus();
		currentHandler.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		currentHandler.mouseReleased(e);
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {
		// Drops the hint so the tooltip text disappears once the pointer leaves.
		hintElement = null;
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
		currentHandler.mouseDragged(e);
	}

	public void mouseMoved(MouseEvent e) {
		currentHandler.mouseMoved(e);
	}

	public void dragEnter(DropTargetDragEvent dtde) {

	}

	public void dragOver(DropTargetDragEvent e) {
		// A 70 by 20 pixel probe rectangle at the pointer stands in for the incoming item when the
		// target box is looked up.
		Rectangle r = new Rectangle(e.getLocation().x, e.getLocation().y, 70, 20);
		ReportBox target = root.findDragTarget(r);
		if (dragTarget != target) {
			if (dragTarget != null) {
				dragTarget.setHoverTarget(false);
			}
			dragTarget = target;
			// The root box is never highlighted as a hover target; only nested boxes are.
			dragTarget.setHoverTarget(dragTarget != root);
		}
		repaint();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	public void dragExit(DropTargetEvent dte) {
		// Removes the highlight when the drag leaves without dropping.
		if (dragTarget != null) {
			dragTarget.setHoverTarget(false);
			dragTarget = null;
		}
	}

	public void elementAdded(ReportElement newElement) {

	}

	public void drop(DropTargetDropEvent e) {
		// The drop is accepted before its data is read, and dropComplete then reports whether an
		// item was actually obtained.
		e.acceptDrop(e.getDropAction());
		Transferable t = e.getTransferable();
		ReportTreeItem item = null;
		try {
			// Only the first offered flavor is tried. Any failure leaves item null and the drop is
			// reported as failed and ignored.
			item = (ReportTreeItem) t.getTransferData(e.getCurrentDataFlavors()[0]);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		e.dropComplete(item != null);
		if (item == null) return;
		Rectangle r = new Rectangle(e.getLocation().x, e.getLocation().y, 70, 20);
		// Uses the same 70 by 20 probe as dragOver, so the drop lands in the box that was
		// highlighted.
		ReportBox target = root.findDragTarget(r);
		if (target != null) {
			ReportElement newElement = item.createReportElement();
			// An element that cannot live inside the target box is discarded without any notice.
			if (newElement.canBeInside(target)) {
				target.add(newElement);
				// prepare runs before getPreferredSize is read, and the new element is then placed
				// at its preferred size.
				newElement.prepare();
				// place the new element at the drop location, relative to its target box
				Point org = SwingUtilities.convertPoint(target, new Point(0, 0), this);
				Dimension d = newElement.getPreferredSize();
				newElement.setBounds(e.getLocation().x-org.x, e.getLocation().y-org.y, d.width, d.height);
				elementChanged(newElement, false);
				elementAdded(newElement);
			}
		}
		// Clears the hover highlight left over from dragOver, whether or not an element was added.
		if (dragTarget != null) {
			dragTarget.setHoverTarget(false);
			dragTarget = null;
		}
		repaint();
	}

	/**
	 * Default mode, which tracks which resize corner is under the pointer and starts resizes,
	 * moves or child presses.
	 */
	class SelectHandler extends Handler {
		public void mousePressed(MouseEvent e) {
			// With no corner under the pointer, the press goes to the direct child under it in
			// that child's coordinates, and a press on bare panel clears the selection.
			if (selectionElement == null) {
				Component c = getComponentAt(e.getPoint());
				if (c != BaseReportDesign.this) {
					Point loc = e.getPoint();
					loc.translate(-c.getX(), -c.getY());
					((ReportElement)c).mousePressed(loc);
				}
				else {
					setSelection(null);
				}
			} else
			if ((selectionElement != null) && (selectionCorner != -1)) {
				resizeHandler.start(selectionElement);
				currentHandler = resizeHandler;
			}
		}

		public void mouseMoved(MouseEvent e) {
			ReportElement newElement = null;
			int corner = -1;
			if (selectionSource != null) {
				Point loc = e.getPoint();
				for (ReportElement el : selectionSource.selectionList) {
					if (newElement != null) break;
					// Quick bounds check using box 0 (top-left) and box 4 (bottom-right, counted
					// as 8 pixels wide) before each corner box is tested.
					if (
						(loc.x >= el.resizeBoxList.get(0).x) &&	(loc.y >= el.resizeBoxList.get(0).y) &&
						(loc.x < el.resizeBoxList.get(4).x+8) && (loc.y < el.resizeBoxList.get(4).y+8)) {
						// corner counts up through resizeBoxList in the same order as
						// cornerCursors and stops at the first resizable box containing the
						// pointer.
						corner = 0;
						for (Rectangle r : el.resizeBoxList) {
							if (el.resizableCorner(corner) && r.contains(e.getPoint())) {
								newElement = el;
								break;
							}
							corner++;
						}
					}
				}
			} else {
				newElement = null;
			}
			// When no selected element's corner matches, the root box's corners are tried.
			if (newElement == null) {
				ReportElement el = root;
				corner = 0;
				for (Rectangle r : el.resizeBoxList) {
					if (el.resizableCorner(corner) && r.contains(e.getPoint())) {
						newElement = el;
						break;
					}
					corner++;
				}
			}

			// If nothing matched, corner ends past the last index while selectionElement is null,
			// and mousePressed checks selectionElement first.
			if ((newElement != selectionElement) || (selectionCorner != corner)) {
				selectionElement = newElement;
				selectionCorner = corner;
				if (selectionElement != null) {
					setCursor(Cursor.getPredefinedCursor(cornerCursors[corner]));
				}
				else {
					setCursor(Cursor.getDefaultCursor());
				}
			}

			if (newElement == null) {
				// The hint comes from the deepest component under the pointer, ignoring the root
				// box.
				Component c = findComponentAt(e.getPoint());
				if ((c != null) && (c instanceof ReportElement) && (c != root)) {
					hintElement = (ReportElement) c;
				}
				else {
					hintElement = null;
				}
			} else 
			{
				hintElement = newElement;
			}
			repaint();
		}

		public void mouseDragged(MouseEvent e) {
			// Any drag with a selection starts a move, and startDrag hands later events to
			// MoveHandler.
			if (selectionSource != null) {
				startDrag(e.getPoint());
			}
		}

		public void mouseReleased(MouseEvent e) {
		
		}
	}

	class ResizeHandler extends Handler {
		public void start(ReportElement element) {
			
		}

		public void mousePressed(MouseEvent e) {
			
		}

		public void mouseMoved(MouseEvent e) {
			
		}

		public void mouseDragged(MouseEvent e) {
			// Element bounds are converted to panel coordinates with inclusive right and bottom
			// edges, so the pointer can set those edges directly.
			Rectangle r = SwingUtilities.convertRectangle(selectionElement.getParent(), selectionElement.getBounds(), BaseReportDesign.this);
			Rectangle sr = selectionElement.getBounds();
			int x1 = r.x, y1 = r.y, x2 = r.x+r.width-1, y2 = r.y+r.height-1;
			int x = e.getX(), y = e.getY();
			// Each corner moves only its own edges; corner 1 changes only the top edge and corner
			// 4 both the right and bottom edges.
			switch (selectionCorner) {
				case 0 : {
					x1 = x;
					y1 = y;
					break;
				}
				case 1 : {
					y1 = y;
					break;
				}
				case 2 : {
					y1 = y;
					x2 = x;
					break;
				}
				case 3 : {
					x2 = x;
					break;
				}
				case 4 : {
					x2 = x;
					y2 = y;
					break;
				}
				case 5 : {
					y2 = y;
					break;
				}
				case 6 : {
					x1 = x;
					y2 = y;
					break;
				}
				case 7 : {
					x1 = x;
					break;
				}
			}
			// A drag that would collapse or invert the box is ignored.
			if ((x2 <= x1) || (y2 <= y1)) return;
			Rectangle r2 = SwingUtilities.convertRectangle(BaseReportDesign.this, new Rectangle(x1, y1, x2-x1+1, y2-y1+1), selectionElement.getParent());
			selectionElement.setBounds(r2);
			// The size is read back after setBounds, and corners that move the top or left edge
			// re-anchor the box to sr's right or bottom edge; with sr (10,10,50,30) and a
			// resulting 40 by 25 at corner 0, r2 is (20,15,40,25).
			int w = selectionElement.getWidth();
			int h = selectionElement.getHeight();
			int sx = selectionElement.getX();
			int sy = selectionElement.getY();
			switch (selectionCorner) {
				case 0 : {
					r2 = new Rectangle(sr.x+sr.width-w, sr.y+sr.height-h, w, h);
					break;
				}
				case 1 : 
				case 2 : {
					r2 = new Rectangle(sx, sr.y+sr.height-h, w, h);
					break;
				}
				case 6 : 
				case 7 : {
					r2 = new Rectangle(sr.x+sr.width-w, sy, w, h);
					break;
				}
			}
			// The root box keeps the first bounds and is not re-anchored.
			if (!(selectionElement instanceof ReportBox) || !((ReportBox)selectionElement).isRoot) {
				selectionElement.setBounds(r2);
			}
			elementChanged(selectionElement, false);
			// Resize boxes are rebuilt so the corner hit test matches the new size.
			selectionElement.buildResizeBox();
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			// Re-applies the parent's current bounds through setBounds, then returns to select
			// mode.
			selectionElement.getParent().setBounds(selectionElement.getParent().getBounds());
			currentHandler = selectHandler;
			setCursor(Cursor.getDefaultCursor());
			if (selectionElement == root) {
				rootChanged();
			}
		}
	}

	class MoveHandler extends Handler {
		public void mousePressed(MouseEvent e) {
			
		}

		public void mouseMoved(MouseEvent e) {
			
		}

		public void mouseDragged(MouseEvent e) {
			Point loc = e.getPoint();
			// Snapping is shifted by root's offset within the grid; with gridX 8 and root at x 19,
			// a raw 37 becomes 32+3 = 35.
			dragPos.x = snapX(loc.x+dragDelta.x)+root.getX()%gridX;
			dragPos.y = snapY(loc.y+dragDelta.y)+root.getY()%gridY;
			// The selection's bounds, placed at the snapped position, serve as the probe for the
			// box it would land in.
			Rectangle r = new Rectangle(dragPos.x+dragBounds.x, dragPos.y+dragBounds.y, dragBounds.width, dragBounds.height);
			ReportBox target = root.findDragTarget(r);
			if (dragTarget != target) {
				if (dragTarget != null) {
					dragTarget.setHoverTarget(false);
				}
				dragTarget = target;
				dragTarget.setHoverTarget(dragTarget != root);
			}
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			// Running the drag step first updates dragTarget for the final position before the
			// selection is transferred.
			mouseDragged(e);
			Point loc = e.getPoint();
			dragPos.x = snapX(loc.x+dragDelta.x)+root.getX()%gridX;
			dragPos.y = snapY(loc.y+dragDelta.y)+root.getY()%gridY;
			moveSelection(dragPos);
		}
	}

	class MultiSelectHandler extends Handler {
		public void mousePressed(MouseEvent e) {
			
		}

		public void mouseMoved(MouseEvent e) {
			
		}

		public void mouseDragged(MouseEvent e) {
			Point loc = e.getPoint();
			int x1 = multiSelectLoc.x, y1 = multiSelectLoc.y;
			int x2 = loc.x, y2 = loc.y;
			// The corners are ordered so the rectangle stays positive; anchor (50,40) and pointer
			// (20,60) give (20,40,31,21), with inclusive edges.
			if (x1 > x2) { int tmp = x1; x1 = x2; x2 = tmp; }
			if (y1 > y2) { int tmp = y1; y1 = y2; y2 = tmp; }
			multiSelectRect = new Rectangle(x1, y1, x2-x1+1, y2-y1+1);
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			finishMultiSelect(multiSelectRect);
		}
	}
	
	public void getMinElementSize(Dimension dim) {
		
	}

	public String toRDLX(int x) {
		// Converts pixels back to centimetres through p2cX and appends the unit, with no rounding
		// of the double.
		return ""+p2cX(x)+"Cm";
	}
	
	public String toRDLY(int y) {
		return ""+p2cY(y)+"Cm";
	}

	public Object toXMLX(int x) {
		return x;
	}

	public Object toXMLY(int y) {
		return y;
	}

	public int fromXMLX(String x) {
		return 0;
	}

	public int fromXMLY(String y) {
		return 0;
	}

	public void elementChanged(ReportElement element, boolean multi) {
		
	}

	public void propertyChanged() {
		// Only the element under a resize corner has its resize boxes rebuilt here.
		if (selectionElement != null) {
			selectionElement.buildResizeBox();
			repaint();
		}
	}

	public void addDataField(String dataSet, String field) {
		// Fields are grouped by dataset name, and a Dataset is created the first time a name
		// appears.
		Dataset data = dataSets.get(dataSet);
		if (data == null) {
			data = new Dataset();
			data.name = dataSet;
			dataSets.put(dataSet, data);
		}
		data.fields.add(field);
	}

	public Document toXML() {
		// The map is reset before walking the tree, so only fields recorded during this export are
		// written.
		dataSets = new HashMap<String, Dataset>();
		Document doc = XMLUtils.createDocument();
		doc.setXmlVersion("1.0");
		Node root = doc.createElementNS("http://schemas.microsoft.com/sqlserver/reporting/2005/01/reportdefinition", "Report");
		doc.appendChild(root);
		this.root.toXML(root);
		// Datasets go out as one DataSource each with fixed connection properties, then as
		// DataSets; HashMap iteration gives no fixed order.
		if (dataSets.size() > 0) {
			Node n = XMLUtils.appendChild(root, "DataSources");
			for (Dataset ds : dataSets.values()) {
				Node n2 = XMLUtils.appendChild(n, "DataSource");
				XMLUtils.setNodeAttr(n2, "Name", ds.name);
				n2 = XMLUtils.appendChild(n2, "ConnectionProperties");
				XMLUtils.appendChild(n2, "DataProvider", "CYROTRA");
				XMLUtils.appendChild(n2, "ConnectString", "1");
			}
			Node setList = XMLUtils.appendChild(root, "DataSets");
			for (Dataset ds : dataSets.values()) {
				ds.toXML(setList);
			}
		}
		return doc;
	}

	void iterateXMLNode(Node root) {
		String name = root.getNodeName().toLowerCase(Locale.ENGLISH);
		// The node name is matched ignoring case; a matching node goes to root.fromXML and its
		// children are not searched, while other nodes are searched depth-first.
		if (name.equals("body")) {
			this.root.fromXML(root);
		}
		else {
			NodeList list = root.getChildNodes();
			for (int i=0;i<list.getLength();i++)
				iterateXMLNode(list.item(i));
		}
	}

	public void fromXML(Document doc) {
		Node root = doc.getDocumentElement();
		iterateXMLNode(root);
	}
}
