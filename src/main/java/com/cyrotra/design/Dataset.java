/*
 * Writes a named dataset to XML as a DataSet element holding a query and one Field element per
 * collected field name.
 */
package com.cyrotra.design;

import java.util.HashSet;

import org.w3c.dom.Node;

public class Dataset {

    String name;
    /**
     * Being a set, each field name is written once, and the order of Field elements in the XML is
     * not fixed.
     */
    HashSet<String> fields = new HashSet<>();

    public Node toXML(Node parent) {

        Node n, fieldsNode, top = XMLUtils.appendChild(parent, "DataSet");

        XMLUtils.setNodeAttr(top, "Name", name);

        n = XMLUtils.appendChild(top, "Query");

        XMLUtils.appendChild(n, "DataSourceName", name);
        XMLUtils.appendChild(n, "CommandText", "1");

        fieldsNode = XMLUtils.appendChild(top, "Fields");

        for (String fieldName : fields) {

            n = XMLUtils.appendChild(fieldsNode, "Field");
            XMLUtils.setNodeAttr(n, "Name", fieldName);
            XMLUtils.appendChild(n, "DataField", fieldName);

        }

        return top;

    }

}
