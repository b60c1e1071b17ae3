/*
 * Builds a window for editing a dot-matrix voucher design, with the property editor above the
 * field tree on the left and a button bar over the design canvas on the right.
 * openDotmatrixVoucher links the design, tree and editor to each other, shows the frame, and then
 * loads an existing design if a URL is given. Save turns the design into XML text in
 * mainApplet.savedDesign and calls a script function by name through executeJS. The result comes
 * back through setDesignSaveResult, which hides the frame on "OK".
 */
package com.cyrotra.design;

import com.cyrotra.print.Base64;
import com.cyrotra.print.NetPrint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;

import org.w3c.dom.Document;

public class DesignerFrame extends JFrame {

	com.cyrotra.Main mainApplet;
	
	public DesignerFrame(com.cyrotra.Main mainApplet, String title){
		
		this.mainApplet = mainApplet;
		
		setTitle(title);

		try { 
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			System.out.println("Error setting native LAF: " + e);
		}

	}
	JFrame dialog;
	String afterSaveClickMsg = "Dizayn kaydediliyor bekleyiniz...";
	/**
	 * This is the name of the script function called on Save, followed by "()".
	 * setOnSaveButtonClickJS replaces it.
	 */
	String jsOnSaveButtonClick = "saveDesign";
	
	/**
	 * designMetaXmlUrl feeds the field tree. designXmlUrl, when non-empty, names a design to load
	 * after the frame is shown.
	 */
	public void openDotmatrixVoucher(String designMetaXmlUrl, String designXmlUrl){
		
		final ReportDMDesign design = new ReportDMDesign();
		
		PropertyEditor propertyEditor = new PropertyEditor();
		
		TreeModel treeModel = null;
		try { 
			treeModel = new ReportTreeModel(design.createReportTree(designMetaXmlUrl));
		} catch (Exception e) {
			e.printStackTrace();
			if(designMetaXmlUrl != null && designMetaXmlUrl.length() > 0)
				JOptionPane.showMessageDialog(null, "Alan listesi yüklenirken hata oluştu.", "Dizayn Yükleniyor", JOptionPane.ERROR_MESSAGE);
		}
		
		ReportTree reportTree = new ReportTree(treeModel);
		JSplitPane splitLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(propertyEditor), new JScrollPane(reportTree));
		splitLeft.setDividerLocation(300);
		// The links run both ways: the design reaches the tree and editor, and the editor reaches
		// the design.
		design.reportTreeComponent = reportTree;
		design.propertyEditor = propertyEditor;
		propertyEditor.design = design;

		JPanel designRootPanel = new JPanel();
		designRootPanel.setLayout(new BorderLayout());
        
        JPanel menu = new JPanel();
        menu.setMinimumSize(new Dimension(100, 20));
        menu.setLayout(new FlowLayout());
        designRootPanel.add(menu, BorderLayout.NORTH);

		//buttons
        JButton saveButton = new JButton("Kaydet");
        saveButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
            	Document xmlDoc = design.toXML();
            	
            	mainApplet.savedDesign = XMLUtils.xmlDocToString(xmlDoc);
            	System.out.println(mainApplet.savedDesign);
            	String b64Design = Base64.encode(mainApplet.savedDesign);
            	System.out.println("b64 => " + b64Design);
            	
            	// With the default name this calls saveDesign(). The field is read at click time,
            	// so a later setOnSaveButtonClickJS takes effect on the next click.
            	mainApplet.executeJS(jsOnSaveButtonClick + "()");
            	
            }
        });
        
        // The menu uses FlowLayout, which ignores the WEST constraint, so the buttons appear left
        // to right in the order they are added.
        menu.add(saveButton, BorderLayout.WEST);

        //arkaplan resmi eklemek için
        JButton imageButton = new JButton("Arka plan resmi ekle");
        imageButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
            	File imageFile = FileChooser.execute(FileChooser.imageFilter);
            	// A cancelled dialog gives null and leaves the background unchanged.
            	if(imageFile != null){
            		design.setBgImage(imageFile);
            	}
            }
        });
        menu.add(imageButton, BorderLayout.WEST);
        
        //menuye klavuz yazdırmak için
        final JButton printGuideButton = new JButton("Klavuz Bastır");
        printGuideButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
            	// Dot-matrix designs get a raw guide sized from the page width and height. Other
            	// designs get the graphic line counter test.
            	if(design.getIsDotMatrix()){
            		NetPrint printerService = new NetPrint();
                	printerService.printLineCounterTestByRaw(design.getPageWidth(), design.getPageHeight());
            	}else{
            		NetPrint printerService = new NetPrint();
            		printerService.printLineCounterTestByGraph();
            	}
            }
        });
        
        menu.add(printGuideButton, BorderLayout.WEST);
        
        
        JPanel panelRight = new JPanel();
		panelRight.add(design);
		designRootPanel.add(new JScrollPane(panelRight), BorderLayout.CENTER);
		
		JSplitPane splitMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitLeft, designRootPanel);
		
		splitMain.setOneTouchExpandable(true);
		splitMain.setDividerLocation(150);
		
		Dimension minimumSize = new Dimension(100, 50);
		splitLeft.setMinimumSize(minimumSize);

        splitMain.setPreferredSize(new Dimension(400, 200));
		
		getContentPane().add(splitMain);
		
		pack();
    	setVisible(true);
    	setExtendedState(JFrame.MAXIMIZED_BOTH); 
    	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
    	// Loading happens after the frame is visible. A null or empty URL leaves a blank design.
    	if(designXmlUrl != null && designXmlUrl.length() > 0){

    		try {
    			Document doc = XMLUtils.loadDocument(designXmlUrl);
    			design.fromXML(doc);
    		} catch (Exception e) {	
    			e.printStackTrace();
    			//yüklenemeyen dizaynın üstüne boş dizayn kaydedilmesin
    			saveButton.setEnabled(false);
    			JOptionPane.showMessageDialog(null, "Dizayn yüklenirken hata oluştu.", "Dizayn Yükleniyor", JOptionPane.ERROR_MESSAGE);
    		}
    	}
    	
    	designRootPanel.invalidate();
	}
	
	//dizayn kaydedildikten sonra sonuç mesajı geliyor
	public void setDesignSaveResult(String saveResult){
		
		// Any result other than "OK", in any letter case, shows an error and keeps the frame
		// visible so the user can save again.
		if(saveResult.equalsIgnoreCase("OK")){
			
			setVisible(false);
			
		}else{
			JOptionPane.showMessageDialog(null,
			    "Dizayn kaydedilirken hata oluştu.",
			    "Dizayn Kaydediliyor",
			    JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setOnSaveButtonClickJS(String funcName){
		jsOnSaveButtonClick = funcName;
	}
}
