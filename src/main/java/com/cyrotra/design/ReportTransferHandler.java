package com.cyrotra.design;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;

public class ReportTransferHandler extends TransferHandler {
	/**
	 * Supported dnd flavors
	 */
	private final static DataFlavor flavors[] = { new DataFlavor(ReportTreeItem.class, "ReportElement") };

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/**
	 * A selected leaf of the palette tree is its own transferable. A group is not dragged.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		System.out.println("create transfarable for " + c);
		Object item = ((JTree) c).getLastSelectedPathComponent();
		if (item instanceof ReportTreeItem && ((ReportTreeItem) item).isLeaf)
			return (ReportTreeItem) item;
		return null;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		System.out.println("canImport");
		// Every transfer is accepted, whatever its flavor.
		return true;
	}
}
