/*
 * Developer entry points. generateFatAlan turns the semicolon-separated fatalan.csv into the
 * nested ReportTree XML file out.xml, and main opens the Win dot-matrix designer on that file
 * together with a saved design from a fixed local path.
 */
package com.cyrotra.design;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Main {
	static void generateFatAlan() {
		try {
			// Indexed by the number in each row's first column, so every group id in the CSV must
			// be from 0 to 19.
			String[] groupNames = new String[]{
					"", "Fat/\u0130rs/Sip Sabit","Mustahsil","\u0130hracat Sabit","Kalemler"
					,"Stok","Cari","M\u00fc\u015f./Bor\u00e7 \u00c7ek/Senet","Kasa Ekstre","Genel"
					,"Genel Dekont","\u0130\u015f Emri","Kasa Hareket","Banka Hesap Sabit"
					,"Havale/EFT","Sevk Y\u00fckleme Sabit","Sevk Y\u00fckleme Kalemler"
					,"\u00dcretim Sonu Kayd\u0131","Kalite Kontrol","Klasik Yevmiye Fi\u015fi"
			};
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("fatalan.csv")));
			// first line is the CSV header and is skipped
			String line = in.readLine();
			StringBuffer out = new StringBuffer();
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n").append("<ReportTree>\r\n");
			String group = "";
			// Rows are grouped by their first column only while they are consecutive. For example,
			// rows 1;A;x, 1;B;y and 2;C;z give one Item for group 1 holding A and B, then close it
			// and open one for group 2 holding C. Each row needs at least three fields.
			while( (line = in.readLine()) != null) {
				String[] parts = line.split(";");
				if (!parts[0].equals(group)) {
					if (group.length() > 0) {
						out.append("</Item>");
					}
					int groupId = Integer.parseInt(parts[0]);
					out.append("<Item name=\"").append(groupNames[groupId]).append("\">");
					group = parts[0];
				}
				out.append("\t<Item name=\"").append(parts[1]).append("\"><![CDATA[").
				append(parts[2]).append("]]>").append("</Item>\r\n");
			}
			in.close();
			out.append("</Item>\r\n</ReportTree>");
			FileOutputStream fs = new FileOutputStream("out.xml");
			fs.write(out.toString().getBytes("utf-8"));
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void main(String[] args) {
		com.cyrotra.Main mainApplet = new com.cyrotra.Main();
		mainApplet.openDotMatrixWinVoucher("file:out.xml", "file:C:\\Temp\\rdl\\windesign.xml", "Bo\u015f");
	}
}
