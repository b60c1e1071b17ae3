/*
 * A text field that may only sit in a ReportDMLine, not a subclass, and only while that line has
 * no turnover; it exports under the fixed name tb_turnover, without style.
 */
package com.cyrotra.design;

import org.w3c.dom.Node;

public class ReportDMTurnover extends ReportDMTextField {

	public ReportDMTurnover (ReportTreeItem treeItem) {
		super (treeItem);
	}
	
	public ReportDMTurnover () {
	}
	
	@Override
	public boolean canBeInside (ReportBox container) {
		if (container.getClass () == ReportDMLine.class && ((ReportDMLine)container).turnOver == null)
			return true;
		return false;
	}
	
	@Override
	public Node toXML (Node parentNode) {
		Node n = XMLUtils.appendTextbox (parentNode, "tb_turnover", this, text);
		XMLUtils.appendChild (n, "Width", columns + "Pt");
		return n;
	}
}
