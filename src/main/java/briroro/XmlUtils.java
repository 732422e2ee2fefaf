package briroro;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * DOM helpers for the VAST parsers.
 */
public final class XmlUtils {

    /** The attribute's value, or "" when the node or the attribute is missing. */
    public static String getAttribute(Node node, String name) {
        if (node == null) {
            return "";
        }
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes != null ? attributes.getNamedItem(name) : null;
        return attribute != null ? attribute.getNodeValue() : "";
    }

    /** The attribute as a number, or 0 when it is missing or not a number. */
    public static Integer getAttributeValueAsInteger(Node node, String name) {
        try {
            return Integer.parseInt(getAttribute(node, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Node getChild(Node node, String name) {
        List<Node> children = getChildren(node, name);
        return children.isEmpty() ? null : children.get(0);
    }

    public static List<Node> getChildren(Node node, String name) {
        List<Node> result = new ArrayList<>();
        if (node == null) {
            return result;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (name.equals(child.getNodeName())) {
                result.add(child);
            }
        }
        return result;
    }

    /** The node's text, trimmed; null when the node is missing or holds no text. */
    public static String getText(Node node) {
        if (node == null || node.getTextContent() == null) {
            return null;
        }
        String text = node.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
