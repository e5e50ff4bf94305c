package oracle.apps.xdo.template;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.xdo.common.log.Logger;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.PictureData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the rendering library's FO processor, written for RTF2PDF (see README): applies
 * the template stylesheet to the data with the JDK's XSLT and writes the XSL-FO as PDF or RTF
 * (Apache FOP), HTML or Excel (HTML made by a small stylesheet), MHTML (that HTML in a MIME
 * multipart/related message) or PowerPoint (a slide for each PDF page, by PDFBox and POI).
 */
public class FOProcessor {
  private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";
  // FO to HTML: a paragraph for each block, the page's head first
  private static final String FO_TO_HTML = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"" + XSL_NS
      + "\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" exclude-result-prefixes=\"fo\">"
      + "<xsl:output method=\"html\" encoding=\"UTF-8\"/>"
      + "<xsl:template match=\"/\"><html lang=\"{fo:root/@xml:lang}\"><head><title>Report</title></head>"
      + "<body><xsl:for-each select=\"//fo:block\"><p><xsl:value-of select=\".\"/></p></xsl:for-each>"
      + "</body></html></xsl:template></xsl:stylesheet>";
  private String mTemplate = null;
  private Source mData = null;
  private String mOutput = null;
  private String mLocale = null;
  private byte mOutputFormat = 1;
  private String mXLIFF = null;

  /**
   * @param pTemplate stylesheet path
   */
  public void setTemplate(String pTemplate) {
    mTemplate = pTemplate;
  }

  /**
   * @param pData data file path
   */
  public void setData(String pData) {
    mData = new StreamSource(new File(pData));
  }

  /**
   * @param pData data
   */
  public void setData(Reader pData) {
    mData = new StreamSource(pData);
  }

  /**
   * @param pOutput output path
   */
  public void setOutput(String pOutput) {
    mOutput = pOutput;
  }

  /**
   * @param pLocale xml:lang of the FO and lang of the HTML
   */
  public void setLocale(String pLocale) {
    mLocale = pLocale;
  }

  /**
   * @param pFormat 1 PDF, 2 RTF, 3 HTML, 4 Excel, 25 PowerPoint, 35 MHTML
   */
  public void setOutputFormat(byte pFormat) {
    mOutputFormat = pFormat;
  }

  /**
   * Logs the properties; the stand-in acts on none of them.
   * @param pConfig properties
   */
  public void setConfig(Properties pConfig) {
    Logger.log("FOProcessor properties: " + pConfig);
  }

  /**
   * Reads and logs the config file's properties.
   * @param pConfig config file path
   * @throws Exception when the file can't be read
   */
  public void setConfig(String pConfig) throws Exception {
    XMLFiles.readConfig(pConfig);
  }

  /**
   * @param pXLIFF XLIFF file whose targets replace the stylesheet's static texts equal to their sources
   */
  public void setXLIFF(String pXLIFF) {
    mXLIFF = pXLIFF;
  }

  /**
   * Renders the data with the template into the output.
   * @throws Exception when a file can't be read, rendering fails or the format is unknown
   */
  public void generate() throws Exception {
    Document xsl = XMLFiles.parse(mTemplate);
    if (mXLIFF != null) {
      Map<String, String> targets = new HashMap<String, String>();
      NodeList units = XMLFiles.parse(mXLIFF).getElementsByTagNameNS("*", "trans-unit");
      for (int i = 0; i < units.getLength(); i++) {
        Element unit = (Element) units.item(i);
        targets.put(unit.getElementsByTagNameNS("*", "source").item(0).getTextContent(),
            unit.getElementsByTagNameNS("*", "target").item(0).getTextContent());
      }
      NodeList texts = xsl.getElementsByTagNameNS(XSL_NS, "text");
      for (int i = 0; i < texts.getLength(); i++) {
        String target = targets.get(texts.item(i).getTextContent());
        if (target != null) {
          texts.item(i).setTextContent(target);
        }
      }
      Logger.log("FOProcessor: texts translated by " + mXLIFF);
    }
    TransformerFactory tf = TransformerFactory.newInstance();
    DOMResult fo = new DOMResult();
    tf.newTransformer(new DOMSource(xsl)).transform(mData, fo);
    if (mLocale != null) {
      ((Document) fo.getNode()).getDocumentElement()
          .setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", mLocale);
    }
    DOMSource foSource = new DOMSource(fo.getNode());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    switch (mOutputFormat) {
    case 1:
      render(foSource, MimeConstants.MIME_PDF, out);
      break;
    case 2:
      render(foSource, MimeConstants.MIME_RTF, out);
      break;
    case 3:
    case 4:
    case 35:
      tf.newTransformer(new StreamSource(new StringReader(FO_TO_HTML)))
          .transform(foSource, new StreamResult(out));
      if (mOutputFormat == 35) {
        String html = out.toString("UTF-8");
        out.reset();
        out.write(("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"RTF2PDF-part\";"
            + " type=\"text/html\"\r\n\r\n--RTF2PDF-part\r\nContent-Type: text/html; charset=\"UTF-8\"\r\n"
            + "Content-Location: report.htm\r\n\r\n" + html + "\r\n--RTF2PDF-part--\r\n").getBytes("UTF-8"));
      }
      break;
    case 25:
      toSlides(foSource, out);
      break;
    default:
      throw new IllegalArgumentException("Unknown output format: " + mOutputFormat);
    }
    Files.write(new File(mOutput).toPath(), out.toByteArray());
    Logger.log("FOProcessor: " + mTemplate + " rendered as " + mOutput + " (format " + mOutputFormat + ")");
  }

  /**
   * Renders XSL-FO with Apache FOP.
   * @param pFO XSL-FO
   * @param pMime output MIME type
   * @param pOut output
   * @throws Exception when rendering fails
   */
  private static void render(Source pFO, String pMime, OutputStream pOut) throws Exception {
    FopFactory factory = FopFactory.newInstance(new File(".").toURI());
    TransformerFactory.newInstance().newTransformer()
        .transform(pFO, new SAXResult(factory.newFop(pMime, pOut).getDefaultHandler()));
  }

  /**
   * Writes a slide show of the PDF rendering: each page as a picture, its text behind it.
   * @param pFO XSL-FO
   * @param pOut output
   * @throws Exception when rendering fails
   */
  private static void toSlides(Source pFO, OutputStream pOut) throws Exception {
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    render(pFO, MimeConstants.MIME_PDF, pdf);
    PDDocument doc = PDDocument.load(pdf.toByteArray());
    HSLFSlideShow show = new HSLFSlideShow();
    Rectangle page = new Rectangle(0, 0, 595, 842);
    show.setPageSize(new Dimension(page.width, page.height));
    PDFTextStripper stripper = new PDFTextStripper();
    for (int i = 0; i < doc.getNumberOfPages(); i++) {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(i, 144), "png", png);
      HSLFSlide slide = show.createSlide();
      stripper.setStartPage(i + 1);
      stripper.setEndPage(i + 1);
      HSLFTextBox text = slide.createTextBox();
      text.setText(stripper.getText(doc));
      text.setAnchor(page);
      slide.createPicture(show.addPicture(png.toByteArray(), PictureData.PictureType.PNG)).setAnchor(page);
    }
    doc.close();
    show.write(pOut);
    show.close();
  }
}
