package oracle.apps.xdo.template;

import java.io.File;

import oracle.apps.xdo.common.log.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the rendering library's PDF form processor, written for RTF2PDF (see README):
 * fills the template PDF's form fields with PDFBox, each with the text of the first data element
 * of the same name.
 */
public class FormProcessor {
  private String mTemplate = null;
  private String mData = null;
  private String mOutput = null;
  private String mLocale = null;

  /**
   * @param pTemplate PDF form path
   */
  public void setTemplate(String pTemplate) {
    mTemplate = pTemplate;
  }

  /**
   * @param pData data file path
   */
  public void setData(String pData) {
    mData = pData;
  }

  /**
   * @param pOutput output PDF path
   */
  public void setOutput(String pOutput) {
    mOutput = pOutput;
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
   * @param pLocale language of the document
   */
  public void setLocale(String pLocale) {
    mLocale = pLocale;
  }

  /**
   * Fills the form and writes the output; a field without data keeps its value.
   * @throws Exception when a file can't be read or written, or a field refuses its value
   */
  public void process() throws Exception {
    Document data = XMLFiles.parse(mData);
    PDDocument doc = PDDocument.load(new File(mTemplate));
    PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
    if (form != null) {
      for (PDField field : form.getFieldTree()) {
        NodeList values = data.getElementsByTagName(field.getPartialName());
        if (field instanceof PDTerminalField && values.getLength() > 0) {
          field.setValue(values.item(0).getTextContent());
        }
      }
    }
    doc.getDocumentCatalog().setLanguage(mLocale);
    doc.save(mOutput);
    doc.close();
    Logger.log("FormProcessor: " + mTemplate + " filled with " + mData + " as " + mOutput);
  }
}
