/*
 * A free-text dot-matrix element whose text can be edited as a property. It is exported as a
 * textbox whose value is the literal text, named from the object's hash code.
 */
package com.cyrotra.design;

import org.w3c.dom.Node;

public class ReportDMTextField extends ReportDMText
{
  public ReportDMTextField(ReportTreeItem treeItem)
  {
    // The initial text is the tree item's description.
    setText(treeItem.description);
  }

  public ReportDMTextField()
  {
  }

  @Override
  @PropertyAnnotation(label="Metin")
  public void setText(String text)
  {
    super.setText(text);
  }

  @PropertyAnnotation
  public String getText()
  {
    // Gives the property editor an empty string in place of null.
    return this.text!=null?this.text:"";
  }

  @Override
  public String getHint()
  {
    return "["+getX()/getDesign().gridX+"x"+getY()/getDesign().gridY+
            " - "+columns+"x"+getHeight()/getDesign().gridY+
            "]: "+text;
  }

  @Override
  public Node toXML(Node parentNode)
  {
    Node node=XMLUtils.appendTextbox(parentNode,"tb_"+hashCode(),this,text);
    XMLUtils.appendChild(node,"Width",columns+"Pt");
    appendXMLStyle(node);
    return node;
  }
}
