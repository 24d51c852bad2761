/*
 * Cuts a character stream that may hold several concatenated documents into parts, writing each to
 * its own temporary file described by a StreamInfo. A single pass reads one character at a time.
 * Text inside angle brackets collects in a hold buffer until its closing '>' shows what kind of
 * markup it was, while text outside tags goes straight to the current file. An XML declaration
 * opens a new part flagged as XML, and a closing or self-closing tag matching a part's first
 * ordinary tag ends it. Parts left empty are deleted and not returned.
 */
package com.selravia.ics.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class XMLDocSplitter {
    /**
     * Kinds of special markup whose text is held until its own terminator, so a '>' inside them
     * does not end the tag.
     */
    private static final short C_STATE_UNKNOWN = 0;
    private static final short C_STATE_IN_XMLDECLARATION = 1;
    private static final short C_STATE_IN_PI = 2;
    private static final short C_STATE_IN_DOCTYPE = 3;
    private static final short C_STATE_IN_DOCTYPE_INLINE = 4;
    private static final short C_STATE_IN_COMMENT = 5;
    private static final short C_STATE_IN_CDATA = 6;
    private static final short C_STATE_IN_DOCUMENT = 7;
    
    /**
     * Parts that received content, in stream order.
     */
    private List listDocuments = new ArrayList();
    private File fdoc;
    private StreamInfo streaminfo;
    private BufferedReader reader;
    private BufferedWriter writer;
    /**
     * Holds the current tag from '<' up to and including '>' until it is written out.
     */
    private StringBuffer sbHold = new StringBuffer();
    /**
     * Whether the current file has received anything but whitespace; each part's leading
     * whitespace is dropped.
     */
    private boolean bNonWhiteSpaceWritten;
    
    private XMLDocSplitter(InputStream is) throws IOException {
        reader = new BufferedReader(new InputStreamReader(is));
        // A first part is opened before reading; it stays unflagged as XML.
        createNewDocument();
    }
    
    public static List split(InputStream is) throws IOException {
        XMLDocSplitter splitter = new XMLDocSplitter(is);
        splitter.splitit();
        return splitter.listDocuments;
    }
    
    private void splitit() throws IOException {
        boolean bInTag = false;
        short state = C_STATE_UNKNOWN;
        String rootTag = null;
        int iData;
        while ((iData = reader.read()) != -1) {
            char cData = (char)iData;            
            switch (cData) {
                case ' ':
                    // The tag's kind is decided at its first space, from the text held so far. For
                    // example, "<!--" followed by a space gives the comment state, so a later '>'
                    // does not end it until "-->" arrives.
                    if (bInTag && C_STATE_UNKNOWN == state) {
                        state = getStateForTag(sbHold.toString());
                    }
                    break;
                case '<':
                    // Inside special markup a '<' just joins the hold buffer; otherwise any
                    // pending held text is flushed first.
                    if (C_STATE_UNKNOWN == state) { //not in one of the "special" XML document entities
                        if (sbHold.length() > 0) {
                            writeHoldBuffer();
                        }
                    }
                    bInTag = true;
                    break;
                case '>':
                    if (bInTag) {
                        // The '>' is appended here, and the continue below skips the normal append
                        // at the end of the loop.
                        sbHold.append(cData);
                        if (C_STATE_UNKNOWN == state) { //not in one of the "special" XML document entities
                            if (rootTag == null) {
                                // The first ordinary tag of a part is taken as its root and
                                // compared by its name.
                                rootTag = sbHold.toString();
                            }
                            String endTag = sbHold.toString();
                            writeHoldBuffer();
                            bInTag = false;
                            state = C_STATE_UNKNOWN;
                            // The part ends when a closing or self-closing tag matches the root
                            // once '<', '>', '/' and any attributes are removed. For example,
                            // "<a>" and "</a>" both become "a".
                            if (isEndTagOfStartTag(rootTag, endTag)) {
                                createNewDocument();
                                rootTag = null;
                            }
                        } else if (isValidEndTagForState(sbHold.toString(), state)) {
                            // The new part is opened before the declaration is written, so the
                            // declaration becomes that part's first text and the part is flagged
                            // as XML.
                            if (C_STATE_IN_XMLDECLARATION == state) {
                                createNewDocument();
                                rootTag = null;
                                streaminfo.setIsXMLData(true);
                            }
                            writeHoldBuffer();
                            bInTag = false;
                            state = C_STATE_UNKNOWN;
                        }
                        continue;
                    }
                    break;
                case '[':
                    // A '[' inside a DOCTYPE marks an internal subset, which then ends only at
                    // "]>".
                    if (bInTag && C_STATE_IN_DOCTYPE == state) {
                        state = C_STATE_IN_DOCTYPE_INLINE;
                    }
                    break;
            } 
            
            if (bInTag) {
                sbHold.append(cData);
            } else {
                boolean bIsWhiteSpaceData = Character.isWhitespace(cData);
                // Whitespace outside tags is dropped until something else has been written to the
                // part.
                if (!bIsWhiteSpaceData || (bIsWhiteSpaceData && bNonWhiteSpaceWritten)) {
                    writer.write(cData);
                    bNonWhiteSpaceWritten = true;
                }
            }
        }
        // At end of input the last part is closed like any other: kept if it has bytes, deleted if
        // not.
        writer.flush();
        writer.close();
        if (fdoc.length() > 0) {
            listDocuments.add(streaminfo);
        } else {
            fdoc.delete();
        }
    }
    
    private boolean isValidEndTagForState(String tag, short state) {
        boolean result = false;
        // Comparing lastIndexOf with the length checks that the held text ends with the
        // terminator. A DOCTYPE without an internal subset ends at its first '>'.
        if ((tag.lastIndexOf("?>") == tag.length() - 2) && 
            (C_STATE_IN_XMLDECLARATION == state || C_STATE_IN_PI == state)) {
            result = true;
        } else if ((tag.lastIndexOf("-->") == tag.length() - 3) && (C_STATE_IN_COMMENT == state)) {
                result = true;
        } else if ((tag.lastIndexOf("]]>") == tag.length() - 3) && (C_STATE_IN_CDATA == state)) {
                result = true;
        } else if ((tag.lastIndexOf("]>") == tag.length() - 2) && (C_STATE_IN_DOCTYPE_INLINE == state)) {
                result = true;
        } else if (C_STATE_IN_DOCTYPE == state) {
                result = true;
        } 
        return result;
    }
    
    private short getStateForTag(String tag) {
        short state = C_STATE_UNKNOWN;
        // "<?xml" is tested before the general "<?" so that a declaration is not taken for an
        // ordinary processing instruction.
        if (tag.startsWith("<?xml")) {
            state = C_STATE_IN_XMLDECLARATION;
        } else if (tag.startsWith("<!DOCTYPE")) {
            state = C_STATE_IN_DOCTYPE;
        } else if (tag.startsWith("<![CDATA[")) {
            state = C_STATE_IN_CDATA;
        } else if (tag.startsWith("<!--")) {
            state = C_STATE_IN_COMMENT;
        } else if (tag.startsWith("<?")) {
            state = C_STATE_IN_PI;
        }
        return state;
    }
    
    private boolean isEndTagOfStartTag(String startTag, String endTag) {
        boolean result = false;
        // Only a closing or self-closing tag can end a part; an opening tag with the root's name
        // does not.
        if (endTag.startsWith("</") || endTag.endsWith("/>")) {
            String strippedStartTag = stripTag(startTag);
            String strippedEndTag = stripTag(endTag);
            if (strippedStartTag != null && strippedEndTag != null && strippedStartTag.equals(strippedEndTag)) {
                result = true;
            }
        } 
        return result;
    }
    
    /**
     * Keeps characters up to the first whitespace and drops '<', '>' and '/'. For example, "<ns:a
     * x='1'>" gives "ns:a" and "<a/>" gives "a".
     */
    private String stripTag(String tag) {
        String strippedTag = null;
        if (tag != null) {
            StringBuffer sbTmp = new StringBuffer();
            for (int i = 0; i < tag.length(); i++) {
                char c = tag.charAt(i);
                if (Character.isWhitespace(c)) {
                    break;
                }
                if ( (c != '<') && (c != '>') && (c != '/') ) {
                    sbTmp.append(c);
                }
            }
            strippedTag = sbTmp.toString();
        }
        return strippedTag;
    }
    
    /**
     * Closes the current file, keeping its StreamInfo only if bytes were written and deleting the
     * file otherwise, then opens a fresh temporary file and resets the whitespace flag.
     */
    private void createNewDocument() throws IOException {
        if (writer != null) {
            writer.flush();
            writer.close();
            if (fdoc.length() > 0) {
                listDocuments.add(streaminfo);
            } else {
                fdoc.delete();
            }
        }
        fdoc = File.createTempFile("xmldoc", null);                
        streaminfo = new StreamInfo();
        streaminfo.setFile(fdoc);
        writer = new BufferedWriter(new FileWriter(fdoc));
        bNonWhiteSpaceWritten = false;
    }
    
    private void writeHoldBuffer() throws IOException {
        writer.write(sbHold.toString(), 0, sbHold.length());
        sbHold = new StringBuffer();
        // Marking output as written means whitespace that follows a tag is kept in the part.
        bNonWhiteSpaceWritten = true;
    }
}
