/*
 * Reads a local file fully into a byte array, Base64-encodes it, and hands the text to NetPrint
 * with the "base64" encoding and an explicit print type. NetPrint decodes it back to the original
 * bytes. print then returns at once while a background thread opens the print dialog.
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

	public static void main(String args[]){
		TestGraphPrinting();
	}

	static void TestGraphPrinting(){
		NetPrint np = new NetPrint();
		String data;
		try {
			File imgPath = new File("c:\\a2.jpg");
			// The array is sized from the file length cast to int, so readFully must fill exactly
			// that many bytes.
			byte[] imgDataBa = new byte[(int) imgPath.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(imgPath));
			try {
				dis.readFully(imgDataBa);

				data = Base64.encode(imgDataBa);

				// The graph type sends these bytes down the JPEG path, which needs the file to
				// hold JPEG data.
				np.setDocument(data, "base64", NetPrint.PRINTING_TYPE_GRAP);
				// Returns before printing finishes; the outcome shows only in NetPrint's state.
				np.print();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try { dis.close(); } catch(IOException e) {}
			}
		} catch (FileNotFoundException ffne) {
			ffne.printStackTrace();
		}
	}

	/**
	 * Uses the same round trip as TestGraphPrinting, but prints the result as raw bytes.
	 */
	static void TestRawPrinting(){
		NetPrint np = new NetPrint();
		String data;
		try {
			File txtPath = new File("c:\\a.txt");
			byte[] txtDataBa = new byte[(int) txtPath.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(txtPath));
			try {
				dis.readFully(txtDataBa);

				data = Base64.encode(txtDataBa);

				np.setDocument(data, "base64", NetPrint.PRINTING_TYPE_RAW);
				np.print();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try { dis.close(); } catch(IOException e) {}
			}
		} catch (FileNotFoundException ffne) {
			ffne.printStackTrace();
		}
	}
}
