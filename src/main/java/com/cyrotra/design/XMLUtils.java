/*
 * Builds and reads the DOM trees of a report definition: creating documents, adding elements,
 * attributes and text, converting element coordinates through the owning design in both
 * directions, serializing a document to a string, and parsing XML from a URL or from a string.
 * Name lookups compare names ignoring case, using English lowercasing.
 */
package com.cyrotra.design;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils
{
    
    /**
     * The node must be an element inside a document, since its owner document creates the
     * attribute and its attribute map stores it; an existing attribute of the same name is
     * replaced, and a null value becomes an empty string.
     */
    public static void setNodeAttr(Node node, String name, Object value)
    {   
        Node attr = node.getOwnerDocument().createAttribute(name);
        attr.setNodeValue(value != null ? value.toString() : "");
        
        node.getAttributes().setNamedItem(attr);
    }
    
    /**
     * Horizontal values go through the design's X conversion and vertical ones through its Y
     * conversion.
     */
    public static void setCoordinates(ReportElement element, Node node)
    {
        BaseReportDesign d = element.getDesign();
        
        setNodeAttr(node,"x",d.toXMLX(element.getX()));
        setNodeAttr(node,"y",d.toXMLY(element.getY()));
        setNodeAttr(node,"w",d.toXMLX(element.getWidth()));
        setNodeAttr(node,"h",d.toXMLY(element.getHeight()));
    }
    
    /**
     * Appends one child per letter of list, in its order and ignoring case: l gives Left, t Top, w
     * Width, h Height. Other letters are skipped and a repeated letter appends again, so "lth"
     * yields Left, Top, Height and no Width.
     */
    public static void appendCoordinate(ReportElement element, Node node, String list)
    {
        list = list.toLowerCase(Locale.ENGLISH);
        
        for(int i = 0; i < list.length(); i++)
        {
            char c = list.charAt(i);
            
            switch (c)
            {
                case 'l':
                    appendChild(node, "Left", element.getDesign().toXMLX(element.getX()));
                    break;
                case 't':
                    appendChild(node, "Top", element.getDesign().toXMLY(element.getY()));
                    break;
                case 'w':
                    appendChild(node, "Width", element.getDesign().toXMLX(element.getWidth()));
                    break;
                case 'h':
                    appendChild(node, "Height", element.getDesign().toXMLY(element.getHeight()));
                    break;
                    
            }
        }
    }
    
    /**
     * Produces a Textbox with a Name attribute, then Left, Top and Height children taken from the
     * element, then Value; no Width is written.
     */
    public static Node appendTextbox(Node root,String name,ReportElement element,Object value)
    {   
        Node tb = appendChild(root,"Textbox");
        setNodeAttr(tb,"Name",name);
    
        appendCoordinate(element,tb,"lth");
        
        appendChild(tb,"Value",value);
        
        return tb;
    }
    
    public static Node appendChild(Node node,String tagName)
    {
        Node child = node.getOwnerDocument().createElement(tagName);
        node.appendChild(child);
        return child;
    }
    
    /**
     * A null value produces an empty element.
     */
    public static Node appendChild(Node node,String tagName,Object value)
    {
        Node child = appendChild(node,tagName);
        child.setTextContent(value != null ? value.toString() : "");
        return child;
    }


    
    /**
     * Serializes through an identity transform without indentation; any failure yields an empty
     * string, indistinguishable from empty output.
     */
    public static String xmlDocToString(Document doc)
    {
        try
        {
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "no");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            return sw.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
    
    /**
     * The first attribute whose name matches ignoring case wins; a missing attribute gives an
     * empty string, never null.
     */
    public static String getNamedAttr(Node node,String name)
    {
        name = name.toLowerCase(Locale.ENGLISH);
        
        for(int i = 0; i < node.getAttributes().getLength(); i++)
        {
            Node n = node.getAttributes().item(i);
            if (n.getNodeName().toLowerCase(Locale.ENGLISH).equals(name)) return n.getNodeValue();
        }
        
        return "";
    }
    
    /**
     * Apart from name, type and prompt, every parameter is nullable, allows blank and takes a
     * single value.
     */
    public static Node addReportParameter(Node parent,String name,String type,String prompt)
    {
        Node node = appendChild(parent,"ReportParameter");
        
        setNodeAttr(node,"Name",name);
        appendChild(node,"DataType",type);
        appendChild(node,"Nullable","true");
        appendChild(node,"AllowBlank","true");
        appendChild(node,"MultiValue","false");
        appendChild(node,"Prompt",prompt);
        
        return node;
    }
    
    /**
     * Keys are lowercased and child text is trimmed; a later child overwrites an earlier one of
     * the same name, and a child named name or nodetype overwrites those entries. Text nodes land
     * under #text. For <Field Name="A"><DataField> Amt </DataField></Field> the map is name=A,
     * nodetype=field, datafield=Amt.
     */
    public static Map<String,String> nodeToMap(Node node)
    {
        Map<String,String> map = new HashMap<String,String>();
        NodeList list = node.getChildNodes();
        
        String name = getNamedAttr(node,"name");
        if (name != null && name.length() > 0) map.put("name",name);
        map.put("nodetype", node.getNodeName().toLowerCase(Locale.ENGLISH));
        
        for(int i = 0; i < list.getLength(); i++)
        {
            Node n = list.item(i);
            map.put(n.getNodeName().toLowerCase(Locale.ENGLISH), n.getTextContent().trim());
        }
        
        return map;
    }
    
    /**
     * Searches direct children only and returns the first match, or null if none matches.
     */
    public static Node findNode(Node root,String name)
    {
        name = name.toLowerCase(Locale.ENGLISH);
        
        NodeList list = root.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            if (list.item(i).getNodeName().toLowerCase(Locale.ENGLISH).equals(name)) 
            {
                 return list.item(i);
            }
        }
        
        return null;
    }

    /**
     * Missing Left, Top, Width or Height children leave 0, and a repeated one takes its last
     * value.
     */
    public static void parseBounds(ReportElement element,Node node)
    {
        NodeList list = node.getChildNodes();
        
        int x=0,y=0,w=0,h=0;

        for (int i = 0; i < list.getLength(); i++)
        {
            String name = list.item(i).getNodeName().toLowerCase(Locale.ENGLISH);
            if (name.equals("width")) w = element.getDesign().fromXMLX(list.item(i).getTextContent());
            else if (name.equals("left")) x = element.getDesign().fromXMLX(list.item(i).getTextContent());
            else if (name.equals("top")) y = element.getDesign().fromXMLY(list.item(i).getTextContent());
            else if (name.equals("height")) h = element.getDesign().fromXMLY(list.item(i).getTextContent());
        }
        
        element.setBounds(x, y, w, h);
    }
    
    /**
     * Returns null if no document builder can be created.
     */
    public static Document createDocument()
    {
        DocumentBuilderFactory dbfac;
        DocumentBuilder docBuilder;

        try
        {
            dbfac = DocumentBuilderFactory.newInstance();
            docBuilder = dbfac.newDocumentBuilder();
            return docBuilder.newDocument();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * The argument is opened as a URL when it starts with http or file (case-sensitive, so https
     * also qualifies); otherwise it is parsed as XML text.
     */
    public static Document loadDocument(String url) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream is = null;
        
        if (url.startsWith("http") || url.startsWith("file"))
        {
            is = new URL(url).openStream();
        }
        else
        {   
            is = new ByteArrayInputStream(url.getBytes("utf-8"));
        }
   
        return db.parse(is);
    }
    
    /**
     * Text that is not a plain integer gives 0; " 5" with a leading space and null text also give
     * 0.
     */
    public static int nodeInt(Node node)
    {
        String s = node.getTextContent();
        try
        {
            return Integer.parseInt(s);
        }
        catch (Exception ee)
        {
            return 0;
        }
    }
    
    /**
     * Returns false for a null node or null text; otherwise compares ignoring case with str, which
     * must be non-null.
     */
    public static boolean compareText(Node node,String str)
    {
        if (node == null) return false;
        String s = node.getTextContent();
        if (s == null) return false;
        return s.toLowerCase(Locale.ENGLISH).equals(str.toLowerCase(Locale.ENGLISH));
    }
}
