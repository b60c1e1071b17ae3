/*
 * A text element bound to one dataset field, which turns that binding into a report expression and
 * writes it out as a textbox. generateFormula wraps the field reference step by step and is used
 * by both toXML and createTurnoverValueField. The design holds at most one price field, read and
 * set through getPriceField and setPriceField.
 */
package com.cyrotra.design;

import java.awt.Color;

import org.w3c.dom.Node;

public class ReportDMDBField extends ReportDMText {
	String dataSet;
	String fieldName;
	String formatType;

	public ReportDMDBField(String dataSet, String fieldName, String description, String formatType) {
		this.dataSet = dataSet;
		this.fieldName = fieldName;
		this.formatType = formatType;
		setText(description);
	}

	@PropertyAnnotation(label = "Alan")
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getHint() {
		// Shows grid column x row, then width in columns x height in rows, then the text; x 16 at
		// gridX 8 gives column 2.
		return "[" + (getX() / getDesign().gridX) + "x" + (getY() / getDesign().gridY) + " - " + columns + "x" + (getHeight() / getDesign().gridY) + "]: " + text;
	}

	public String generateFormula(String runningValue) {
		DataRegion r = getDataRegion();

		String formula = "Fields!" + fieldName + ".Value";

		// Outside a data region on the same dataset the value is taken with First; field Amount in
		// Sales with runningValue "Sum" and format "N2" becomes
		// Code.FormatValue(RunningValue(First(Fields!Amount.Value,"Sales"),Sum,"Sales"),"N2").
		if ((r == null) || (!r.getDataset().equals(dataSet)))
			formula = "First(" + formula + ",\"" + dataSet + "\")";

		if (runningValue != null)
			formula = "RunningValue(" + formula + "," + runningValue + ",\"" + dataSet + "\")";

		if (formatType.length() > 0)
			formula = "Code.FormatValue(" + formula + ",\"" + formatType + "\")";

		return formula;
	}

	@Override
	public Node toXML(Node parentNode) {
		// Registers the field with the design before the textbox refers to it.
		getDesign().addDataField(dataSet, fieldName);

		String name = "";

		if (getPriceField())
			name = "dbp_";
		else
			name = "db_";

		// The name joins the prefix, field, dataset, format and hashCode, with dbp_ marking the
		// design's price field.
		name += fieldName + "_" + dataSet + "_" + formatType + "_" + hashCode();

		Node node = XMLUtils.appendTextbox(parentNode, name, this, "=" + generateFormula(null));
		XMLUtils.appendChild(node, "Width", columns + "Pt");
		appendXMLStyle(node);
		return node;
	}

	/**
	 * Writes a fixed-name textbox at this field's horizontal place and at the turnover's top,
	 * showing the running Sum of the field.
	 */
	public Node createTurnoverValueField(Node parentNode, ReportDMTurnover turnOver) {
		Node tb = XMLUtils.appendChild(parentNode, "Textbox");
		XMLUtils.setNodeAttr(tb, "Name", "tb_turnovervalue");
		XMLUtils.appendCoordinate(this, tb, "lh");
		XMLUtils.appendChild(tb, "Width", columns + "Pt");
		XMLUtils.appendChild(tb, "Top", getDesign().toXMLY(turnOver.getY()));
		XMLUtils.appendChild(tb, "Value", "=" + generateFormula("Sum"));
		appendXMLStyle(tb);
		return tb;
	}

	@PropertyAnnotation(label = "Tutar Sahası")
	public boolean getPriceField() {
		if (((ReportDMDesign) getDesign()).priceField == this)
			return true;
		else
			return false;
	}

	@PropertyAnnotation
	public void setPriceField(boolean val) {
		// Setting true replaces any earlier price field; false clears the design's slot only if
		// this field holds it.
		if (val)
			((ReportDMDesign) getDesign()).priceField = this;
		else if (getPriceField())
			((ReportDMDesign) getDesign()).priceField = null;
	}

	@Override
	public Color getBorderColor() {
		return new Color(0x2A5FD8);
	}
}
