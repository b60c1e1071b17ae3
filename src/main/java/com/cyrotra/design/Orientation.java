/*
 * Fixed labelled orientation values whose toString returns the Turkish label, so a combo box shows
 * that label; LIST gives the order the choices appear in.
 */
package com.cyrotra.design;

public class Orientation {

	String label;
	
	public Orientation(String label){
		this.label = label;
	}
	
	public String toString(){
		return label;
	}
	
	public static final Orientation PORTRAIT = new Orientation("Dikey");
	public static final Orientation LANDSCAPE = new Orientation("Yatay");
	
	public static final Orientation LIST[] = { PORTRAIT, LANDSCAPE };
}
