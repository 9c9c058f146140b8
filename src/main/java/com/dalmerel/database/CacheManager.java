/*
 * Gives one shared instance through getInstance. Survey lookups reach the survey table through
 * GlobalDataManager on every call, section lookups return null for any id, and reorganize only
 * writes a verbose log line.
 */
package com.dalmerel.database;

import android.util.Log;

import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.Answer;
import com.dalmerel.model.BlockRandomizer;
import com.dalmerel.model.Question;
import com.dalmerel.model.Section;
import com.dalmerel.model.Survey;
import com.dalmerel.model.SurveyPart;

/**
 * Placeholder cache: the add and reset methods do nothing, and survey
 * lookups go straight to the survey table.
 */
public class CacheManager {

	// Private Cache constructor
	private CacheManager() {
		
	}
	
	/**
	 * Created when the class is initialised, and the private constructor blocks other instances,
	 * so getInstance never returns null.
	 */
	private static CacheManager instance = new CacheManager();
	
	public static CacheManager getInstance() {
		return instance;
	}
	
	public void addSurvey(Survey survey) {
	}
	
	public Survey findSurveyByID(int id) {
		return GlobalDataManager.getInstance().getSurveyTable().getSurveyBySurveyId(id);
	}
	
	public void addSection(Section section) {
	}
	
	public Section findSectionByID(long id) {
		return null;
	}
	
	public void addQuestion(Question question) {
	}
	
	public void addAnswer(Answer answer) {
	}
	
	public void addSurveyPart(SurveyPart surveyPart) {
	}
	
	public void addBlockRandomizers(BlockRandomizer blockRandomizer) {
	}
	
	public void reset() {
	}
	
	public void reorganize() {
		Log.v("reorganize", "true");
	}
}
