/*
 * Runs RTF2PDF as a child `java` process, one job per call, with the test's own class path and
 * positional arguments. It then checks what the job left under the per-test temp directory: the
 * status written to tmp/RunXDO_ret.txt, the rendered tmp/out.* file and the logs. The helpers
 * `job` and `run` build the argument list, `read` and `write` work on paths relative to mDir, and
 * `pdfText` and `assertReport` check rendered content.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs RTF2PDF.main in a child JVM, as its users do, on the sample in example/.
 */
public class RTF2PDFTest {
  /**
   * Absolute paths are needed because the child runs in another working directory (mDir or a
   * made-up bin), where relative paths would resolve elsewhere.
   */
  private static final String TEMPLATE = new File("example/template.rtf").getAbsolutePath();
  private static final String DATA = new File("example/data.xml").getAbsolutePath();
  @TempDir
  File mDir;

  /**
   * Runs RTF2PDF in a child JVM with stubs/ on PATH, its console into mDir/console.txt.
   * @param pWorkDir working directory
   * @param pArgs arguments
   * @return exit status
   */
  private int run(File pWorkDir, String... pArgs) throws Exception {
    List<String> cmd = new ArrayList<String>(
        Arrays.asList("java", "-cp", System.getProperty("java.class.path"), "RTF2PDF"));
    cmd.addAll(Arrays.asList(pArgs));
    // Standard error is merged into standard output and both go to mDir/console.txt, whatever
    // pWorkDir is, so each run overwrites the previous console text.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(pWorkDir).redirectErrorStream(true)
        .redirectOutput(new File(mDir, "console.txt"));
    // The stubs directory is put first, so it is searched before the inherited PATH entries.
    pb.environment().put("PATH",
        new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    // Blocks until the child exits; most tests ignore this status and read the status file
    // instead.
    return pb.start().waitFor();
  }

  /**
   * Runs a job with the ten arguments, unique names off, and returns RunXDO_ret.txt.
   */
  private String job(String pTemplate, String pData, String pType, String pXliffIn, String pXliffOut, String pMaster)
      throws Exception {
    // Argument order is template, data, directory, type, unique names, locale, XLIFF in, XLIFF
    // out, directory again and master template. With unique names "FALSE" outputs keep fixed names
    // such as tmp/out.pdf. If the status file is not written, `read` throws and the test errors.
    run(mDir, pTemplate, pData, mDir.getPath(), pType, "FALSE", "en-US", pXliffIn, pXliffOut, mDir.getPath(), pMaster);
    return read("tmp/RunXDO_ret.txt").trim();
  }

  /**
   * Runs the sample template and data with no XLIFF files and no master template.
   */
  private String job(String pType) throws Exception {
    return job(TEMPLATE, DATA, pType, "", "", "");
  }

  private String read(String pPath) throws Exception {
    return new String(Files.readAllBytes(new File(mDir, pPath).toPath()), "UTF-8");
  }

  private File write(String pPath, String pText) throws Exception {
    File file = new File(mDir, pPath);
    // Parent folders are created, so nested paths such as config/xdoconfig.xml can be written into
    // a fresh mDir.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), pText.getBytes("UTF-8"));
    return file;
  }

  private static String pdfText(File pFile) throws Exception {
    PDDocument doc = PDDocument.load(pFile);
    try {
      return new PDFTextStripper().getText(doc);
    } finally {
      doc.close();
    }
  }

  /** The sample's values, the group once per element. */
  private static void assertReport(String pText) {
    assertTrue(pText.contains("Invoice for Acme Trading"), pText);
    assertTrue(pText.contains("Item: Paper costs 120"), pText);
    assertTrue(pText.contains("Item: Ink costs 45"), pText);
    // The limit -1 keeps trailing empty parts, so parts minus one counts every "Item:". For
    // example, "A Item: x Item:" splits into three parts, giving 2.
    assertEquals(2, pText.split("Item:", -1).length - 1, pText);
  }

  @Test
  public void pdfWithUniqueNameReportsAndLogs() throws Exception {
    run(mDir, TEMPLATE, DATA, mDir.getPath(), "PDF", "TRUE", "en-US", "", "", mDir.getPath(), "");
    assertEquals("0", read("tmp/RunXDO_ret_e.txt").trim());
    assertEquals("0", read("tmp/RunXDO_ret.txt").trim());
    // With unique names on, the PDF is named by digits before out.pdf; exactly one such file must
    // exist.
    File[] out = new File(mDir, "tmp").listFiles((d, n) -> n.matches("\\d+out\\.pdf"));
    assertEquals(1, out.length);
    assertReport(pdfText(out[0]));
    String log = read("log/rtf2pdf.log");
    // The log must hold the START line with the output path, directly followed by "runCmd End".
    assertTrue(log.contains("START " + out[0].getPath() + "\nrunCmd End"), log);
    assertFalse(read("log/xdolog.log").isEmpty());
    // Arguments 9 and 10 may be left out.
    File eight = new File(mDir, "eight");
    eight.mkdir();
    // Only eight arguments are passed here; the status goes to eight/tmp because the third
    // argument is the eight directory.
    run(mDir, TEMPLATE, DATA, eight.getPath(), "PDF", "FALSE", "en-US", "", "");
    assertEquals("0", read("eight/tmp/RunXDO_ret.txt").trim());
  }

  @Test
  public void missingTemplateFails() throws Exception {
    // A template that does not exist still produces a status file, holding 1.
    assertEquals("1", job(new File(mDir, "none.rtf").getPath(), DATA, "PDF", "", "", ""));
  }

  @Test
  public void missingDirExitsWithOne() throws Exception {
    String dir = new File(mDir, "no/such").getPath();
    // The directory does not exist, so no status file can be read there; the process exit status
    // is checked instead.
    assertEquals(1, run(mDir, TEMPLATE, DATA, dir, "PDF", "FALSE", "en-US", "", "", dir, ""));
  }

  @Test
  public void fewArgumentsTakeDefaultsFromParentOfWorkingDir() throws Exception {
    File home = new File(mDir, "home");
    File bin = new File(mDir, "home\\bin");
    home.mkdirs();
    bin.mkdirs();
    // The template is copied as new_template.rtf beside data.xml, the names this run relies on
    // when no arguments are given.
    Files.copy(new File(TEMPLATE).toPath(), new File(home, "new_template.rtf").toPath());
    Files.copy(new File(DATA).toPath(), new File(home, "data.xml").toPath());
    // Runs without arguments, working in bin, so that defaults are taken from its parent folder.
    run(bin);
    assertEquals("0", read("home/tmp/RunXDO_ret.txt").trim());
  }

  @Test
  public void xsl() throws Exception {
    assertEquals("0", job("XSL"));
    String xsl = read("tmp/out.xml");
    // The for-each tag becomes an xsl:for-each over .//LINE, and the field tag becomes a value-of
    // of .//CUSTOMER.
    assertTrue(xsl.contains("<xsl:for-each select=\".//LINE\">"), xsl);
    assertTrue(xsl.contains("<xsl:value-of select=\".//CUSTOMER\"/>"), xsl);
  }

  @Test
  public void fo() throws Exception {
    assertEquals("0", job("FO"));
    String fo = read("tmp/out.xml");
    // The locale argument en-US must end up as xml:lang on fo:root.
    assertTrue(fo.contains("<fo:root xml:lang=\"en-US\""), fo);
    assertReport(fo);
  }

  @Test
  public void xliffThenPdfWithXliff() throws Exception {
    String xliff = new File(mDir, "texts.xlf").getPath();
    // The XLIFF job writes the template's static texts to the eighth argument, each with its
    // target equal to its source.
    assertEquals("0", job(TEMPLATE, DATA, "XLIFF", "", xliff, ""));
    String units = read("texts.xlf");
    assertTrue(units.contains("<source>Thank you for your order.</source><target>Thank you for your order.</target>"), units);
    assertTrue(units.contains("<source>Item: </source>"), units);
    // One target is changed; the second job reads the edited file as its seventh argument.
    write("texts.xlf", units.replace("<target>Thank you for your order.", "<target>Danke"));
    assertEquals("0", job(TEMPLATE, DATA, "PDFWITHXLIFF", xliff, "", ""));
    String text = pdfText(new File(mDir, "tmp/out.pdf"));
    assertReport(text);
    // The translated text must replace the original completely.
    assertTrue(text.contains("Danke") && !text.contains("Thank you"), text);
  }

  @Test
  public void html() throws Exception {
    assertEquals("0", job("HTML"));
    String html = read("tmp/out.htm");
    assertTrue(html.startsWith("<html lang=\"en-US\">"), html);
    assertReport(html);
  }

  @Test
  public void excel() throws Exception {
    assertEquals("0", job("EXCEL"));
    assertReport(read("tmp/out.xls"));
  }

  @Test
  public void mhtml() throws Exception {
    assertEquals("0", job("MHTML"));
    // MHTML output is written under the same out.xls name as Excel.
    String mhtml = read("tmp/out.xls");
    assertTrue(mhtml.contains("Content-Type: multipart/related;"), mhtml);
    assertReport(mhtml);
  }

  @Test
  public void rtf() throws Exception {
    assertEquals("0", job("RTF"));
    String rtf = read("tmp/out.rtf");
    assertTrue(rtf.startsWith("{\\rtf1"));
    assertReport(rtf);
  }

  @Test
  public void ppt() throws Exception {
    assertEquals("0", job("PPT"));
    HSLFSlideShow show = new HSLFSlideShow(new FileInputStream(new File(mDir, "tmp/out.ppt")));
    // The sample fits on one page, so it gives one slide with one picture of that page.
    assertEquals(1, show.getSlides().size());
    assertEquals(1, show.getPictureData().size());
    assertReport(new SlideShowExtractor<>(show).getText());
  }

  @Test
  public void unknownTypeRendersPdf() throws Exception {
    // A type the code does not know still succeeds and renders tmp/out.pdf.
    assertEquals("0", job("WORD"));
    assertReport(pdfText(new File(mDir, "tmp/out.pdf")));
  }

  @Test
  public void missingDataRendersEmptyFields() throws Exception {
    assertEquals("0", job(TEMPLATE, new File(mDir, "none.xml").getPath(), "PDF", "", "", ""));
    String text = pdfText(new File(mDir, "tmp/out.pdf"));
    // A missing data file still gives status 0; the customer field renders empty, so "Invoice for"
    // ends its line.
    assertTrue(text.startsWith("Invoice for\nThank you"), text);
  }

  @Test
  public void masterTemplateHeadsThePage() throws Exception {
    File master = write("master.rtf", "{\\rtf1\\ansi Head of <?CUSTOMER?>\\par}");
    assertEquals("0", job(TEMPLATE, DATA, "PDF", "", "", master.getPath()));
    // The master template's paragraph, filled from the same data, heads the page.
    assertTrue(pdfText(new File(mDir, "tmp/out.pdf")).startsWith("Head of Acme Trading"));
  }

  @Test
  public void configFileNames() throws Exception {
    String property = "<config><property name=\"pdf-security\">false</property></config>";
    write("config/xdoconfig.xml", property);
    assertEquals("0", job("PDF"));
    // When only config/xdoconfig.xml exists, its properties are logged under that path.
    assertTrue(read("log/xdolog.log").contains("config/xdoconfig.xml: {pdf-security=false}"));
    write("config/xdo.cfg", property);
    assertEquals("0", job("PDF"));
    String log = read("log/xdolog.log");
    // Once config/xdo.cfg exists, it is read instead. Because xdoconfig must be absent from the
    // log, the log has to hold only the second run.
    assertTrue(log.contains("config/xdo.cfg: {pdf-security=false}") && !log.contains("xdoconfig"), log);
  }

  @Test
  public void forEachWithoutEndFails() throws Exception {
    File template = write("open.rtf", "{\\rtf1\\ansi <?for-each:LINE?>\\par <?ITEM?>\\par}");
    // A for-each with no end tag makes the job write status 1.
    assertEquals("1", job(template.getPath(), DATA, "PDF", "", "", ""));
  }

  @Test
  public void pdfForm() throws Exception {
    // Builds a one-page PDF form with text fields CUSTOMER and NOTE, both preset to "kept".
    PDDocument doc = new PDDocument();
    doc.addPage(new PDPage());
    PDAcroForm form = new PDAcroForm(doc);
    doc.getDocumentCatalog().setAcroForm(form);
    PDResources resources = new PDResources();
    resources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
    form.setDefaultResources(resources);
    // A font size of 0 lets PDFBox size the text automatically when it builds the fields'
    // appearance.
    form.setDefaultAppearance("/Helv 0 Tf 0 g");
    for (String name : new String[] {"CUSTOMER", "NOTE"}) {
      PDTextField field = new PDTextField(form);
      field.setPartialName(name);
      field.setValue("kept");
      form.getFields().add(field);
    }
    File template = new File(mDir, "form.pdf");
    doc.save(template);
    doc.close();
    assertEquals("0", job(template.getPath(), DATA, "PDFFORM", "", "", ""));
    PDDocument out = PDDocument.load(new File(mDir, "tmp/out.pdf"));
    // CUSTOMER takes the text of the data element of the same name.
    assertEquals("Acme Trading", out.getDocumentCatalog().getAcroForm().getField("CUSTOMER").getValueAsString());
    // The data has no NOTE element, so that field keeps its preset value.
    assertEquals("kept", out.getDocumentCatalog().getAcroForm().getField("NOTE").getValueAsString());
    out.close();
  }
}
