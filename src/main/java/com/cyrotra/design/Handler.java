/*
 * Abstract receiver of mouse press, move, drag and release events; each subclass defines all four.
 */
package com.cyrotra.design;

import java.awt.event.MouseEvent;

public abstract class Handler {
	
	abstract public void mousePressed(MouseEvent e);
	abstract public void mouseMoved(MouseEvent e);
	abstract public void mouseDragged(MouseEvent e);
	abstract public void mouseReleased(MouseEvent e);
	
}
