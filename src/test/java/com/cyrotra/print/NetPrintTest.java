/*
 * Feeds documents to NetPrint.setDocument and reads the result back from rawDocument,
 * graphFileList, the printing type and the orientation, without printing anything. Text becomes
 * raw bytes in the given encoding; a graph document is split into one image per page, and setData
 * replaces them with a single image.
 */
package com.cyrotra.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The documents that the printing service takes before it prints.
 */
class NetPrintTest {

	@Test
	void base64TextComesBackAndPrintsRaw() throws Exception {
		com.cyrotra.Main applet = new com.cyrotra.Main();
		String text = "Müşteri Çeki Şubat";
		// Main's base64 helpers round-trip Turkish text; setDocument with only "base64" gives the
		// RAW type and the UTF-8 bytes.
		String base64 = applet.base64Encode(text);
		assertEquals(text, applet.base64Decode(base64));

		NetPrint np = applet.getPrinterService();
		np.setDocument(base64, "base64");
		assertEquals(NetPrint.PRINTING_TYPE_RAW, np.getPrintingType());
		assertArrayEquals(text.getBytes("UTF-8"), np.rawDocument);
	}

	@Test
	void plainTextIsPrintedInItsEncoding() throws Exception {
		NetPrint np = new NetPrint();
		// A null encoding gives UTF-8 bytes; ISO-8859-9 gives one byte per character, 0xC7 for Ç,
		// and an unknown charset name leaves rawDocument null.
		np.setDocument("Çek", null);
		assertArrayEquals("Çek".getBytes("UTF-8"), np.rawDocument);
		np.setDocument("Çek", "ISO-8859-9");
		assertArrayEquals(new byte[] { (byte) 0xc7, 'e', 'k' }, np.rawDocument);
		// An unknown encoding leaves no document, so the last one is not printed again.
		np.setDocument("Senet", "no-such-charset");
		assertNull(np.rawDocument);
	}

	static byte[] png(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// One pixel set on a black 4x4 image, so images of different colours have different bytes.
		img.setRGB(1, 1, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	@Test
	void graphDocumentGivesOnePagePerImage() throws Exception {
		byte[] image = png(0xff0000);
		// Built as TestPrintingApplet builds it: the separator, then the image.
		NetPrint np = new NetPrint();
		// Either "#########" or "=PAGE=:::" comes before each image, and a fourth argument of
		// "Landscape" sets the landscape orientation.
		np.setDocument("#########" + Base64.encode(image), "base64", "graph");
		assertEquals(1, np.graphFileList.size());
		assertArrayEquals(image, np.graphFileList.get(0));

		byte[] second = png(0x00ff00);
		np.setDocument("=PAGE=:::" + Base64.encode(image) + "=PAGE=:::" + Base64.encode(second), "base64", "graph", "Landscape");
		assertEquals(2, np.graphFileList.size());
		assertArrayEquals(second, np.graphFileList.get(1));
		assertEquals(NetPrint.PRINTING_ORIENTATION_LANDSCAPE, np.getPrintingOrientation());
	}

	@Test
	void setDataIsTheOnlyImage() throws Exception {
		byte[] image = png(0x0000ff);
		NetPrint np = new NetPrint();
		np.setDocument("#########" + Base64.encode(png(0)) + "#########" + Base64.encode(png(0)), "base64", "graph");
		// setData drops both parsed images and keeps the given array itself as the only page, with
		// the type set to GRAP.
		np.setData(image);
		assertEquals(NetPrint.PRINTING_TYPE_GRAP, np.getPrintingType());
		assertEquals(1, np.graphFileList.size());
		assertSame(image, np.graphFileList.get(0));
	}
}
