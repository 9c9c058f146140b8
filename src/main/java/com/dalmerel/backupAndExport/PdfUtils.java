package com.dalmerel.backupAndExport;

import android.text.Html;

import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;
import com.dalmerel.model.QuestionType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfUtils {

    /**
     * Both fields must match, and the comparisons ignore case, so a subtype of "a" also counts.
     */
    static boolean isStarRattingQuestion (JSONObject mainObject) {
        return (mainObject.getString("questionType").equalsIgnoreCase("4") && mainObject.getString("questionSubType").equalsIgnoreCase("A"));
    }

    /**
     * The type test uses contentEquals, so it is case-sensitive and only a lowercase "c" passes,
     * while the subtype accepts "c" or "C".
     */
    static boolean isCSatStarQuestion (JSONObject mainObject) {
        return (mainObject.getString("questionType").contentEquals("c") && mainObject.getString("questionSubType").equalsIgnoreCase("C"));
    }

    static boolean isSBSMatrixQuestion (JSONObject mainObject) {
        return (mainObject.getString("questionType").equalsIgnoreCase(QuestionType.MULTI_DIMENSION_MATRIX));
    }

    static boolean isUploadQuestion(JSONObject mainObject) {
        return mainObject.getString("questionType").equalsIgnoreCase(QuestionType.FILEUPLOAD);
    }

    static boolean isOrderingQuestion (JSONObject mainObject) {
        // Rank-order and constant-sum questions both count as ordering questions here.
        return (mainObject.getString("questionType").equalsIgnoreCase(QuestionType.RANK_ORDER) || mainObject.getString("questionType").equalsIgnoreCase(QuestionType.CONSTANT_SUM));
    }

    static boolean isTubePulseQuestion (JSONObject mainObject) {
        return (mainObject.getString("questionType").equalsIgnoreCase(QuestionType.TUBEPULSE));
    }

    static boolean isSmileyRattingOrThumbsUpDownQuestion(JSONObject mainObject) {
        // True only for the unichoice type paired with one of the two smiley subtypes.
        return (mainObject.getString("questionType").equalsIgnoreCase(QuestionType.UNICHOICE) && (mainObject.getString("questionSubType").equalsIgnoreCase(QuestionType.UNICHOICE_SUBTYPE_SMILEY_RATING) || mainObject.getString("questionSubType").equalsIgnoreCase(QuestionType.UNICHOICE_SUBTYPE_SMILEY_BOOLEAN)));

    }

    static boolean isImageChooserQuestion(JSONObject mainObject) {
        // Either the unichoice or the multichoice type qualifies, but both need the unichoice
        // image subtype constant.
        return ((mainObject.getString("questionType").equalsIgnoreCase(QuestionType.UNICHOICE) || mainObject.getString("questionType").equalsIgnoreCase(QuestionType.MULTICHOICE)) && mainObject.getString("questionSubType").equalsIgnoreCase(QuestionType.UNICHOICE_SUBTYPE_IMAGE));

    }

    static boolean isFileUploadQuestion(JSONObject mainObject){
        // The && binds tighter than ||, so the photo-subtype test stands alone. A photo subtype
        // matches whatever the type is, while the hand-drawing subtype also needs the file-upload
        // type.
        return ((mainObject.getString("questionType").equalsIgnoreCase(QuestionType.FILEUPLOAD) && mainObject.getString("questionSubType").equalsIgnoreCase(QuestionType.FILEUPLOAD_SUBTYPE_HANDDRAWING)) ||
                mainObject.getString("questionSubType").equalsIgnoreCase(QuestionType.FILEUPLOAD_SUBTYPE_PHOTO));
    }

    /**
     * Each call loads a new base font from an asset path, with Identity-H encoding and embedding
     * turned on. For every language id listed in the switch, questionType 3 gives 12pt and any
     * other value 14pt. For any other id, questionType 1 gives Fira Sans semibold 14pt, 2 gives
     * regular 14pt, and anything else gives light 12pt. Failures while loading the font file
     * propagate to the caller.
     */
    static Font getFont(int languageId, int questionType) throws Exception {

        switch (languageId){

            case 10:

                Font ArabicQuestionFont = null;
                BaseFont ArabicBase_Font = BaseFont.createFont("assets/fonts/NotoNaskhArabic-Regular.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    ArabicQuestionFont = new Font(ArabicBase_Font, 12.0f);
                } else {
                    ArabicQuestionFont = new Font(ArabicBase_Font, 14.0f);
                }

                return ArabicQuestionFont;

            case 90:
                Font BurmeseQuestionFont = null;
                BaseFont BurmeseBase_Font = BaseFont.createFont("assets/fonts/memo.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    BurmeseQuestionFont = new Font(BurmeseBase_Font, 12.0f);
                } else {
                    BurmeseQuestionFont = new Font(BurmeseBase_Font, 14.0f);
                }

                return BurmeseQuestionFont;

            // These three ids share one font file and the same sizes.
            case 70:
            case 80:
            case 274:
                Font ChineseQuestionFont = null;
                BaseFont ChineseBase_Font = BaseFont.createFont("assets/fonts/Chinese_wt011.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    ChineseQuestionFont = new Font(ChineseBase_Font, 12.0f);
                } else {
                    ChineseQuestionFont = new Font(ChineseBase_Font, 14.0f);
                }

                return ChineseQuestionFont;

            case 100:
                Font KoreanQuestionFont = null;
                BaseFont KoreanBase_Font = BaseFont.createFont("assets/fonts/Korean_UnDinaru.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    KoreanQuestionFont = new Font(KoreanBase_Font, 12.0f);
                } else {
                    KoreanQuestionFont = new Font(KoreanBase_Font, 14.0f);
                }

                return KoreanQuestionFont;
            case 522:
                Font GeorgianQuestionFont = null;
                BaseFont GeorgianBase_Font = BaseFont.createFont("assets/fonts/Georgian_DejaVuSans.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    GeorgianQuestionFont = new Font(GeorgianBase_Font, 12.0f);
                } else {
                    GeorgianQuestionFont = new Font(GeorgianBase_Font, 14.0f);
                }
                return GeorgianQuestionFont;
            case 40:
                Font HebrewQuestionFont = null;
                BaseFont HebrewBase_Font = BaseFont.createFont("assets/fonts/opensanshebrew-regular.ttf", BaseFont.IDENTITY_H, true);
                if (questionType == 3) {
                    HebrewQuestionFont = new Font(HebrewBase_Font, 12.0f);
                } else {
                    HebrewQuestionFont = new Font(HebrewBase_Font, 14.0f);
                }

                return HebrewQuestionFont;

            // Here questionType picks the weight as well as the size, unlike the cases above.
            default:
                //normal font
                Font headFont;
                if (questionType == 1) {
                    BaseFont base_Font = BaseFont.createFont("assets/fonts/FiraSans-SemiBold.otf", BaseFont.IDENTITY_H, true);
                    headFont = new Font(base_Font, 14.0f);
                } else if (questionType == 2) {
                    BaseFont base_Font = BaseFont.createFont("assets/fonts/FiraSans-Regular.otf", BaseFont.IDENTITY_H, true);
                    headFont = new Font(base_Font, 14.0f);
                } else {
                    BaseFont base_Font = BaseFont.createFont("assets/fonts/FiraSans-Light.otf", BaseFont.IDENTITY_H, true);
                    headFont = new Font(base_Font, 12.0f);
                }
                return headFont;
        }
    }

    static ArrayList<String> getImageSources(String htmlString) throws Exception{

        // Group 1 captures the opening quote, and \1 requires the same quote to close it, so
        // src="a.png' does not match. Group 2 takes the value, which can contain neither kind of
        // quote, and unquoted src values are not found. Example: because of CASE_INSENSITIVE, <IMG
        // alt=x SRC='p/q.png'> yields p/q.png.
        String pattern = "<img\\s+[^>]*?src=(\"|')([^\"']+)\\1";

        Pattern patternRef = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patternRef.matcher(htmlString);
        ArrayList<String> imageSrcList = new ArrayList<>();
        // Each match adds one entry in document order, and duplicates are kept. HTML with no
        // images gives an empty list.
        while(matcher.find()) {
            imageSrcList.add(matcher.group(2));
        }

        return imageSrcList;

    }

    static String getHtmlSanitizeText(String actualStr){
        // Android parses the markup into styled text, and toString drops the styling, leaving the
        // visible characters with entities decoded.
        return Html.fromHtml(actualStr).toString();
    }

    static String getUnicode(String mystring) {
        return getUnicodeString(escapeUnicodeText(mystring)).replace(" ", "");
    }

     // Non-ASCII characters are written as \\uXXXX escape sequences
     static private String escapeUnicodeText(String input) {
         // Each char at 128 or above becomes six ASCII characters ending in four lowercase hex
         // digits. A character outside the Basic Multilingual Plane arrives as two surrogate
         // chars, so it gets two escapes. The Formatter writes straight into b, which keeps
         // escaped and plain characters in input order.
         StringBuilder b = new StringBuilder(input.length());
         Formatter f = new Formatter(b);
         for (char c : input.toCharArray()) {
             if (c < 128) {
                 b.append(c);
             } else {
                 f.format("\\u%04x", (int) c);
             }
         }
         return b.toString();
     }

    private static String getUnicodeString(String myString) {
         String encodedString = "";
         try {
             // The input here is already all ASCII, so encoding to UTF-8 and decoding back gives
             // the same text.
             byte[] utf8 = myString.getBytes("UTF8");
             encodedString = new String(utf8, "UTF8");
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         }
         return encodedString;
     }
    public static StringBuffer removeUTFCharacters(String data) {
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        // Copies the text after the last escape, or the whole input when there is no escape.
        m.appendTail(buf);
        return buf;
    }

    /**
     * Closes a document that a failed export left open, and with it the file it writes.
     */
    static void closeIfOpen(Document document) {
        if (document != null && document.isOpen()) {
            try {
                // Exceptions from close are printed, not rethrown, so this cleanup does not raise
                // a new exception of its own.
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
