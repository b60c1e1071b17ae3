/*
 * Represents one node of a report element tree: a name, a display description, a data set, a leaf
 * flag, a format type and its child nodes. The node can be handed to AWT drag and drop as a
 * Transferable that yields the node itself, and find searches the subtree below it by name and
 * data set.
 */
package com.cyrotra.design;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportTreeItem implements Transferable
{
    public String  name;
    public String  description;
    public String  dataSet;
    public boolean isLeaf;
    public String  formatType;
    
    public List<ReportTreeItem> childs = new ArrayList<ReportTreeItem>();

    /**
     * Single flavor advertised for drag and drop; getTransferData returns this node whatever
     * flavor is asked for.
     */
    private static final DataFlavor[] flavors =
    { new DataFlavor(ReportTreeItem.class, "ReportElement") };

    public ReportTreeItem()
    {
    }
    
    public ReportTreeItem(String name, String description, String dataSet, boolean isLeaf, String formatType)
    {
        this.name = name;
        this.description = description;
        this.isLeaf = isLeaf;
        this.dataSet = dataSet;
        this.formatType = formatType;
    }

    @Override
    public String toString()
    {
        return this.description;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor df)
    {
        return true;
    }

    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
    {
        return this;
    }
    
    public ReportElement createReportElement()
    {
        return null;
    }
    
    /**
     * Depth-first search of the descendants only, never this node: each child is tested before its
     * own children and before the next sibling, and both name and data set must match ignoring
     * case. Both arguments must be non-null. For example, find("Total","Sales") returns a child
     * named "TOTAL" with data set "sales".
     */
    public ReportTreeItem find(String name, String dataSet)
    {
        name = name.toLowerCase(Locale.ENGLISH);
        dataSet = dataSet.toLowerCase(Locale.ENGLISH);
        
        for(ReportTreeItem c : this.childs)
        {
            if (c.name != null && c.name.toLowerCase(Locale.ENGLISH).equals(name) && c.dataSet != null && c.dataSet.toLowerCase(Locale.ENGLISH).equals(dataSet)) return c;
            else if (c.childs.size() > 0) 
            {
                ReportTreeItem item = c.find(name,dataSet);
                if (item != null) return item;
            }
        }
        
        return null;
    }

}
