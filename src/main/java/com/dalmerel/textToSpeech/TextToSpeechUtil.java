package com.dalmerel.textToSpeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.dalmerel.utils.StringUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a question and its answers aloud with one shared TextToSpeech engine. The engine is made
 * on the first reading; what is asked before it is ready is spoken once it reports success.
 */
public class TextToSpeechUtil implements TextToSpeech.OnInitListener {

    private static TextToSpeechUtil instance;

    private TextToSpeech textToSpeech;
    /**
     * Set only by a successful onInit and cleared by releaseTextToSpeech; until then readings wait
     * in pendingTexts.
     */
    private boolean ready;
    /**
     * The reading waiting for the engine: its texts and its locale.
     */
    private final List<String> pendingTexts = new ArrayList<>();
    private Locale pendingLocale;

    public static synchronized TextToSpeechUtil getInstance() {
        if (instance == null) {
            instance = new TextToSpeechUtil();
        }
        return instance;
    }

    private TextToSpeechUtil() {
    }

    /**
     * Speaks the message, then each answer in order, replacing whatever was being read. The voice
     * is a language tag such as "en-US"; without one the device's language is used.
     */
    public synchronized void startReading(Context context, String message, JSONArray answers, String voice) {
        List<String> texts = new ArrayList<>();
        if (StringUtil.isNotEmpty(message)) {
            texts.add(message);
        }
        for (int i = 0; answers != null && i < answers.length(); i++) {
            String answer = answers.optString(i);
            if (StringUtil.isNotEmpty(answer)) {
                texts.add(answer);
            }
        }
        Locale locale = null;
        if (StringUtil.isNotEmpty(voice)) {
            // A tag that cannot be parsed gives an empty language, which the next check replaces
            // with the device's.
            locale = Locale.forLanguageTag(voice);
        }
        if (locale == null || locale.getLanguage().isEmpty()) {
            locale = Locale.getDefault();
        }

        // The engine is ready, so the reading is spoken at once and nothing is queued.
        if (textToSpeech != null && ready) {
            speak(texts, locale);
            return;
        }
        // A newer reading replaces one still waiting, so only the last request before init is
        // spoken.
        pendingTexts.clear();
        pendingTexts.addAll(texts);
        pendingLocale = locale;
        // Only one engine is made; later calls before init just replace the waiting reading.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        if (textToSpeech == null) {
            // Released before the engine came up.
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            if (!pendingTexts.isEmpty()) {
                // A copy is spoken so that clearing the list afterwards cannot touch what speak
                // was given.
                speak(new ArrayList<>(pendingTexts), pendingLocale);
            }
            pendingTexts.clear();
        } else {
            // A failed engine is shut down and dropped, so the next startReading makes a new one.
            releaseTextToSpeech();
        }
    }

    /**
     * Stops the current reading, and drops one still waiting for the engine.
     */
    public synchronized void stopSpeaking() {
        pendingTexts.clear();
        if (textToSpeech != null && ready) {
            textToSpeech.stop();
        }
    }

    /**
     * Stops reading and shuts the engine down; the next reading makes a new one.
     */
    public synchronized void releaseTextToSpeech() {
        pendingTexts.clear();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
    }

    private void speak(List<String> texts, Locale locale) {
        // Set on every reading, since each may ask for a different voice.
        textToSpeech.setLanguage(locale);
        // An empty list speaks nothing and does not flush an earlier reading, which keeps playing.
        for (int i = 0; i < texts.size(); i++) {
            // The first text flushes what was queued before, the rest follow it.
            int queueMode = (i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
            textToSpeech.speak(texts.get(i), queueMode, null, "tts" + i);
        }
    }
}
