/*
 * Builds the report designer window around a design canvas. On the left, a vertical split holds a
 * PropertyEditor above a ReportTree; on the right, a toolbar sits above the canvas; a horizontal
 * split joins the two sides. Each open method creates its own design, editor and tree, wires them
 * to one another and shows the frame maximized. When given a design URL, it then loads that XML
 * into the canvas. In every variant, the Kaydet button writes the design as an XML string to the
 * shared mainApplet's savedDesign, asks mainApplet to run saveDesign() and hides the window.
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

	/**
	 * Shared by every Kaydet handler: it receives the saved XML string in savedDesign and is asked
	 * to run the saveDesign() script.
	 */
	com.cyrotra.Main mainApplet;
	public DesignerFrame(com.cyrotra.Main mainApplet, String title) {
		this.mainApplet = mainApplet;
		setTitle(title);
		// The look and feel is set here, before any open method creates components, so those
		// components get the system look; if it cannot be set, the message is printed and the
		// default look stays.
		try {
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.out.println("Error setting native LAF: " + ex);
		}
	}
	public void openDotmatrixVoucher(String url, String designUrl) {
		final BaseReportDesign design = new ReportDMDesign();
		final PropertyEditor property = new PropertyEditor();
		TreeModel treeModel = null;
		// A failure to read the field list leaves treeModel null. The error dialog appears only
		// when url is non-empty, so a null or empty url gives a silent empty tree.
		try {
			treeModel = new ReportTreeModel(((ReportDMDesign)design).createReportTree(url));
		} catch (Exception e) {
			e.printStackTrace();
			if (url != null && url.length() > 0)
				JOptionPane.showMessageDialog(null, "Alan listesi y\u00fcklenirken hata olu\u015ftu.", "Dizayn Y\u00fckleniyor", JOptionPane.ERROR_MESSAGE);
		}
		ReportTree tree = new ReportTree(treeModel);

		JSplitPane left = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(property),
				new JScrollPane(tree));
		left.setDividerLocation(300);
		
		// Links canvas, tree and editor to one another; property.design is what
		// PropertyModel.setValueAt notifies through propertyChanged after each successful edit.
		design.reportTreeComponent = tree;
		design.propertyEditor = property;
		property.design = design;
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel toolbar = new JPanel();
		toolbar.setMinimumSize(new Dimension(100, 20));
		toolbar.setLayout(new FlowLayout());
		panel.add(toolbar, BorderLayout.NORTH);
		JButton btn = new JButton("Kaydet");
		btn.addActionListener(new ActionListener() {
			// Serializes the canvas with toXML and stores the string on mainApplet before
			// saveDesign() is run. The XML and its Base64 form are only printed to standard output
			// here and are not kept.
			public void actionPerformed(ActionEvent e) {
				Document doc = design.toXML();
				mainApplet.savedDesign = XMLUtils.xmlDocToString(doc);
				System.out.println(mainApplet.savedDesign);
				String b64 = Base64.encode(mainApplet.savedDesign);
				System.out.println("b64 => "+b64);
				mainApplet.executeJS("saveDesign()");
				setVisible(false);

			}
		});
		// FlowLayout ignores the BorderLayout.WEST constraint, so buttons line up in the order
		// added; Kaydet is therefore component 0, which the load-failure branch below disables.
		toolbar.add(btn, BorderLayout.WEST);
		btn = new JButton("Arka plan resmi ekle");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = FileChooser.execute(FileChooser.imageFilter);
				// A null result from the chooser leaves the background as it is.
				if (f != null) {
					((ReportDMDesign)design).setBgImage(f);
				}
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		btn = new JButton("Klavuz Bast\u0131r");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs printLineCounterTest on a new NetPrint; nothing from the canvas is passed
				// to it.
				NetPrint np = new NetPrint();
				np.printLineCounterTest();
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		// The canvas sits in a FlowLayout panel, so it keeps its preferred size and the scroll
		// pane scrolls it instead of stretching it.
		JPanel center = new JPanel();
		center.add(design);
		panel.add(new JScrollPane(center), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				left,
				panel
				);
		// The left side starts 150 pixels wide, and the one-touch arrows let the user collapse
		// either side.
		split.setOneTouchExpandable(true);
		split.setDividerLocation(150);


		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		left.setMinimumSize(minimumSize);
		//Provide a preferred size for the split pane
		split.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(split);
		// pack sizes the frame from the preferred sizes first; the frame is then shown and
		// maximized, and closing it disposes only this frame.
		pack();
		setVisible(true);
		setExtendedState(MAXIMIZED_BOTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The saved design is loaded after the frame is shown and maximized; a null or empty
		// designUrl leaves the new canvas as created.
		if (designUrl != null && designUrl.length() > 0) {
			try {
				design.fromXML(XMLUtils.loadDocument(designUrl));
			} catch (Exception e) {
				e.printStackTrace();
				// no empty design may be saved over the one that could not be loaded: Kaydet is off
				toolbar.getComponent(0).setEnabled(false);
				JOptionPane.showMessageDialog(null, "Dizayn y\u00fcklenirken hata olu\u015ftu.", "Dizayn Y\u00fckleniyor", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Marks the right panel's layout invalid so that the next validation takes in what fromXML
		// added to the canvas.
		panel.invalidate();
	}

	/**
	 * Same layout for a ReportDMWinDesign canvas, with a 200-pixel property area, no Klavuz Bastır
	 * button and no console output on save. Field-list and design-load failures are handled as in
	 * openDotmatrixVoucher.
	 */
	public void openDotmatrixWinVoucher(String url, String designUrl) {
		final BaseReportDesign design = new ReportDMWinDesign();
		final PropertyEditor property = new PropertyEditor();
		TreeModel treeModel = null;
		try {
			// The design is cast to ReportDMDesign to reach createReportTree here and setBgImage
			// in the background button.
			treeModel = new ReportTreeModel(((ReportDMDesign)design).createReportTree(url));
		} catch (Exception e) {
			e.printStackTrace();
			if (url != null && url.length() > 0)
				JOptionPane.showMessageDialog(null, "Alan listesi y\u00fcklenirken hata olu\u015ftu.", "Dizayn Y\u00fckleniyor", JOptionPane.ERROR_MESSAGE);
		}
		ReportTree tree = new ReportTree(treeModel);

		JSplitPane left = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(property),
				new JScrollPane(tree));
		left.setDividerLocation(200);
		design.propertyEditor = property;
		property.design = design;
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel toolbar = new JPanel();
		toolbar.setMinimumSize(new Dimension(100, 20));
		toolbar.setLayout(new FlowLayout());
		panel.add(toolbar, BorderLayout.NORTH);
		JButton btn = new JButton("Kaydet");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Document doc = design.toXML();
				mainApplet.savedDesign = XMLUtils.xmlDocToString(doc);
				mainApplet.executeJS("saveDesign()");
				setVisible(false);
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		btn = new JButton("Arka plan resmi ekle");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = FileChooser.execute(FileChooser.imageFilter);
				if (f != null) {
					((ReportDMDesign)design).setBgImage(f);
				}
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		JPanel center = new JPanel();
		center.add(design);
		panel.add(new JScrollPane(center), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				left,
				panel
				);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(150);


		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		left.setMinimumSize(minimumSize);
		//Provide a preferred size for the split pane
		split.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(split);
		pack();
		setVisible(true);
		setExtendedState(MAXIMIZED_BOTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (designUrl != null && designUrl.length() > 0) {
			try {
				design.fromXML(XMLUtils.loadDocument(designUrl));
			} catch (Exception e) {
				e.printStackTrace();
				// no empty design may be saved over the one that could not be loaded: Kaydet is off
				toolbar.getComponent(0).setEnabled(false);
				JOptionPane.showMessageDialog(null, "Dizayn y\u00fcklenirken hata olu\u015ftu.", "Dizayn Y\u00fckleniyor", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Graphic designer on a ReportDesign canvas. The tree gets a null model, url is not read, and
	 * the toolbar holds only Kaydet; designUrl is loaded and its failures handled as in the
	 * dot-matrix methods.
	 */
	public void openGraphicVoucher(String url, String designUrl) {
		final BaseReportDesign design = new ReportDesign();
		final PropertyEditor property = new PropertyEditor();
		TreeModel treeModel = null;
		ReportTree tree = new ReportTree(treeModel);

		JSplitPane left = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(property),
				new JScrollPane(tree));
		left.setDividerLocation(200);
		design.propertyEditor = property;
		property.design = design;
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel toolbar = new JPanel();
		toolbar.setMinimumSize(new Dimension(100, 20));
		toolbar.setLayout(new FlowLayout());
		panel.add(toolbar, BorderLayout.NORTH);
		JButton btn = new JButton("Kaydet");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Document doc = design.toXML();
				mainApplet.savedDesign = XMLUtils.xmlDocToString(doc);
				mainApplet.executeJS("saveDesign()");
				setVisible(false);
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		JPanel center = new JPanel();
		center.add(design);
		panel.add(new JScrollPane(center), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				left,
				panel
				);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(150);


		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		left.setMinimumSize(minimumSize);
		//Provide a preferred size for the split pane
		split.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(split);
		pack();
		setVisible(true);
		setExtendedState(MAXIMIZED_BOTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (designUrl != null && designUrl.length() > 0) {
			try {
				design.fromXML(XMLUtils.loadDocument(designUrl));
			} catch (Exception e) {
				e.printStackTrace();
				// no empty design may be saved over the one that could not be loaded: Kaydet is off
				toolbar.getComponent(0).setEnabled(false);
				JOptionPane.showMessageDialog(null, "Dizayn y\u00fcklenirken hata olu\u015ftu.", "Dizayn Y\u00fckleniyor", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Same graphic layout with no arguments and no loading step, so nothing is loaded into the new
	 * ReportDesign; Kaydet still saves through mainApplet.
	 */
	public void openReport() {
		final BaseReportDesign design = new ReportDesign();
		final PropertyEditor property = new PropertyEditor();
		TreeModel treeModel = null;
		ReportTree tree = new ReportTree(treeModel);

		JSplitPane left = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(property),
				new JScrollPane(tree));
		left.setDividerLocation(200);
		design.propertyEditor = property;
		property.design = design;
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel toolbar = new JPanel();
		toolbar.setMinimumSize(new Dimension(100, 20));
		toolbar.setLayout(new FlowLayout());
		panel.add(toolbar, BorderLayout.NORTH);
		JButton btn = new JButton("Kaydet");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Document doc = design.toXML();
				mainApplet.savedDesign = XMLUtils.xmlDocToString(doc);
				mainApplet.executeJS("saveDesign()");
				setVisible(false);
			}
		});
		toolbar.add(btn, BorderLayout.WEST);
		JPanel center = new JPanel();
		center.add(design);
		panel.add(new JScrollPane(center), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				left,
				panel
				);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(150);


		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		left.setMinimumSize(minimumSize);
		//Provide a preferred size for the split pane
		split.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(split);
		pack();
		setVisible(true);
		setExtendedState(MAXIMIZED_BOTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

}
