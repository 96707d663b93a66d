package com.ibm.dltj.util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class XMLWriter {
    private final PrintWriter writer;
    /**
     * Keyed by namespace URI. The value is the prefix registered by writeNamespace.
     */
    private final Map<String, String> namespaces = new HashMap<String, String>(); // To look up prefixes based on namespace
    private final Stack<String> elementNames = new Stack<String>();
    /**
     * True while a start tag is open with no '>' yet. This lets attributes be appended and lets an
     * empty element close as "/>".
     */
    private boolean isInStartElementTag = false;
    /**
     * True right after a newline. Only then does tab() indent, so inline text is not broken up by
     * tabs.
     */
    private boolean isLineHead = true;

    /**
     * Get the copyright string.
     */
    static String getCopyright() {
        return (
                "\n" +
                "\n" +
                "(C) Copyright Example Software Group 2003, 2009.\n" +
                "\n");
    }

    /**
     * Create an XML writer to wrap an underlying PrintWriter.
     *
     * @param out the underlying PrintWriter
     */
    public XMLWriter(PrintWriter out) {
        writer = out;
    }

    /**
     * Flush the underlying PrintWriter.
     */
    public void flush() {
        writer.flush();
    }

    /**
     * close the underlying PrintWriter.
     */
    public void close() {
        writer.close();
    }

    /**
     * Write an XML Processor Instruction.
     */
    public void writeProcessingInstruction(String piName, String piDetail) {
        writer.print("<?" + piName + ' ' + piDetail + "?>");
        newLine();
    }

    /**
     * Write the header preamble.
     */
    public void writeStartDocument() {
        // The declared encoding is always UTF-8
        writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        newLine();
    }

    public void writeEndDocument() {
        writer.flush();
    }

    /**
     * Starts a new element.
     *
     * A bit of state logic: If there's an old element start
     * leftover that needs to be closed, then close it.
     * Ditto for line-heads
     *
     * @param elementName
     */
    public void writeStartElement(String elementName) {
        // A child element closes the parent's open start tag and moves to a new line.
        if (isInStartElementTag) {
            writer.print('>');
            newLine();
            isInStartElementTag = false;
        }
        tab();
        writer.print('<');
        writer.print(elementName);
        // The name is pushed after tab(), so the indent depth is the number of enclosing elements.
        isInStartElementTag = true;
        isLineHead = false;
        elementNames.push(elementName);
    }

    public void writeStartElement(String namespace, String element) {
        String qualifier = namespaces.get(namespace);
        // An unregistered namespace is used directly as the prefix.
        if (qualifier == null) qualifier = namespace;
        writeStartElement(qualifier + ':' + element);
    }

    /**
     * Ends the current element.
     *
     */
    public void writeEndElement() {
        // Pops even for the "/>" form, so every start needs exactly one end. An end with no
        // matching start throws EmptyStackException.
        String tag = (String)(elementNames.pop());
        if (isInStartElementTag) {
            writer.print("/>");
            newLine();
            isInStartElementTag = false;
        }
        else {
            // The pop already happened, so the closing tag is indented to the same depth as its
            // start tag.
            tab();
            writer.print("</");
            writer.print(tag);
            writer.print('>');
            newLine();
        }
    }

    /**
     * Only valid while a start tag is open. Otherwise the attribute text lands in the element
     * content.
     */
    public void writeAttribute(String attributeName, String value) throws IllegalStateException {

        writer.print(' ');
        writer.print(attributeName);
        writer.print("=\"");
        writer.print(escape(value));
        writer.print('"');
        isLineHead = false;
    }

    public void writeAttribute(String namespace, String element, String value) throws IllegalStateException {
        String qualifier = namespaces.get(namespace);
        if (qualifier == null) qualifier = namespace;
        writeAttribute(qualifier+ ':' + element, value);
    }

    public void writeNamespace(String qualifier, String namespace) {
        writer.print(" xmlns:");
        writer.print(qualifier);
        writer.print("=\"");
        writer.print(escape(namespace));
        writer.print('"');
        isLineHead = false;
        // Later writeStartElement or writeAttribute calls with this namespace use the qualifier.
        namespaces.put(namespace, qualifier);
    }

    public void writeCharacters(String text) {
        // Do nothing on empty text
        if (text.length() == 0) return;

        // Fix the state to allow free-text.
        if (isInStartElementTag) {
            writer.print('>');
            isInStartElementTag = false;
        }

        writer.print(escape(text));
        isLineHead = false;
    }

    /**
     * Insert a comment into the text stream.
     * @param text The text, without the comment delimiters
     */
    public void writeComment(String text) {
        if (text.length() == 0) return;
        // Fix state issues
        if (isInStartElementTag) {
            writer.print('>');
            newLine();
            isInStartElementTag = false;
        }
        tab();
        writer.print("<!--");
        writer.print(text);
        writer.print("-->");
        newLine();
    }


    /**
     * Indents one tab per open element, but only at the start of a line.
     */
    private void tab() {
        if (isLineHead) {
            for (int i = 0; i < elementNames.size(); ++i) {
                writer.print('\t');
            }
        }
    }

    private void newLine() {
        writer.println();
        isLineHead = true;
    }

    private String escape(String value) {
        // The '&' is replaced first. Doing it later would double-escape the entities added by the
        // other replacements.
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("<","&lt;");
        value = value.replaceAll(">","&gt;");
        value = value.replaceAll("\"","&quot;");
        return value;
    }
}
