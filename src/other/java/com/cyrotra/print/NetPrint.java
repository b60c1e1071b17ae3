/*
 * Holds one document as bytes and prints it on a background thread, either as raw bytes or as a
 * JPEG image. Callers first load data with setDocument or setData, which also choose the print
 * type, then call print, which starts a thread running run. run uses the shared volatile state
 * field to allow one job at a time and leaves it as ready or error when done. The two current
 * print paths take the printer from a dialog. The old byte path and the line counter test use
 * printerIndex or the default service instead. getPrinterList reports the services as a JSON-like
 * string.
 */
package com.cyrotra.print;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.print.Doc;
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
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

public class NetPrint implements Runnable {
	//Characters used to fill the lines of the line counter test.
	public final static String guide = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#$+@";
	
	public final static String PRINTING_TYPE_RAW = "raw";
	
	public final static String PRINTING_TYPE_GRAP = "graph";
	
	public final static String PRINTING_STATE_READY = "ready";
	
	public final static String PRINTING_STATE_PRINTING = "printing";
	
	public final static String PRINTING_STATE_ERROR = "error";
	
	/**
	 * Index into the array from lookupPrintServices, or -1 for the default service; only the old
	 * print path reads it.
	 */
	int printerIndex = -1;
	
	/**
	 * Keeps the string exactly as it was given, encoded or not, for getDocument; setData leaves it
	 * unchanged.
	 */
	String document;
	
	/**
	 * The bytes that are actually printed; while this is null, print starts no thread.
	 */
	byte[] rawDocument;
	
	/**
	 * Volatile so that getState on a caller thread sees the changes made by the printing thread.
	 */
	volatile String state = PRINTING_STATE_READY;
	
	/**
	 * Chooses the branch in run; it is set on every setData and setDocument call, so it must be
	 * set before print is called.
	 */
	String printType = PRINTING_TYPE_RAW;
	
	/**
	 * Prints the printer list as a quick check of which services are visible.
	 */
	public static void main(String[] args){
		NetPrint np = new NetPrint();
		System.out.println(np.getPrinterList());
	}
	
	/**
	 * Runs from the ready or the error state, one run at a time. After an exception the state is
	 * error until the next run. An unknown print type prints nothing and returns to ready.
	 */
	public void run() {
		if (startPrinting()){
			try{
				// The comparison is exact and case-sensitive, so "Graph" falls into neither branch
				// and nothing is printed.
				if (printType.equals(PRINTING_TYPE_GRAP))
					printGraph(rawDocument);
				else if (printType.equals(PRINTING_TYPE_RAW))
					printRawData(rawDocument);
				
				setState(PRINTING_STATE_READY);
			} catch(Exception e){
				setState(PRINTING_STATE_ERROR);
				e.printStackTrace();
			}
		}
	}
	
	// Checks and sets the state in one step, so two print() threads cannot both print.
	private synchronized boolean startPrinting() {
		// If a job is running, the new thread returns without printing and the data is not queued.
		if (state.equals(PRINTING_STATE_PRINTING))
			return false;
		setState(PRINTING_STATE_PRINTING);
		return true;
	}
	
	/**
	 * Each call starts a new thread; startPrinting decides whether that thread actually prints.
	 */
	public void print(){
		if (rawDocument != null){
			Thread printingThread = new Thread(this);
			printingThread.start();
		}
	}
	
	//Old printing method. Prints without a dialog to the default or the selected printer.
	@Deprecated
	private void print(byte[] raw) throws Exception {
		PrintService ps = null;
        // -1 picks the default service; any other value indexes the current service array with no
        // bounds check of its own.
        if (printerIndex == -1)
        	ps = PrintServiceLookup.lookupDefaultPrintService();
        else{
        	PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
        	ps = services[printerIndex];
        }
        
        System.out.println("Printing to " + ps.getName());
        // The null attribute set leaves the document without document-level attributes; the job
        // name travels in the request set.
        SimpleDoc doc = new SimpleDoc(raw, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
        PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();
        reqAttr.add(new JobName("NetLite Basım", Locale.getDefault()));
        DocPrintJob pj = ps.createPrintJob();
        pj.addPrintJobListener(new PrintJobListener() {
			public void printDataTransferCompleted(PrintJobEvent pje) {}
			public void printJobCompleted(PrintJobEvent pje) {}
			public void printJobFailed(PrintJobEvent pje) {}
			public void printJobCanceled(PrintJobEvent pje) {}
			public void printJobNoMoreEvents(PrintJobEvent pje) {}
			public void printJobRequiresAttention(PrintJobEvent pje) {}
		});
        pj.print(doc, reqAttr);
	}
	
	//Prints JPEG images.
	private void printGraph(byte[] raw) {
        // The printer comes from the dialog, not from printerIndex. Cancelling the dialog prints
        // nothing. Print errors are passed on, so run ends in error.
        PrinterJob pjob = PrinterJob.getPrinterJob();
        	boolean proceed = pjob.printDialog();
        	if (proceed){
    	        ByteArrayInputStream inputStream = new ByteArrayInputStream(raw);
    	        DocFlavor streamFormat = DocFlavor.INPUT_STREAM.JPEG;
                Doc doc = new SimpleDoc(inputStream, streamFormat, null); 
                
                PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();
                reqAttr.add(new JobName("NetLite Basım", Locale.getDefault()));
                reqAttr.add(new MediaPrintableArea(0, 0, 210, 297, MediaPrintableArea.MM)); //Assume a4 paper
                PrintService myPrinter = pjob.getPrintService();
                if (myPrinter != null) {
                   DocPrintJob job = myPrinter.createPrintJob();
                   try {
                       job.print(doc, reqAttr);
                   } catch (Exception pe) {
                	   throw new RuntimeException(pe);
                   }
                }
        	}
	}
	
	private void printRawData(byte[] raw) {
		// Follows the same dialog rule as printGraph. AUTOSENSE lets the service detect the byte
		// format. A PrintException is passed on, which leaves run in error.
		PrinterJob pjob = PrinterJob.getPrinterJob();
    		boolean proceed = pjob.printDialog();
        	if (proceed){
                PrintService ps = pjob.getPrintService();
                if (ps != null) {
    				SimpleDoc doc = new SimpleDoc(raw, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
    		        PrintRequestAttributeSet reqAttr = new HashPrintRequestAttributeSet();
    		        reqAttr.add(new JobName("NetLite Basım", Locale.getDefault()));
    		        DocPrintJob pj = ps.createPrintJob();
    		        try {
    		        	pj.print(doc, reqAttr);
    		        } catch(PrintException e) {
    		        	throw new RuntimeException(e);
    		        }
                }
            }
	}

	public void setData(byte[] data){
		// Sets the type before the data, so a print started after this call reads graph mode.
		setPrintingType(PRINTING_TYPE_GRAP);
		rawDocument = data;
	}
	
	public void setDocument(String document, String encoding){
		setDocument(document, encoding, PRINTING_TYPE_RAW);
	}
	
	public void setDocument(String document, String encoding, String printingType){
		setPrintingType(printingType);
		this.document = document;
			// A null encoding falls back to UTF-8 bytes of the string.
			if (encoding == null)
				encoding = "utf-8";
			// Lowercasing with the English locale makes "BASE64" match whatever the default locale
			// is.
			encoding = encoding.toLowerCase(Locale.ENGLISH);
			if (encoding.equals("base64"))
				rawDocument = Base64.decode(document);
			else{
				// If the encoding is unknown, no document is left to print.
				try{
					rawDocument = document.getBytes(encoding);
				}catch(Exception e){
					rawDocument = null;
					e.printStackTrace();
				}
			}
	}

	public String getDocument() {
		return document;
	}
	
	public String getState() {
		return state;
	}
	
	private void setState(String state) {
		this.state = state;
	}

	public String getPrintingType() {
		return printType;
	}

	private void setPrintingType(String printingType) {
		this.printType = printingType;
	}

	/**
	 * For two services where the second is default, the result reads [{name:'A',
	 * def:false},{name:'B', def:true}]; names are inserted as they are, without escaping.
	 */
	public String getPrinterList(){
		PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
		StringBuffer result = new StringBuffer();
		for (PrintService s: services){
			if (result.length() > 0)
				result.append(",");
			result.append("{name:'").append(s.getName()).append("', def:");
			// Compares by reference with the service the lookup returns as the default.
			if (s == PrintServiceLookup.lookupDefaultPrintService())
				result.append("true");
			else
				result.append("false");
			result.append("}");
		}
		
		return "[" + result.toString() + "]";
	}
	
	public void setPrinter(int index){
		printerIndex = index;
	}
	
	public int getPrinter(){
		return printerIndex;
	}
	
	public void printLineCounterTest(){
		// The test text starts with two control bytes ahead of the printable lines.
		String str = (char) 27 + "@" + (char) 18;
		for (int y = 0; y < 66; y++){
			int x = y % guide.length();
			String line = guide.substring(x, x + 1);
			x = (x + 1) % guide.length();
			
			while (line.length() < 80){
				// Takes what is left of the guide, capped at what the line still needs. For y=0
				// the steps are w=39, which gives 40 characters, then w=40, which gives 80.
				int w = Math.min(guide.length() - x, 80 - line.length());
				line += guide.substring(x, x + w);
				x = (x + w) % guide.length();
			}
			str += line + "\r\n";
		}
		
		try{
			// Goes through the old path with no dialog, so printerIndex or the default service
			// receives the bytes.
			print(str.getBytes("utf-8"));
		}catch(Exception e){
			
		}
		
		// Echoes the text to the console so it can be compared with the paper.
		System.out.println(str);
	}
}
