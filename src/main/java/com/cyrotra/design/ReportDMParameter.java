/*
 * Shows a report parameter as a text element, keeping its description, its visible text and the
 * parameter's tree entry in step; on export it becomes a textbox whose value reads the parameter
 * by its position in the design's parameter list.
 */
package com.cyrotra.design;

import java.awt.Color;

import org.w3c.dom.Node;

public class ReportDMParameter extends ReportDMText {
	
	String description, xmlName;
	ReportDMDesign.ReportTreeDMParameter tree;
	
	public ReportDMParameter (ReportDMDesign.ReportTreeDMParameter tree) {
		this.tree = tree;
		setText (tree.description);
		// The shown text and the description both come from the tree entry.
		description = tree.description;
	}
	
	@PropertyAnnotation (label="Açıklama")
	public String getDescription () {
		return description;
	}
	
	@PropertyAnnotation
	public void setDescription (String value) {
		description = value;
		setText (value);
		// Writing back to the tree entry keeps the tree's label equal to the element's text.
		tree.description = value;
		getDesign ().elementChanged (this, false);
	}
	
	@Override
	public String getHint () {
		return "["+getX () / getDesign ().gridX+"x"+getY () / getDesign ().gridY+" - "+columns+"x"+getHeight () / getDesign ().gridY+"]: "+description+" parametresi";
	}
	
	@Override
	public Node toXML (Node parentNode) {
		ReportDMDesign d = (ReportDMDesign)getDesign ();
		int index = d.paramTree.childs.indexOf (tree);
		// Example: the third parameter gives index 2 and the expression
		// =Parameters!userParam_2.Value; hashCode keeps names apart when the same parameter is
		// placed twice.
		Node n = XMLUtils.appendTextbox (parentNode, "userParam_"+index+"_"+hashCode (), this, "=Parameters!userParam_"+index+".Value");
		XMLUtils.appendChild (n, "Width", columns + "Pt");
		appendXMLStyle (n);
		return n;
	}
	
	@Override
	public Color getBorderColor () {
		return new Color (0x15de00);
	}
}
