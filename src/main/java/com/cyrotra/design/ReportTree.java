package com.cyrotra.design;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The palette. Each item shows its description, and a leaf is dragged onto the design through
 * ReportTransferHandler.
 */
public class ReportTree extends JTree {

	public ReportTree(TreeModel model) {
		super(model);
		setDragEnabled(true);
		setTransferHandler(new ReportTransferHandler());
	}
}
