/*
 * Development entry point. generateFatAlan turns the semicolon-separated fatalan.csv into a
 * ReportTree XML file, out.xml, with one group Item for each run of rows sharing a first column.
 * main runs that, prints a local file's text and its Base64-decoded form, and then opens the
 * dot-matrix designer with no design.
 */
package com.cyrotra.design;

import com.cyrotra.print.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main {
	
	static void generateFatAlan(){
		try {

			// The first CSV column indexes this table, so 4 gives "Kalemler". An index outside 0
			// to 19 throws, and the conversion stops without writing out.xml.
			String val[] = { 
					"", 
					"Fat/İrs/Sip Sabit", 
					"Mustahsil", 
					"İhracat Sabit", 
					"Kalemler",
					"Stok", 
					"Cari", 
					"Müş./Borç Çek/Senet", 
					"Kasa Ekstre", 
					"Genel", 
					"Genel Dekont",
					"İş Emri", 
					"Kasa Hareket", 
					"Banka Hesap Sabit", 
					"Havale/EFT", 
					"Sevk Yükleme Sabit",
					"Sevk Yükleme Kalemler", 
					"Üretim Sonu Kaydı", 
					"Kalite Kontrol", 
					"Klasik Yevmiye Fişi"
			};
			
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("fatalan.csv")));
			// This line is read only to skip the header row.
			String s = in.readLine();
			
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n");
			buf.append("<ReportTree>\r\n");
			
			String g = "";
			
			while((s = in.readLine()) != null){
				
				String p[] = s.split(";");
				
				// Rows must be grouped by their first column. For groups 4, 4, 5 the first two
				// rows share one Item and the third opens the next. A group that comes back later
				// opens a second Item.
				if( !p[0].equals(g) ) {
					if( g.length() > 0 )
						buf.append("</Item>");
					
					int i = Integer.parseInt(p[0]);
					
					buf.append("<Item name=\"").append(val[i]).append("\">");
					g = p[0];
				}
				
				buf.append("	<Item name=\"").append(p[1]).append("\"><![CDATA[").append(p[2]).append("]]>").append("</Item>\r\n");
			}
			in.close();
			
			buf.append("</Item>\r\n");
			
			buf.append("</ReportTree>");
			
			FileOutputStream w =new FileOutputStream("out.xml");
			w.write(buf.toString().getBytes("utf-8"));
			w.close();
				
		} catch( Exception e ){ e.printStackTrace(); }
	}
	
	public static void main(String[] args) {
		
		generateFatAlan();
		File file = new File("c:\\Design.txt");
	
		StringBuffer contents = new StringBuffer();
		 
		BufferedReader reader = null;
		 
		try {
		  reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		 
		String text = null;
		 
		//repeat until all lines is read
		if (reader != null) try {
			while ((text = reader.readLine()) != null) {
			  contents.append(text);
			}
			
			System.out.println(contents.toString());
			
			String tt = new String(Base64.decode(contents.toString()));
			System.out.println(tt);
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try { reader.close(); } catch (IOException e1) {}
		}

		
		// The empty design URL means nothing is loaded, so the designer opens blank.
		new com.cyrotra.Main().openDotMatrixVoucher("file:C:\\designmeta.xml", "", "Boş");
	}
}
