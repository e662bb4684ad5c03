/*
 * Checks AppDatabase's counting queries against a hand-built set of rows, and checks that the Room
 * question-value converter keeps a question's tags. openDatabase gets the database from
 * getDatabase and clears every table through off before each test, so rows left by an earlier test
 * cannot add to the counts. The count test puts most rows on update 1 and a few on update 2 or
 * another document, so each query is seen both counting and leaving rows out.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.QuestionValueConverter;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;
import java.util.Arrays;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void openDatabase() throws Exception {
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        off(() -> db.clearAllTables());
    }

    @Test
    public void completionCountsOfAnUpdate() throws Exception {
        Date now = new Date();
        off(() -> {
            // Documents 10 and 11 belong to update 1, and only 10 has a read date. Document 12
            // belongs to update 2, so it stays out of update 1's counts.
            db.documentDao().insert(new Document(1, 10, "a.pdf", now, now, now));
            db.documentDao().insert(new Document(1, 11, "b.pdf", now, now, null));
            db.documentDao().insert(new Document(2, 12, "c.pdf", now, now, now));
            for (String id : new String[]{"s1", "s2", "s3"}) {
                DocumentSignature signature = new DocumentSignature();
                signature.setId(id);
                // s1 and s2 are on document 10 of update 1, and only s1 is signed. s3 is on
                // document 12 of update 2.
                signature.setDocumentId(id.equals("s3") ? 12 : 10);
                signature.setUpdateId(id.equals("s3") ? 2 : 1);
                signature.setSigned_at(id.equals("s1") ? now : null);
                db.signatoriesDao().save(signature);
            }
            // Both witnesses are on update 1, but only w1 is on document 10 and has a signed date.
            db.witnessDao().insert(new Witness("w1", null, null, null, "{}", "t", 10, 1, 5, "s1", now));
            db.witnessDao().insert(new Witness("w2", null, null, null, "{}", "t", 11, 1, 6, "s2", null));
            // Questionnaire 20 has a completion date and 21 does not.
            db.questionnairesDao().insert(new Questionnaires(20, "q", 3, 1, 0, 0, now, now, now));
            db.questionnairesDao().insert(new Questionnaires(21, "q", 3, 1, 0, 0, null, now, now));
            for (long id : new long[]{30, 31}) {
                VideoCall call = new VideoCall();
                call.setId(id);
                call.setUpdate_id(1);
                // Both calls end at 10:30, but call 30 is dated in the past and 31 far in the
                // future, so only one has ended.
                call.setDate(id == 30 ? "2020-01-01" : "2999-01-01");
                call.setEnd_time("10:30");
                db.videoCallDao().insert(call);
            }
        });

        long[] counts = off(() -> new long[]{
                db.documentDao().countNumberOfDocumentsForUpdate(1),
                db.documentDao().countNumberOfReadDocumentsForUpdate(1),
                db.documentDao().countRequiredSignaturesNumberForUpdate(1),
                db.documentDao().countSignaturesCompletedForUpdate(1),
                db.witnessDao().countRequiredWitnessSignaturesNumberForUpdate(1),
                db.witnessDao().countWitnessCompletedSignaturesForUpdate(1),
                db.witnessDao().countWitnessesForDocumentId(10),
                db.questionnairesDao().countNumberOfQuestionnairesForUpdate(1),
                db.questionnairesDao().countCompletedQuestionnairesForUpdate(1),
                db.videoCallDao().countVideoCallsForUpdate(1),
                db.videoCallDao().countEndedVideoCalls(1)});
        // Traced in order: 2 documents, 1 read, signatures s1 and s2 with 1 signed, 2 witnesses
        // with 1 signed, 1 witness on document 10, 2 questionnaires with 1 completed, and 2 calls
        // with 1 ended.
        assertEquals("[2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1]", Arrays.toString(counts));
        // s1 and s2 both point at document 10; s3 points at 12.
        assertEquals(2, off(() -> db.signatoriesDao().getSyncSignatoriesForDocument(10)).size());
    }

    @Test
    public void roomQuestionValueKeepsItsTags() {
        String json = "{\"id\":\"q1\",\"name\":\"n\",\"type\":\"freetext\",\"tags\":[\"a\",\"b\"],"
                + "\"question\":\"Q?\",\"value\":{}}";
        // The converter returns a value whose tags keep both entries in their JSON order.
        assertNotNull(QuestionValueConverter.toQuestionValue(json));
        assertEquals(Arrays.asList("a", "b"), QuestionValueConverter.toQuestionValue(json).getTags());
    }
}
