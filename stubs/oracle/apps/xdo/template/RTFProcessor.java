package oracle.apps.xdo.template;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.rtf.RTFEditorKit;

import oracle.apps.xdo.common.log.Logger;

/**
 * Stand-in for the rendering library's RTF template processor, written for RTF2PDF (see README):
 * reads an RTF template with the JDK's RTFEditorKit and writes an XSLT 1.0 stylesheet that turns
 * the data XML into XSL-FO, a fo:block for each paragraph. In the text, <?NAME?> prints the first
 * element NAME under the current node, and <?for-each:NAME?> ... <?end for-each?> repeats what
 * stands between them for each element NAME under it.
 */
public class RTFProcessor {
  private static final Pattern TAG = Pattern.compile("<\\?([^?]*)\\?>");
  private String mTemplate;
  private String mOutput = null;
  private String mLocale = null;
  private String mMasterTemplate = null;
  private String mXLIFFOutput = null;
  private boolean mExtractXLIFF = false;

  /**
   * @param pTemplate RTF template path
   */
  public RTFProcessor(String pTemplate) {
    mTemplate = pTemplate;
  }

  /**
   * @param pOutput stylesheet path
   */
  public void setOutput(String pOutput) {
    mOutput = pOutput;
  }

  /**
   * @param pLocale xml:lang of the FO, source language of the XLIFF
   */
  public void setLocale(String pLocale) {
    mLocale = pLocale;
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
   * @param pMasterTemplate RTF template whose paragraphs head every page
   */
  public void setMasterTemplate(String pMasterTemplate) {
    mMasterTemplate = pMasterTemplate;
  }

  /**
   * @param pExtract true: each static text becomes an xsl:text of its own, for FOProcessor.setXLIFF
   */
  public void setExtractXLIFF(boolean pExtract) {
    mExtractXLIFF = pExtract;
  }

  /**
   * @param pXLIFFOutput path of an XLIFF file of the template's static texts
   */
  public void setXLIFFOutput(String pXLIFFOutput) {
    mXLIFFOutput = pXLIFFOutput;
  }

  /**
   * Writes the stylesheet, and the XLIFF file when one is set.
   * @throws Exception when a template can't be read or its for-each tags don't pair
   */
  public void process() throws Exception {
    List<String> texts = new ArrayList<String>();
    String lang = mLocale == null ? "" : " xml:lang=\"" + escape(mLocale) + "\"";
    String head = mMasterTemplate == null ? ""
        : "<fo:static-content flow-name=\"xsl-region-before\">\n" + toFO(mMasterTemplate, null)
          + "</fo:static-content>\n";
    String body = toFO(mTemplate, texts);
    write(mOutput, "<xsl:stylesheet version=\"1.0\""
        + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
        + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n<xsl:template match=\"/\">\n<fo:root"
        + lang + ">\n<fo:layout-master-set><fo:simple-page-master master-name=\"A4\""
        + " page-height=\"29.7cm\" page-width=\"21cm\" margin=\"1.5cm\">"
        + "<fo:region-body margin-top=\"2cm\"/><fo:region-before extent=\"1.5cm\"/>"
        + "</fo:simple-page-master></fo:layout-master-set>\n<fo:page-sequence master-reference=\"A4\">\n"
        + head + "<fo:flow flow-name=\"xsl-region-body\">\n" + body
        + "</fo:flow>\n</fo:page-sequence>\n</fo:root>\n</xsl:template>\n</xsl:stylesheet>\n");
    Logger.log("RTFProcessor: " + mTemplate + " written as " + mOutput);
    if (mXLIFFOutput != null) {
      StringBuilder units = new StringBuilder();
      for (int i = 0; i < texts.size(); i++) {
        String text = escape(texts.get(i));
        units.append("<trans-unit id=\"").append(i + 1).append("\"><source>").append(text)
            .append("</source><target>").append(text).append("</target></trans-unit>\n");
      }
      write(mXLIFFOutput, "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n"
          + "<file original=\"" + escape(mTemplate) + "\" datatype=\"xml\" source-language=\""
          + escape(String.valueOf(mLocale)) + "\">\n<body>\n" + units + "</body>\n</file>\n</xliff>\n");
      Logger.log("RTFProcessor: " + texts.size() + " texts written to " + mXLIFFOutput);
    }
  }

  /**
   * Reads an RTF template and turns its paragraphs into stylesheet markup.
   * @param pTemplate RTF template path
   * @param pTexts receives the static texts, or null
   * @return markup for a fo:flow or fo:static-content
   * @throws Exception when the template can't be read or its for-each tags don't pair
   */
  private String toFO(String pTemplate, List<String> pTexts) throws Exception {
    DefaultStyledDocument doc = new DefaultStyledDocument();
    InputStream in = new FileInputStream(pTemplate);
    try {
      new RTFEditorKit().read(in, doc, 0);
    } finally {
      in.close();
    }
    Logger.log("RTFProcessor read: " + pTemplate);
    StringBuilder fo = new StringBuilder();
    int depth = 0;
    Element root = doc.getDefaultRootElement();
    for (int i = 0; i < root.getElementCount(); i++) {
      Element par = root.getElement(i);
      String text = doc.getText(par.getStartOffset(), par.getEndOffset() - par.getStartOffset())
          .replaceAll("[\r\n]+$", "");
      // a for-each tag alone in its paragraph repeats the paragraphs up to its end tag
      boolean alone = text.trim().matches("<\\?(for-each:[^?]*|end for-each)\\?>");
      int parDepth = depth;
      if (!alone) {
        fo.append("<fo:block>");
      }
      Matcher m = TAG.matcher(text);
      int last = 0;
      while (m.find()) {
        if (!alone) {
          addText(fo, text.substring(last, m.start()), pTexts);
        }
        String tag = m.group(1).trim();
        if (tag.startsWith("for-each:")) {
          fo.append("<xsl:for-each select=\".//").append(tag.substring(9).trim()).append("\">");
          depth++;
        } else if (tag.equals("end for-each")) {
          if (--depth < 0) {
            throw new IllegalArgumentException("end for-each without for-each in " + pTemplate);
          }
          fo.append("</xsl:for-each>");
        } else {
          fo.append("<xsl:value-of select=\".//").append(tag).append("\"/>");
        }
        last = m.end();
      }
      if (!alone) {
        addText(fo, text.substring(last), pTexts);
        fo.append("</fo:block>");
        if (depth != parDepth) {
          throw new IllegalArgumentException("for-each tags don't pair in a paragraph of " + pTemplate);
        }
      }
      fo.append('\n');
    }
    if (depth != 0) {
      throw new IllegalArgumentException("for-each without end in " + pTemplate);
    }
    return fo.toString();
  }

  /**
   * Adds a static text to the markup, as an xsl:text of its own when XLIFF is extracted.
   * @param pFO markup
   * @param pText text
   * @param pTexts receives the text unless it is blank, or null
   */
  private void addText(StringBuilder pFO, String pText, List<String> pTexts) {
    if (pTexts != null && pText.trim().length() > 0) {
      pTexts.add(pText);
    }
    pFO.append(mExtractXLIFF ? "<xsl:text>" + escape(pText) + "</xsl:text>" : escape(pText));
  }

  /**
   * Escapes a text for XML content and attributes.
   * @param pText text
   * @return escaped text
   */
  private static String escape(String pText) {
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Writes a text as UTF-8.
   * @param pPath file path
   * @param pText text
   * @throws Exception when the file can't be written
   */
  private static void write(String pPath, String pText) throws Exception {
    Files.write(Paths.get(pPath), pText.getBytes("UTF-8"));
  }
}
