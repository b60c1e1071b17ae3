/*
 * Tests a ReportDMDesign without a frame: newDesign builds its palette from META and links a
 * PropertyEditor back to it, and drop repeats the palette's drop steps so elements can be placed
 * by palette description at grid cells. describe reduces each text element in a box to a sorted
 * string of class, text, columns, position and style, so a design can be compared with its saved
 * and reloaded copy regardless of component order. Mouse and key input is delivered by calling the
 * design's listener methods directly, and property changes go through the editor's table model
 * with setValueAt.
 */
package com.cyrotra.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The designer's page: saving and loading a design, the rules for placing elements, and the
 * property editor.
 */
class DesignTest {

	/**
	 * Two data sets: "Fatura Sabit" as header with the leaf described "Cari Kodu", and "Kalemler"
	 * as list with an Amount-typed Tutar leaf; leaves are found by their text, not by the name
	 * attribute. PaletteTest reuses this palette.
	 */
	static final String META = "<ReportTree>"
			+ "<Item name=\"Fatura Sabit\" datasource=\"header\"><Item name=\"CariKodu\">Cari Kodu</Item></Item>"
			+ "<Item name=\"Kalemler\" datasource=\"list\"><Item name=\"Tutar\" Type=\"Amount\">Tutar</Item></Item>"
			+ "</ReportTree>";

	/** A design whose palette is META, as DesignerFrame builds it. */
	static ReportDMDesign newDesign() throws Exception {
		ReportDMDesign design = new ReportDMDesign();
		// createReportTree also leaves the tree in design.reportTree, which drop searches through
		// leaf.
		design.reportTreeComponent = new ReportTree(new ReportTreeModel(design.createReportTree(META)));
		design.propertyEditor = new PropertyEditor();
		// The editor applies its edits through this back reference; without it setValueAt has no
		// design to change.
		design.propertyEditor.design = design;
		return design;
	}

	static ReportTreeItem leaf(ReportTreeItem root, String description) {
		// Pre-order search by description: an item is compared, then its subtree is searched
		// before the next sibling, so the first match at any depth wins; null when nothing
		// matches, which makes drop fail.
		for (ReportTreeItem item : root.childs) {
			if (description.equals(item.description))
				return item;
			ReportTreeItem found = leaf(item, description);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Places a palette leaf in a box as BaseReportDesign.drop does; null when it is refused. */
	static ReportElement drop(ReportDMDesign design, String description, ReportBox target, int column, int row) {
		ReportElement element = leaf(design.reportTree, description).createReportElement();
		// canBeInside is what refuses, for example, a Nakli Yekün dropped on the page rather than
		// into the lines band.
		if (!element.canBeInside(target))
			return null;
		target.add(element);
		element.prepare();
		// Cells become pixels: column 2, row 1 gives x = 2 * gridX and y = gridY, at the element's
		// preferred size; elementChanged and elementAdded then let the design move it, as
		// rowsArePackedLeftToRight shows.
		element.setBounds(column * design.gridX, row * design.gridY, element.getPreferredSize().width, element.getPreferredSize().height);
		design.elementChanged(element, false);
		design.elementAdded(element);
		return element;
	}

	static List<ReportDMText> texts(ReportBox box) {
		List<ReportDMText> list = new ArrayList<ReportDMText>();
		for (Component c : box.getComponents())
			if (c instanceof ReportDMText)
				list.add((ReportDMText) c);
		return list;
	}

	static List<String> describe(ReportBox box) {
		List<String> list = new ArrayList<String>();
		// Columns rather than pixel width and the x,y position are compared, so two copies match
		// only if each element kept its place and style.
		for (ReportDMText t : texts(box))
			list.add(t.getClass().getSimpleName() + " '" + t.text + "' " + t.getColumns() + " cols at " + t.getX() + "," + t.getY()
					+ " bold=" + t.getBold() + " italic=" + t.getItalic() + " cond=" + t.getCondensed() + " " + t.getAlignment());
		Collections.sort(list);
		return list;
	}

	@Test
	void savedDesignLoadsBackWithTheSameElements() throws Exception {
		ReportDMDesign design = newDesign();
		// Elements go both on the page and into the lines band, with bold, right alignment,
		// condensed, price field and italic set, so each attribute has to survive the XML round
		// trip.
		ReportDMTextField text = (ReportDMTextField) drop(design, "Düz Metin", design.root, 2, 1);
		text.setText("Fatura No");
		text.setBold(true);
		text.setAlignment(Alignment.RIGHT);
		ReportDMDBField amount = (ReportDMDBField) drop(design, "Tutar", design.line, 50, 0);
		amount.setCondensed(true);
		amount.setPriceField(true);
		drop(design, "Nakli Yekün", design.line, 10, 0);
		ReportDMParameter param = (ReportDMParameter) drop(design, "Yeni Parametre Ekle", design.root, 2, 40);
		param.setItalic(true);

		ReportDMDesign loaded = newDesign();
		loaded.fromXML(XMLUtils.loadDocument(XMLUtils.xmlDocToString(design.toXML())));

		assertEquals(describe(design.root), describe(loaded.root));
		// In the reloaded page the lines band is the first component, and its two elements are
		// compared separately, since describe only looks at direct children.
		ReportDMLine line = (ReportDMLine) loaded.root.getComponent(0);
		assertEquals(describe(design.line), describe(line));
		assertEquals(2, texts(line).size());
		assertEquals("Yeni Parametre 1", ((ReportDMParameter) texts(loaded.root).get(1)).tree.description);
	}

	@Test
	void turnoverStaysAloneInTheLinesBand() throws Exception {
		ReportDMDesign design = newDesign();
		// The page refuses it; in the band the first one becomes line.turnOver and a second drop
		// is refused.
		assertNull(drop(design, "Nakli Yekün", design.root, 0, 30));
		ReportElement turnover = drop(design, "Nakli Yekün", design.line, 0, 0);
		assertSame(turnover, design.line.turnOver);
		assertNull(drop(design, "Nakli Yekün", design.line, 20, 0));

		ReportDMTurnover second = new ReportDMTurnover();
		// Adding one directly, not through drop, replaces the old one: it is removed from the band
		// and the new one takes its place in turnOver.
		design.line.add(second);
		assertNull(turnover.getParent());
		assertSame(second, design.line.turnOver);

		// Moved out of the band, it is taken off the page.
		design.line.selectSingle(second);
		// Moving it five rows up carries it out of the band onto the page, where it may not stand,
		// so it is removed and turnOver is cleared.
		design.line.transferSelection(design.root, new Point(0, -design.gridY * 5));
		assertNull(second.getParent());
		assertNull(design.line.turnOver);
	}

	@Test
	void rowsArePackedLeftToRight() throws Exception {
		ReportDMDesign design = newDesign();
		ReportElement first = drop(design, "Düz Metin", design.line, 2, 0);
		ReportElement second = drop(design, "Tutar", design.line, 5, 0);
		assertEquals(2 * design.gridX, first.getX());
		// The text at column 2 spans 12 columns, up to column 14, so the Tutar asked for at column
		// 5 is moved right to column 14; a drop at column 40 is clear of both and stays where
		// asked.
		assertEquals(14 * design.gridX, second.getX());
		ReportElement third = drop(design, "Düz Metin", design.line, 40, 0);
		assertEquals(40 * design.gridX, third.getX());
	}

	@Test
	void editingWithTheMouseAndTheDeleteKey() throws Exception {
		ReportDMDesign design = newDesign();
		ReportElement text = drop(design, "Düz Metin", design.root, 2, 1);
		ReportElement other = drop(design, "Düz Metin", design.root, 2, 3);

		// Press on the text selects it; dragging moves it by whole cells.
		mouse(design, MouseEvent.MOUSE_PRESSED, 3 * design.gridX, design.gridY + 2);
		assertEquals(Collections.singleton(text), design.root.selectionList);
		mouse(design, MouseEvent.MOUSE_DRAGGED, 3 * design.gridX, design.gridY + 2);
		// The first drag goes to the pressed point itself; moving 10 columns and 29 rows from
		// there takes the text from cell 2,1 to cell 12,30.
		mouse(design, MouseEvent.MOUSE_DRAGGED, 13 * design.gridX, 30 * design.gridY + 2);
		mouse(design, MouseEvent.MOUSE_RELEASED, 13 * design.gridX, 30 * design.gridY + 2);
		assertEquals(new Point(12 * design.gridX, 30 * design.gridY), text.getLocation());

		// A rubber band from an empty spot selects what it touches.
		mouse(design, MouseEvent.MOUSE_PRESSED, 60 * design.gridX, 2 * design.gridY);
		mouse(design, MouseEvent.MOUSE_DRAGGED, design.gridX, 50 * design.gridY);
		mouse(design, MouseEvent.MOUSE_RELEASED, design.gridX, 50 * design.gridY);
		assertEquals(new HashSet<ReportElement>(Arrays.asList(text, other, design.line)), design.root.selectionList);

		// Delete removes them but the lines band.
		design.keyPressed(new KeyEvent(design, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(Collections.singletonList(design.line), Arrays.asList(design.root.getComponents()));
	}

	static void mouse(BaseReportDesign design, int id, int x, int y) {
		// Every event has button 1 held and a click count of 1; any id other than pressed or
		// dragged is handled as a release.
		MouseEvent e = new MouseEvent(design, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) design.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) design.mouseDragged(e);
		else design.mouseReleased(e);
	}

	static int row(PropertyEditor editor, String label) {
		// Rows are matched by the label text in column 0, the captions the editor shows; column 1
		// holds the value.
		for (int i = 0; i < editor.getRowCount(); i++)
			if (label.equals(editor.getValueAt(i, 0)))
				return i;
		throw new AssertionError(label + " not listed");
	}

	@Test
	void propertyEditorChangesTheSelectedElement() throws Exception {
		ReportDMDesign design = newDesign();
		ReportDMTextField text = (ReportDMTextField) drop(design, "Düz Metin", design.root, 2, 1);
		design.root.selectSingle(text);
		PropertyEditor editor = design.propertyEditor;
		for (String label : new String[] { "Metin", "Genişlik", "Kalın", "İtalik", "Dar Font", "Hizalama" })
			row(editor, label);
		// Values are given as the editor takes them: text and numbers as strings, checkboxes as
		// Boolean, Hizalama as an Alignment value.
		editor.setValueAt("Toplam", row(editor, "Metin"), 1);
		editor.setValueAt(true, row(editor, "Kalın"), 1);
		editor.setValueAt("20", row(editor, "Genişlik"), 1);
		editor.setValueAt(Alignment.RIGHT, row(editor, "Hizalama"), 1);
		assertEquals("Toplam", text.getText());
		assertTrue(text.getBold());
		assertEquals(20, text.getColumns());
		assertSame(Alignment.RIGHT, text.getAlignment());
		String xml = XMLUtils.xmlDocToString(design.toXML());
		// The width of 20 columns is saved as 20Pt, followed by the bold weight and the right
		// alignment in the Style element.
		assertTrue(xml.contains("<Value>Toplam</Value><Width>20Pt</Width><Style><FontWeight>Bold</FontWeight><TextAlign>Right</TextAlign>"), xml);

		// A width under one column keeps one column, and the row can still be edited.
		editor.setValueAt("0", row(editor, "Genişlik"), 1);
		assertEquals(1, text.getColumns());
		drop(design, "Düz Metin", design.root, 30, 1);

		design.root.selectSingle(design.line);
		editor.setValueAt("3", row(editor, "Satır Sayısı"), 1);
		assertEquals(3, design.line.getLineCount());
		// The price field can be unset again.
		ReportDMDBField amount = (ReportDMDBField) drop(design, "Tutar", design.line, 50, 0);
		design.line.selectSingle(amount);
		editor.setValueAt(true, row(editor, "Tutar Sahası"), 1);
		editor.setValueAt(false, row(editor, "Tutar Sahası"), 1);
		assertNull(design.priceField);

		// The band does not shrink over an element on its last row.
		ReportElement last = drop(design, "Düz Metin", design.line, 2, 2);
		design.root.selectSingle(design.line);
		// With an element on row 2, the third and last row of the band, asking for 1 row leaves
		// the count at 3 and the element where it was.
		editor.setValueAt("1", row(editor, "Satır Sayısı"), 1);
		assertEquals(3, design.line.getLineCount());
		assertEquals(2 * design.gridY, last.getY());
	}

	@Test
	void propertyEditorChangesThePage() throws Exception {
		ReportDMDesign design = newDesign();
		// With nothing selected the editor lists the page's own properties, and the dot-matrix
		// setting starts out on.
		design.setSelection(null);
		PropertyEditor editor = design.propertyEditor;
		assertEquals(Boolean.TRUE, editor.getValueAt(row(editor, "Nokta Vuruşlu"), 1));
		editor.setValueAt(false, row(editor, "Nokta Vuruşlu"), 1);
		assertFalse(design.getIsDotMatrix());
		editor.setValueAt("40", row(editor, "Kolon sayısı"), 1);
		editor.setValueAt("30", row(editor, "Satır sayısı"), 1);
		// The page is sized in cells: 40 columns and 30 rows give 40 * gridX by 30 * gridY pixels.
		assertEquals(40 * design.gridX, design.root.getWidth());
		assertEquals(30 * design.gridY, design.root.getHeight());
	}
}
