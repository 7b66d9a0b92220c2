/*
 * Helpers for DOM work. They look up attributes with defaults, split comma-separated attribute
 * lists, and parse strings or streams with external entities and DTD loading turned off. They also
 * walk a simple slash path over child node names. Private helpers write a node list back out as
 * markup, escaping the five characters in _transferCharacters in text and attribute values. Any
 * parse failure is wrapped in BaseSearchException.
 */
package com.welrerio.search.adapt;

import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {
	/**
	 * Maps each XML special character to its entity. normalizeXMLString reads it per character.
	 */
	private static HashMap<Character, String> _transferCharacters = new HashMap<Character, String>();

	static {
		_transferCharacters.put('<', "&lt;");
		_transferCharacters.put('>', "&gt;");
		_transferCharacters.put('&', "&amp;");
		_transferCharacters.put('\'', "&apos;");
		_transferCharacters.put('"', "&quot;");

	}

	public static String getNodeAttribute(Node node, String name) {

		return getNodeAttribute(node, name, null);
	}

	/**
	 * Non-element nodes have no attribute map, so they, like a missing attribute, yield
	 * defaultValue. An attribute that is present but empty yields "".
	 */
	public static String getNodeAttribute(Node node, String name, String defaultValue) {
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			Node attr = attrs.getNamedItem(name);
			if (attr != null)
				defaultValue = attr.getNodeValue();
		}

		return defaultValue;
	}

	public static String[] getNodeAttributes(Node node, String fieldName, String defaultValue) {
		// For example, "a, b ,c" becomes {"a","b","c"}. The default must be non-null when the
		// attribute may be absent, since split is called on the result.
		String[] attributes = getNodeAttribute(node, fieldName, defaultValue).split(",");
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = attributes[i].trim();
		}
		return attributes;
	}

	public static Document parseDocument(String buffer) throws BaseSearchException {
		ByteArrayInputStream stream = new ByteArrayInputStream(StringUtil.getBytes(buffer));
		return parseDocument(stream);
	}

	public static Document parseDocument(InputStream stream) throws BaseSearchException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			factory.setExpandEntityReferences(false);
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			return docBuilder.parse(stream);
		} catch (Exception e) {
			throw new BaseSearchException(e);
		}
	}

	// parsers that don't know the feature are left as they are
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		}
	}

	/**
	 * Elements are written with an explicit closing tag even when empty. Only element and text
	 * nodes are emitted, so comments, CDATA sections and processing instructions are dropped.
	 */
	private static void circle(NodeList list, StringBuilder sb) {
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (isElementNode(node)) {
				String nodeName = node.getNodeName();
				sb.append("<" + nodeName + getElementAttrs(node) + ">");
				if (node.hasChildNodes()) {
					circle(node.getChildNodes(), sb);
				}
				sb.append("</" + nodeName + ">");
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				sb.append(getNormalizedValue(node));
			}
		}
	}

	public static boolean isElementNode(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE;
	}

	private static String getNormalizedValue(Node node) {
		return normalizeXMLString(node.getNodeValue());
	}

	@SuppressWarnings("unused")
	private static String getDocumentType(Document doc) {
		StringBuilder sb = new StringBuilder();
		// Produces for example <!DOCTYPE html PUBLIC "p" "s">, omitting each id that is null. It
		// gives "" when there is no doctype or no name.
		DocumentType type = doc.getDoctype();
		if (type == null)
			return "";
		String name = type.getName();
		String publicId = type.getPublicId();
		String systemId = type.getSystemId();
		if (name == null)
			return "";
		sb.append("<!DOCTYPE " + name);
		sb.append(publicId == null ? "" : " PUBLIC \"" + publicId + "\"");
		sb.append(systemId == null ? "" : " \"" + systemId + "\"");
		sb.append(">");
		return sb.toString();
	}

	private static String getElementAttrs(Node node) {
		StringBuilder attrs = new StringBuilder();
		NamedNodeMap map = node.getAttributes();
		if (map != null) {
			for (int i = 0; i < map.getLength(); ++i) {
				Node attr = map.item(i);
				attrs.append(" " + attr.getNodeName());
				attrs.append("=\"" + getNormalizedValue(attr) + "\"");
			}
		}
		return attrs.toString();
	}

	/**
	 * Example: "a<b" becomes "a&lt;b".
	 */
	private static String normalizeXMLString(String text) {
		StringBuilder builder = new StringBuilder();
		int len = text.length();
		for (int i = 0; i < len; ++i) {
			char original = text.charAt(i);
			String transformed = _transferCharacters.get(original);
			if (transformed != null)
				builder.append(transformed);
			else
				builder.append(original);
		}
		return builder.toString();
	}

	@SuppressWarnings("unused")
	private static String getXMLHeader(Document doc) {
		String xmlHeader = "";
		return xmlHeader;
	}

	public static String xpathValue(Document doc, String xpath) throws BaseSearchException {
		// The path must be absolute. Steps match child node names case-insensitively, the first
		// match wins, and indexes and predicates are not supported.
		if (xpath == null || xpath.length() < 1 || xpath.charAt(0) != '/') {
			throw new IllegalArgumentException();
		}

		// For "/people/name", split gives {"", "people", "name"}, and the leading empty piece is
		// skipped below.
		String[] xpathPieces = xpath.split("/");
		Node curNode = doc;
		for (String xpathStep : xpathPieces) {
			if (xpathStep.length() == 0)
				continue;

			NodeList nodeList = curNode.getChildNodes();
			int i;

			for (i = 0; i < nodeList.getLength(); i++) {
				if (xpathStep.equalsIgnoreCase(nodeList.item(i).getNodeName())) {
					curNode = nodeList.item(i);
					break;
				}
			}

			// The loop ran off the end without a break, so no child matched this step.
			if (i == nodeList.getLength()) {
				throw new BaseSearchException("can't find the xpath : " + xpath);
			}
		}

		// The DOM gives an element a null node value, so "/people/name" returns null. Text is
		// reached by adding the text child's name, as in "/people/name/#text".
		return curNode.getNodeValue();
	}

	/**
	 * Appends the text of all descendant text nodes in document order, skipping CDATA and
	 * comments.
	 */
	private static void getNodeContent(Node node, StringBuilder stringBuilder) {
		NodeList children = node.getChildNodes();
		int len = children.getLength();

		for (int i = 0; i < len; i++) {
			Node child = children.item(i);
			short type = child.getNodeType();
			if (type == Node.TEXT_NODE) {
				stringBuilder.append(child.getNodeValue());
			} else if (type == Node.ELEMENT_NODE) {
				getNodeContent(child, stringBuilder);
			}
		}
	}

	public static void main(String[] args) throws BaseSearchException {
		// Parses a sample contact record and looks up a path. The result is not used.
		String xmlStr = " <people uri=\"content://contacts/people/9\" content_type=\"content\" mime=\"vnd.android.cursor.item/person\"><name content_type=\"title,name\">Andrew</name><last_time_contacted content_type=\"last_modified\"></last_time_contacted><notes content_type=\"highlight\"></notes><phones uri=\"phones\"><number content_type=\"highlight\">132123123</number><number_key>321321231</number_key><type>2</type></phones><contact_methods uri=\"contact_methods\"><data content_type=\"highlight\">123123</data><type>1</type><kind>1</kind></contact_methods></people>";
		XMLUtil.xpathValue(parseDocument(xmlStr), "/people/name");
	}
}
