/*
 * Static helpers that look only at an element's direct children, never deeper: all children with a
 * tag name, the first such child, and its text. getChildElementValueByTagName chains the other
 * three, so null means there is no such child, while an empty string means a child without text.
 */
package com.obrilio.euphoria.jpa;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the child elements and texts of a DOM element.
 */
public class DomUtils {

    private DomUtils() {
    }

    public static List<Element> getChildElementsByTagName(Element element, String name) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Compares the local name when the parser set it (namespace-aware parsing) and the
            // full node name otherwise, so a child written p:tag matches "tag" in the first case
            // and "p:tag" in the second.
            if (node instanceof Element && name.equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    public static Element getChildElementByTagName(Element element, String name) {
        List<Element> children = getChildElementsByTagName(element, name);
        // Returns the first match in document order, or null when none matches.
        return children.isEmpty() ? null : children.get(0);
    }

    public static String getChildElementValueByTagName(Element element, String name) {
        Element child = getChildElementByTagName(element, name);
        return child != null ? getTextValue(child) : null;
    }

    public static String getTextValue(Element element) {
        StringBuilder value = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text and CDATA nodes are both CharacterData, so both count; comments are
            // CharacterData too and are left out, and text inside grandchild elements is not
            // collected.
            if ((node instanceof CharacterData && !(node instanceof Comment)) || node instanceof EntityReference) {
                value.append(node.getNodeValue());
            }
        }
        return value.toString();
    }
}
