/*
 * A ReportBox that can be neither selected nor moved and whose minimum width follows the design
 * root's width.
 */
package com.cyrotra.design;

import java.awt.Dimension;

public class ReportBand extends ReportBox {

	public ReportBand() {
		
	}
	
	@Override
	public Dimension getMinimumSize() {
	
		Dimension dim = super.getMinimumSize();
				
		// The height still comes from ReportBox's minimum size; only the width is replaced.
		dim.width = getDesign().root.getWidth();
		
		return dim;
		
	}	
	
	public boolean canSelect() {
	
		return false;
		
	}	
	
	public boolean canMove() {
	
		return false;
		
	}	
	
}
