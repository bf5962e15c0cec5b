/*
 * Loads an XML asset into a DOM in three steps that callers chain. readAsset gives the text,
 * stripXmlDeclaration drops a leading byte-order mark and declaration, and parseXml builds a
 * namespace-aware document from the remaining string. The class is abstract, has only static
 * methods and keeps no state.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XML text from the app's assets and parses it into a DOM document.
 */
public abstract class XmlUtility {

    /**
     * Reads the whole asset as UTF-8 text. Throws IOException when the asset is missing or cannot
     * be read.
     */
    public static String readAsset(Context context, String fileName) throws IOException {
        InputStream is = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads 4096 bytes at a time into the growing buffer until read returns -1 at the end
            // of the asset.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding happens once, after all bytes are in, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closing in finally releases the asset stream even when a read throws.
            is.close();
        }
    }

    /**
     * Removes the leading "<?xml ... ?>" declaration, and a byte-order mark before it, so the text
     * can be parsed from a string without the declared encoding getting in the way.
     */
    public static String stripXmlDeclaration(String xml) {
        if (xml == null) {
            return null;
        }
        String s = xml;
        if (s.startsWith("\uFEFF")) {
            // The mark is removed before trimming, because it would stop startsWith("<?xml") from
            // matching.
            s = s.substring(1);
        }
        s = s.trim();
        if (s.startsWith("<?xml")) {
            // Example: "<?xml version="1.0"?>\n<root/>" gives "<root/>". Without a closing "?>",
            // the trimmed text is returned as it is.
            int end = s.indexOf("?>");
            if (end >= 0) {
                s = s.substring(end + 2).trim();
            }
        }
        return s;
    }

    /**
     * Parses the text into a namespace-aware DOM document.
     */
    public static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps prefixed names apart, so callers can look up elements by
        // namespace URI and local name.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }
}
