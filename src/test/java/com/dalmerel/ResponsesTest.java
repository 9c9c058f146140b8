package com.dalmerel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.QuestionResponseTable;
import com.dalmerel.database.SurveySessionTable;
import com.dalmerel.model.SurveySession;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.DeviceAuditInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The response jobs of DatabaseInterfaceModule, on sessions of a synced survey 50 saved as JavaScript saves them. */
public class ResponsesTest extends AppTestBase {
    /** Session ids of JavaScript's kind, past the int range. */
    private static final long S1 = 1700000000123L, S2 = 1700000000456L, S3 = 1700000000789L;
    private static final String SYNC = "{\"response\":{\"emailAddress\":\"a@b.c\",\"clientLicense\":[{\"value\":1},"
            + "{\"value\":\"s\"},{\"value\":\"English\"}],\"surveys\":[{\"id\":\"50\",\"title\":\"T\",\"connectURL\":\"\","
            + "\"sections\":[]}],\"settings\":{\"onlineConnect\":true,\"captureLocationData\":false,\"loopSurvey\":false,"
            + "\"disableDashboard\":false,\"disableBackButton\":false}}}";
    /** Section 5050 (survey 50's section 50) with an answer, section 5051 with a photo (qType 21). */
    private static final String ANSWERS = "{\"5050\":[{\"questionID\":7,\"answerID\":70,\"answer\":\"yes\",\"qType\":1,"
            + "\"dynamicExplodeText\":\"\",\"excludeRandomize\":\"\"}],\"5051\":[{\"questionID\":8,\"answerID\":0,"
            + "\"qType\":21,\"text\":\"50_%1$d_photo.jpg\",\"url\":\"50_%1$d_photo.jpg\",\"dynamicExplodeText\":\"\","
            + "\"excludeRandomize\":\"\"}]}";

    private DatabaseInterfaceModule db;

    @Before
    public void syncSurvey() {
        // Every job below runs on the module whose database this method opens.
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        Reply ok = new Reply();
        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(SYNC, ok, new Reply());
        // The success callback answers exactly once, so survey 50 is stored before any session is
        // saved.
        assertEquals(1, ok.calls.size());
    }

    /**
     * One custom variable is included so its storage can be read back.
     */
    private static String session(long id, boolean complete, long endTime) {
        return "{\"id\":" + id + ",\"surveyID\":50,\"isComplete\":" + complete + ",\"terminated\":false,\"score\":2,"
                + "\"startTime\":1700000000000,\"endTime\":" + endTime + ",\"latitude\":0,\"longitude\":0,\"country\":\"\","
                + "\"countryCode\":\"\",\"state\":\"\",\"locality\":\"\",\"languageName\":\"English\",\"languageID\":1,"
                + "\"customVariableResult\":[{\"index\":1,\"text\":\"cv\"}],\"visited\":[],\"visitedBlock\":[]}";
    }

    private void save(long id, boolean complete, String answers) {
        Reply saved = new Reply();
        db.saveSession(session(id, complete, 1700000060000L), answers, saved);
        assertEquals(1, saved.calls.size());
    }

    private void save(long id, boolean complete) {
        // Both %1$d are the session id, e.g. 50_1700000000123_photo.jpg for S1.
        save(id, complete, String.format(ANSWERS, id));
    }

    /** getSurveyResponseById's answer: the session's response under survey 50, or null when there is none. */
    private JSONObject byId(long id) {
        Reply reply = new Reply();
        db.getSurveyResponseById(String.valueOf(id), reply);
        // The reply is an object keyed by survey id. Only the first response is taken, and a
        // missing key means no response.
        JSONArray array = JSON.parseObject((String) reply.value()).getJSONArray("50");
        return array == null ? null : array.getJSONObject(0);
    }

    private static JSONArray survey50(Reply reply) {
        return JSON.parseObject((String) reply.value()).getJSONArray("50");
    }

    private void syncLog(long session, String status) {
        Reply ok = new Reply();
        module(SynchronizationInterfaceModule.class).createSyncLog(String.valueOf(session), "50", "900", "m", status, ok);
        assertEquals(1, ok.calls.size());
    }

    @Test
    public void saveSessionStoresTheSessionItsAnswersAndCustomVariables() {
        Reply saved = new Reply();
        db.saveSession(session(S1, false, 0), String.format(ANSWERS, S1), saved);
        assertEquals(1, saved.calls.size());

        JSONObject response = byId(S1);
        assertEquals(S1, response.getLongValue("sessionID"));
        assertFalse(response.getBooleanValue("isComplete"));
        assertTrue("an end time of 0 is stamped with now", response.getLongValue("endTime") > 1700000060000L);
        // Results are keyed by section without the survey prefix: 5050 becomes "50".
        assertEquals("yes", response.getJSONObject("results").getJSONArray("50").getJSONObject(0).getString("answer"));
        assertEquals("50_" + S1 + "_photo.jpg",
                response.getJSONObject("results").getJSONArray("51").getJSONObject(0).getString("text"));
        assertEquals("cv", response.getJSONArray("customVariableResult").getJSONObject(0).getString("text"));
        // S2 was never saved.
        assertEquals(null, byId(S2));
    }

    @Test
    public void allCompletedAndRequiredResponsesAndTheCount() {
        save(S1, true);
        save(S2, false);
        Reply all = new Reply(), completed = new Reply(), required = new Reply(), count = new Reply();
        db.getAllSurveyResponses(all);
        db.getCompletedSurveyResponses(completed);
        db.getRequiredSurveyResponsesDetails(required);
        db.getAllSurveyResponseCount(count);

        assertEquals(2, survey50(all).size());
        // Every response of the full list carries its results.
        assertEquals("yes", survey50(all).getJSONObject(1).getJSONObject("results").getJSONArray("50")
                .getJSONObject(0).getString("answer"));
        assertEquals(1, survey50(completed).size());
        assertEquals(S1, survey50(completed).getJSONObject(0).getLongValue("id"));
        assertTrue(survey50(completed).getJSONObject(0).getJSONObject("results").containsKey("51"));
        assertEquals(2, survey50(required).size());
        // The required list holds the session details without the results.
        assertFalse("details only", survey50(required).getJSONObject(0).containsKey("results"));
        // The count arrives as an Integer: a Long 2 would not equal the boxed int 2.
        assertEquals(2, count.value());
    }

    /** The session table's count of completed sessions and its range delete, which no job reaches. */
    @Test
    public void sessionTableCountsTheCompletedAndDeletesARangeCountingIt() {
        save(S1, true);
        save(S2, false);
        save(S3, true);
        SurveySessionTable sessions = new SurveySessionTable(activity);
        // Only S1 and S3 of the three are complete.
        assertEquals(2, sessions.getAllCompletedSessionsCount());
        // The return value is the number of rows deleted, here S1 and S2, so S3 is left.
        assertEquals(2, sessions.deleteSessionWithIDRange(new long[]{S1, S2}));
        assertEquals(1, sessions.getCount());
    }

    @Test
    public void aSessionInsertedAsValuesReadsBackAsStored() {
        SurveySessionTable sessions = new SurveySessionTable(activity);
        // Values go in column order. Country, country code and the duration 60 are read back
        // below.
        sessions.insertRecord(new Object[]{null, S1, 50, 5050, 0, null, null, 1, 2.0, 0.0, 0.0, "France", "FR", "",
                "", new Stack<Integer>(), 60, "English"});
        SurveySession session = sessions.getSessionByID(S1);
        assertEquals("France", session.country);
        assertEquals("FR", session.countryCode);
        assertEquals(60, session.duration);
    }

    /** The section ids lose their survey-id prefix only: survey 50's section 5050 is 50, not "". */
    @Test
    public void responsesForSurveyKeyedBySectionWithoutTheSurveyPrefix() {
        save(S1, true);
        Reply reply = new Reply();
        db.getResponsesForSurvey(50, reply);
        JSONArray responses = JSON.parseArray((String) reply.value());
        assertEquals(1, responses.size());
        JSONObject answers = responses.getJSONObject(0).getJSONObject("questionResponses");
        assertEquals(2, answers.size());
        // The sectionID inside each answer loses the prefix too.
        assertEquals(50, answers.getJSONArray("50").getJSONObject(0).getIntValue("sectionID"));
        assertEquals(51, answers.getJSONArray("51").getJSONObject(0).getIntValue("sectionID"));
        assertEquals(S1, answers.getJSONArray("50").getJSONObject(0).getLongValue("sessionID"));
    }

    @Test
    public void saveQuestionResponsesReplacesTheSectionsAnswers() {
        save(S1, true);
        long before = byId(S1).getLongValue("endTime");
        Reply reply = new Reply();
        db.saveQuestionResponses(String.valueOf(S1), "{\"5050\":[{\"questionID\":7,\"answerID\":71,\"answer\":\"no\","
                + "\"qType\":1,\"dynamicExplodeText\":\"\",\"excludeRandomize\":\"\"}]}", reply);
        assertEquals(1, reply.calls.size());

        JSONObject response = byId(S1);
        JSONArray section50 = response.getJSONObject("results").getJSONArray("50");
        // One answer, "no": the section's answers are replaced, not added to.
        assertEquals(1, section50.size());
        assertEquals("no", section50.getJSONObject(0).getString("answer"));
        // Sections not named in the call keep their answers.
        assertTrue(response.getJSONObject("results").containsKey("51"));
        // Saving answers stamps a newer end time on the session.
        assertTrue(response.getLongValue("endTime") > before);
    }

    /** Without a session id, or for a session never saved, the answers are dropped; the callback still answers. */
    @Test
    public void saveQuestionResponsesWithoutAKnownSessionSavesNothing() {
        Reply missing = new Reply(), unknown = new Reply();
        db.saveQuestionResponses(null, String.format(ANSWERS, S1), missing);
        db.saveQuestionResponses(String.valueOf(S1), String.format(ANSWERS, S1), unknown);
        // Both calls answer once, even though nothing was stored.
        assertEquals(1, missing.calls.size());
        assertEquals(1, unknown.calls.size());
        // Saving the session without answers shows that none were kept for it.
        save(S1, true, "");
        assertTrue(byId(S1).getJSONObject("results").isEmpty());
    }

    @Test
    public void deleteSurveyResponseForSessionRemovesTheSessionAndItsAnswers() {
        save(S1, true);
        save(S2, true);
        Reply deleted = new Reply();
        db.deleteSurveyResponseForSession("50", String.valueOf(S1), deleted);
        assertEquals(1, deleted.calls.size());
        assertEquals(null, byId(S1));
        Reply count = new Reply();
        db.getAllSurveyResponseCount(count);
        assertEquals(1, count.value());
        // S2 keeps both its sections.
        assertEquals(2, byId(S2).getJSONObject("results").size());

        // The same session saved again without answers has none left over.
        save(S1, true, "");
        assertTrue(byId(S1).getJSONObject("results").isEmpty());
    }

    @Test
    public void deleteQuestionResponseForSectionRemovesThatSectionOnly() {
        save(S1, true);
        Reply deleted = new Reply();
        // The section id is passed with its survey prefix, as stored.
        db.deleteQuestionResponseForSection(5051, String.valueOf(S1), deleted);
        assertEquals(1, deleted.calls.size());
        JSONObject results = byId(S1).getJSONObject("results");
        assertEquals(1, results.size());
        assertTrue(results.containsKey("50"));
    }

    /** No job calls it yet: the table's own deleteAbandonedResponse, on the running app's database. */
    @Test
    public void deleteAbandonedResponseRemovesTheUnvisitedSectionsBelowTheCurrentOne() {
        save(S1, false);
        SurveySession session = new SurveySession();
        session.id = S1;
        // The current section is 5052 and only 5050 was visited, so 5051 lies below it unvisited
        // and is deleted.
        session.sectionID = 5052;
        session.visited.push(5050);
        new QuestionResponseTable(activity).deleteAbandonedResponse(session);
        JSONObject results = byId(S1).getJSONObject("results");
        assertEquals(1, results.size());
        assertTrue(results.containsKey("50"));
    }

    /** Media of partly synced sessions (sync status 1) are listed for upload, then deleted with their files. */
    @Test
    public void mediaResponsesForUploadThenDeletedAfterUpload() throws Exception {
        save(S1, true);
        save(S2, true);
        // Status 1 (partial) makes S1's media due for upload. Status 2 (complete) leaves S2 out.
        syncLog(S1, "1");
        syncLog(S2, "2");
        File photo = new File(new FileLocationContext(activity).getSavePath(), "50_" + S1 + "_photo.jpg");
        // The save folder may not exist yet in a fresh test.
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());

        Reply upload = new Reply();
        db.getMediaQuestionResponsesForUpload(upload, new Reply());
        JSONArray media = JSON.parseArray((String) upload.value());
        assertEquals(1, media.size());
        JSONObject item = media.getJSONObject(0);
        assertEquals(S1, item.getLongValue("sessionID"));
        // 900 is the response set id given to createSyncLog.
        assertEquals(900, item.getIntValue("responseSetID"));
        assertEquals(8, item.getJSONObject("result").getIntValue("questionID"));
        assertEquals(photo.getName(), item.getJSONObject("result").getString("text"));

        Reply deleted = new Reply();
        // The listed item is passed back unchanged, as the uploader would pass it.
        db.deleteMediaResponsesAfterUpload(item.toJSONString(), deleted);
        assertEquals(1, deleted.calls.size());
        assertFalse(photo.exists());
        Reply after = new Reply();
        db.getMediaQuestionResponsesForUpload(after, new Reply());
        // An empty list comes back as the exact string "[]".
        assertEquals("[]", after.value());
    }

    /** A session's other media stay listed for upload after one is deleted, and after its device audits are deleted. */
    @Test
    public void mediaLeftInThePartlySyncedSessionStayListedForUpload() {
        // %2$d is the question id, so each photo has its own file name.
        String photo = "{\"questionID\":%2$d,\"answerID\":0,\"qType\":21,\"text\":\"50_%1$d_%2$d.jpg\",\"url\":"
                + "\"50_%1$d_%2$d.jpg\",\"dynamicExplodeText\":\"\",\"excludeRandomize\":\"\"}";
        save(S1, true, "{\"5051\":[" + String.format(photo, S1, 8) + "," + String.format(photo, S1, 9) + "]}");
        syncLog(S1, "1");
        Reply upload = new Reply();
        db.getMediaQuestionResponsesForUpload(upload, new Reply());
        assertEquals(2, JSON.parseArray((String) upload.value()).size());

        db.deleteMediaResponsesAfterUpload(JSON.parseArray((String) upload.value()).getString(0), new Reply());
        module(DeviceAuditInterfaceModule.class).deleteDeviceAuditResponsesForSession(String.valueOf(S1), new Reply());
        Reply after = new Reply();
        db.getMediaQuestionResponsesForUpload(after, new Reply());
        // Only the photo that was deleted leaves the list, and removing device audits keeps the
        // other.
        assertEquals(1, JSON.parseArray((String) after.value()).size());
    }

    /** deleteMediaResponsesAfterUpload does nothing, and does not answer, without a question id. */
    @Test
    public void deleteMediaResponsesAfterUploadWithoutQuestionIdKeepsTheMedia() {
        save(S1, true);
        syncLog(S1, "1");
        Reply deleted = new Reply();
        db.deleteMediaResponsesAfterUpload("{\"sessionID\":\"" + S1 + "\",\"surveyID\":\"50\",\"result\":{\"questionID\":\"\","
                + "\"text\":\"50_" + S1 + "_photo.jpg\"}}", deleted);
        // With an empty question id the callback is never called.
        assertTrue(deleted.calls.isEmpty());
        Reply upload = new Reply();
        db.getMediaQuestionResponsesForUpload(upload, new Reply());
        assertEquals(1, JSON.parseArray((String) upload.value()).size());
    }

    /**
     * Failed responses are stored sessions with a sync log of status 3 (FAILED), each counted once;
     * partial (1) and complete (2) logs and logs of sessions no longer stored do not count.
     */
    @Test
    public void failedResponseCountCountsStoredSessionsWithAFailedSync() {
        Reply none = new Reply();
        db.getFailedResponseCount(none);
        // With no sync logs the count is 0, not absent.
        assertEquals(0, none.value());

        save(S1, true);
        save(S2, true);
        save(S3, true);
        syncLog(S1, "3");
        // A second failed log for S1 does not count it twice.
        syncLog(S1, "3");
        syncLog(S2, "3");
        syncLog(S3, "1");
        syncLog(S3, "2");
        // A failed log for a session never stored is not counted.
        syncLog(1700000000999L, "3");
        Reply count = new Reply();
        db.getFailedResponseCount(count);
        assertEquals(2, count.value());
    }
}
