/*
 * Defines three shared text alignments whose toString gives a display label and which are written
 * to and read from an XML TextAlign element.
 */
package com.cyrotra.design;

import java.util.Locale;

import org.w3c.dom.Node;

public class Alignment {

    String label;

    public Alignment(String label) {

        this.label = label;

    }

    public String toString() {

        return label;

    }

    public static final Alignment LEFT = new Alignment("Sola dayalı");
    public static final Alignment CENTER = new Alignment("Ortalı");
    public static final Alignment RIGHT = new Alignment("Sağa dayalı");

    public static final Alignment[] LIST = { Alignment.LEFT, Alignment.CENTER, Alignment.RIGHT };

    /**
     * Matches by identity, so any instance besides LEFT or CENTER, including one built with the
     * public constructor, maps to "Right".
     */
    private String getRDLName() {

        if (this == Alignment.LEFT) return "Left";
        if (this == Alignment.CENTER) return "Center";
        return "Right";

    }

    public Node toXML(Node parent) {

        return XMLUtils.appendChild(parent, "TextAlign", getRDLName());

    }

    public static Alignment fromXML(Node node) {

        // A fixed English locale keeps "RIGHT" matching under a Turkish default locale;
        // unrecognised text falls to LEFT.
        String value = node.getTextContent().trim().toLowerCase(Locale.ENGLISH);

        if (value.equals("right")) return Alignment.RIGHT;
        if (value.equals("center")) return Alignment.CENTER;
        return Alignment.LEFT;

    }


}
