/*
 * Reads values out of DOM elements, turning any lookup or parse failure into a default the caller
 * supplies. The variants that take a child name use getElementsByTagName, which searches all
 * descendants in document order and takes the first match. getElement looks only at direct
 * children. Text is taken from the first child node, so an element that starts with a nested
 * element yields that element's null node value.
 */
package ru.welrozo.rkexpeditor.utils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {

    public XmlParser() {
    }

    public String getStringElementValue(Element el, String defaultValue) {
        try {
            // Returns the value of the element's own first child node, normally its text. An
            // element with no children throws and returns defaultValue.
            return el.getChildNodes().item(0).getNodeValue();
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public String getStringElementValue(Element el, String child, String defaultValue) {
        try {
            return el.getElementsByTagName(child).item(0)
                    .getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Scans direct children only, skipping non-element nodes. Returns the first element whose name
     * matches exactly, or null.
     */
    public Element getElement(Element el, String childName) {
        try {
            NodeList childList = el.getChildNodes();
            for (int i = 0; i < childList.getLength(); ++i) {
                Node child = childList.item(i);
                if(child.getNodeType() != Node.ELEMENT_NODE)    continue;
                String nodeName = child.getNodeName();
                if(!nodeName.equals(childName))   continue;

                return (Element)child;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<String> getArrayElementValue(Element el, String nodeName, String childName) {
        ArrayList<String> v = new ArrayList<String>();
        try {
            // The nodeName element only gates the search. Items are then collected from every
            // childName descendant of el, not just those inside n.
            Node n = el.getElementsByTagName(nodeName).item(0);
            if(n != null)
            {
                NodeList itemList = el.getElementsByTagName(childName);
                for (int k = 0; k < itemList.getLength(); ++k) {
                    Element item = (Element) itemList.item(k);
                    String itemText = item.getFirstChild().getNodeValue();
                    v.add(itemText);
                }
            }
        }catch (Exception e){}
        return v;
    }

    public int getIntElementValue(Element el, String child, int defaultValue) {
        try {
            String v = el.getElementsByTagName(child).item(0)
                    .getChildNodes().item(0).getNodeValue();
            // Integer.parseInt does not trim, so text with surrounding spaces or newlines yields
            // defaultValue.
            return Integer.parseInt(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLongElementValue(Element el, long defaultValue) {
        try {
            String v = el.getChildNodes().item(0).getNodeValue();
            return Long.parseLong(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLongElementValue(Element el, String child, long defaultValue) {
        try {
            String v = el.getElementsByTagName(child).item(0)
                    .getChildNodes().item(0).getNodeValue();
            return Long.parseLong(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDoubleElementValue(Element el, String child, double defaultValue) {
        try {
            String v = el.getElementsByTagName(child).item(0)
                    .getChildNodes().item(0).getNodeValue();
            // Accepts a comma as the decimal separator, so "12,50" reads as 12.5.
            v = v.replace(',', '.');
            return Double.parseDouble(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getStringAttributeValue(Element el, String attribute, String defaultValue) {
        try {
            // DOM getAttribute returns an empty string for a missing attribute, so defaultValue is
            // returned only when the call itself throws.
            String value = el.getAttribute(attribute);
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getIntAttributeValue(Element el, String attribute, int defaultValue) {
        try {
            String v = el.getAttribute(attribute);
            // A missing attribute gives "", which fails to parse and yields defaultValue.
            return Integer.parseInt(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
