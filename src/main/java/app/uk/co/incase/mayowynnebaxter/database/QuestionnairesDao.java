/*
 * Room persistence for questionnaires, the signatures given on them and the files attached to
 * their answers. Inserts replace any row with the same key, the update queries each change one
 * column of one questionnaire picked by id, and the count queries summarise the questionnaires of
 * one update. Reads without LiveData return plain values and block the calling thread, while the
 * LiveData read runs off it and emits again whenever its table changes.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireAttachments;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;

import java.util.Date;
import java.util.List;

/**
 * Room DAO for questionnaires, their signatures and attachments. A questionnaire is completed
 * once completed_at is set.
 */
@Dao
public interface QuestionnairesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Questionnaires questionnaire);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuestionnaireSignature(QuestionnaireSignature signature);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAttachment(QuestionnaireAttachments attachment);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllQuestionAttachments(List<QuestionnaireAttachments> attachments);

    @Query("select * from QuestionnaireSignature where questionnaire_id = :questionnaireId")
    LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(long questionnaireId);

    @Query("select * from Questionnaires where id = :id")
    Questionnaires getSyncQuestionnaire(long id);

    /**
     * updated_at is set from a raw long here, whereas completed_at below goes through the Date
     * type converter, so the unit of this value is whatever the caller passes.
     */
    @Query("update Questionnaires set updated_at = :updatedAt where id = :questionnaireId")
    void updateUpdatedAt(long updatedAt, long questionnaireId);

    @Query("update Questionnaires set value = :value where id = :questionnaireId")
    void updateQuestionnairesValue(String value, long questionnaireId);

    /**
     * Room needs a registered TypeConverter to store a Date. A null completedAt clears the column,
     * which removes that questionnaire from countCompletedQuestionnairesForUpdate.
     */
    @Query("update Questionnaires set completed_at = :completedAt where id = :questionnaireId")
    void updateQuestionnairesCompletedAt(Date completedAt, long questionnaireId);

    @Query("select * from QuestionnaireAttachments where questionnaire_id = :questionnaireId and question_id = :questionId")
    List<QuestionnaireAttachments> getSyncAttachmentsFor(long questionnaireId, String questionId);

    /**
     * Unlike getSyncAttachmentsFor, no questionnaire_id filter is applied, so rows with this
     * question_id are counted across every questionnaire.
     */
    @Query("select count(*) from QuestionnaireAttachments where question_id = :questionId")
    long countNumberOfQuestionAttachments(String questionId);

    @Query("select count(*) from Questionnaires where update_id = :updateId")
    long countNumberOfQuestionnairesForUpdate(long updateId);

    /**
     * Paired with countNumberOfQuestionnairesForUpdate it gives progress: five questionnaires on
     * an update, two of them with completed_at set, yields 2 of 5.
     */
    @Query("select count(*) from Questionnaires where update_id = :updateId and completed_at is not null")
    long countCompletedQuestionnairesForUpdate(long updateId);
}
