/*
 * A dot-matrix text element filled from one XML field entry. The entry supplies condensed mode and
 * the text, and the hint is the raw text.
 */
package com.cyrotra.design;

import org.w3c.dom.Node;

public class ReportDMWinText extends ReportDMText
{
  Node xmlNode;
  
  public void setXMLNode(Node node)
  {
    xmlNode=node;
    if(XMLUtils.compareText(XMLUtils.findNode(node,"BASMAMODU"),"c")) {
      setCondensed(true);
    }
    String desc="";
    Node n=XMLUtils.findNode(node,"ACIKLAMA");
    if(n!=null) desc=n.getTextContent();
    int fieldNo=XMLUtils.nodeInt(XMLUtils.findNode(node,"ALANNO"));
    if(XMLUtils.compareText(XMLUtils.findNode(node,"BASLIKYAZ"),"H")) {
      // When the header flag is "H", the field number is appended in braces; description Total
      // with field 5 gives Total{5}.
      desc=desc+"{"+fieldNo+"}";
    }
    setText(desc);
  }

  @Override
  public String getHint()
  {
    return text;
  }
  
}
