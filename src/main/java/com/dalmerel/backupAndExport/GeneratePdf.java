package com.dalmerel.backupAndExport;

import android.app.Activity;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.TableHelper;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Converts a survey response to a left-to-right PDF document. It is the mirror image of
 * GenerateRtlPdf (same response JSON, question kinds, fonts, header, footer and divider) and hands
 * right-to-left languages (Arabic 10, Hebrew 40) on to GenerateRtlPdf.
 */
public class GeneratePdf {

    private static final int LANGUAGE_ARABIC = 10;
    private static final int LANGUAGE_HEBREW = 40;

    private Activity mActivity;
    private JSONObject responseJson;
    private Font fontSection;
    private Font fontQuestion;
    private Font fontOptions;
    private PdfWriter writer;

    private int tabOne = 15;
    private int tabTwo = 30;
    private int tabThree = 50;
    private int imageDimen = 100;

    public GeneratePdf(Activity activity, JSONObject json) {
        mActivity = activity;
        responseJson = json;
    }

    /**
     * Writes the PDF as pdfName in the save path.
     * @return the PDF's absolute path, or null when it could not be written
     */
    public String writePDF(String pdfName) {
        // A missing language id counts as 0, which PdfUtils.getFont answers with the default fonts.
        int languageId = responseJson.getIntValue("languageId");
        if (languageId == LANGUAGE_ARABIC || languageId == LANGUAGE_HEBREW) {
            return new GenerateRtlPdf(mActivity, responseJson).writePDF(pdfName);
        }
        Document document = null;
        try {
            //Font types: 1 = section, 2 = question, 3 = options
            fontSection = PdfUtils.getFont(languageId, 1);
            fontQuestion = PdfUtils.getFont(languageId, 2);
            fontOptions = PdfUtils.getFont(languageId, 3);

            File file = new File(new FileLocationContext(mActivity).getSavePath(), pdfName);

            // A4 with GenerateRtlPdf's margins, left and right swapped.
            document = new Document(PageSize.A4, 20, 0, 50, 50);
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // Header and footer are drawn around the same art box as in GenerateRtlPdf.
            writer.setBoxSize("art", new Rectangle(5f, 54f, 580f, 788f));
            writer.setPageEvent(new GenerateRtlPdf.HeaderFooter(mActivity, responseJson.getString("surveyName")));
            document.open();

            JSONArray sections = responseJson.getJSONArray("surveyResponse");
            for (int i = 0; i < sections.size(); i++) {
                JSONObject section = sections.getJSONObject(i);
                if (wantToCreateNewPage(section)) {
                    document.newPage();
                }
                document.add(createSection(section));
                // A divider follows every section, including the last one.
                Image divider = getAssetImage("divider_1.png");
                if (divider != null) {
                    document.add(divider);
                }
            }

            document.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed export still closes the document, and with it the file.
            PdfUtils.closeIfOpen(document);
        }
        return null;
    }

    /**
     * A new page starts when less than 150 points are left, or when an image question would not
     * fit its image on the current page.
     */
    private boolean wantToCreateNewPage(JSONObject section) {
        float yPos = writer.getVerticalPosition(false);
        return yPos < 150 || ((PdfUtils.isSmileyRattingOrThumbsUpDownQuestion(section) || PdfUtils.isImageChooserQuestion(section)
                || PdfUtils.isFileUploadQuestion(section)) && yPos < (imageDimen + 60));
    }

    private Paragraph createSection(JSONObject section) throws Exception {
        Paragraph paragraph = new Paragraph();
        JSONArray questionAnswers = section.getJSONArray("questionAnswers");

        if (PdfUtils.isSBSMatrixQuestion(section)) {
            //Side by side matrix questions print their own titles instead of the section heading
            addSBSMatrixQuestion(paragraph, questionAnswers, section.getJSONArray("mdmTitles"));
            return paragraph;
        }
        paragraph.add(getSectionTitle(section));

        if (PdfUtils.isStarRattingQuestion(section)) {
            addStarRatingQuestion(paragraph, questionAnswers);
        } else if (PdfUtils.isOrderingQuestion(section)) {
            addRankOrderQuestion(paragraph, questionAnswers);
        } else if (PdfUtils.isTubePulseQuestion(section)) {
            addTubePulseQuestion(paragraph, questionAnswers);
        } else { //All other question types: each answer's image, then its text.
            for (int j = 0; j < questionAnswers.size(); j++) {
                JSONArray answers = questionAnswers.getJSONObject(j).getJSONArray("answers");
                for (int k = 0; k < answers.size(); k++) {
                    JSONObject answer = answers.getJSONObject(k);
                    if (answer.containsKey("imageUrl")) {
                        PdfPTable imageTable = newTable(5);
                        addImageRow(imageTable, getLocalImagePath(section, answer.getString("imageUrl")), imageDimen);
                        paragraph.add(imageTable);
                    }
                    if (answer.containsKey("answerText")) {
                        // Deeper indentation when a section title is printed above the answers.
                        paragraph.add(getOptionParagraph(answer, hasSectionText(section) ? tabThree : tabTwo));
                    }
                }
            }
        }
        return paragraph;
    }

    private void addStarRatingQuestion(Paragraph paragraph, JSONArray questionAnswers) throws Exception {
        for (int j = 0; j < questionAnswers.size(); j++) {
            JSONObject questionAnswer = questionAnswers.getJSONObject(j);
            paragraph.add(getTextParagraph(questionAnswer.getString("questionText"), fontOptions, tabTwo));
            // Only the first answer carries the score; a non-numeric score skips the stars.
            try {
                int score = Integer.parseInt(questionAnswer.getJSONArray("answers").getJSONObject(0).getString("answerText"));
                paragraph.add(getStarTable(score));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addRankOrderQuestion(Paragraph paragraph, JSONArray questionAnswers) {
        // Ranking sections hold all ranked options under the first question entry.
        JSONArray answers = questionAnswers.getJSONObject(0).getJSONArray("answers");
        for (int k = 0; k < answers.size(); k++) {
            JSONObject answer = answers.getJSONObject(k);
            PdfPTable table = newTable(5);
            String imageUrl = answer.getString("imageUrl");
            if (imageUrl != null && !imageUrl.contains("image-not-uploaded")) {
                // Ranking images are drawn at half size.
                addImageRow(table, new File(TableHelper.imageLocation).getAbsolutePath() + "/"
                        + FileUtilities.getFileNameFromURL(imageUrl), imageDimen / 2);
            }
            // The rank comes first, on the left, then the option over the other four columns.
            PdfPCell rankCell = getTextCell(answer.getString("value"), null);
            rankCell.setPaddingLeft(tabOne);
            table.addCell(rankCell);
            PdfPCell answerCell = getTextCell(answer.getString("answerText"), null);
            answerCell.setColspan(4);
            answerCell.setPaddingBottom(15f);
            table.addCell(answerCell);
            paragraph.add(table);
        }
    }

    private void addSBSMatrixQuestion(Paragraph paragraph, JSONArray questionAnswers, JSONArray mdmTitles) {
        for (int j = 0; j < mdmTitles.size(); j++) {
            JSONObject mdmTitle = mdmTitles.getJSONObject(j);
            paragraph.add(getTextParagraph(mdmTitle.getString("title"), fontQuestion, tabOne));
            for (int k = 0; k < questionAnswers.size(); k++) {
                JSONObject questionAnswer = questionAnswers.getJSONObject(k);
                JSONObject answer = questionAnswer.getJSONArray("answers").getJSONObject(0);
                // A row is listed under the title whose orderNum equals its answer's numTasks.
                if (answer.getInteger("numTasks").equals(mdmTitle.getInteger("orderNum"))) {
                    paragraph.add(getTextParagraph(questionAnswer.getString("questionText"), fontOptions, tabTwo));
                    paragraph.add(getTextParagraph(answer.getString("answerText"), fontOptions, tabThree));
                }
            }
            // Spacing between matrix column groups.
            paragraph.add("  ");
        }
    }

    private void addTubePulseQuestion(Paragraph paragraph, JSONArray questionAnswers) {
        // Only the first question entry is read; each of its answers is one timed rating point.
        JSONArray pulses = questionAnswers.getJSONObject(0).getJSONArray("answers");
        for (int k = 0; k < pulses.size(); k++) {
            JSONObject pulse = pulses.getJSONObject(k);
            Phrase phrase = new Phrase();
            phrase.add(new Chunk("Seconds: " + pulse.getString("seconds"), fontOptions));
            phrase.add(new Chunk("\nRatting: " + pulse.getString("ratingText"), fontOptions));
            if (!Utils.stringIsNullOrEmpty(pulse.getString("comment"))) {
                phrase.add(new Chunk("\nComment: " + pulse.getString("comment"), fontOptions));
            }
            phrase.add(new Chunk("\n "));

            PdfPCell cell = new PdfPCell(phrase);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setPaddingLeft(tabTwo);
            cell.setPaddingBottom(5f);
            PdfPTable table = newTable(1);
            table.addCell(cell);
            paragraph.add(table);
        }
    }

    /**
     * The section title, or the first question's text when there is none, with the first image of
     * that HTML above it.
     */
    private PdfPTable getSectionTitle(JSONObject section) throws Exception {
        String questionText = hasSectionText(section) ? section.getString("title")
                : section.getJSONArray("questionAnswers").getJSONObject(0).getString("questionText");
        PdfPTable table = newTable(5);
        ArrayList<String> imageList = PdfUtils.getImageSources(questionText);
        if (imageList.size() > 0) {
            addImageRow(table, imageList.get(0).replace("file://", ""), imageDimen);
        }
        PdfPCell cell = getTextCell(questionText, fontSection);
        cell.setColspan(5);
        cell.setPaddingBottom(15f);
        table.addCell(cell);
        return table;
    }

    private boolean hasSectionText(JSONObject section) {
        return !StringUtil.isEmpty(section.getString("title"));
    }

    /** The answer text, then its dynamic explode text and other option text when there are any. */
    private Paragraph getOptionParagraph(JSONObject answer, int leftIndentation) {
        PdfPTable table = newTable(1);
        table.addCell(getTextCell(answer.getString("answerText"), fontOptions));
        for (String extra : new String[]{answer.getString("dynamicExplodeText"), answer.getString("otherOptionText")}) {
            if (!StringUtil.isEmpty(extra)) {
                table.addCell(getTextCell("   " + extra, fontOptions));
            }
        }
        return getIndented(table, leftIndentation);
    }

    private Paragraph getTextParagraph(String text, Font font, int leftIndentation) {
        PdfPTable table = newTable(1);
        PdfPCell cell = getTextCell(text, font);
        cell.setPaddingBottom(5f);
        table.addCell(cell);
        return getIndented(table, leftIndentation);
    }

    private Paragraph getIndented(PdfPTable table, int leftIndentation) {
        Paragraph paragraph = new Paragraph();
        paragraph.add(table);
        paragraph.setIndentationLeft(leftIndentation);
        return paragraph;
    }

    /** A borderless, left-aligned cell with the text stripped of its HTML (a null font keeps the default). */
    private PdfPCell getTextCell(String text, Font font) {
        String plain = PdfUtils.getHtmlSanitizeText(text == null ? "" : text);
        PdfPCell cell = new PdfPCell(font == null ? new Phrase(plain) : new Phrase(plain, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    private PdfPTable newTable(int columns) {
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);
        return table;
    }

    /** One row of five cells with the image in the first (leftmost) one. */
    private void addImageRow(PdfPTable table, String imagePath, int dimen) {
        for (int i = 0; i < 5; i++) {
            PdfPCell cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPaddingLeft(tabOne);
            if (i == 0) {
                cell.addElement(GenerateRtlPdf.getImageFromPath(imagePath, dimen, dimen));
            }
            table.addCell(cell);
        }
    }

    /**
     * Uploaded files are read from the save path, other absolute URLs from the local image folder,
     * both by file name; any other value is a path already.
     */
    private String getLocalImagePath(JSONObject section, String imageUrl) {
        if (PdfUtils.isUploadQuestion(section)) {
            return new FileLocationContext(mActivity).getSavePath() + "/" + FileUtilities.getFileNameFromURL(imageUrl);
        } else if (URLUtil.isValidUrl(imageUrl)) {
            return new File(TableHelper.imageLocation).getAbsolutePath() + "/" + FileUtilities.getFileNameFromURL(imageUrl);
        }
        return imageUrl;
    }

    /** Five stars, the full ones first from the left: a score of 3 gives three full and two empty. */
    private PdfPTable getStarTable(int starsSelected) throws Exception {
        PdfPTable table = new PdfPTable(5);
        table.setSpacingBefore(10f);
        table.setSpacingAfter(10f);
        table.setWidthPercentage(60);
        for (int i = 0; i < 5; i++) {
            Image star = getAssetImage(i < starsSelected ? "star_full.png" : "star_empty.png");
            star.scaleAbsolute(40, 40);
            PdfPCell cell = new PdfPCell(star, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPaddingBottom(10f);
            cell.setPaddingTop(10f);
            table.addCell(cell);
        }
        return table;
    }

    /** An image from the app's assets as it is stored there; null when it cannot be read. */
    private Image getAssetImage(String name) {
        try (InputStream in = mActivity.getAssets().open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return Image.getInstance(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
