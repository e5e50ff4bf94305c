package oracle.apps.xdo.template;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the rendering library, written for RTF2PDF (see README): the XML
 * reading that its processors share.
 */
class XMLFiles {

  /**
   * Reads an XML file, namespaces on.
   * @param pPath file path
   * @return the document
   * @throws Exception when the file can't be read
   */
  static Document parse(String pPath) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new File(pPath));
  }

  /**
   * Reads the properties of a config file, its property elements, and logs them.
   * @param pPath config file path
   * @throws Exception when the file can't be read
   */
  static void readConfig(String pPath) throws Exception {
    Properties p = new Properties();
    NodeList props = parse(pPath).getElementsByTagNameNS("*", "property");
    for (int i = 0; i < props.getLength(); i++) {
      Element prop = (Element) props.item(i);
      p.setProperty(prop.getAttribute("name"), prop.getTextContent());
    }
    Logger.log("Config " + pPath + ": " + p);
  }
}
