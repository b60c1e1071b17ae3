/*
 * A free-text element whose text is an editable property; it starts from a tree item's description
 * and exports as a textbox named from its hash code, with the text as its value.
 */
package com.cyrotra.design;

import org.w3c.dom.Node;

public class ReportDMTextField extends ReportDMText {
	
	public ReportDMTextField (ReportTreeItem treeItem) {
		this ();
		setText (treeItem.description);
	}
	
	public ReportDMTextField () {
	}
	
	@Override
	@PropertyAnnotation (label="Metin")
	public void setText (String text) {
		super.setText (text);
	}
	
	@PropertyAnnotation
	public String getText () {
		// Null text reads as an empty string.
		return text != null ? text : "";
	}
	
	@Override
	public String getHint () {
		return "["+getX () / getDesign ().gridX+"x"+getY () / getDesign ().gridY+" - "+columns+"x"+getHeight () / getDesign ().gridY+"]: "+text;
	}
	
	@Override
	public Node toXML (Node parentNode) {
		Node n = XMLUtils.appendTextbox (parentNode, "tb_"+hashCode (), this, text);
		XMLUtils.appendChild (n, "Width", columns + "Pt");
		appendXMLStyle (n);
		return n;
	}
}
