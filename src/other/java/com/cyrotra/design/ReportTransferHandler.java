/*
 * A Swing transfer handler that accepts every import request and creates transferables through the
 * default handler, logging each call to standard output. Its flavor array names ReportTreeItem as
 * the data class.
 */
package com.cyrotra.design;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ReportTransferHandler extends TransferHandler
{
  private static final DataFlavor[] flavors={
    new DataFlavor(ReportTreeItem.class,"ReportElement")
  };
  
  protected Transferable createTransferable(JComponent c)
  {
    System.out.println("create transfarable for "+c);
    return super.createTransferable(c);
  }
  
  public boolean canImport(TransferHandler.TransferSupport support)
  {
    System.out.println("canImport");
    return true;
  }
}
