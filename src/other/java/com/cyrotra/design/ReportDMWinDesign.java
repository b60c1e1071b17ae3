/*
 * A dot-matrix design that offers a two-item component tree and loads layouts from an XML document
 * of page settings and field entries. fromXML sets the page size in columns and rows and positions
 * the repeating line band. It then creates one text element per field and places it in the line
 * band or the root by its location code, converting cell coordinates to pixels through the grid.
 * loadingState stays raised for the whole load and is cleared in finally, after which both
 * containers rebuild their lines.
 */
package com.cyrotra.design;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDMWinDesign extends ReportDMDesign
{
  
  public ReportTreeItem createReportTree(String url)
          throws Exception
          
  {
    ReportTreeItem root=new ReportTreeItem(null,
            "Rapor Bileşenleri","",false,"");
    root.childs.add(new ReportTreeDMTextField("text", "Başlık", ""));
    root.childs.add(new ReportTreeDMTurnover("turnover","Nakli Yekün"));
    reportTree = root;
    return root;
  }

  @Override
  public void fromXML(Document doc)
  {
    loadingState=true;
    try {
      Node node=XMLUtils.findNode(doc.getDocumentElement(),"DIZAYNGENEL");
      setPageWidth(XMLUtils.nodeInt(XMLUtils.findNode(node,"SUTSAY")));
      setPageHeight(XMLUtils.nodeInt(XMLUtils.findNode(node,"SATSAY")));
      line.setBounds(0,
              XMLUtils.nodeInt(XMLUtils.findNode(node,"KALBASSAT"))*gridY,
              getWidth(),
              XMLUtils.nodeInt(XMLUtils.findNode(node,"MAXKALADEDI"))*gridY);
      NodeList list=XMLUtils.findNode(doc.getDocumentElement(),"DIZAYNKALEMLER").
              getChildNodes();
      for(int i=0;i<list.getLength();i++) {
        Node n=list.item(i);
        ReportDMWinText txt=new ReportDMWinText();
        int loc=XMLUtils.nodeInt(XMLUtils.findNode(n,"SAHAYERI"));
        // Location code 2 puts the field in the line band; any other value puts it in the root.
        if(loc!=2) root.add(txt);
        else line.add(txt);
        // Bounds are set only after adding, because setBounds reaches the design through the
        // parent chain; each field is one row high.
        txt.setBounds(
                XMLUtils.nodeInt(XMLUtils.findNode(n,"SUTUN"))*gridX,
                XMLUtils.nodeInt(XMLUtils.findNode(n,"SATIR"))*gridY,
                XMLUtils.nodeInt(XMLUtils.findNode(n,"UZUNLUK"))*gridX,gridY);
        // The node is applied after the bounds, so the text is rendered at its final column count.
        txt.setXMLNode(n);
      }
    }finally {
      loadingState=false;
      ((ReportDMBox)root).buildAllLine();
      line.buildAllLine();
    }
  }
}
