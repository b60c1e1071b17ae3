/*
 * Reads two local files, Base64-encodes their bytes and hands each to its own NetPrint, first as a
 * "graph" document, then as a "raw" one. setDocument must precede print, and failures only print
 * stack traces.
 */
package com.test;

import com.cyrotra.print.Base64;
import com.cyrotra.print.NetPrint;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TestPrintingApplet {

	public static void main(String[] args) {
		TestGraphPrinting();
		TestRawPrinting();
	}
	
	static void TestGraphPrinting(){
	
		NetPrint np= new NetPrint();
		try {
			File imgFile = new File("c:\\a.jpg");
			// The buffer is sized from the file length, so readFully fills it exactly. A missing
			// file reports length 0, and the FileInputStream constructor then throws
			// FileNotFoundException.
			byte[] imgDataBa = new byte[(int)imgFile.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(imgFile));
		
			try {
				dis.readFully(imgDataBa);
				String data = Base64.encode(imgDataBa);
				// Fixed at false, so only the else branch runs, sending a single copy.
				Boolean pageData=false;
				String pageSplitter="#########";
				if (pageData)
				{
				String pagedFile=pageSplitter+data+pageSplitter+data+pageSplitter+data;
			np.setDocument(pagedFile, "base64", "graph");
				}
				else
				{
					// Even one page starts with the splitter, giving "#########" followed by the
					// Base64 text.
					data=pageSplitter+data;
					 np.setDocument(data, "base64", "graph");
				}
				np.print();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream even when reading fails; close errors are
				// ignored.
				try { dis.close(); } catch (IOException e) {}
			}
			
		} catch (FileNotFoundException ffne) {
			ffne.printStackTrace();
		}
	  
	}
	
	static void TestRawPrinting(){
		
		NetPrint np= new NetPrint();
		try {
			File txtFile = new File("c:\\a.txt");
			byte[] txtDataBa = new byte[(int)txtFile.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(txtFile));
		
			try {
				dis.readFully(txtDataBa);
				String data = Base64.encode(txtDataBa);
			 // Unlike graph data, raw data gets no splitter prefix.
			 np.setDocument(data, "base64", "raw");
				
				
				np.print();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { dis.close(); } catch (IOException e) {}
			}
			
		} catch (FileNotFoundException ffne) {
			ffne.printStackTrace();
		}
	  
		
	}

}
