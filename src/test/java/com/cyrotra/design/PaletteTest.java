/*
 * Checks the palette tree: the model built from createReportTree lists its fixed entries first and
 * then the data sets of the meta, and its transfer handler passes on only leaves. Where a palette
 * comes from is also covered: VoucherDMApplet reads it from a fixed path, Main.main turns
 * fatalan.csv into out.xml, and setBgImage draws an image under the grid. rows flattens a tree in
 * pre-order into strings of depth and description, with the data set in brackets on leaves only,
 * so whole trees can be compared as lists.
 */
package com.cyrotra.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.cyrotra.AppletTest;

/**
 * The palette tree: what it lists, what a drag from it hands on, and where its file comes from.
 */
class PaletteTest {

	/** Each row of the tree as depth, description and data set. */
	static List<String> rows(TreeModel model, Object node, int depth, List<String> out) {
		ReportTreeItem item = (ReportTreeItem) node;
		// A leaf under Kalemler gives "2 Tutar [list]"; a group has no brackets, and a fixed entry
		// shows "[]".
		out.add(depth + " " + item + (model.isLeaf(item) ? " [" + item.dataSet + "]" : ""));
		for (int i = 0; i < model.getChildCount(node); i++)
			rows(model, model.getChild(node, i), depth + 1, out);
		return out;
	}

	@Test
	void modelListsFixedEntriesThenTheMeta() throws Exception {
		ReportDMDesign design = new ReportDMDesign();
		ReportTree tree = new ReportTree(new ReportTreeModel(design.createReportTree(DesignTest.META)));
		List<String> expected = new ArrayList<String>();
		expected.add("0 Rapor Bileşenleri");
		expected.add("1 Düz Metin []");
		expected.add("1 Nakli Yekün []");
		expected.add("1 Parametreler");
		expected.add("2 Yeni Parametre Ekle []");
		expected.add("1 Fatura Sabit");
		expected.add("2 Cari Kodu [header]");
		expected.add("1 Kalemler");
		expected.add("2 Tutar [list]");
		assertEquals(expected, rows(tree.getModel(), tree.getModel().getRoot(), 0, new ArrayList<String>()));

		ReportTransferHandler handler = (ReportTransferHandler) tree.getTransferHandler();
		assertEquals(ReportTransferHandler.COPY, handler.getSourceActions(tree));
		ReportTreeItem root = design.reportTree;
		// Root children by index are Düz Metin, Nakli Yekün, Parametreler, Fatura Sabit and
		// Kalemler, so this path ends at the Tutar leaf; the leaf itself is the transferable,
		// while a selected group gives null and nothing to drag.
		tree.setSelectionPath(new TreePath(new Object[] { root, root.childs.get(4), root.childs.get(4).childs.get(0) }));
		assertSame(root.childs.get(4).childs.get(0), handler.createTransferable(tree));
		tree.setSelectionPath(new TreePath(new Object[] { root, root.childs.get(4) }));
		assertNull(handler.createTransferable(tree));
	}

	@Test
	void appletPaletteComesFromItsFileAndTakesNewParameters() throws Exception {
		// The applet reads its palette from this fixed path, so the test writes META there and
		// removes it afterwards.
		File palette = new File("C:\\Projects\\Netsis\\NetDesign\\out.xml");
		Files.write(palette.toPath(), DesignTest.META.getBytes("UTF-8"));
		try {
			VoucherDMApplet applet = new VoucherDMApplet();
			applet.init();
			ReportDMDesign design = AppletTest.find(applet, ReportDMDesign.class, new ArrayList<ReportDMDesign>()).get(0);
			ReportTree tree = AppletTest.find(applet, ReportTree.class, new ArrayList<ReportTree>()).get(0);
			DesignTest.drop(design, "Yeni Parametre Ekle", design.root, 2, 40);
			TreeModel model = tree.getModel();
			List<String> rows = rows(model, model.getRoot(), 0, new ArrayList<String>());
			// The dropped parameter becomes row 5, right after "Yeni Parametre Ekle"; its number
			// is paramCounter - 1 because the counter is static and counts every parameter made in
			// the JVM, including those of other tests.
			assertEquals("2 Yeni Parametre " + (ReportDMDesign.paramCounter - 1) + " []", rows.get(5));
			assertEquals("2 Tutar [list]", rows.get(rows.size() - 1));
		} finally {
			palette.delete();
		}
	}

	@Test
	void fatAlanCsvBecomesThePaletteFile() throws Exception {
		// Each csv row is group, field and description: group 1 goes under "Fat/İrs/Sip Sabit",
		// group 4 under "Kalemler", each leaf taking the description and no data set.
		File csv = new File("fatalan.csv"), out = new File("out.xml"), meta = new File("C:\\designmeta.xml");
		FileOutputStream w = new FileOutputStream(csv);
		w.write("GRUP;ALAN;ACIKLAMA\n1;FATNO;Fatura No\n1;TARIH;Tarih\n4;MIKTAR;Miktar\n".getBytes());
		w.close();
		Files.write(meta.toPath(), DesignTest.META.getBytes("UTF-8"));
		try {
			// With no c:\Design.txt to print, the designer still opens.
			Main.main(new String[0]);
			assertEquals(1, AppletTest.find(visibleFrame("Boş"), ReportTree.class, new ArrayList<ReportTree>()).size());
			ReportDMDesign design = new ReportDMDesign();
			TreeModel model = new ReportTreeModel(design.createReportTree(out.toURI().toString()));
			List<String> rows = rows(model, model.getRoot(), 0, new ArrayList<String>());
			// The first five rows are the fixed entries, so the rows from the csv start at index
			// 5.
			assertEquals("[1 Fat/İrs/Sip Sabit, 2 Fatura No [null], 2 Tarih [null], 1 Kalemler, 2 Miktar [null]]", rows.subList(5, rows.size()).toString());
		} finally {
			csv.delete();
			out.delete();
			meta.delete();
			visibleFrame("Boş").dispose();
		}
	}

	static Frame visibleFrame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && title.equals(f.getTitle()))
				return f;
		throw new AssertionError(title);
	}

	@Test
	void backgroundImageIsDrawnUnderTheGrid() throws Exception {
		// A 10x10 image in pure red is drawn under the grid; the middle of the first cell reads
		// 0xff6666, red kept at ff with green and blue at 66.
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				red.setRGB(x, y, 0xff0000);
		File file = File.createTempFile("background", ".png");
		ImageIO.write(red, "png", file);
		try {
			ReportDMDesign design = new ReportDMDesign();
			design.setBgImage(file);
			assertEquals(0xff6666, design.grid.getRGB(design.gridX / 2, design.gridY / 2) & 0xffffff);
		} finally {
			file.delete();
		}
	}
}
