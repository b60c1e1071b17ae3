/*
 * A text field that can be placed only directly inside a ReportDMLine that has no turnover yet,
 * and is exported under a fixed name with no style.
 */
package com.cyrotra.design;

import org.w3c.dom.Node;

public class ReportDMTurnover extends ReportDMTextField
{
  public ReportDMTurnover(ReportTreeItem treeItem)
  {
    super(treeItem);
  }

  public ReportDMTurnover()
  {
  }
  
  public boolean canBeInside(ReportBox container)
  {
    // This is an exact class check, so any subclass of ReportDMLine is refused.
    return container.getClass()==ReportDMLine.class
      && ((ReportDMLine)container).turnOver==null;
  }
  
  @Override
  public Node toXML(Node parentNode)
  {
    Node node=XMLUtils.appendTextbox(parentNode,"tb_turnover",this,text);
    XMLUtils.appendChild(node,"Width",columns+"Pt");
    return node;
  }
}
