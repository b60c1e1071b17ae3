/*
 * Applet entry point that JavaScript on the host page calls to open a voucher design window, get a
 * printer service, convert strings to and from Base64, and run JavaScript back in the page. The
 * design window is created by openDotMatrixVoucher and kept in designFrame, and the later save
 * callbacks depend on it. The printer service is created the first time it is asked for.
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
	DesignerFrame designFrame;
	@Override
	public void init() {
		super.init();
		
		// Runs before any other applet method so the custom security manager is in place first.
		CyrotraSecurityManager.init();
		
	}

	//Dizayn penceresini aç
	public void openDotMatrixVoucher(String designMetaXmlUrl, String designXmlUrl, String title){
		
		// Each call replaces the previous frame reference, so later save callbacks go to the
		// newest window.
		designFrame = new DesignerFrame(this, title);
		designFrame.openDotmatrixVoucher(designMetaXmlUrl, designXmlUrl);
	}
	
	public void setDesignSaveResult(String result){
		if(designFrame != null)
			designFrame.setDesignSaveResult(result);
	}
	
	public void setOnSaveButtonClickJS(String funcName){
		// Must come after openDotMatrixVoucher, because designFrame is only assigned there.
		designFrame.setOnSaveButtonClickJS(funcName);
	}
	
	public NetPrint getPrinterService(){
		if(printerService == null)
			printerService = new NetPrint();
		
		return printerService;
	}
	
	public String getSavedDesign(){
		return savedDesign;
	}
	
	//Bir Stringi base64 encode et
	public String base64Encode(String str){
		return Base64.encode(str, "utf-8");
	}
	
	//Bir base64 decode et
	public String base64Decode(String str){
		return Base64.decode(str, "utf-8");
		
	}
	
	//JS fonksiyonu çağır
	public void executeJS(String js) {
		
		try {
			// The script becomes a javascript: URL with a trailing semicolon that the browser runs
			// in the page; any failure is printed and ignored.
			getAppletContext().showDocument(new URL("javascript:" + js + ";"));
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
}
