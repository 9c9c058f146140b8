package com.dalmerel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.alibaba.fastjson.JSONObject;
import com.dalmerel.backupAndExport.RtlPdf;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.SettingsInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail exports of SettingsInterfaceModule, the PDF export and the feedback e-mail. */
public class ExportJobsTest extends AppTestBase {
    /**
     * Every exported attachment URI is checked against this authority, so it has to match the one
     * the app's FileProvider declares.
     */
    static final String AUTHORITY = "com.dalmerel.com.dalmerel.provider";

    /** FileProvider keeps the roots of the first test's folders in a static map: each test starts anew. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // The field is private and static, so it has to be opened by reflection and read with a
        // null instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Each test then reads the next started activity as the one its own job started.
        shadowOf(activity).clearNextStartedActivities();
    }

    static String resource(String name) {
        InputStream in = ExportJobsTest.class.getResourceAsStream("/export/" + name);
        // The delimiter "\\A" matches only at the start of input, so next() returns the whole
        // resource as one token. A missing resource fails with a NullPointerException and an empty
        // one with a NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * The session is complete, ends 60 s after it starts (1700000060000 - 1700000000000 = 60000
     * ms) and belongs to survey 42.
     */
    static String session(long id) {
        return "{\"id\":" + id + ",\"surveyID\":42,\"isComplete\":true,\"terminated\":false,\"score\":0,"
                + "\"startTime\":1700000000000,\"endTime\":1700000060000,\"latitude\":0,\"longitude\":0,"
                + "\"country\":\"\",\"countryCode\":\"\",\"state\":\"\",\"locality\":\"\",\"languageName\":\"English\","
                + "\"languageID\":1,\"customVariableResult\":[],\"visited\":[],\"visitedBlock\":[]}";
    }

    /** Opens the databases, syncs survey 42 and saves sessions 101 and 102; 102's upload failed. */
    static void saveTwoSessionsOneFailed(AppTestBase app) {
        app.module(DatabaseInterfaceModule.class).initDatabase();
        Reply synced = new Reply();
        app.module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(resource("sync.json"), synced, synced);
        // The first callback call came with no arguments.
        assertEquals(0, synced.calls.get(0).length);
        for (long id : new long[]{101, 102}) {
            // The answer text carries the session id, so the attachment shows which sessions went
            // into it.
            app.module(DatabaseInterfaceModule.class).saveSession(session(id),
                    "{\"7\":[{\"qType\":3,\"questionID\":11,\"answerID\":21,\"answer\":\"Answer of " + id + "\"}]}", new Reply());
        }
        // Status "3" marks session 102's upload as failed, which is what the FAILED export selects
        // on.
        app.module(SynchronizationInterfaceModule.class).createSyncLog("102", "42", "-1", "Upload failed", "3", new Reply());
    }

    int sessionCount() {
        Reply count = new Reply();
        module(DatabaseInterfaceModule.class).getAllSurveyResponseCount(count);
        return ((Number) count.value()).intValue();
    }

    /** Runs the export and returns the e-mail intent inside the chooser started for result. */
    ShadowActivity.IntentForResult export(String type, Reply sent) throws Exception {
        module(SettingsInterfaceModule.class).exportResponsesCallback(type, sent, new Reply());
        settle();
        // This is null when the export started nothing, as with no responses.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The attachment's text, after checking that the provider serves it under the written file's name and size. */
    String attachment(Intent chooser) throws Exception {
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider has to serve this exact file, so its name and length are compared with the
        // cursor row.
        File file = new File(new FileLocationContext(activity).getSavePath(), "Export/DK12345_responses.txt");
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The text is read from disk, not through the URI.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void allExportMailsEverySessionAndItsResultClearsThem() throws Exception {
        saveTwoSessionsOneFailed(this);
        Reply sent = new Reply();
        ShadowActivity.IntentForResult started = export("ALL", sent);

        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // 1001 for ALL and 1000 for FAILED: the result handler tells the two exports apart by
        // these codes.
        assertEquals(1001, started.requestCode);
        String text = attachment(started.intent);
        assertTrue(text.contains("Answer of 101") && text.contains("Answer of 102"));

        // Only an OK result answers the callback and deletes the sent sessions. Here both go, so
        // the count drops to 0.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, sent.calls.size());
        assertEquals(0, sessionCount());
    }

    @Test
    public void failedExportMailsOnlyFailedSessionsAndItsResultClearsOnlyThem() throws Exception {
        saveTwoSessionsOneFailed(this);
        Reply sent = new Reply();
        ShadowActivity.IntentForResult started = export("FAILED", sent);

        assertEquals(1000, started.requestCode);
        String text = attachment(started.intent);
        assertTrue(text.contains("Answer of 102"));
        assertFalse(text.contains("Answer of 101"));

        // After a FAILED export only session 102 is deleted, and 101 is left.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, sent.calls.size());
        assertEquals(1, sessionCount());
    }

    @Test
    public void exportWithNoResponsesShowsTheToastInsteadOfSending() throws Exception {
        module(DatabaseInterfaceModule.class).initDatabase();
        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(resource("sync.json"), new Reply(), new Reply());
        // With no responses, no chooser is started at all.
        assertNull(export("ALL", new Reply()));
        assertEquals(activity.getString(R.string.no_responses_could_not_send_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackEmailOpensTheChooserWithTheMessageAndDevice() {
        module(SettingsInterfaceModule.class).sendFeedbackEmail("The map is slow", "Feedback");
        // Unlike the exports, the feedback mail is started without a request code.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The second argument follows the subject after a space.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Feedback"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("The map is slow\n\nDevice : "));
    }

    /** Exports the response JSON as a PDF and returns the attached file, checking the e-mail offer. */
    File exportPdf(String responseJson) throws Exception {
        module(SettingsInterfaceModule.class).exportResponseAsPdfCallback("101", "42", responseJson);
        settle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The PDF export uses its own request code, 9999.
        assertEquals(9999, started.requestCode);
        Intent email = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> uris = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uris.get(0).getAuthority());
        // The file is named after the response's surveyName with "_Response.pdf" appended.
        File pdf = new File(new FileLocationContext(activity).getSavePath(), "Hotel Stay_Response.pdf");
        assertTrue(uris.get(0).getPath().endsWith("/Hotel Stay_Response.pdf") && pdf.isFile());
        return pdf;
    }

    @Test
    public void pdfExportWritesSurveyQuestionsAndAnswersAndOffersItByEmail() throws Exception {
        PdfReader reader = new PdfReader(exportPdf(resource("response.json")).getAbsolutePath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        for (String expected : new String[]{"Hotel Stay", "Your stay", "Fresh and warm", "Rate the room"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
    }

    /** A camera photo of a file upload answer is taken at a fraction of its size, not decoded whole. */
    @Test
    public void pdfExportTakesAnUploadedPhotoAtAReducedSize() throws Exception {
        File photo = new File(new FileLocationContext(activity).getSavePath(), "42_101_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 1600x1200 taken at one eighth of each side gives the 200x150 asserted below.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PdfReader reader = new PdfReader(exportPdf("{\"surveyName\": \"Hotel Stay\", \"languageId\": 1, \"surveyResponse\": [{\"title\": \"Your room\","
                + " \"questionType\": \"L\", \"questionSubType\": \"B\", \"questionAnswers\": [{\"questionText\": \"A photo\","
                + " \"answers\": [{\"imageUrl\": \"42_101_photo.jpg\"}]}]}]}").getAbsolutePath());
        HashSet<String> sizes = new HashSet<>();
        // Object 0 of a PDF cross-reference table is always free, so the scan starts at 1.
        for (int i = 1; i < reader.getXrefSize(); i++) {
            if (reader.getPdfObject(i) instanceof PRStream && PdfName.IMAGE.equals(((PRStream) reader.getPdfObject(i)).getAsName(PdfName.SUBTYPE))) {
                PRStream image = (PRStream) reader.getPdfObject(i);
                // Integer PdfNumbers print without a fraction, so this yields strings such as
                // "200x150".
                sizes.add(image.getAsNumber(PdfName.WIDTH) + "x" + image.getAsNumber(PdfName.HEIGHT));
            }
        }
        assertTrue(sizes.toString(), sizes.contains("200x150"));
    }

    /** RtlPdf, which no job reaches, goes on over new pages, and starts no item where it would not fit. */
    @Test
    public void rtlPdfGoesOnOverNewPagesAndKeepsEachItemOnOnePage() throws Exception {
        StringBuilder items = new StringBuilder();
        // The ids are all two digits, so no "SectionN" or "Answer N" is a prefix of another.
        for (int i = 10; i < 60; i++) {
            items.append(i > 10 ? "," : "").append("{\"title\": \"Section").append(i).append("\", \"questionType\": \"3\", \"questionSubType\": \"\",")
                    .append(" \"questionAnswers\": [{\"questionText\": \"Q\", \"answers\": [{\"answerText\": \"Answer ").append(i).append("\"}]}]}");
        }
        PdfReader reader = new PdfReader(new RtlPdf(activity, JSONObject.parseObject("{\"surveyName\": \"Hotel Stay\", \"languageId\": 1,"
                + " \"surveyResponse\": [" + items + "]}")).writePDF("Rtl.pdf"));
        String all = "";
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            String text = PdfTextExtractor.getTextFromPage(reader, page);
            for (int i = 10; i < 60; i++) {
                // On every page, a section's title and its answer are either both present or both
                // absent. A split item would fail here.
                assertEquals("page " + page + ": " + text, text.contains("Section" + i), text.contains("Answer " + i));
            }
            all += text;
        }
        // The last item must appear too, so nothing is dropped past the final page break.
        assertTrue(all, all.contains("Section59") && all.contains("Answer 59"));
    }

    /**
     * Arabic (10) and Hebrew (40) go to GenerateRtlPdf: the answer stands at the right of the page,
     * its first word to the right of its last, and the Arabic letters are shaped (presentation forms).
     */
    @Test
    public void rightToLeftLanguagesAreWrittenRightToLeftAndArabicIsShaped() throws Exception {
        String json = resource("response.json");
        // The left-to-right baseline: the 'F' of "Fresh and warm" starts near the left margin.
        float left = glyphX(exportPdf(json), 'F');
        // "shukran jazilan": the first word starts with sheen, the last with jeem
        File arabic = exportPdf(json.replace("\"languageId\": 1", "\"languageId\": 10")
                .replace("Fresh and warm", "\u0634\u0643\u0631\u0627 \u062c\u0632\u064a\u0644\u0627"));
        float sheen = glyphX(arabic, '\u0634'), jeem = glyphX(arabic, '\u062c');
        // The English answer starts left of x 150, while the right-aligned Arabic one has even its
        // last word past x 300.
        assertTrue(left + " " + jeem, left < 150 && jeem > 300);
        assertTrue(sheen + " " + jeem, sheen > jeem);
        // U+FE70 to U+FEFF is the Arabic Presentation Forms-B block, which only shaped text uses.
        assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(arabic.getAbsolutePath()), 1).matches("(?s).*[\uFE70-\uFEFF].*"));
        // "shalom olam": the first word starts with shin, the last with ayin
        File hebrew = exportPdf(json.replace("\"languageId\": 1", "\"languageId\": 40")
                .replace("Fresh and warm", "\u05e9\u05dc\u05d5\u05dd \u05e2\u05d5\u05dc\u05dd"));
        float shin = glyphX(hebrew, '\u05e9'), ayin = glyphX(hebrew, '\u05e2');
        // The first word standing right of the last one shows the words run right to left.
        assertTrue(shin + " " + ayin, shin > ayin && ayin > 300);
    }

    /** Where on page 1 the first glyph of the letter stands; a shaped glyph counts as its base letter. */
    float glyphX(File pdf, final char letter) throws Exception {
        // -1 means not found. The array lets the listener write the value.
        final float[] x = {-1};
        new PdfReaderContentParser(new PdfReader(pdf.getAbsolutePath())).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo info) {
                for (TextRenderInfo glyph : info.getCharacterRenderInfos()) {
                    // NFKC maps a presentation form back to its base letter. The x[0] < 0 check
                    // keeps only the first match.
                    if (x[0] < 0 && Normalizer.normalize(glyph.getText(), Normalizer.Form.NFKC).indexOf(letter) >= 0) {
                        x[0] = glyph.getBaseline().getStartPoint().get(0);
                    }
                }
            }
            public void beginTextBlock() { }
            public void endTextBlock() { }
            public void renderImage(com.itextpdf.text.pdf.parser.ImageRenderInfo info) { }
        });
        return x[0];
    }
}
