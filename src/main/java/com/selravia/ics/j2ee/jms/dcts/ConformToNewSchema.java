package com.selravia.ics.j2ee.jms.dcts;

public class ConformToNewSchema extends NamespacePrefixMapperImpl {

    public ConformToNewSchema() {
        super();
        buildNamespaceMap();
    } // constructor


    /**
     * Rewrites one line. The XML declaration and any line without a colon pass through unchanged.
     */
    private String convertLine(String sLine) {
        String sVal = null;

        if (sLine.startsWith("<?xml version") || sLine.indexOf(":") == -1) {
            sVal = sLine;
        } else {
            // get namespace prefix uri and correct line to have that as required
            String sURI = null;
            String sTmp = null;
            StringBuffer sbNewLine = null;

            // special case "gxsevent" namespaces
            if (sLine.startsWith("<gxsevent") || (sLine.indexOf(":gxsevent") != -1 && !sLine.startsWith("</"))) {
                sURI = getNamespaceURI("<gxsevent:gxsevent>");
            } else {
                sTmp = sLine;    // save current line
                sURI = getNamespaceURI(sTmp.trim());
            }
            if (sURI != null) {
                // handle special gxsevent namespace
                if (sLine.startsWith("<gxsevent") || (sLine.indexOf(":gxsevent") != -1 && !sLine.startsWith("</"))) {
                    // The whole gxsevent line, attributes included, becomes "<gxsevent" plus the
                    // URI plus ">".
                    sTmp = "<gxsevent";
                } else {
                    // now get new line including additional but correct namespace
                    int i;
                    // Everything from the first " xmlns:" or the first ">" onward is dropped. For
                    // example, "<p:a>v</p:a>" keeps only "<p:a" before the URI and ">" are
                    // appended. A line with neither throws StringIndexOutOfBoundsException.
                    if ((i = sLine.indexOf(" xmlns:")) != -1) // possible additional name space
                        sTmp = sLine.substring(0, i);
                    else
                        sTmp = sLine.substring(0, sLine.indexOf(">"));
                }
                sbNewLine = new StringBuffer(sTmp);
                sbNewLine.append(sURI);
                sbNewLine.append(">");
                sVal = sbNewLine.toString();
                sbNewLine = null;
            }
            else {
                // If the line includes ':header>' then it needs to have the colon at the start of the element removed.
                if (sLine.indexOf(":header>")!=-1) {
                  int i=sLine.indexOf("<");
                  // Keeps the text up to and including the first "<" and appends "header>", so
                  // "<ns:header>" becomes "<header>".
                  sbNewLine= new StringBuffer(sLine.substring(0,++i));
                  sbNewLine.append(":header>".substring(1));
                  sVal=sbNewLine.toString();
                  sbNewLine=null;
                }
                else {
                  sVal = sLine;
                }
            }
        } // if prefixed line
        return sVal;
    } // convertLine


    public String convertSchema(String sOldEvent) {
        StringBuffer sbNewEvent = new StringBuffer();
        int idx;
        String sTok = null;
        String sLine = null;
        String sRest = sOldEvent;

        // for all lines, translate one by one
        while ((idx = sRest.indexOf(LINE_SEP)) != -1) {
            sLine = sRest.substring(0, idx);
            // Skips one character past the separator, so lines split exactly only when LINE_SEP is
            // a single character.
            sRest = sRest.substring(idx + 1);
            sTok = convertLine(sLine);
            if (sTok != null) {
                sbNewEvent.append(sTok);
                // Every kept line gets a separator, including the last one, even if the input did
                // not end with one.
                sbNewEvent.append(LINE_SEP);
            }
        }
        if (sRest.length() > 0) {
            sTok = convertLine(sRest);
            if (sTok != null) {
                sbNewEvent.append(sTok);
                sbNewEvent.append(LINE_SEP);
            }
        }

        if (sbNewEvent.length() > 0)
            return sbNewEvent.toString();
        // Empty input gives null, not an empty string. Null input throws NullPointerException.
        return null;
    } // convertSchema


} // ConformToNewSchema
