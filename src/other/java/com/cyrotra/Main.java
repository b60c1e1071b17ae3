/*
 * Applet entry point that a hosting page calls to open voucher designer windows, reach one shared
 * printing service, Base64-convert text as UTF-8 and run page JavaScript. init installs the custom
 * security manager when the applet starts.
 */
package com.cyrotra;

import com.cyrotra.design.DesignerFrame;
import com.cyrotra.print.Base64;
import com.cyrotra.print.NetPrint;

import java.applet.Applet;
import java.net.URL;

public class Main extends Applet {
	public NetPrint printerService;
	public String savedDesign;

	public void init() {
		super.init();
		CyrotraSecurityManager.init();
	}
	
	public void openDotMatrixVoucher(String url, String designUrl, String title) {
		new DesignerFrame(this, title).openDotmatrixVoucher(url, designUrl);
	}

	public void openDotMatrixWinVoucher(String url, String designUrl, String title) {
		new DesignerFrame(this, title).openDotmatrixWinVoucher(url, designUrl);
	}
	
	public NetPrint getPrinterService() {
		// Created on first request and the same instance is returned afterwards.
		if(printerService == null) {
			printerService = new NetPrint();
		}
		return printerService;
	}
	
	public String getSavedDesign() {
		// Stays null until something assigns the public field.
		return savedDesign;
	}
	
	public String base64Encode(String s) {
		return Base64.encode(s,"utf-8");
	}
	
	public String base64Decode(String s) {
		return Base64.decode(s,"utf-8");
	}
	
	public void executeJS(String methodAnParms) {
		try {
			// The argument is wrapped as a javascript: URL with a trailing semicolon, so
			// "refresh()" becomes javascript:refresh(); and failures are only printed.
			getAppletContext().showDocument(new URL("javascript:"+methodAnParms+";"));			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
