/*
 * Parses XML from a file or a stream into a DOM Document, using the JAXP parser found on the
 * classpath with the default factory settings.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Leitura de documentos XML pelo parser JAXP do classpath (crimson).
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	public static Document parse(File arquivo) throws ParserConfigurationException, SAXException, IOException {
		// Builds a new factory and builder on each call, so callers share no parser state;
		// malformed input surfaces as SAXException.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo);
	}

	public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
