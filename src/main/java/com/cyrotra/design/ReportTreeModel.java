package com.cyrotra.design;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The palette as a tree: each ReportTreeItem's children are its childs list, and an item whose
 * isLeaf is set is a leaf. The tree is not edited through the model; after a change the tree's
 * updateUI reads it anew.
 */
public class ReportTreeModel implements TreeModel {

	ReportTreeItem root;

	public ReportTreeModel(ReportTreeItem root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return ((ReportTreeItem) parent).childs.get(index);
	}

	public int getChildCount(Object parent) {
		return ((ReportTreeItem) parent).childs.size();
	}

	public boolean isLeaf(Object node) {
		return ((ReportTreeItem) node).isLeaf;
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((ReportTreeItem) parent).childs.indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}
}
