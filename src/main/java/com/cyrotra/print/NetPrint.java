/*
 * Sends a document to a printer on a background thread, either as raw bytes handed to a print
 * service or as images, each printed as its own one-page job. A caller first loads data with
 * setDocument or setData, and optionally sets the area with setPrintableArea in millimetres. The
 * caller then calls print, which starts a thread running run. run moves the volatile state to
 * printing through startPrinting, takes the raw or graph path by printing type, and ends in ready,
 * or in error when that path throws. The line counter tests build rows of cycling guide characters
 * and print them directly on the calling thread.
 */
package com.cyrotra.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

public class NetPrint implements Runnable {
	/**
	 * Forty characters that the line counter tests cycle through; each row starts one character
	 * further along, so a row's first character gives its number modulo 40.
	 */
	public static final String guide = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#$+@";

	public static final String PRINTING_TYPE_RAW = "raw";
	public static final String PRINTING_TYPE_GRAP = "graph";
	public static final String PRINTING_ORIENTATION_PORTRAIT = "Portrait";
	public static final String PRINTING_ORIENTATION_LANDSCAPE = "Landscape";

	public static final String PRINTING_STATE_READY = "ready";
	public static final String PRINTING_STATE_PRINTING = "printing";
	public static final String PRINTING_STATE_ERROR = "error";

	/**
	 * Only the direct print(byte[]) path reads this, as an index into
	 * PrintServiceLookup.lookupPrintServices; the dialog-based paths let the user pick the
	 * printer.
	 */
	int printerIndex = -1; /* printer index, -1 for default */

	String document;
	byte rawDocument[];
	ArrayList<byte[]> graphFileList;
	/**
	 * Volatile because run writes it on the print thread while callers read getState from their
	 * own threads.
	 */
	volatile String state = PRINTING_STATE_READY;

	String printType = PRINTING_TYPE_RAW;
	String printOrientation = PRINTING_ORIENTATION_PORTRAIT;

	// mm
	int printableAreaX = 11;
	/**
	 * setPrintableArea replaces all four values; both the raw and graph paths turn them into page
	 * margins and a MediaPrintableArea.
	 */
	int printableAreaY = 0;
	int printableAreaWidth = 199;
	int printableAreaHeight = 297;

	@Override
	public void run() {
		/* print document text or binary data */
		if (startPrinting()) {
			try {
				// With graph type and no images, or raw type and no bytes, nothing prints, yet the
				// state still returns to ready below.
				if (printType.equals(PRINTING_TYPE_GRAP) && graphFileList != null && graphFileList.size() > 0) {
					/* print graphic as window */
					this.printGraph();
				} else if (printType.equals(PRINTING_TYPE_RAW) && rawDocument != null) {
					/* print raw data */
					this.printRawData();
				}
				setState(PRINTING_STATE_READY);
			} catch (Exception e) {
				// printGraph and printRawData wrap print failures in RuntimeException, which ends
				// here and leaves the state at error until the next startPrinting.
				setState(PRINTING_STATE_ERROR);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the state from ready or error to printing in one step, so that of two print() calls
	 * only one prints at a time, and a failed print can be tried again.
	 */
	private synchronized boolean startPrinting() {
		if (state.equals(PRINTING_STATE_PRINTING))
			return false;
		setState(PRINTING_STATE_PRINTING);
		return true;
	}

	public void print() {
		// Applies the same data checks as run, so no thread starts when there is nothing to print;
		// a call made while printing still starts a thread, which startPrinting turns away.
		if (printType.equals(PRINTING_TYPE_RAW) && rawDocument != null || printType.equals(PRINTING_TYPE_GRAP) && graphFileList != null && graphFileList.size() > 0) {
			new Thread(this).start();
		}
	}

	/*
	 * print raw data
	 */
	@Deprecated
	private void print(byte[] raw) throws Exception {
		PrintService ps = null;

		// -1 selects the default service; any other value indexes the lookup array, and an index
		// past its end throws ArrayIndexOutOfBoundsException.
		if (printerIndex == -1) {
			ps = PrintServiceLookup.lookupDefaultPrintService();
		} else {
			PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
			ps = services[printerIndex];
		}

		System.out.println("Printing to " + ps.getName());
		// AUTOSENSE leaves it to the print service to work out the format of the bytes.
		SimpleDoc doc = new SimpleDoc(raw, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
		PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();
		reqAttr.add(new JobName("Acme Lite Basım", Locale.getDefault()));
		DocPrintJob pj = ps.createPrintJob();
		pj.addPrintJobListener(new PrintJobListener() {
			@Override
			public void printDataTransferCompleted(PrintJobEvent pje) {
			}

			@Override
			public void printJobCompleted(PrintJobEvent pje) {
			}

			@Override
			public void printJobFailed(PrintJobEvent pje) {
			}

			@Override
			public void printJobCanceled(PrintJobEvent pje) {
			}

			@Override
			public void printJobNoMoreEvents(PrintJobEvent pje) {
			}

			@Override
			public void printJobRequiresAttention(PrintJobEvent pje) {
			}
		});
		pj.print(doc, reqAttr);
	}

	private class DocumentLaserPrint extends Component implements Printable {
		byte imageBytes[];

		public DocumentLaserPrint(byte[] raw) {
			this.imageBytes = raw;
		}

		@Override
		public int print(Graphics g, PageFormat pageFormat, int page) throws PrinterException {
			Graphics2D g2d = (Graphics2D) g;

			// Moves the origin to the imageable corner, so the image's top left lands inside the
			// margins set in printGraph; the image is drawn at its pixel size, unscaled.
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

			g2d.setPaint(Color.black);
			BufferedImage img = null;
			try {
				img = ImageIO.read(new ByteArrayInputStream(this.imageBytes));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Bytes that are no readable image fail the job rather than print a blank page.
			if (img == null)
				throw new PrinterException("unreadable image");
			g2d.drawImage(img, 0, 0, this);
			// Answers PAGE_EXISTS for any page index; this works because the Book in printGraph
			// holds this printable as its only page.
			return Printable.PAGE_EXISTS;
		}

	}

	private void printGraph() {

		PrinterJob printJob = PrinterJob.getPrinterJob();

		// One dialog serves every image; if it is cancelled nothing prints and run still reports
		// ready.
		if (printJob.printDialog()) {
			for (int i = 0; i < graphFileList.size(); i++) {
				PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();
				byte[] raw = graphFileList.get(i);

				Book book = new Book();

				// mm to point
				double marginX = printableAreaX * 72 / 25.4;
				// With the defaults, 11 mm gives 11*72/25.4 ≈ 31.18 pt, 199 mm ≈ 564.09 pt and 297
				// mm ≈ 841.89 pt.
				double marginY = printableAreaY * 72 / 25.4;
				double width = printableAreaWidth * 72 / 25.4;
				double height = printableAreaHeight * 72 / 25.4;

				PageFormat documentPageFormat = printJob.defaultPage();
				Paper paper = documentPageFormat.getPaper();

				if (getPrintingOrientation().equals(PRINTING_ORIENTATION_LANDSCAPE)) {
					documentPageFormat.setOrientation(PageFormat.LANDSCAPE);
					// In landscape the paper sides and the margins are given in swapped order, and
					// the MediaPrintableArea below likewise swaps x with y and width with height.
					paper.setSize(height, width);
					paper.setImageableArea(marginY, marginX, height - (marginY * 2), width - (2 * marginX));
					reqAttr.add(new JobName("Acme Online Basım", Locale.getDefault()));
					reqAttr.add(new MediaPrintableArea(printableAreaY, printableAreaX, printableAreaHeight, printableAreaWidth, MediaPrintableArea.MM));
					reqAttr.add(OrientationRequested.LANDSCAPE);

				} else {
					documentPageFormat.setOrientation(PageFormat.PORTRAIT);
					paper.setSize(width, height);
					// The imageable size removes each margin from both sides: with the defaults,
					// 564.09 − 2 × 31.18 ≈ 501.73 pt across.
					paper.setImageableArea(marginX, marginY, width - (2 * marginX), height - (marginY * 2));
					reqAttr.add(new MediaPrintableArea(printableAreaX, printableAreaY, printableAreaWidth, printableAreaHeight, MediaPrintableArea.MM));
					reqAttr.add(OrientationRequested.PORTRAIT);
				}
				documentPageFormat.setPaper(paper);

				// Each image gets its own one-page Book and a separate print call, so a list of
				// three images makes three jobs.
				book.append(new DocumentLaserPrint(raw), documentPageFormat);
				printJob.setPageable(book);

				try {
					// reqAttr carries orientation and printable area; a JobName is added only in
					// the landscape branch.
					printJob.print(reqAttr);
				} catch (Exception pe) {
					throw new RuntimeException(pe);
				}
			}
		}

	}

	private void printRawData() {
		byte[] raw = rawDocument;
		PrinterJob pjob = PrinterJob.getPrinterJob();

		// The dialog chooses the service; if it is cancelled or yields no service, nothing is sent
		// and the caller sees no error.
		if (pjob.printDialog()) {
			PrintService ps = pjob.getPrintService();

			if (ps != null) {
				SimpleDoc doc = new SimpleDoc(raw, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
				PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();

				if (getPrintingOrientation().equals(PRINTING_ORIENTATION_LANDSCAPE)) {
					reqAttr.add(new JobName("Acme Basım", Locale.getDefault()));
					// As in printGraph, the landscape area passes x and y, and width and height,
					// in swapped order.
					reqAttr.add(new MediaPrintableArea(printableAreaY, printableAreaX, printableAreaHeight, printableAreaWidth, MediaPrintableArea.MM));
					reqAttr.add(OrientationRequested.LANDSCAPE);
				} else {
					reqAttr.add(new JobName("Acme Basım", Locale.getDefault()));
					reqAttr.add(new MediaPrintableArea(printableAreaX, printableAreaY, printableAreaWidth, printableAreaHeight, MediaPrintableArea.MM));
					reqAttr.add(OrientationRequested.PORTRAIT);
				}

				DocPrintJob pj = ps.createPrintJob();
				try {
					pj.print(doc, reqAttr);
				} catch (PrintException e) {
					throw new RuntimeException(e);
				}
			}
		}

	}

	public void setData(byte data[]) {
		// Replaces any earlier images with this single one and switches to graph type; the
		// orientation stays as it was.
		setPrintingType(PRINTING_TYPE_GRAP);
		graphFileList = new ArrayList<byte[]>();
		graphFileList.add(data);
	}

	public void setDocument(String document, String encoding) {
		setDocument(document, encoding, PRINTING_TYPE_RAW, PRINTING_ORIENTATION_PORTRAIT);
	}

	public void setDocument(String document, String encoding, String printingType) {
		setDocument(document, encoding, printingType, PRINTING_ORIENTATION_PORTRAIT);

	}

	public void setDocument(String document, String encoding, String printingType, String printingOrientation) {
		setPrintingType(printingType);
		setPrintingOrientation(printingOrientation);

		this.document = document;

		if (encoding == null) /* default encoding is utf-8 */
			encoding = "utf-8";

		/* case insensitive */
		encoding = encoding.toLowerCase(Locale.ENGLISH);

		if (encoding.equals("base64")) { /* decode base64 */
			if (!printingType.equals(PRINTING_TYPE_RAW)) {
				// The first nine characters act as the separator between images:
				// "#########AAAA#########BBBB" splits into "", "AAAA" and "BBBB". String.split
				// reads the separator as a regular expression, and a document shorter than nine
				// characters makes substring throw.
				String splitter = document.substring(0, 9);
				String[] files = document.split(splitter);
				graphFileList = new ArrayList<byte[]>();
				for (int i = 1; i < files.length; i++) { // skip the empty part before the first splitter
					graphFileList.add(Base64.decode(files[i]));
				}
			} else {
				// Raw type decodes the whole text as one block and leaves the image list as it
				// was.
				rawDocument = Base64.decode(document);
			}

		} else { /* default is byte array string */
			// Any other encoding fills only rawDocument, whatever the printing type, so
			// graphFileList keeps any earlier images.
			try {
				// If the encoding is unknown, the exception is logged and no document is left to
				// print.
				rawDocument = document.getBytes(encoding);
			} catch (Exception e) {
				rawDocument = null;
				e.printStackTrace();
			}
		}
	}

	public String getDocument() {
		return this.document;
	}

	public String getState() {
		return this.state;
	}

	private void setState(String state) {
		this.state = state;
	}

	public String getPrintingType() {
		return this.printType;
	}

	private void setPrintingType(String printingType) {
		this.printType = printingType;
	}

	public String getPrintingOrientation() {
		return this.printOrientation;
	}

	private void setPrintingOrientation(String printingOrientation) {
		this.printOrientation = printingOrientation;
	}

	public String getPrinterList() {
		PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
		StringBuffer result = new StringBuffer();

		for (PrintService s : services) {
			if (result.length() > 0)
				result.append(",");
			// Builds text such as [{name:'A', def:true},{name:'B', def:false}]. def is true where
			// the entry is the same object the default lookup returns, and that lookup runs again
			// for each service.
			result.append("{").append("name:'").append(s.getName()).append("', def:").append(s == PrintServiceLookup.lookupDefaultPrintService() ? "true" : "false").append("}");
		}

		return "[" + result.toString() + "]";
	}

	public void setPrinter(int index) {
		printerIndex = index;
	}

	public int getPrinter() {
		return printerIndex;
	}

	/**
	 * Values are millimetres and apply to both printing paths.
	 */
	public void setPrintableArea(int x, int y, int width, int height) {
		this.printableAreaX = x;
		this.printableAreaY = y;
		this.printableAreaWidth = width;
		this.printableAreaHeight = height;
	}

	/**
	 * print line counter test document
	 */
	public void printLineCounterTest() {
		String str = "" + (char) 27 + (char) 64 + (char) 18; // Reset + Cancel
																// condensed
																// mode
		for (int y = 0; y < 66; y++) {
			// Row y starts at guide position y mod 40 and cycles on from there; row 0 begins with
			// "0", row 1 with "1", and row 40 with "0" again.
			int x = y % guide.length();

			String line = guide.substring(x, x + 1);
			x = (x + 1) % guide.length();

			while (line.length() < 80) {
				// Copies up to the end of guide or of the row, whichever is nearer. For row 0, x=1
				// gives 39 characters (40 so far, x wraps to 0), then 40 more complete the 80.
				int w = Math.min(guide.length() - x, 80 - line.length());
				line += guide.substring(x, x + w);
				x = (x + w) % guide.length();
			}
			str += line + "\r\n";
		}

		try {
			// Sent synchronously through the direct print path, outside run and the state field;
			// any exception is swallowed.
			print(str.getBytes("utf-8"));
		} catch (Exception e) {
		}
		System.out.println(str);
	}

	/**
	 * print custom line count test text
	 * 
	 * @param columns
	 * @param rows
	 */
	public void printLineCounterTestByRaw(int columns, int rows) {
		String str = "" + (char) 27 + 'c' + '0' + (char) 4 + (char) 64 + (char) 18; // Reset
																					// +
																					// Cancel
																					// condensed
																					// mode
		for (int y = 0; y < rows; y++) {
			int x = y % guide.length();

			String line = guide.substring(x, x + 1);
			x = (x + 1) % guide.length();

			// If columns is 1 or less, each row is just its starting character; if rows is 0, only
			// the control prefix remains.
			while (line.length() < columns) {
				int w = Math.min(guide.length() - x, columns - line.length());
				line += guide.substring(x, x + w);
				x = (x + w) % guide.length();
			}
			str += line + "\r\n";
		}

		try {
			// Overwrites rawDocument, then prints on the calling thread without touching state;
			// the current orientation and printable area apply.
			rawDocument = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		printRawData();
		System.out.println(str);
	}

	public void printLineCounterTestByGraph() {
		String str = "" + (char) 27 + (char) 64 + (char) 18; // Reset + Cancel
																// condensed
																// mode
		for (int y = 0; y < 66; y++) {
			int x = y % guide.length();

			String line = guide.substring(x, x + 1);
			x = (x + 1) % guide.length();

			while (line.length() < 80) {
				int w = Math.min(guide.length() - x, 80 - line.length());
				line += guide.substring(x, x + w);
				x = (x + w) % guide.length();
			}
			str += line + "\r\n";
		}
		// The rows, without the three printer control characters in front, drawn as one page.
		String[] lines = str.substring(3).split("\r\n");
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
		// Monospaced glyphs make every row as wide as the first, so that row sets the image width;
		// the height is one line height for each of the 66 rows.
		BufferedImage img = new BufferedImage(fm.stringWidth(lines[0]), fm.getHeight() * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.black);
		g.setFont(font);
		for (int y = 0; y < lines.length; y++)
			g.drawString(lines[y], 0, fm.getAscent() + y * fm.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Replaces the image list and prints on the calling thread, bypassing state; printType is
		// left unchanged.
		graphFileList = new ArrayList<byte[]>();
		graphFileList.add(out.toByteArray());
		printGraph();
		System.out.println(str);
	}
}
