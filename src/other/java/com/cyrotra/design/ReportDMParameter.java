/*
 * A dot-matrix text element bound to one parameter node of the design's parameter tree. Its
 * description is kept in three places: this field, the drawn text and the tree node.
 * setDescription updates all three and then notifies the design. On export it becomes a textbox
 * whose value expression refers to the parameter by its position in the tree's child list.
 */
package com.cyrotra.design;

import java.awt.Color;

import org.w3c.dom.Node;

public class ReportDMParameter extends ReportDMText
{
  String description;
  String xmlName;
  ReportDMDesign.ReportTreeDMParameter tree;

  public ReportDMParameter(ReportDMDesign.ReportTreeDMParameter tree)
  {
    this.tree=tree;
    // The drawn text and the description both come from the tree node.
    setText(tree.description);
    description=tree.description;
  }

  @PropertyAnnotation(label="Açıklama")
  public String getDescription()
  {
    return description;
  }
  
  @PropertyAnnotation
  public void setDescription(String value)
  {
    description=value;
    setText(value);
    tree.description=value;
    getDesign().elementChanged(this,false);
  }
  
  @Override
  public String getHint()
  {
    // Position and size are shown in grid cells; for example, x=40 with gridX=8 shows 5.
    return "["+getX()/getDesign().gridX+"x"+getY()/getDesign().gridY+
            " - "+columns+"x"+getHeight()/getDesign().gridY+
            "]: "+description+" parametresi";
  }

  @Override
  public Node toXML(Node parentNode)
  {
    ReportDMDesign d=(ReportDMDesign)getDesign();
    // The index comes from the node's current place among the parameter tree's children, so the
    // same index appears in both the textbox name and the value expression.
    int index=d.paramTree.childs.indexOf(tree);
    Node node=XMLUtils.appendTextbox(parentNode,"userParam_"+index+"_"+hashCode(),
            this,"=Parameters!userParam_"+index+".Value");
    XMLUtils.appendChild(node,"Width",columns+"Pt");
    appendXMLStyle(node);
    return node;
  }

  @Override
  public Color getBorderColor()
  {
    return new Color(1433088);
  }
  
}
