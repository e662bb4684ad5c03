/*
 * Room queries that list questionnaires, either all of them or those of one update, and fetch one
 * questionnaire by id. They also read the questions of a questionnaire and change a question's
 * value in place by its string id. Inserting a question replaces any row with the same key.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;

import java.util.List;

/**
 * Room DAO for questionnaires as lists and for their questions, which are keyed by the
 * questionnaire row id (questionnairesId).
 */
@Dao
public interface QuestionsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Question question);

    @Query("select * from Questionnaires")
    LiveData<List<Questionnaires>> getQuestionnairesList();

    @Query("select * from Questionnaires where update_id = :updateId")
    LiveData<List<Questionnaires>> getQuestionnairesListForUpdate(long updateId);

    @Query("select * from Questionnaires where id = :id")
    LiveData<Questionnaires> getQuestionnaireById(long id);

    @Query("select * from Question where questionnairesId = :questionnaireId")
    LiveData<List<Question>> getQuestionsList(long questionnaireId);

    /**
     * Same query as getQuestionsList, but it runs once and returns the list directly instead of
     * observing it, so it blocks the calling thread.
     */
    @Query("select * from Question where questionnairesId = :questionnaireId")
    List<Question> getSyncQuestionsList(long questionnaireId);

    @Query("update Question set value = :value where id = :questionId")
    void updateValue(String value, String questionId);
}
