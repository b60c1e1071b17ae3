/*
 * Shows one text entry backed by an XML node in the report design. setXMLNode must be called
 * first: it keeps the node and takes the description and condensed flag from its children. The
 * annotated property accessors then read and write child elements of that same node, so the node
 * itself holds the values. The element's height is always one vertical grid step.
 */
package com.cyrotra.design;

import java.awt.Component;

import org.w3c.dom.Node;

public class ReportDMWinText extends ReportDMText {
	Node xmlNode;

	@Override
	public void setBounds(int x, int y, int width, int height) {
		Component p = getParent();
		// Inside a ReportDMLine the element is pinned to the line's top; elsewhere y is passed on
		// as given.
		if (p != null && p instanceof ReportDMLine) y = 0;
		super.setBounds(x, y, width, getDesign().gridY);
	}

	public void setXMLNode(Node node) {
		this.xmlNode = node;
		// Only the text "c" in BASMAMODU turns condensed on; any other value leaves the current
		// setting as it is.
		if (XMLUtils.compareText(XMLUtils.findNode(node, "BASMAMODU"), "c"))
			setCondensed(true);
		String desc = "";
		Node n = XMLUtils.findNode(node, "ACIKLAMA");
		if (n != null)
			desc = n.getTextContent();
		XMLUtils.nodeInt(XMLUtils.findNode(node, "ALANNO"));
		setText(desc);
	}

	@Override
	public String getHint() {
		return this.text;
	}

	@PropertyAnnotation(label = "Başlık Yaz")
	public boolean getBaslikYaz() {
		return XMLUtils.compareText(XMLUtils.findNode(xmlNode, "BASLIKYAZ"), "E");
	}

	@PropertyAnnotation
	public void setBaslikYaz(boolean value) {
		Node n = XMLUtils.findNode(xmlNode, "BASLIKYAZ");
		// True is stored as "E" and false as "H"; getBaslikYaz reads anything but "E" as false.
		n.setTextContent(value ? "E" : "H");
	}

	@PropertyAnnotation(label = "Alan No")
	public int getFieldNo() {
		return XMLUtils.nodeInt(XMLUtils.findNode(xmlNode, "ALANNO"));
	}

	@PropertyAnnotation
	public void setFieldNo(int value) {
		Node n = XMLUtils.findNode(xmlNode, "ALANNO");
		n.setTextContent(String.valueOf(value));
	}

	@PropertyAnnotation(label = "Açıklama")
	public String getText() {
		return text;
	}

	@Override
	@PropertyAnnotation
	public void setText(String text) {
		super.setText(text);
	}

	@PropertyAnnotation
	public boolean isEditableText() {
		return getBaslikYaz();
	}

	@PropertyAnnotation(label = "Ondalık")
	public int getDecimal() {
		return XMLUtils.nodeInt(XMLUtils.findNode(xmlNode, "ONDALIK"));
	}

	@PropertyAnnotation
	public void setDecimal(int value) {
		Node n = XMLUtils.findNode(xmlNode, "ONDALIK");
		n.setTextContent(String.valueOf(value));
	}

}
