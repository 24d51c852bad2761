/*
 * Looks up elements in a DOM tree by slash-separated tag paths, and reads or writes the first text
 * child of an element. find narrows the search one tag at a time. It returns an element only when
 * the whole path leads to exactly one match. The text helpers then read or replace that element's
 * value. The XML document classes use these helpers for header and address fields.
 */
package com.selravia.ics.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMHelper 
{
	/**
	 * Returns null when nodeFrom is neither an Element nor a Document, when the path has no
	 * tokens, when any step matches nothing, or when the final step matches more than one element.
	 */
	public static Element find(String path, Node nodeFrom)
    {
        Element result = null;

        if ( (nodeFrom instanceof Element)||(nodeFrom instanceof Document) )
        {
            // A path such as "A/B/C" becomes the tokens A, B and C; leading, trailing or doubled
            // slashes add no empty tokens.
            StringTokenizer tokenizer = new StringTokenizer(path, "/");
            String searchTag = null; 
            List lstNodeLists = null;
            
            while (tokenizer.hasMoreTokens())
            {
                searchTag = tokenizer.nextToken();
                if ( lstNodeLists == null )
                {
                    lstNodeLists = new ArrayList();
                    NodeList nl = null;
                    // getElementsByTagName searches all descendants, not only direct children, so
                    // each path step may skip levels of the tree.
                    if (nodeFrom instanceof Element)
                        nl = ((Element)nodeFrom).getElementsByTagName(searchTag);
                    else
                        nl = ((Document)nodeFrom).getElementsByTagName(searchTag);
                    // An empty match leaves the list empty but not null, so the next token takes
                    // the else branch and stops the loop with no result.
                    if ( nl.getLength() > 0 )
                        lstNodeLists.add(nl);          
                }
                else
                {
                    // Every element found by the previous step is searched again for the next tag,
                    // and each non-empty NodeList is kept separately.
                    if ( !lstNodeLists.isEmpty() )
                    {
                        List lstTmp = new ArrayList();
                        for ( int i = 0; i < lstNodeLists.size(); i++ )
                        {
                            NodeList nl1 = (NodeList)lstNodeLists.get(i);
                            for ( int j = 0; j < nl1.getLength(); j++ )
                            {
                                Node elem = nl1.item(j);
                                if ( elem.getNodeType() == Node.ELEMENT_NODE )
                                {
                                    NodeList nl2 = ((Element)elem).getElementsByTagName(searchTag);
                                    if ( nl2.getLength() > 0 )
                                        lstTmp.add(nl2);
                                }
                            }
                        }
                        lstNodeLists.clear();
                        lstNodeLists = lstTmp;
                    }
                    else
                        break;
                }
            }
            
            // Ambiguity yields null: with two A elements that each hold one B, "A/B" gives two
            // lists of size 1, so this test fails.
            if ( (lstNodeLists != null) && !lstNodeLists.isEmpty() && (lstNodeLists.size() == 1) )
            {
                NodeList nl1 = (NodeList)lstNodeLists.get(0);
                if (nl1.getLength() == 1)
                {
                    Node elem = nl1.item(0);
                    if (elem.getNodeType() == Node.ELEMENT_NODE)
                        result = (Element)elem;
                }
            }
        }
        
        return result;
    }
	
	public static Node getTextNode(Node node)
    {
        Node txtNode = null;
        
        NodeList children = node.getChildNodes();
        
        if ( children != null )
        {
            for ( int i = 0; i < children.getLength(); i++ )
            {
                Node child = children.item(i);
                // Only the first TEXT_NODE child counts; CDATA sections and later text children
                // are ignored.
                if (child.getNodeType() == Node.TEXT_NODE)
                {
                    txtNode = child;
                    break;
                }
            }
        }
        
        return txtNode;
    }
	
	public static String getTextNodeValue(Node parent)
    {
        String sTextNodeValue = null;
        if ( parent != null )
        {
            NodeList children = parent.getChildNodes();
            if ( children != null )
            {
                for ( int i = 0; i < children.getLength(); i++ )
                {
                    Node child = children.item(i);
                    if (child.getNodeType() == Node.TEXT_NODE)
                    {
                        sTextNodeValue = child.getNodeValue();
                        // The value read is trimmed, so surrounding whitespace in the document is
                        // never returned.
                        sTextNodeValue = sTextNodeValue.trim();
                        break;
                    }
                }            
            }
        }
        return sTextNodeValue;
    }
	
	/**
	 * Replaces the first text child in place, or appends a new one when none exists; the stored
	 * value is trimmed first.
	 */
	public static void setTextNodeValue(Node parent, String sValue)
    {
        Node txtNode = getTextNode(parent);
        if ( txtNode != null )
            txtNode.setNodeValue(sValue.trim());
        else
        {
            // A Document has no owner document, so in that case no text node is created.
            Document owner = parent.getOwnerDocument();
            if ( owner != null )
            {
                txtNode = owner.createTextNode(sValue.trim());
                parent.appendChild(txtNode);
            }
        }
    }
}
