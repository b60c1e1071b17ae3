/*
 * A ReportBox whose canMove always answers false; all else is inherited.
 */
package com.cyrotra.design;

public class ReportArea extends ReportBox {

	public ReportArea() {
		
		
	}
	
	public boolean canMove() {
	
		return false;
		
	}
	
}
