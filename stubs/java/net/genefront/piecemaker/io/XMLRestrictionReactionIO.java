// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.genefront.piecemaker.restriction.RestrictionReaction;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Reactions as &lt;reaction&gt; elements holding &lt;enzyme name="MseI" site="T^TAA"/&gt; elements. */
public class XMLRestrictionReactionIO {

	public List<RestrictionReaction> readReactions(Reader in) throws IOException {
		List<RestrictionReaction> reactions = new ArrayList<RestrictionReaction>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in)).getElementsByTagName("reaction");
			for (int i = 0; i < nodes.getLength(); i++) {
				NodeList enzymeNodes = ((Element) nodes.item(i)).getElementsByTagName("enzyme");
				Map<String, String> enzymes = new LinkedHashMap<String, String>();
				for (int j = 0; j < enzymeNodes.getLength(); j++) {
					Element e = (Element) enzymeNodes.item(j);
					enzymes.put(e.getAttribute("name"), e.getAttribute("site").toUpperCase());
				}
				reactions.add(new RestrictionReaction(enzymes));
			}
		} catch (Exception e) {
			throw new IOException("Cannot read reactions: " + e.getMessage(), e);
		}
		return reactions;
	}
}
