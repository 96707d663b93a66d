/*
 * Holds disambiguation rules keyed by their condition, a neighbouring tag or word plus an
 * ambiguous tag, and reads and writes them as an XML rule book. load() parses the XML with SAX,
 * building the tag handler from the rule-book element and turning each rule element into a rule
 * passed to add(). save() writes the same attributes back, sorted by priority. add() keeps one
 * rule per condition, the one with the lowest priority number. The handler is shared state: load()
 * sets it, save() needs it, and close() drops it while clear() keeps it.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.impl.UnsupervisedRule.Condition;
import com.ibm.dltj.tagger.impl.UnsupervisedRule.Context;
import com.ibm.dltj.util.XMLWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class UnsupervisedRuleBook<T> extends DefaultResource // handle the rule-book.xml
{
    /**
     * Condition is the map key, so its equality decides which rules count as duplicates.
     */
    private final Map<UnsupervisedRule.Condition<T>, UnsupervisedRule<T>> book = new HashMap<UnsupervisedRule.Condition<T>, UnsupervisedRule<T>>();
    /**
     * Parses and prints tags for load() and save().
     */
    private TagHandler<T> handler;
    static String getCopyright() {
        return "\n\n" +
                "(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }
    
    public UnsupervisedRuleBook() {
        this(UnsupervisedRuleBook.ID);
    }
    public UnsupervisedRuleBook(String name) {
        super(name);
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        // A parser setup error, an XML error or a bad priority number all surface as an
        // IOException carrying only the message.
        try {
             SAXParserFactory factory = SAXParserFactory.newInstance();
             // no external entities are resolved while reading the rule book
             factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             factory.newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void processingInstruction(String target, String data) throws SAXException {
                    // Only the languageware instruction is examined; other processing instructions
                    // are ignored.
                    if ("languageware".equals(target)) {
                        try {
                            int v = data.indexOf("version=\"") + "version=\"".length();
                            data.substring(v, data.indexOf('\"', v));
                        }
                        catch (NumberFormatException e) {
                            throw new SAXException(Messages.getString("error.schema.pi", target, data));
                        }
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public void startElement(String ns, String lname, String qname, Attributes atts) throws SAXException {
                    // The rule-book element sets the handler that later rule elements need for
                    // handler.parse, so it must come before them unless setHandler was called
                    // first. Absent attributes reach the factory as null, and an unsupported
                    // combination becomes a SAXException.
                    if (qname.equals("rule-book")) {
                        String tagSetId = null;
                        String handlerClass = null;
                        String str;
                        if ((str = atts.getValue("tag-set")) != null) {
                            tagSetId = str;
                        }
                        if ((str = atts.getValue("tag-handler")) != null) {
                            handlerClass = str;
                        }
                        try {
                            setHandler(DLTTagHandlerFactory.createHandler(tagSetId, handlerClass));
                        }
                        catch (UnsupportedOperationException e) {
                            throw new SAXException(e);
                        }
                    }
                    if (qname.equals("rule")) {
                        int contextLocation = 0;  
                        String str;
                        // An absent location stays 0; "next" gives NEXT_TOKEN and any other value
                        // PREVIOUS_TOKEN.
                        if ((str = atts.getValue("context-location")) != null) {
                            contextLocation = "next".equals(str) ? Context.NEXT_TOKEN : Context.PREVIOUS_TOKEN;
                        }
                        T contextText;
                        Object o = null;
                        // context-tag wins over context-word; a word stays a String behind the
                        // unchecked cast to T, and save() tells the two apart by that type.
                        if ((str = atts.getValue("context-tag")) != null) {
                            o = handler.parse(str);
                        }
                        else if ((str = atts.getValue("context-word")) != null) {
                            o = str;
                        }
                        contextText = (T) o;
                        
                        T chi = null;
                        if ((str = atts.getValue("tag-candidate")) != null)
                            chi = handler.parse(str);
                        
                        T assignment = null;
                        if ((str = atts.getValue("tag-assignment")) != null)
                            assignment = handler.parse(str);
                        
                        // Priority defaults to 1; a non-numeric value throws
                        // NumberFormatException, which is turned into an IOException below.
                        int priority = 1;
                        if ((str = atts.getValue("priority")) != null)
                            priority = Integer.parseInt(str);
                        
                        Context<T> context = new Context<T>(contextText, contextLocation);
                        Condition<T> condition = new Condition<T>(context,chi);
                        // Goes through add(), so a condition repeated in the file keeps the rule
                        // with the lower priority number.
                        add(new UnsupervisedRule<T>(condition, assignment, priority));
                    }
                }
            });
        }
        catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        }
        catch (SAXException e) {
            throw new IOException(e.getMessage());
        }
        catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        assert handler != null;
        try {
            // Writes UTF-8 XML headed by a languageware instruction carrying the library version.
            XMLWriter output = new XMLWriter(new PrintWriter(new OutputStreamWriter(out, "utf-8")));
            output.writeStartDocument();
            output.writeProcessingInstruction("languageware", "version=\"" + DLT.getStrVersion() + "\"");
            List<UnsupervisedRule<T>> list = new ArrayList<UnsupervisedRule<T>>(book.values());
            // Ascending priority, so with the trainer's numbering the rules appear in the order
            // they were learned.
            Collections.sort(list, new Comparator<UnsupervisedRule<T>>() {
                public int compare(UnsupervisedRule<T> o1, UnsupervisedRule<T> o2) {
                    return o1.priority() - o2.priority();
                }
            });
            output.writeStartElement("rule-book");
            output.writeAttribute("tag-set", handler.getType().getName());
            // tag-handler is written only for handlers other than DefaultTagHandler, so such files
            // carry just tag-set.
            if (handler.getClass() != DefaultTagHandler.class) {
                output.writeAttribute("tag-handler", handler.getClass().getName());
            }
            for (UnsupervisedRule<T> rule : list) {
                UnsupervisedRule.Condition<T> condition = rule.condition();
                Context<?> context = condition.context();
                output.writeStartElement("rule");
                // Any location other than NEXT_TOKEN is written as prev, matching load()'s
                // fallback for values other than next.
                output.writeAttribute("context-location", context.location() == Context.NEXT_TOKEN ? "next" : "prev");
                // String features are context words; anything else is a tag printed through the
                // handler.
                if (context.feature() instanceof String) {
                    output.writeAttribute("context-word", (String) context.feature());
                }
                else {
                    output.writeAttribute("context-tag", handler.toString((T) context.feature()));
                }
                output.writeAttribute("tag-candidate", handler.toString(condition.chi()));
                output.writeAttribute("tag-assignment", handler.toString(rule.predicate()));
                output.writeAttribute("priority", Integer.toString(rule.priority()));
                output.writeEndElement();
            }
            output.writeEndElement();
            output.writeEndDocument();
            output.flush();
        }
        catch (DLTException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Also drops the handler, unlike clear().
     */
    public void close() throws IOException {
        book.clear();
        handler = null;
    }
    
    public void clear() {
        book.clear();
    }
    
    public TagHandler<T> getHandler() {
        return handler;
    }

    public void setHandler(TagHandler<T> handler) {
        this.handler = handler;
    }

    /**
     * Stores r unless the rule already held for that condition has a priority number no greater:
     * existing 3 and new 2 replaces it, while existing 2 and new 2 or 5 keeps the old one.
     */
    public void add(UnsupervisedRule<T> r) {
        UnsupervisedRule<T> t = book.get(r.condition());
        if ((t == null) || (t.priority() > r.priority()))
            book.put(r.condition(), r); // add / update the rule
    }

    public UnsupervisedRule<T> get(UnsupervisedRule.Condition<T> condition) {
        return book.get(condition);
    }

    public int size() {
        return book.size();
    }

    /**
     * Resource id under which the dictionary stores the rule book, also the default name.
     */
    public static final String ID = "rule-book.xml";
}
