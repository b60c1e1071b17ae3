/*
 * Builds a split view with a scrolled property editor on the left and a scrolled design surface on
 * the right, picking the dot-matrix design or the base design from the constructor flag.
 */
package com.cyrotra.design;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class ReportPanel extends JPanel
{
  BaseReportDesign design;
  PropertyEditor property=new PropertyEditor();
  
  public ReportPanel(boolean isDotMatrix)
  {
    JScrollPane left=new JScrollPane(property);
    // Either surface is held as a BaseReportDesign, so the rest of the panel treats both the same
    // way.
    design=isDotMatrix?new ReportDMDesign():(new BaseReportDesign());
    JScrollPane right=new JScrollPane(design);
    JSplitPane split=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,left,right);
    split.setOneTouchExpandable(true);
    // The left pane starts 150 px wide, and the one-touch arrows can collapse either side down to
    // the 100x50 minimum set below.
    split.setDividerLocation(150);
    Dimension minimumSize=new Dimension(100,50);
    left.setMinimumSize(minimumSize);
    right.setMinimumSize(minimumSize);
    split.setPreferredSize(new Dimension(400,200));
    add(split);
    setBackground(Color.red);
  }
  
}
