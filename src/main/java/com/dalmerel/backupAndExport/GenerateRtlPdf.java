/*
 * Renders a survey response JSON as a right-to-left A4 PDF in the app's save folder. The
 * constructor picks three fonts from the response's languageId, and writePDF opens an iText
 * document with a page-event helper that draws the header image, survey title and footer on every
 * page. It then walks the surveyResponse sections in order: it may start a new page, lets
 * createPdf build one Paragraph per section from borderless tables laid out by question type, and
 * adds a divider image after it. Pictures come from local files, downsampled by
 * decodeSampledBitmapFromFile, or from app assets, and are re-encoded as PNG bytes for iText.
 */
package com.dalmerel.backupAndExport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.TableHelper;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * This class is responsible for converting the survey response to a right-to-left PDF document
 *
 * Its text cells run right to left, so iText puts the words in reading order and shapes Arabic.
 * iText mirrors the alignment of such a run: ALIGN_LEFT sets their text at the right edge.
 */

public class GenerateRtlPdf {

	private Activity mActivity;
	/**
	 * The three fonts are static, so the most recently constructed instance sets them for every
	 * instance; the table-building helpers read them when they build cells.
	 */
	private static Font fontSection;
	private static Font fontQuestion;
	private static Font fontOptions;
	/**
	 * Set by writePDF before any section is laid out; wantToCreateNewPage reads its vertical
	 * position, so it must not be called before writePDF.
	 */
	private PdfWriter writer;

	/**
	 * Indentation and padding widths in PDF points: tabOne for images, ranks and matrix titles,
	 * tabTwo for questions and answers under an untitled section, tabThree for answers under a
	 * titled section.
	 */
	private int tabOne = 15;
	private int tabTwo = 30;
	private int tabThree = 50;
	/**
	 * Largest side, in points, of a question or answer image; it is also the target size passed to
	 * the bitmap downsampler, and it sets how much room an image section needs before a page
	 * break.
	 */
	private int imageDimen = 100;

	private JSONObject responseJson;

	/**
	 * Decode the response object and set the Fonts.
	 * @param activity
	 * @param json
	 */
	public GenerateRtlPdf(Activity activity, JSONObject json) {
		// If json lacks languageId, getInteger yields null and the unboxing fails; the catch below
		// then leaves the fonts as they were.
		mActivity = activity;
		responseJson = json;
		try {
			//Font types: 1 = section, 2 = question, 3 = options
			fontSection = PdfUtils.getFont(json.getInteger("languageId"), 1);
			fontQuestion = PdfUtils.getFont(responseJson.getInteger("languageId"), 2);
			fontOptions = PdfUtils.getFont(responseJson.getInteger("languageId"), 3);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String writePDF(String pdfName) {

		Document document = null;
		try {
			// The file goes into the save folder from FileLocationContext, and the method returns
			// its absolute path when the export succeeds.
			File file = new File(new FileLocationContext(mActivity).getSavePath(), pdfName);

			if (!file.exists()) {
				file.createNewFile();
			}

			/**DEFINE DOCUMENT SIZE**/
			document = new Document(PageSize.A4, 0, 20, 50, 50);
			// A4 is 595 by 842 points; the margins are 0 left, 20 right, 50 top and 50 bottom, so
			// body text runs from x=0 to x=575.
			writer = PdfWriter.getInstance(document, new FileOutputStream(
					file.getAbsoluteFile()));

			//Define dimension for Header and Footer.
			Rectangle articleBorders = new Rectangle(5f, 54f, 580f, 788f);
			// The art box set next is read back by HeaderFooter and getHeaderImg to place the
			// header image and the title.
			HeaderFooter headerFooter = new HeaderFooter(mActivity, responseJson.getString("surveyName"));
			writer.setBoxSize("art", articleBorders);
			writer.setPageEvent(headerFooter);

			//Open document
			document.open();

			//Define a right-to-left column over the article box.
			ColumnText ct = new ColumnText(writer.getDirectContent());
			ct.setSimpleColumn(articleBorders);
			ct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

			/**Create PDF**/
			JSONArray sections = responseJson.getJSONArray("surveyResponse");
			// Sections are written in array order; for each one the page-break check runs first,
			// against the position the previous section left.
			for(int i = 0; i < sections.size(); i++) {

				if(wantToCreateNewPage(sections.getJSONObject(i))) {
					document.newPage();
				}

				createPdf(document, sections.getJSONObject(i));
				// A divider image follows every section, the last one included.
				getDividerLineImage(document);

			}

			/**DOCUMENT CLOSE**/
			document.close();

			// Each export under the same pdfName overwrites the previous file.
			return file.getAbsolutePath();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failed export still closes the document, and with it the file.
			PdfUtils.closeIfOpen(document);
		}

		// Reached only after an exception, so callers get null instead of a path.
		return null;
	}

	/**
	 * Decides whether the next section should start on a new page, from the space left on the
	 * current one.
	 */
	private boolean wantToCreateNewPage(JSONObject section) {
		//Get the current position of paragraph
		float yPos = writer.getVerticalPosition(false);
		Log.d("Morven", "Y Pos:" + yPos);
		// getVerticalPosition measures y upward from the bottom edge and the bottom margin is 50,
		// so below 150 fewer than 100 points of body space remain.
		if(yPos < 150) {
			// Image sections need yPos below imageDimen + 60 = 160 to break, so with yPos 155 a
			// smiley, image-chooser or upload section gets a new page while a text-only section
			// stays.
			return true;
		} else if((PdfUtils.isSmileyRattingOrThumbsUpDownQuestion(section) || PdfUtils.isImageChooserQuestion(section) || PdfUtils.isFileUploadQuestion(section)) && yPos < (imageDimen + 60)){
			//Next section contains Image so create new page if Image will go beyond the bound of current page.
			return true;
		}
		return false;
	}

	/**
	 * Builds one Paragraph for a section, heading first and then answers in the layout of the
	 * section's question type, and adds it to the document in a single call.
	 */
	private void createPdf(Document document, JSONObject section) throws Exception {

		Paragraph paragraph = new Paragraph();

		//Side by side matrix questions print their own titles instead of the section heading
		if(!PdfUtils.isSBSMatrixQuestion(section)) {
			paragraph.add(getSectionTitle(section));
		}

		JSONArray questionAnswers = section.getJSONArray("questionAnswers");

		if(PdfUtils.isStarRattingQuestion(section)) { //Star rating question

			addStarRatingQuestion(paragraph, questionAnswers);

		} else if(PdfUtils.isOrderingQuestion(section)) { //Ordering question

			addRankOrderQuestion(paragraph, questionAnswers);

		} else if(PdfUtils.isSBSMatrixQuestion(section)) { //Side By Side Matrix Question

			JSONArray mdmTitles = section.getJSONArray("mdmTitles");
			addSBSMatrixQuestion(paragraph, questionAnswers, mdmTitles);

		} else if (PdfUtils.isTubePulseQuestion(section)){ //Tunnel And Tube Question

			addTubePulseQuestion(paragraph, questionAnswers);

		} else { //All other question types are handled here.

			// Default layout: every answer of every question, each as an optional image row
			// followed by its answer text.
			for (int j = 0; j < questionAnswers.size(); j++) {

				JSONArray answers = questionAnswers.getJSONObject(j).getJSONArray("answers");

				for(int k = 0; k < answers.size(); k++) {

					if(answers.getJSONObject(k).containsKey("imageUrl")){
						String imageRelativePath = answers.getJSONObject(k).getString("imageUrl");
						// Paths from upload questions are resolved into the save folder and valid
						// URLs into the image folder, both by file name only; any other value is
						// used as a local path unchanged.
						String imageLocalPath = imageRelativePath;

						if(PdfUtils.isUploadQuestion(section)) {
							FileLocationContext fileLocationContext = new FileLocationContext(mActivity);
							String savePath = fileLocationContext.getSavePath();
							imageLocalPath = savePath + "/" + FileUtilities.getFileNameFromURL(imageRelativePath);
						} else if(URLUtil.isValidUrl(imageRelativePath)) {
							imageLocalPath = new File(TableHelper.imageLocation).getAbsolutePath() + "/" + FileUtilities.getFileNameFromURL(imageRelativePath);
						}

						//Instead of ADD Image here to Paragraph we will add to Table.
						PdfPTable cellTable = new PdfPTable(5);
						cellTable.setWidthPercentage(100);

						// Five borderless columns with the image only in the last one; the table
						// itself runs left to right, so the image sits in the rightmost fifth of
						// the width.
						for(int imageIndex = 0; imageIndex < 5; imageIndex++) {
							PdfPCell cellImageCol = new PdfPCell();
							cellImageCol.setColspan(1);
							cellImageCol.setBorder(Rectangle.NO_BORDER);
							cellImageCol.setPaddingRight(tabOne);
							cellImageCol.setHorizontalAlignment(Element.ALIGN_RIGHT);
							if(imageIndex == 4) {
								cellImageCol.addElement(getImageFromPath(imageLocalPath, imageDimen, imageDimen));
							}
							cellTable.addCell(cellImageCol);
						}

						paragraph.add(cellTable);

					}

					if(answers.getJSONObject(k).containsKey("answerText")) {
						// Answers under a titled section indent 50 points, else 30, so they sit
						// deeper than the question heading.
						paragraph.add(getOptionParagraph(answers.getJSONObject(k), hasSectionText(section)? tabThree : tabTwo));
					}

				}
			}
		}

		/**ADD PARAGRAPH TO DOCUMENT**/
		document.add(paragraph);
	}

	/**
	 * Each question gets its text row and a row of five stars built from the first answer's
	 * answerText, parsed as a whole number.
	 */
	private void addStarRatingQuestion(Paragraph paragraph, JSONArray questionAnswers) throws DocumentException {
		for (int j = 0; j < questionAnswers.size(); j++) {
			String question = questionAnswers.getJSONObject(j).getString("questionText");
			paragraph.add(getOptionParagraph(question , tabTwo));
			JSONArray answers = questionAnswers.getJSONObject(j).getJSONArray("answers");
			String ratingScore = answers.getJSONObject(0).getString("answerText");
			try {
				// A blank or non-numeric score throws NumberFormatException, which the catch below
				// swallows, so the question then shows no stars.
				int score = Integer.parseInt(ratingScore);
				paragraph.add(addStarImage(score));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first question's answers are read; each answer becomes one table with an optional
	 * image row and then a rank and answer row.
	 */
	private void addRankOrderQuestion(Paragraph paragraph, JSONArray questionAnswers) throws DocumentException {
		JSONArray answers = questionAnswers.getJSONObject(0).getJSONArray("answers");
		for(int k = 0; k < answers.size(); k++) {
			String answerText = answers.getJSONObject(k).getString("answerText");
			String rank = answers.getJSONObject(k).getString("value");

			PdfPTable cellTable = new PdfPTable(5);
			cellTable.setWidthPercentage(100);

			// Answers whose imageUrl contains "image-not-uploaded" get no image row; the rest show
			// their image at half size, 50 points.
			if(answers.getJSONObject(k).containsKey("imageUrl") && !answers.getJSONObject(k).getString("imageUrl").contains("image-not-uploaded")){
				String imageRelativePath = answers.getJSONObject(k).getString("imageUrl");
				String imageLocalPath = new File(TableHelper.imageLocation).getAbsolutePath() + "/" + FileUtilities.getFileNameFromURL(imageRelativePath);

				for (int imageIndex = 0; imageIndex < 5; imageIndex++) {
					PdfPCell cellImageCol = new PdfPCell();
					cellImageCol.setColspan(1);
					cellImageCol.setPaddingRight(tabOne);
					cellImageCol.setBorder(Rectangle.NO_BORDER);
					if (imageIndex == 4) {
						cellImageCol.addElement(getImageFromPath(imageLocalPath, imageDimen/2, imageDimen/2));
					}
					cellTable.addCell(cellImageCol);
				}
			}

			// The rank takes one of the five columns and the answer the other four; with an image
			// row above, these two cells wrap into a second row.
			PdfPCell cellOption = new PdfPCell(new Phrase(rank));
			cellOption.setBorder(Rectangle.NO_BORDER);
			cellOption.setColspan(1);
			cellOption.setPaddingLeft(tabOne);
			cellTable.addCell(cellOption);

			PdfPCell cellAnswer = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(answerText), fontOptions));
			cellAnswer.setColspan(4);
			cellAnswer.setPaddingBottom(15f);
			cellAnswer.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellAnswer.setHorizontalAlignment(Element.ALIGN_LEFT);
			cellAnswer.setBorder(Rectangle.NO_BORDER);
			cellTable.addCell(cellAnswer);

			paragraph.add(cellTable);
		}
	}

	/**
	 * Lists each side-by-side matrix title, then each question whose first answer's numTasks
	 * equals that title's orderNum, as question text at 30 points and answer text at 50.
	 */
	private void addSBSMatrixQuestion(Paragraph paragraph, JSONArray questionAnswers, JSONArray mdmTitles) throws DocumentException {
		for (int j = 0; j < mdmTitles.size(); j++) {
			JSONObject mdmTitle = mdmTitles.getJSONObject(j);
			String title = mdmTitle.getString("title");
			paragraph.add(getMatrixQuestionTitle(title, tabOne));

			for(int k = 0; k < questionAnswers.size(); k++) {
				JSONObject questionAnswer = questionAnswers.getJSONObject(k);
				JSONObject answer = questionAnswers.getJSONObject(k).getJSONArray("answers").getJSONObject(0);

				// Every question is checked against every title, so a question appears under each
				// title whose orderNum matches, and under none if none matches.
				if(answer.getInteger("numTasks").equals(mdmTitle.getInteger("orderNum"))) {
					String question = questionAnswer.getString("questionText");
					paragraph.add(getOptionParagraph(question, tabTwo));
					paragraph.add(getOptionParagraph(answer.getString("answerText"), tabThree));
				}
			}

			// Adds blank text after each title's group to separate the groups.
			paragraph.add("  ");

		}
	}

	/**
	 * Writes one borderless cell per pulse entry of the first question: seconds, rating and, when
	 * not empty, the comment on separate lines, then a blank line.
	 */
	private void addTubePulseQuestion(Paragraph paragraph, JSONArray questionAnswers) throws DocumentException {
		JSONArray tubePulseAnswers = questionAnswers.getJSONObject(0).getJSONArray("answers");
		for(int k = 0; k < tubePulseAnswers.size(); k++) {
			JSONObject pulse = tubePulseAnswers.getJSONObject(k);
			Paragraph tabParagraph = new Paragraph();
			tabParagraph.add(new Chunk("Seconds: " + pulse.getString("seconds"), fontOptions));
			tabParagraph.add(new Chunk("\nRatting: " + pulse.getString("ratingText"), fontOptions));
			if(!Utils.stringIsNullOrEmpty(pulse.getString("comment")))
				tabParagraph.add(new Chunk("\nComment: " + pulse.getString("comment"), fontOptions));
			tabParagraph.add(new Chunk("\n "));

			PdfPTable cellTable = new PdfPTable(1);
			cellTable.setWidthPercentage(100);
			Phrase phrase = new Phrase();
			phrase.add(tabParagraph);
			PdfPCell cell = new PdfPCell(phrase);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPaddingRight(tabTwo);
			cell.setPaddingBottom(5f);
			cellTable.addCell(cell);

			paragraph.add(cellTable);
		}
	}


	/**
	 * Builds the heading as a five-column table: an optional row with the first image found in the
	 * heading text, then that text across all five columns.
	 */
	private Paragraph getSectionTitle(JSONObject section) throws Exception{
		Paragraph titleParagraph = new Paragraph();

		String questionText = getQuestionText(section);

		PdfPTable cellTable = new PdfPTable(5);
		cellTable.setWidthPercentage(100);

		//Create Image Table
		ArrayList<String> imageList = PdfUtils.getImageSources(questionText);
		if(imageList.size() > 0) {
			String localFilePath = imageList.get(0).replace("file://", "");
			for(int i = 0; i < 5; i++) {
				PdfPCell cellImageCol = new PdfPCell();
				cellImageCol.setColspan(1);
				cellImageCol.setBorder(Rectangle.NO_BORDER);
				cellImageCol.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if(i == 4) {
					cellImageCol.addElement(getImageFromPath(localFilePath, imageDimen, imageDimen));
				}
				cellTable.addCell(cellImageCol);
			}
		}

		//Create HTML Text Table
		PdfPCell cellQuestion = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(questionText), fontSection));
		cellQuestion.setColspan(5);
		cellQuestion.setPaddingBottom(15f);
		cellQuestion.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cellQuestion.setHorizontalAlignment(Element.ALIGN_LEFT);
		cellQuestion.setBorder(Rectangle.NO_BORDER);
		cellTable.addCell(cellQuestion);

		titleParagraph.add(cellTable);
		return titleParagraph;
	}

	/**
	 * Wraps a side-by-side matrix title in a full-width single-cell table in the question font,
	 * indented from the right.
	 */
	private Paragraph getMatrixQuestionTitle(String title, int rightIndentation) {
		Paragraph paragraph = new Paragraph();

		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(title), fontQuestion));
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);

		paragraph.add(table);
		paragraph.setIndentationRight(rightIndentation);

		return paragraph;
	}

	/**
	 * Wraps plain text in a full-width single-cell table in the options font, indented from the
	 * right by the given points.
	 */
	private Paragraph getOptionParagraph(String answerText, int rightIndentation) {
		Paragraph paragraph = new Paragraph();

		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(answerText), fontOptions));
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPaddingBottom(5f);
		table.addCell(cell);

		paragraph.add(table);
		paragraph.setIndentationRight(rightIndentation);

		return paragraph;
	}

	/**
	 * Same as the text overload but for an answer object: the answer text, then dynamicExplodeText
	 * and otherOptionText, each on its own row when not empty.
	 */
	private Paragraph getOptionParagraph(JSONObject answer, int rightIndentation) {
		String answerText = answer.getString("answerText");
		String dynamicExplodeText = answer.getString("dynamicExplodeText");
		String otherOptionText = answer.getString("otherOptionText");

		Paragraph paragraph = new Paragraph();

		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);

		//Add Answer Text
		PdfPCell cell = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(answerText), fontOptions));
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);

		//Add dynamicExplodeText
		if(!StringUtil.isEmpty(dynamicExplodeText)) {
			// Three spaces are added to the text before it is sanitized.
			cell = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(dynamicExplodeText + "   "), fontOptions));
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}

		//Add otherOptionText
		if(!StringUtil.isEmpty(otherOptionText)) {
			cell = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(otherOptionText + "   "), fontOptions));
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}

		paragraph.add(table);
		paragraph.setIndentationRight(rightIndentation);

		return paragraph;
	}

	/**
	 * Loads the divider asset, re-encodes it as PNG and adds it at its own size; if the asset
	 * cannot be read the divider is skipped.
	 */
	private void getDividerLineImage(Document document) throws DocumentException {
		try (InputStream asset = mActivity.getAssets().open("divider_1.png")) {
			Bitmap bitmapImage = BitmapFactory.decodeStream(asset);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image image = Image.getInstance(stream.toByteArray());
			document.add(image);
		} catch (IOException e) {
			//Do nothing..
		}
	}

	/**
	 * The heading is the section title when it is set, else the first question's text.
	 */
	private String getQuestionText(JSONObject section) {
		if(hasSectionText(section)) {
			return section.getString("title");
		} else {
			return section.getJSONArray("questionAnswers").getJSONObject(0).getString("questionText");
		}
	}

	/**
	 * A section counts as titled when its title is neither null nor empty by StringUtil.isEmpty.
	 */
	private boolean hasSectionText(JSONObject section) {
		return !StringUtil.isEmpty(section.getString("title"));
	}

	/**
	 * Wraps an image at the given size in a paragraph indented 15 points from the left.
	 */
	private Paragraph addImage(String imageUrl, int dimX, int dimy) throws DocumentException {
		Paragraph paragraph = new Paragraph();
		paragraph.setIndentationLeft(tabOne);
		paragraph.add(getImageFromPath(imageUrl, dimX, dimy));
		return paragraph;
	}

	/**
	 * Decodes the file downsampled to about the requested size, re-encodes it as PNG at quality 80
	 * and shrinks it to fit the box only if it is still larger; returns null if the file cannot be
	 * decoded or any step throws.
	 */
	static Image getImageFromPath(String imagePath, int reqWidth, int reqHeight) {
		try {
			Bitmap bitmapImage = decodeSampledBitmapFromFile(imagePath, reqWidth, reqHeight);

			if (bitmapImage != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmapImage.compress(Bitmap.CompressFormat.PNG, 80, stream);
				Image image = Image.getInstance(stream.toByteArray());
				if(image.getHeight() > reqHeight || image.getWidth() > reqWidth) {
					image.scaleToFit(reqWidth, reqHeight);
				}
				return image;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds a 60% wide row of five 40-pixel stars where the first starsSelected are full; a score
	 * of 0 or less shows five empty stars and 5 or more shows five full.
	 */
	private PdfPTable addStarImage(int starsSelected) throws DocumentException, IOException {
		ArrayList<Image> listImage = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			if (i < starsSelected) {
				listImage.add(getStarImage("star_full.png"));
			} else {
				listImage.add(getStarImage("star_empty.png"));
			}
		}
		PdfPTable table = new PdfPTable(5);
		table.setSpacingBefore(10f);
		table.setSpacingAfter(10f);
		table.setWidthPercentage(60);
		table.setWidths(new float[]{1, 1, 1, 1, 1});

		// Cells are added from index 4 down to 0 in a left-to-right table, so the full stars end
		// up on the right: a score of 3 gives empty, empty, full, full, full from left to right.
		for (int i = 4; i >= 0; i--) {
			PdfPCell cell = new PdfPCell(listImage.get(i), false);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingBottom(10f);
			cell.setPaddingTop(10f);
			table.addCell(cell);
		}

		return table;

	}

	/**
	 * Reads a star asset, scales it to 40 by 40 pixels and returns it as PNG bytes; a missing
	 * asset throws IOException to the caller.
	 */
	private Image getStarImage(String imgPath) throws DocumentException, IOException {
		Bitmap myBitmap;
		try (InputStream asset = mActivity.getAssets().open(imgPath)) {
			myBitmap = BitmapFactory.decodeStream(asset);
		}
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(myBitmap, 40, 40, true);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Image.getInstance(stream.toByteArray());
	}

	/**
	 * Page-event helper: iText calls onEndPage as each page is finished, and it draws the header
	 * background, the survey title and the footer image there.
	 */
	static class HeaderFooter extends PdfPageEventHelper {

		int pagenumber;
		Phrase[] header = new Phrase[2];
		Activity activity;
		private String surveyTitle;

		public HeaderFooter(Activity activity, String surveyTitle) {
			this.activity = activity;
			this.surveyTitle = surveyTitle;
		}

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) {
			header[0] = new Phrase("Movie history");
		}

		@Override
		public void onChapter(
				PdfWriter writer, Document document,
				float paragraphPosition, Paragraph title) {
			header[1] = new Phrase(title.getContent());
			pagenumber = 1;
		}

		public void onStartPage(PdfWriter writer, Document document) {
			pagenumber ++;
		}

		public void onEndPage(PdfWriter writer, Document document) {

			//Create background Image for Header
			try {
				writer.getDirectContent().addImage(getHeaderImg(activity, writer));
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			Font titleFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 20, Font.BOLD, new BaseColor(255, 255, 255));
			Chunk chunk = new Chunk(surveyTitle, titleFont);
			Phrase phrase = new Phrase();
			phrase.add(chunk);

			Rectangle rect = writer.getBoxSize("art");
			// The title is drawn centred on the art box at x = (5 + 580) / 2 = 292.5 and 25 points
			// above its top, so y = 813, in bold white Times 20 over the header image.
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_CENTER, phrase,
					(rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 25,
					0);

			try {
				writer.getDirectContent().addImage(getFooterImg(activity));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the header asset, re-encodes it as PNG, fits it inside 600 by 100 points keeping its
	 * aspect, and places its lower-left corner at x=0, 3 points above the art box top; returns
	 * null on a read or image error.
	 */
	public static Image getHeaderImg(Activity activity, PdfWriter writer) {
		Image img;
		try (InputStream asset = activity.getAssets().open("header_bg.png")) {
			Rectangle rect = writer.getBoxSize("art");
			Bitmap myBitmap = BitmapFactory.decodeStream(asset);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			img = Image.getInstance(stream.toByteArray());
			//Resize image to fit the header area
			img.scaleToFit(600, 100);
			img.setAbsolutePosition(0, rect.getTop() + 3);
			return img;
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Like getHeaderImg, but places the image at the page's lower-left corner.
	 */
	public static Image getFooterImg(Activity activity) {
		Image img;
		try (InputStream asset = activity.getAssets().open("footer.png")) {
			Bitmap myBitmap = BitmapFactory.decodeStream(asset);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			img = Image.getInstance(stream.toByteArray());
			img.scaleToFit(600, 100);
			img.setAbsolutePosition(0, 0);
			return img;
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Decodes the image with the largest power-of-two sampling that still keeps both sides at or
	 * above the requested ones; returns what BitmapFactory.decodeFile returns.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in; they are -1 when
		// the file cannot be decoded, so the loop below does not run.
		BitmapFactory.decodeFile(imagePath, options);

		// Halve the size while both sides stay at least the requested ones, so a camera photo is
		// not decoded whole.
		options.inSampleSize = 1;
		// For a 4000 by 3000 photo and 100 by 100: 2, 4, 8 and 16 pass, since 4000/32 and 3000/32
		// are still at least 100; 3000/64 = 46 fails, so a 250 by 187 bitmap is decoded.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}
}
