/*
 * Loads property-list XML from an asset or a file, parses it with the standard DOM parser, and
 * reduces it to nested lists of plain Java values. A path string is opened by openStream, or by
 * the same prefix branching inlined in parseToArray. The stream then goes to parse(InputStream),
 * which strips whitespace-only text through removeTexts and returns the first child of the first
 * plist element. simplifyRecursive folds that node's children into an ArrayList. Open and
 * XML-parse failures are logged or printed and come back as a null result rather than an
 * exception.
 */
package com.selverel.libs.data;

import android.content.res.AssetManager;
import android.util.Log;

import com.selverel.utils.AppKeys;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PListParser {

    static final String TAG = PListParser.class.getSimpleName();

    /** Opens the stream: "asset://" paths are opened from the given assets,
     * anything else (optionally prefixed with "file://") as a plain file. */
    public static InputStream openStream(String plistName, AssetManager altAssetManager) throws IOException {
        InputStream stream;
        String proto = "asset://";
        if (plistName.startsWith(proto)) {
            plistName = plistName.substring(proto.length());
            stream = altAssetManager.open(plistName);
        } else {
            proto = "file://";
            String path = plistName.startsWith(proto) ? plistName.substring(proto.length()) : plistName;
            stream = new FileInputStream(path);
        }

        return stream;
    }

    public static Node parse(InputStream is) {
        // A fresh factory is built on each call, so the settings below apply only to this parse.
        DocumentBuilderFactory domf = DocumentBuilderFactory.newInstance();
        Document dom = null;
        try {
            domf.setIgnoringComments(true);
            domf.setIgnoringElementContentWhitespace(true);
            // keep external entities and DTDs from being loaded
            trySetFeature(domf, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(domf, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(domf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder domb = domf.newDocumentBuilder();
            // Any of the caught exceptions leaves dom null, which makes the method return null.
            dom = domb.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Failed to parse plist", e);
        } catch (SAXException e) {
            Log.e(TAG, "Failed to parse plist", e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to parse plist", e);
        }

        Node result = null;
        if (dom != null) {
            // Whitespace removal must come before item(0). In "<plist>\n  <array>", the first
            // child of plist would otherwise be the "\n  " text node instead of the array element.
            removeTexts(dom);
            // Without a plist element, item(0) yields null and the result stays null.
            NodeList plist_container = dom.getElementsByTagName("plist");
            result = plist_container.item(0);
            if (result != null)
                result = result.getChildNodes().item(0);
        }
        return result;
    }

    /** Sets a parser feature, ignoring parsers that don't support it. */
    private static void trySetFeature(DocumentBuilderFactory domf, String feature, boolean value) {
        try {
            // Each feature is set separately, so a parser that rejects one still gets the others.
            domf.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // unsupported by this parser
        }
    }

    /**
     * Open and parse PList.
     */
    public static Node parse(String plistPath, AssetManager altAssetManager) {
        Node plistXml = null;
        try {
            // The IOException caught below can only come from openStream, since parse(InputStream)
            // handles its own errors.
            InputStream xmlStream = openStream(plistPath, altAssetManager);
            plistXml = parse(xmlStream);
            IOUtils.closeQuietly(xmlStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return plistXml;
    }

    /**
     * Open and parse PList and folds it down into an array of these simple objects:
     *      String, Integer, Boolean, Double, ArrayList<Object>
     */
    public static ArrayList<Object> parseToArray(String plistPath) {
        InputStream pListStream = null;
        Node plistXml = null;
        try {
            // Same prefix rules as openStream, but the asset manager comes from AppKeys instead of
            // a parameter.
            if (plistPath.startsWith("asset://")) {
                String assetPath = plistPath.substring("asset://".length());
                pListStream = AppKeys.getAssetManager().open(assetPath);
            } else if (plistPath.startsWith("file://")) {
                plistPath = plistPath.substring("file://".length());
                pListStream = new FileInputStream(plistPath);
            } else {
                pListStream = new FileInputStream(plistPath);
            }
            plistXml = parse(pListStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when opening failed; IOUtils.closeQuietly accepts a null stream.
            IOUtils.closeQuietly(pListStream);
        }
        ArrayList<Object> plist = null;
        if (plistXml == null) {
            Log.e(TAG, "Failed to parse: " + plistPath);
        } else {
            // For example, <plist><array><string>a</string><integer>3</integer></array></plist>
            // gives the array node, which folds to ["a", 3] and logs a size of 2.
            plist = simplifyRecursive(plistXml);
            Log.d(TAG, "Successfully parsed plist. Contains " + plist.size() + " data.");
        }
        return plist;
    }
    
    /**
     * Remove all text nodes that are empty or contain only whitespace.
     * Returns the number of nodes removed.
     */
    public static int removeTexts(Node data) {
        // Iterative depth-first walk with an explicit stack. A node's children are queued before
        // the node itself may be detached, so removing it does not cut its subtree out of the
        // walk.
        ArrayList<Node> tasks = new ArrayList<Node>();
        int totalRemoved = 0;
        tasks.add(data);
        while (tasks.size() > 0) {
            Node curNode = tasks.remove(tasks.size() - 1);
            NodeList curNodeChildren = curNode.getChildNodes();
            if (curNodeChildren != null) {
                int count = curNodeChildren.getLength();
                for (int i = 0; i < count; ++i) {
                    tasks.add(curNodeChildren.item(i));
                }
            }
            // "#text" is the DOM name for text nodes; CDATA sections are named "#cdata-section"
            // and are kept. For example, "<a>\n <b/>\n</a>" loses both whitespace nodes and
            // returns 2.
            if (curNode.getNodeName().equalsIgnoreCase("#text")) {
                String text = curNode.getNodeValue();
                if (text == null) text = "";
                text = text.trim();
                if (text.length() == 0) {
                    curNode.getParentNode().removeChild(curNode);
                    ++totalRemoved;
                }
            }
        }
        return totalRemoved;
    }
    
    @SuppressWarnings("unused")
    private static ArrayList<Object> simplify(Node plistXml) {

        ArrayList<Node> tasks = new ArrayList<Node>();
        int totalRemoved = 0;
        tasks.add(plistXml);
        ArrayList<Object> startAt = new ArrayList<Object>();
        ArrayList<Object> curAt = startAt;
        while (tasks.size() > 0) {
            Node curNode = tasks.remove(tasks.size() - 1);
            NodeList curNodeChildren = curNode.getChildNodes();
            if (curNodeChildren != null) {
                int count = curNodeChildren.getLength();
                for (int i = 0; i < count; ++i) {
                    Node curChild = curNodeChildren.item(i);

                    if(curChild.getNodeName().equalsIgnoreCase("string")) {
                        Node valDom = curChild.getFirstChild();
                        String text = valDom.getNodeValue();
                        curAt.add(text);
                    } else {
                        curAt.add(new ArrayList<Object>());
                        tasks.add(curNodeChildren.item(i));
                    }
                    
                }
            }


            if (curNode.getNodeName().equalsIgnoreCase("#text")) {
                String text = curNode.getNodeValue();
                if (text == null) text = "";
                text = text.trim();
                if (text.length() == 0) {
                    curNode.getParentNode().removeChild(curNode);
                    ++totalRemoved;
                }
            }
        }

        return startAt;
    }
    
    /**
     * Builds one list per element from its children, in document order. Key and string elements
     * both become Strings, so a dict flattens into alternating keys and values:
     * <dict><key>n</key><integer>5</integer></dict> gives ["n", 5].
     */
    public static ArrayList<Object> simplifyRecursive(Node plistXml) {

        ArrayList<Object> startAt = new ArrayList<Object>();
        ArrayList<Object> curAt = startAt;

        NodeList curNodeChildren = plistXml.getChildNodes();
        if (curNodeChildren != null) {
            int count = curNodeChildren.getLength();
            for (int i = 0; i < count; ++i) {
                Node curChild = curNodeChildren.item(i);

                String curName = curChild.getNodeName();
                boolean deeperIntoTree = false;
                if(curName.equalsIgnoreCase("string") ||
                   curName.equalsIgnoreCase("key")) {
                    // Key, Value

                    Node valDom = curChild.getFirstChild();
                    // An empty <string/> or <key/> has no child node and yields "".
                    if (valDom == null) {
                        curAt.add("");
                        continue;
                    }
                    String text = valDom.getNodeValue();
                    curAt.add(text);
                } else if (curName.equalsIgnoreCase("integer")) {                   
                    Node valDom = curChild.getFirstChild();
                    if (valDom == null) {
                        // An empty integer, and likewise an empty real below, yields the Integer
                        // -1.
                        curAt.add(-1);
                        continue;
                    }
                    // Text such as "3.5" or a value beyond int range makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    Integer v = Integer.parseInt(valDom.getNodeValue());
                    curAt.add(v);
                } else if (curName.equalsIgnoreCase("true")) {                      
                    curAt.add(new Boolean(true));                  
                } else if (curName.equalsIgnoreCase("false")) {                     
                    curAt.add(new Boolean(false));                 
                } else if (curName.equalsIgnoreCase("real")) {                      
                    Node valDom = curChild.getFirstChild();
                    if (valDom == null) {
                        curAt.add(-1);
                        continue;
                    }
                    Double v = Double.parseDouble(valDom.getNodeValue());
                    curAt.add(v);
                } else {
                    // Any other node name, such as array or dict, is folded recursively into a
                    // nested list.
                    deeperIntoTree = true;
                }

                if (deeperIntoTree) {
                    curAt.add(simplifyRecursive(curChild));
                }
            }
        }

        return startAt;
    }
}
