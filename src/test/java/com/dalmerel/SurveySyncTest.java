package com.dalmerel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.database.BlockRandomizerTable;
import com.dalmerel.database.LanguageTable;
import com.dalmerel.database.QuestionTable;
import com.dalmerel.database.RFVFileTable;
import com.dalmerel.database.SectionTable;
import com.dalmerel.model.Language;
import com.dalmerel.model.Section;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.DeviceAuditInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;
import com.dalmerel.utils.FileUtilities;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** parseSurveyJSONAndFillDB on survey.json, then the jobs that read what it stored. */
public class SurveySyncTest extends AppTestBase {

    private DatabaseInterfaceModule db;

    /**
     * Syncs survey.json and requires exactly one success and no failure.
     */
    private void sync() throws Exception {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        Reply ok = new Reply();
        Reply failed = new Reply();
        try (SyncFixture fixture = SyncFixture.start()) {
            module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(fixture.survey(), ok, failed);
            // Must run before the fixture closes: the reference file downloads in the background
            // from the fixture's server.
            settle();
        }
        assertEquals(0, failed.calls.size());
        assertEquals(1, ok.calls.size());
    }

    @Test
    public void withoutTheOptionalBlocksTheirJobsAnswerEmptyAndAFailedSyncCallsTheFailureCallback() throws Exception {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        SynchronizationInterfaceModule sync = module(SynchronizationInterfaceModule.class);
        Reply failed = new Reply();
        // A surveys array with no survey fails the sync, once, through the failure callback.
        sync.parseSurveyJSONAndFillDB("{\"response\":{\"surveys\":[]}}", new Reply(), failed);
        assertEquals(1, failed.calls.size());
        try (SyncFixture fixture = SyncFixture.start()) {
            JSONObject json = JSON.parseObject(fixture.survey());
            JSONObject response = json.getJSONObject("response");
            // The optional blocks are removed here; the sync must still succeed without them.
            response.remove("languageTranslations");
            response.remove("referenceDataFiles");
            for (String key : new String[]{"theme", "deviceThemes", "deviceVariables", "deviceAuditSurveys"}) {
                response.getJSONObject("settings").remove(key);
            }
            Reply ok = new Reply();
            sync.parseSurveyJSONAndFillDB(json.toJSONString(), ok, failed);
            settle();
            assertEquals(1, ok.calls.size());
        }
        // Still one: the second sync added no failure.
        assertEquals(1, failed.calls.size());
        // From here reply serves as both the success and the failure callback, so each check reads
        // whatever the job answered last.
        Reply reply = new Reply();
        db.getDeviceVariables(reply);
        // With no device variables the answer is an empty string, not "[]".
        assertEquals("", reply.value());
        db.getThemeSettings(reply, reply);
        // With no theme setting, "0" is answered and no themes follow.
        assertEquals("[{\"themes\":\"0\"}]", reply.value());
        db.getAllLanguageValidations(reply, reply);
        assertEquals("{}", reply.value());
        db.getSurveyById(7, reply);
        assertEquals("{}", reply.value());
        db.getLimitFromReferenceDataDBForType("1", reply);
        // With no reference files, the limit is null.
        assertEquals(null, reply.value());
        db.getPostalAddressFromReferenceDataDBForType("1", "90210", reply);
        // Without a reference file, the lookup gives the same text as an unknown zip code.
        assertEquals("Invalid zip code", reply.value());
        module(DeviceAuditInterfaceModule.class).getDeviceAuditList(reply);
        assertEquals("[]", reply.value());
    }

    /**
     * 42 is the survey id in the fixture.
     */
    private JSONObject survey() {
        Reply reply = new Reply();
        db.getSurveyById(42, reply);
        return JSON.parseObject((String) reply.value());
    }

    @Test
    public void getSurveyByIdGivesTheSyncedSurveyWithSectionsQuestionsAnswersAndCategories() throws Exception {
        sync();
        JSONObject survey = survey();
        assertEquals("Store visit", survey.getString("title"));
        assertEquals("How was it?", survey.getJSONObject("surveyLanguages").getJSONObject("1")
                .getJSONArray("languageContent").getJSONObject(0).getString("content"));
        JSONArray sections = survey.getJSONArray("sections");
        assertEquals(1, sections.getJSONObject(0).getIntValue("sectionID"));
        assertEquals(2, sections.getJSONObject(1).getIntValue("sectionID"));
        JSONArray questions = sections.getJSONObject(0).getJSONArray("questions");
        assertEquals("Bad", questions.getJSONObject(0).getJSONArray("answers").getJSONObject(1).getString("text"));
        // The first question has exactly one category, tied by its ids to survey 42 and question
        // 101.
        assertEquals("[{\"surveyId\":42,\"questionId\":101,\"id\":1,\"text\":\"Service\"}]",
                questions.getJSONObject(0).getJSONArray("categories").toJSONString());
        assertEquals("Range", questions.getJSONObject(1).getJSONArray("categories").getJSONObject(0).getString("text"));
        assertEquals(1, questions.getJSONObject(1).getJSONArray("categories").size());
        assertEquals("Zip code", sections.getJSONObject(1).getJSONArray("questions").getJSONObject(0).getString("text"));
        assertEquals("ZIP", sections.getJSONObject(1).getString("preFix"));
    }

    /** A conjoint (W) section's answer ids end with the question id's last four digits, or all of a shorter one. */
    @Test
    public void conjointAnswerIdsOfAShortQuestionIdEndWithIt() throws Exception {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        Reply ok = new Reply();
        // This JSON has no URLs to download, so no SyncFixture and no settle are needed.
        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB("{\"response\":{\"emailAddress\":\"a@b.c\","
                + "\"clientLicense\":[{\"value\":1},{\"value\":\"s\"},{\"value\":\"English\"}],\"surveys\":[{\"id\":\"42\","
                + "\"title\":\"T\",\"connectURL\":\"\",\"sections\":[{\"sectionID\":\"1\",\"type\":\"W\",\"questions\":["
                + "{\"id\":\"7\",\"text\":\"Pick one\",\"answers\":[{\"id\":\"3\",\"text\":\"Red\"}]}]}]}],"
                + "\"settings\":{\"onlineConnect\":true,\"captureLocationData\":false,\"loopSurvey\":false,"
                + "\"disableDashboard\":false,\"disableBackButton\":false}}}", ok, new Reply());
        assertEquals(1, ok.calls.size());
        JSONObject answer = survey().getJSONArray("sections").getJSONObject(0).getJSONArray("questions")
                .getJSONObject(0).getJSONArray("answers").getJSONObject(0);
        // Answer id 3 under question id 7 gives 37: the answer id followed by all of the short
        // question id.
        assertEquals(37, answer.getIntValue("id"));
        assertEquals("Red", answer.getString("text"));
    }

    @Test
    public void anInlineDataImageInAQuestionTextIsKeptAndTheSyncSucceeds() throws Exception {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        // The backslashes escape quotes inside the JSON string. The stored text holds plain
        // quotes, as checked below.
        String image = "<img src=\\\"data:image/png;base64,iVBORw0KGgo=\\\">";
        Reply ok = new Reply();
        try (SyncFixture fixture = SyncFixture.start()) {
            module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(
                    fixture.survey().replace("Sort these", "Sort these " + image), ok, new Reply());
            settle();
        }
        assertEquals(1, ok.calls.size());
        JSONObject question = survey().getJSONArray("sections").getJSONObject(0).getJSONArray("questions").getJSONObject(1);
        assertEquals("Sort these <img src=\"data:image/png;base64,iVBORw0KGgo=\">", question.getString("text"));
    }

    @Test
    public void getRequiredSurveyDetailsListsTheSurveyWithItsSectionCount() throws Exception {
        sync();
        Reply reply = new Reply();
        db.getRequiredSurveyDetails(reply);
        JSONArray list = JSON.parseArray((String) reply.value());
        assertEquals(1, list.size());
        assertEquals(42, list.getJSONObject(0).getIntValue("id"));
        assertEquals(2, list.getJSONObject(0).getIntValue("sectionCount"));
    }

    @Test
    public void theSyncedImagesAreDownloadedAndStayOnDisk() throws Exception {
        sync();
        JSONObject survey = survey();
        JSONObject section = survey.getJSONArray("sections").getJSONObject(0);
        JSONObject question = section.getJSONArray("questions").getJSONObject(0);
        String title = section.getString("title");
        String[] urls = {survey.getString("banner"), question.getString("url"),
                question.getJSONArray("answers").getJSONObject(1).getString("url"),
                title.substring(title.indexOf("file://"), title.lastIndexOf('"'))};
        String[] names = {"logo.png", "q101.png", "bad.png", "title.png"};
        for (int i = 0; i < urls.length; i++) {
            File file = new File(urls[i].substring("file://".length()));
            assertEquals(names[i], file.getName());
            assertArrayEquals(SyncFixture.PNG, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void theDownloadedReferenceFileAnswersPostalAddressAndTheLimitIsStored() throws Exception {
        sync();
        assertTrue(new File(FileUtilities.getExternalDirectory(activity), "US.sqlite").isFile());
        Reply address = new Reply();
        db.getPostalAddressFromReferenceDataDBForType("1", "90210", address);
        assertEquals("Beverly Hills, CA", address.value());
        db.getPostalAddressFromReferenceDataDBForType("2", "90210", address); // type 2 has no file
        assertEquals("Invalid zip code", address.value());
        Reply limit = new Reply();
        db.getLimitFromReferenceDataDBForType("1", limit);
        // The limit is answered as the string "5".
        assertEquals("5", limit.value());
    }

    /** The value-array forms of the section and reference-file inserts, which no job reaches. */
    @Test
    public void aSectionAndAReferenceFileInsertedAsValuesReadBack() {
        SectionTable sections = new SectionTable(activity);
        // Values are positional, 38 of them, with the survey id 77 first. The delimiter, video,
        // display order, ranking flag and settings sit at indexes 24, 27, 35, 36 and 37, so
        // inserting or removing a value shifts every later column.
        sections.insertRecord(new Object[]{77, 7701L, "A", false, true, "U", "T", "", 0, 0.0, false, 0.0, 0, "", "",
                false, false, 0, "", false, "", "", false, 0, ";", true, -1, "v.mp4", "", "", "", "", -1, 0, 3L, 4, false,
                "{}"});
        Section section = sections.getAllSectionsBySurveyId(77).get(0);
        assertEquals(";", section.delimiter);
        assertEquals("v.mp4", section.video);
        assertEquals(4, section.displayOrder);
        assertFalse(section.enableRanking);
        assertEquals("{}", section.settings);

        RFVFileTable files = new RFVFileTable(activity);
        // 9 is the type that getRfvFileByType looks up; the URL comes second.
        files.insertRecord(new Object[]{9, "https://files.example/postal.db", "postal.db", 2});
        assertEquals("https://files.example/postal.db", files.getRfvFileByType(9).url);
    }

    @Test
    public void getServerSettingsGivesTheSyncedSettings() throws Exception {
        sync();
        Reply reply = new Reply();
        db.getServerSettings(reply, new Reply());
        JSONObject byName = new JSONObject();
        // The settings come as name/value pairs and are collected here by name.
        for (Object setting : JSON.parseArray((String) reply.value())) {
            byName.put(((JSONObject) setting).getString("name"), ((JSONObject) setting).getString("value"));
        }
        assertEquals("true", byName.get("onlineConnect"));
        assertEquals("true", byName.get("loopSurvey"));
        assertEquals("false", byName.get("captureLocationData"));
        assertEquals("true", byName.get("textToSpeechConversion"));
        assertEquals("true", byName.get("enableDeviceAudit"));
    }

    @Test
    public void getThemeSettingsGivesTheThemeSettingThenTheThemes() throws Exception {
        sync();
        Reply reply = new Reply();
        db.getThemeSettings(reply, new Reply());
        // An exact string: the theme setting "3" comes first, then each theme. Plain has no color
        // key.
        assertEquals("[{\"themes\":\"3\"},{\"name\":\"Ocean\",\"hexColorCode\":\"#0077be\",\"id\":3},"
                + "{\"name\":\"Plain\",\"id\":4}]", reply.value());
    }

    @Test
    public void getAllLanguageValidationsGivesTheValidationsByLanguage() throws Exception {
        sync();
        Reply reply = new Reply();
        db.getAllLanguageValidations(reply, new Reply());
        // Validations are grouped by language id, here "1".
        JSONObject validation = JSON.parseObject((String) reply.value()).getJSONArray("1").getJSONObject(0);
        assertEquals(11, validation.getIntValue("id"));
        assertEquals("Please answer", validation.getString("value"));
        assertEquals("Required", validation.getString("alternateValue"));
    }

    @Test
    public void getDeviceVariablesGivesTheSyncedVariables() throws Exception {
        sync();
        Reply reply = new Reply();
        db.getDeviceVariables(reply);
        assertEquals("[{\"customValue\":\"Store 9\",\"index\":1,\"type\":2}]", reply.value());
    }

    @Test
    public void theSyncStoresTheDeviceAuditsOfTheSurvey() throws Exception {
        sync();
        Reply reply = new Reply();
        module(DeviceAuditInterfaceModule.class).getDeviceAuditList(reply);
        JSONArray audits = JSON.parseArray((String) reply.value());
        assertEquals(2, audits.size());
        // The first audit spans questions 101 to 201 with at most 30 per question. The second has
        // no end question (0) and type 2.
        assertEquals("{\"toQuestionID\":201,\"surveyID\":42,\"fromQuestionID\":101,\"maxTimePerQuestion\":30,\"auditType\":1}",
                audits.getJSONObject(0).toJSONString());
        assertEquals(0, audits.getJSONObject(1).getIntValue("toQuestionID"));
        assertEquals(2, audits.getJSONObject(1).getIntValue("auditType"));
    }

    /** No job stores these yet: the tables' array and model inserts, on the running app's survey database. */
    @Test
    public void theSurveyTablesInsertsStoreTheFlagsTextsAndLanguagesTheyAreGiven() {
        module(DatabaseInterfaceModule.class).initDatabase();
        BlockRandomizerTable randomizers = new BlockRandomizerTable(activity);
        randomizers.insertRecord(new Object[]{null, 5, 1, 2, false, 0, "true", "2024-01-01", 42});
        assertTrue(randomizers.getBlockRandomizerBySurveyId(42).get(0).abTestingEnabled);
        randomizers.close();

        QuestionTable questions = new QuestionTable(activity);
        // 26 values. Question id 101 is third, and the regex and validation message are the last
        // two.
        questions.insertRecord(new Object[]{421, 42, 101, "Zip?", "", false, "", true, "", "", 0, false, "", 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, "^[0-9]{5}$", "Five digits"});
        assertEquals("^[0-9]{5}$", questions.getByID(101).regex);
        assertEquals("Five digits", questions.getByID(101).customValidationMessage);

        Language language = new Language();
        language.id = 3;
        language.text = "French";
        LanguageTable languages = new LanguageTable(activity);
        languages.insertRecord(language);
        assertEquals("French", ((Language) languages.selectAll().get(0)).text);
    }

    @Test
    public void afterTheSyncIsLoggedInGivesTheDeviceKeyAndThePasswordSetLater() throws Exception {
        module(DatabaseInterfaceModule.class).initDatabase();
        Reply before = new Reply();
        Reply notLoggedIn = new Reply();
        // Before any sync, isLoggedIn answers through its second callback.
        module(DatabaseInterfaceModule.class).isLoggedIn(before, notLoggedIn);
        assertEquals(1, notLoggedIn.calls.size());
        sync();
        Reply loggedIn = new Reply();
        db.isLoggedIn(loggedIn, new Reply());
        // After the sync, the device key and password come from survey.json. setPassword replaces
        // only the password.
        assertArrayEquals(new Object[]{"DEVKEY-7", "b28d5"}, loggedIn.calls.get(0));
        Reply set = new Reply();
        db.setPassword("s3cret", set);
        assertEquals(1, set.calls.size());
        db.isLoggedIn(loggedIn, new Reply());
        assertArrayEquals(new Object[]{"DEVKEY-7", "s3cret"}, loggedIn.calls.get(1));
        Reply lastSync = new Reply();
        db.getLastSync(lastSync);
        // Matches java.util.Date.toString form: day and month names, day, time, zone, four-digit
        // year.
        assertTrue(((String) lastSync.value()).matches("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .+ \\d{4}"));
    }
}
