/*
 * Builds the component tree from an XML field list and loads a saved layout into the design. Field
 * entries become ReportTreeWinField items that carry a prepared DIZAYNSAHA element, which is
 * handed to each text element created from them. fromXML reads page size and the line region from
 * DIZAYNGENEL, then places each DIZAYNKALEMLER item in the root or the line region, in grid units.
 */
package com.cyrotra.design;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMWinDesign extends ReportDMDesign {
	
public class ReportTreeWinField extends ReportTreeItem {

	Node node;
	
	public ReportTreeWinField (Node n) {
		super (XMLUtils.getNamedAttr (n, "name"), n.getTextContent (), null, true, null);
		// The element is created by the field's document but not attached to it; it holds fixed
		// defaults plus the field's name and text.
		node = n.getOwnerDocument ().createElement ("DIZAYNSAHA");
		XMLUtils.appendChild (node, "ACIKLAMA", n.getTextContent ());
		XMLUtils.appendChild (node, "BASMAMODU", "N");
		XMLUtils.appendChild (node, "ALANNO", XMLUtils.getNamedAttr (n, "name"));
		XMLUtils.appendChild (node, "BASLIKYAZ", "H");
		XMLUtils.appendChild (node, "ONDALIK", "0");
	}
	
	@Override
	public ReportElement createReportElement () {
		ReportDMWinText text = new ReportDMWinText ();
		// Every element created from this entry receives the same node.
		text.setXMLNode (node);
		return text;
	}
}

	private void iterateXMLNode (Node node, ReportTreeItem root, String dataSet) {
		// Only item elements, matched case-insensitively, are read; anything else, including
		// whitespace text, is skipped.
		if (node.getNodeName ().toLowerCase(Locale.ENGLISH).equals ("item")) {
			String name = XMLUtils.getNamedAttr (node, "name");
			String newSet = XMLUtils.getNamedAttr (node, "datasource");
			// A non-empty datasource is passed down to all descendants; an empty or missing one
			// keeps the inherited set.
			if (newSet != null && newSet.length () > 0)
				dataSet = newSet;
			// getElementsByTagName searches all descendants and matches case-sensitively, so an
			// item holding any Item element becomes a group and is walked; others become fields.
			if (((Element)node).getElementsByTagName ("Item").getLength () > 0) {
				ReportTreeItem item = new ReportTreeItem ("group", name, "", false, "");
				root.childs.add (item);
				NodeList list = node.getChildNodes ();
				for (int i = 0; i < list.getLength (); i++) {
					iterateXMLNode (list.item (i), item, dataSet);
				}
			}
			else {
				ReportTreeItem item = new ReportTreeWinField (node);
				root.childs.add (item);
			}
		}
	}
	
	@Override
	public ReportTreeItem createReportTree (String url) throws Exception {
		ReportTreeItem root = new ReportTreeItem (null, "Rapor Bileşenleri", "", false, "");
		// The two fixed entries come before the fields read from the document.
		root.childs.add (new ReportTreeDMTextField ("text", "Başlık", ""));
		root.childs.add (new ReportTreeDMTurnover ("turnover", "Nakli Yekün"));
		Document doc = XMLUtils.loadDocument (url);
		NodeList list = doc.getDocumentElement ().getChildNodes ();
		for (int i = 0; i < list.getLength (); i++) {
			iterateXMLNode (list.item (i), root, null);
		}
		reportTree = root;
		return root;
	}
	
	@Override
	public void fromXML (Document doc) {
		// loadingState stays true for the whole load and is cleared in finally, where both boxes
		// are also rebuilt even if parsing fails.
		loadingState = true;
		try {
			Node node = XMLUtils.findNode (doc.getDocumentElement (), "DIZAYNGENEL");
			setPageWidth (XMLUtils.nodeInt (XMLUtils.findNode (node, "SUTSAY")));
			setPageHeight (XMLUtils.nodeInt (XMLUtils.findNode (node, "SATSAY")));
			// Line region top and height are given in grid rows; ReportDMLine.setBounds ignores x
			// and raises the height to at least one row.
			line.setBounds (0, XMLUtils.nodeInt (XMLUtils.findNode (node, "KALBASSAT")) * gridY, getWidth (), XMLUtils.nodeInt (XMLUtils.findNode (node, "MAXKALADEDI")) * gridY);
			NodeList list = XMLUtils.findNode (doc.getDocumentElement (), "DIZAYNKALEMLER").getChildNodes ();
			for (int i = 0; i < list.getLength (); i++) {
				Node n = list.item (i);
				// Whitespace between the items of an indented file is not an item.
				if (n.getNodeType () != Node.ELEMENT_NODE)
					continue;
				ReportDMWinText txt = new ReportDMWinText ();
				int loc = XMLUtils.nodeInt (XMLUtils.findNode (n, "SAHAYERI"));
				// SAHAYERI 2 puts the item in the line region; any other value puts it in the
				// root.
				if (loc != 2)
					root.add (txt);
				else
					line.add (txt);
				// Example: SUTUN 5, SATIR 3 and UZUNLUK 12 at gridX 8 and gridY 10 give x 40, y
				// 30, width 96 and a height of one row.
				txt.setBounds (
						XMLUtils.nodeInt (XMLUtils.findNode (n, "SUTUN")) * gridX, 
						XMLUtils.nodeInt (XMLUtils.findNode (n, "SATIR")) * gridY, 
						XMLUtils.nodeInt (XMLUtils.findNode (n, "UZUNLUK")) * gridX, 
						gridY);
				txt.setXMLNode (n);
			}
		} finally {
			loadingState = false;
			((ReportDMBox)root).buildAllLine ();
			line.buildAllLine ();
		}
	}
}
