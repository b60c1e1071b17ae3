package com.cyrotra.design;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ReportTransferHandler extends TransferHandler {
	/**
	 * Supported dnd flavors
	 */
	private final static DataFlavor flavors[] = { new DataFlavor(ReportTreeItem.class, "ReportElement") };

	@Override
	protected Transferable createTransferable(JComponent c) {
		System.out.println("create transfarable for " + c);
		return super.createTransferable(c);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		System.out.println("canImport");
		// Every transfer is accepted, whatever its flavor.
		return true;
	}
}
