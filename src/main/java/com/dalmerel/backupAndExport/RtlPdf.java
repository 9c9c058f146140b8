/*
 * Renders a survey response, given as JSON, into a right-to-left A4 PDF in the app's save folder.
 * The constructor picks three fonts by the response's languageId. writePDF then feeds each entry
 * of surveyResponse through one RTL ColumnText bound to a fixed rectangle, starting a new page
 * when little room is left or when text overflows. createPdf builds each entry's paragraph from
 * its title, answer images resolved to local files, and answer text. HeaderFooter paints a header
 * image, the survey title and a footer image on every page, placed from the same rectangle stored
 * in the writer as the "art" box.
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
import java.net.MalformedURLException;
import java.util.ArrayList;

public class RtlPdf {
	/**
	 * Indents in PDF points. tabTwo and tabThree are used for answer text, tabThree being the
	 * deeper level.
	 */
	private int tabOne = 15;
	private int tabTwo = 30;
	private int tabThree = 50;
	/**
	 * Image box size, also used for the page-break rule: an image question needs imageDimen+60 =
	 * 160 points left in the column.
	 */
	private int imageDimen = 100;

	private Activity mActivity;
	/**
	 * These are static, so every instance shares them and the latest constructor call sets them
	 * for all. If getFont throws part way, the fonts not yet set keep their earlier values.
	 */
	private static Font fontSection,fontQuestion,fontOptions;
	private JSONObject responseJson;
	private PdfWriter writer;

	public RtlPdf(Activity activity, JSONObject responseJson) {
		this.mActivity = activity;
		this.responseJson = responseJson;
		try {
			fontSection = PdfUtils.getFont(responseJson.getInteger("languageId"),1);
			fontQuestion = PdfUtils.getFont(responseJson.getInteger("languageId"),2);
			fontOptions = PdfUtils.getFont(responseJson.getInteger("languageId"),3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the PDF as pdfName in the save path and returns its path on success. Any exception
	 * is logged and null is returned instead.
	 */
	public String writePDF(String pdfName) {
		Document document = null;
		try {
			
	        File myFile = new File(new FileLocationContext(mActivity).getSavePath(), pdfName);
	        if(!myFile.exists()) {
	            myFile.createNewFile();
	        }
			document = new Document(PageSize.A4,0, 20, 50, 50);
			writer = PdfWriter.getInstance(document, new FileOutputStream(myFile.getAbsoluteFile()));
			// A4 is 595 by 842 points, so this column leaves 54 points below for the footer and 54
			// above. HeaderFooter reads the same rectangle back through the "art" box to place the
			// header at its top.
			Rectangle rect = new Rectangle(5, 54, 580, 788);

			HeaderFooter event = new HeaderFooter(mActivity,responseJson.getString("surveyName"));
			// The box must be registered before any page ends, because onEndPage calls
			// writer.getBoxSize("art") to place the header image and title.
			writer.setBoxSize("art", rect);
			writer.setPageEvent(event);
			document.open();
			ColumnText ct = new ColumnText(writer.getDirectContent());
			ct.setSimpleColumn(rect);
			// RTL run direction is set once on the column and applies to every element added to
			// it.
			ct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			JSONArray surveyArray = responseJson.getJSONArray("surveyResponse");
			for(int index = 0; index < surveyArray.size();index++){
				JSONObject jsonObject = surveyArray.getJSONObject(index);
				// The page check reads where the column has got to: each item is laid out below
				// as soon as it is added.
				if(wantToCreateNewPage(ct, jsonObject)){
					document.newPage();
					// setSimpleColumn also resets the column's y line to the rectangle's top, 788,
					// so the new page starts filling from the top.
					ct.setSimpleColumn(rect);
				}
				Paragraph item = createPdf(jsonObject);
				item.add(getDividerLineImage());
				ct.addElement(item);
				// go() lays out only inside one rect: what does not fit goes on at the top of a
				// new page.
				while(ColumnText.hasMoreText(ct.go())){
					document.newPage();
					ct.setSimpleColumn(rect);
				}
			}
			document.close();
			return myFile.getAbsolutePath();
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
		return null;
	}

	/**
	 * Takes the column's current y line, measured from the page bottom, which drops as content is
	 * laid out. It returns true when the next entry should start on a fresh page.
	 */
	private boolean wantToCreateNewPage(ColumnText ct, JSONObject surveyResponse){
		float y = ct.getYLine();
		Log.d("RtlPdf", "Y Pos:"+y);
		// The 150 test comes first, so the image rule only matters for y between 150 and 160. For
		// example, at y = 155 a text entry stays on the page while a smiley, image chooser or file
		// upload entry moves to the next one.
		if(y < 150){
			return true;
		}

		// Image-based answers need room for the image on the current page
		if((PdfUtils.isSmileyRattingOrThumbsUpDownQuestion(surveyResponse) || PdfUtils.isImageChooserQuestion(surveyResponse) ||  PdfUtils.isFileUploadQuestion(surveyResponse)) && y < (imageDimen+60)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Builds one entry as a single Paragraph. For each answer in each questionAnswers item, any
	 * image comes first and then the answer text with its extras.
	 */
	private Paragraph createPdf(JSONObject jsonObject) throws Exception {
		Paragraph paragraph = new Paragraph();

		// Side-by-side matrix entries get no section title.
		if(!PdfUtils.isSBSMatrixQuestion(jsonObject)) {
			paragraph.add(getSectionTitle(jsonObject));
		}

		JSONArray questionAnswer = jsonObject.getJSONArray("questionAnswers");
		for(int index = 0; index < questionAnswer.size(); index++){
			JSONArray answers = questionAnswer.getJSONObject(index).getJSONArray("answers");

			for (int index1 = 0; index1 < answers.size(); index1++) {
				// Image paths are rewritten by question type. Upload questions look in the save
				// folder, other answers whose URL is valid look in TableHelper.imageLocation, and
				// any other string is used as a path unchanged. Only the file name from the URL is
				// kept.
				if (answers.getJSONObject(index1).containsKey("imageUrl")) {
					String imageUrl = answers.getJSONObject(index1).getString("imageUrl");
					if (PdfUtils.isUploadQuestion(jsonObject)) {
						FileLocationContext fileLocationContext = new FileLocationContext(mActivity);
						imageUrl = fileLocationContext.getSavePath() + "/" + FileUtilities.getFileNameFromURL(imageUrl);
					} else if (URLUtil.isValidUrl(imageUrl)) {
						imageUrl = new File(TableHelper.imageLocation).getAbsolutePath() + "/" + FileUtilities.getFileNameFromURL(imageUrl);
					}

					Image image = getImageFromPath(imageUrl, 80, 80);
					paragraph.add(image);
				}

				if (answers.getJSONObject(index1).containsKey("answerText")) {
					paragraph.add(getOptionParagraph(answers.getJSONObject(index1), hasSectionText(jsonObject) ? tabThree : tabTwo));
				}
			}
			
		}
		return paragraph;
	}

	/**
	 * For each question, adds its text and then a five-star row for the first answer's value. A
	 * value that is not an integer is logged and its star row is left out.
	 */
	private void addStarRatingQuestion(ColumnText ct, JSONArray questionAnswer) throws DocumentException{
		for(int questionIndex = 0; questionIndex < questionAnswer.size(); questionIndex++){
			Paragraph option = getOptionParagraph(questionAnswer.getJSONObject(questionIndex).getString("questionText"),tabTwo);
			ct.addElement(option);
			//Add Star Image
			String answer = questionAnswer.getJSONObject(questionIndex).getJSONArray("answers").getJSONObject(0).getString("answerText");
			try {
				PdfPTable element = addStarImage(Integer.parseInt(answer));
				ct.addElement(element);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each ranked answer becomes a five-column table. An optional image row spans all five
	 * columns, then the answer text takes four columns and the rank value takes the last one,
	 * right-aligned.
	 */
	private void addRankOrderQuestion(ColumnText ct, JSONArray questionAnswer) throws DocumentException{
		JSONArray answers = questionAnswer.getJSONObject(0).getJSONArray("answers");
		PdfPTable option;
		for(int index = 0; index < answers.size(); index++){
			String answer = answers.getJSONObject(index).getString("answerText");
			String rankValue = answers.getJSONObject(index).getString("value");
			
			option = new PdfPTable(5);
			option.setWidthPercentage(100);

			if (answers.getJSONObject(index).containsKey("imageUrl") 
					&& !answers.getJSONObject(index).getString("imageUrl").contains("image-not-uploaded")) {
				String imageUrl = answers.getJSONObject(index).getString("imageUrl");
				imageUrl = new File(TableHelper.imageLocation).getAbsolutePath() + "/" + FileUtilities.getFileNameFromURL(imageUrl);

				PdfPCell img = new PdfPCell();				
				img.setColspan(5);
				img.setPaddingLeft(tabTwo);				
				img.setBorder(Rectangle.NO_BORDER);

				Image image = getImageFromPath(imageUrl, imageDimen/2, imageDimen/2);								
				img.addElement(image);
				option.addCell(img);
			}
			
			PdfPCell htmlContent = new PdfPCell(new Phrase(PdfUtils.getHtmlSanitizeText(answer)));
			htmlContent.setColspan(4);
			htmlContent.setPaddingBottom(15);
			htmlContent.setPaddingLeft(tabTwo);
			htmlContent.setBorder(Rectangle.NO_BORDER);
			option.addCell(htmlContent);			
			
			PdfPCell valueCell = new PdfPCell(new Phrase(rankValue));
			valueCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			valueCell.setBorder(Rectangle.NO_BORDER);			
			option.addCell(valueCell);			
			
			Paragraph item = new Paragraph();
			item.add(option);
			
			ct.addElement(item);
			ct.go();
		}
	}

	/**
	 * For each main title, prints the title and then every question whose first answer's numTasks
	 * equals that title's orderNum, followed by its answer at a deeper indent.
	 */
	private void addSBSMatrixQuestion(ColumnText ct, JSONArray questionAnswer,JSONArray sbsMatrixMainTitle) throws DocumentException {
		for(int mdmIndex = 0; mdmIndex < sbsMatrixMainTitle.size();mdmIndex++){
			JSONObject mainTitle = sbsMatrixMainTitle.getJSONObject(mdmIndex);

			Paragraph itemTitle = getQuestionTitle(mainTitle.getString("title"),tabOne);
			ct.addElement(itemTitle);

			ct.go();

			for (int qaIndex = 0; qaIndex < questionAnswer.size(); qaIndex++) {
				JSONObject mdmValue = questionAnswer.getJSONObject(qaIndex);
				JSONObject answer = mdmValue.getJSONArray("answers").getJSONObject(0);

				// The values are compared with Integer.equals, so boxed Integers are compared by
				// value rather than by reference.
				if(answer.getInteger("numTasks").equals(mainTitle.getInteger("orderNum"))) {
					itemTitle = getOptionParagraph(mdmValue.getString("questionText"),tabTwo);
					ct.addElement(itemTitle);
					itemTitle = getOptionParagraph(answer.getString("answerText"),tabThree);
					ct.addElement(itemTitle);
				}
			}
		}
		ct.go();
	}

	/**
	 * Each answer becomes one indented paragraph with its seconds and rating, plus a comment line
	 * when the comment is not null or empty.
	 */
	private void addTubePulseQuestion(ColumnText ct, JSONArray questionAnswer) throws DocumentException {
		JSONArray answers = questionAnswer.getJSONObject(0).getJSONArray("answers");
		for (int index = 0; index < answers.size(); index++) {
			JSONObject jsonObject = answers.getJSONObject(index);
			Paragraph p = new Paragraph();
			p.add(new Chunk("Seconds: " + jsonObject.getString("seconds"), fontOptions));
			p.add(new Chunk("\nRatting: " + jsonObject.getString("ratingText"), fontOptions));

			if (!Utils.stringIsNullOrEmpty(jsonObject.getString("comment")))
				p.add(new Chunk("\nComment: " + jsonObject.getString("comment"), fontOptions));

			// The trailing blank line spaces one answer's paragraph from the next.
			p.add(new Chunk("\n "));

			p.setIndentationLeft(tabOne);
			ct.addElement(p);
		}
		ct.go();
	}

	/**
	 * Takes the title or first question text from getQuestionText, runs it through the HTML
	 * sanitiser and two PdfUtils text conversions in turn, and sets it in the section font.
	 */
	private Paragraph getSectionTitle(JSONObject jsonObject) throws Exception{
		String questionStr = getQuestionText(jsonObject);
		String title = PdfUtils.getHtmlSanitizeText(questionStr);
		title = PdfUtils.getUnicode(title);
		title = PdfUtils.removeUTFCharacters(title).toString();
		return new Paragraph(title,fontSection);
	}

	private Paragraph getQuestionTitle(String text,int indentLeft){
		Paragraph item = new Paragraph(text,fontQuestion);
		item.setIndentationLeft(indentLeft);
		return item;
	}

	private Paragraph getOptionParagraph(String text, int indentLeft) {
		Paragraph item = new Paragraph(text, fontOptions);
		item.setIndentationLeft(indentLeft);
		return item;
	}

	/**
	 * The answer text gets three leading spaces. Each non-empty extra, dynamicExplodeText and
	 * otherOptionText, goes on its own line after four spaces.
	 */
	private Paragraph getOptionParagraph(JSONObject jsonObject, int indentLeft) {
		String text = jsonObject.getString("answerText");
		String dynamicExplodeText = jsonObject.getString("dynamicExplodeText");
		String otherOptionText = jsonObject.getString("otherOptionText");
		
		Paragraph  p = new Paragraph();
		p.add(new Chunk("   " + text, fontOptions));
		
		if (!StringUtil.isEmpty(dynamicExplodeText)) 
			p.add(new Chunk("\n    " + dynamicExplodeText, fontOptions));
		
		if (!StringUtil.isEmpty(otherOptionText))
			p.add(new Chunk("\n    " + otherOptionText, fontOptions));
		
		return p;
	}

	/**
	 * Returns null when the divider asset cannot be opened.
	 */
	private Image getDividerLineImage() throws DocumentException {
		Image divider = null;
		try {
			Bitmap finalBitmap = BitmapFactory.decodeStream(mActivity.getAssets().open("divider_1.png"));
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			divider = Image.getInstance(bStream.toByteArray());
		} catch (IOException e) {
			// Divider is optional; return null when the asset cannot be read
		}
		return divider;
	}

	/**
	 * Uses the entry's own title when it is not empty. Otherwise it uses the first question's
	 * text, so an entry with neither a title nor any questionAnswers throws.
	 */
	private String getQuestionText(JSONObject jsonObject){
		if(hasSectionText(jsonObject)){
			return jsonObject.getString("title");
		}else{
			JSONArray question = jsonObject.getJSONArray("questionAnswers");
			return question.getJSONObject(0).getString("questionText");
		}
	}

	private boolean hasSectionText(JSONObject jsonObject){
		return !StringUtil.isEmpty(jsonObject.getString("title"));
	}
	
	/**
	 * Returns null when the file cannot be decoded or any step throws. Images larger than the
	 * requested box are shrunk with their aspect ratio kept, so a 160 by 120 decode with an 80 by
	 * 80 box becomes 80 by 60. Smaller images keep their size.
	 */
	private Image getImageFromPath(String filepath, int reqWidth, int reqHeight) {
		Image image = null;
		try {
	        Bitmap finalBm = decodeSampledBitmapFromFile(filepath,reqWidth,reqHeight);
	        if(finalBm != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Android ignores the quality argument for PNG, which is lossless.
				finalBm.compress(Bitmap.CompressFormat.PNG, 80, stream);
				image = Image.getInstance(stream.toByteArray());
				if(image.getHeight() > reqHeight || image.getWidth() > reqWidth){
					image.scaleToFit(reqWidth, reqHeight);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Fills the first rattingVal slots with full stars and the rest with empty ones. For example,
	 * 3 gives three full and two empty stars, 0 or less gives five empty, and 7 gives five full.
	 * The five equal cells share 60% of the column width.
	 */
	private PdfPTable addStarImage(int rattingVal)throws DocumentException,IOException {
		ArrayList<Image> listofStar = new ArrayList<>();
		for(int index = 0; index < 5; index++){
			if(index < rattingVal){
				listofStar.add(getStarImage("star_full.png"));
			}else{
				listofStar.add(getStarImage("star_empty.png"));
			}
		}
		PdfPTable pt = new PdfPTable(5);
		pt.setSpacingBefore(10f);
		pt.setSpacingAfter(10f);
		pt.setWidthPercentage(60);
		pt.setWidths(new float[]{1f,1f,1f,1f,1f});

		for(int index = 0; index < 5; index++){
			PdfPCell cell = new PdfPCell(listofStar.get(index), false);
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.setPaddingBottom(10);
			cell.setPaddingTop(10);
			pt.addCell(cell);
		}
		return pt;
	}

	private Image getStarImage(String imageName)throws DocumentException,IOException{
		Bitmap originalBitmap = BitmapFactory.decodeStream(mActivity.getAssets().open(imageName));
		// Stars are rescaled to 40 by 40 pixels before being embedded.
		Bitmap scaled = Bitmap.createScaledBitmap(originalBitmap, 40, 40, true);
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		return Image.getInstance(bStream.toByteArray());
	}

	/**
	 * Scales the header asset to fit 600 by 100 and places its bottom edge 3 points above the art
	 * box, at 791 for the box used here. Returns null on failure.
	 */
	public static Image getHeaderImg(Activity activity,PdfWriter writer){
		try {
			Rectangle rect = writer.getBoxSize("art");
			Bitmap bitmap = BitmapFactory.decodeStream(activity.getAssets().open("header_bg.png"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    Image headerImg = Image.getInstance(stream.toByteArray());
			headerImg.scaleToFit(600,100);
			headerImg.setAbsolutePosition(0, rect.getTop()+3);
			return headerImg;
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
	 * Places the footer asset with its lower-left corner at the page origin, inside the 54-point
	 * band below the column.
	 */
	public static Image getFooterImg(Activity activity){
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(activity.getAssets().open("footer.png"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image footerImg = Image.getInstance(stream.toByteArray());
			footerImg.scaleToFit(600,100);
			footerImg.setAbsolutePosition(0,0);
			return footerImg;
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
	 * Decoded as GenerateRtlPdf decodes its images: at the largest power-of-two reduction that still
	 * keeps the image at least reqWidth by reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filepath,
			int reqWidth, int reqHeight) {
		return GenerateRtlPdf.decodeSampledBitmapFromFile(filepath, reqWidth, reqHeight);
	}

	/**
	 * Page event that decorates each finished page. pagenumber is incremented at every page start
	 * and reset to 1 when a chapter begins.
	 */
	static class HeaderFooter extends PdfPageEventHelper {
		int pagenumber;
		Phrase[] header = new Phrase[2];
		Activity activity;
		private String surveyTitle;

		public HeaderFooter(Activity activity,String surveyTitle) {
			this.activity = activity;
			this.surveyTitle = surveyTitle;
		}

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) {
			header[0] = new Phrase("Movie history");
		}

		@Override
		public void onChapter(PdfWriter writer, Document document,float paragraphPosition, Paragraph title) {
			header[1] = new Phrase(title.getContent());
			pagenumber = 1;
		}

		@Override
		public void onStartPage(PdfWriter writer, Document document) {
			pagenumber++;
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			
			try {
				writer.getDirectContent().addImage(getHeaderImg(activity,writer));
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			// The title is drawn after the header image, so it sits on top of the image. It is
			// white bold Times at 20 points, centred over the art box and 25 points above its top.
			Chunk header = new Chunk(surveyTitle, FontFactory.getFont(FontFactory.TIMES_ROMAN, 20f, Font.BOLD, new BaseColor(255,255,255)));
			Phrase headerPhrase = new Phrase();
			headerPhrase.add(header);
			Rectangle rect = writer.getBoxSize("art");
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_CENTER, headerPhrase,
					(rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 25, 0);

			try {
				writer.getDirectContent().addImage(getFooterImg(activity));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}	

	}

}
