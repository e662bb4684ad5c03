package app.uk.co.incase.mayowynnebaxter.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.QuestionValueConverter;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    /** Room refuses blocking queries on the main thread, which is the test thread here. */
    private <T> T off(Callable<T> work) throws Exception {
        return background.submit(work).get();
    }

    private void off(Runnable work) throws Exception {
        background.submit(work).get();
    }

    private static <T> T value(LiveData<T> liveData) throws InterruptedException {
        Object[] box = new Object[1];
        boolean[] set = new boolean[1];
        Observer<T> observer = v -> {
            box[0] = v;
            set[0] = true;
        };
        liveData.observeForever(observer);
        for (int i = 0; i < 500 && !set[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        liveData.removeObserver(observer);
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    private static CaseUpdate update(long id, int todo, long caseId, long createdAt) {
        Date created = new Date(createdAt);
        return new CaseUpdate(id, "document", "t" + id, "s", 0, todo, null, null, created, created, caseId, "x");
    }

    private static long[] ids(List<CaseUpdate> updates) {
        return updates.stream().mapToLong(CaseUpdate::getId).toArray();
    }

    @Before
    public void openDatabase() throws Exception {
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        off(() -> db.clearAllTables());
    }

    @After
    public void stop() {
        background.shutdown();
    }

    @Test
    public void todosAndCompletedSplitACaseAndCompletingMovesAnUpdate() throws Exception {
        off(() -> db.updateDao().insertAll(Arrays.asList(
                update(1, 1, 7, 1000), update(2, 1, 7, 3000), update(3, 0, 7, 2000), update(4, 1, 8, 1000))));

        // Newest first, and case 8's update in neither list of case 7.
        assertEquals("[2, 1]", Arrays.toString(ids(value(db.updateDao().getAllTodosFor(7)))));
        assertEquals("[3]", Arrays.toString(ids(value(db.updateDao().getAllCompletedFor(7)))));

        off(() -> db.updateDao().updateToDoAndCompleted(5000, 1));

        assertEquals("[2]", Arrays.toString(ids(value(db.updateDao().getAllTodosFor(7)))));
        assertEquals("[3, 1]", Arrays.toString(ids(value(db.updateDao().getAllCompletedFor(7)))));
        CaseUpdate completed = off(() -> db.updateDao().getSyncUpdate(1));
        assertEquals(5000, completed.getCompleted_at().getTime());
        // The local edit is newer than the server's copy, so a sync pushes it instead of overwriting it.
        assertEquals(5000, completed.getUpdated_at().getTime());
        assertEquals(0, completed.getTodo());
    }

    @Test
    public void completionCountsOfAnUpdate() throws Exception {
        Date now = new Date();
        off(() -> {
            db.documentDao().insert(new Document(1, 10, "a.pdf", now, now, now));
            db.documentDao().insert(new Document(1, 11, "b.pdf", now, now, null));
            db.documentDao().insert(new Document(2, 12, "c.pdf", now, now, now));
            for (String id : new String[]{"s1", "s2", "s3"}) {
                DocumentSignature signature = new DocumentSignature();
                signature.setId(id);
                signature.setDocumentId(id.equals("s3") ? 12 : 10);
                signature.setUpdateId(id.equals("s3") ? 2 : 1);
                signature.setSigned_at(id.equals("s1") ? now : null);
                db.signatoriesDao().save(signature);
            }
            db.witnessDao().insert(new Witness("w1", null, null, null, "{}", "t", 10, 1, 5, "s1", now));
            db.witnessDao().insert(new Witness("w2", null, null, null, "{}", "t", 11, 1, 6, "s2", null));
            db.questionnairesDao().insert(new Questionnaires(20, "q", 3, 1, 0, 0, now, now, now));
            db.questionnairesDao().insert(new Questionnaires(21, "q", 3, 1, 0, 0, null, now, now));
            for (long id : new long[]{30, 31}) {
                VideoCall call = new VideoCall();
                call.setId(id);
                call.setUpdate_id(1);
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
        assertEquals("[2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 1]", Arrays.toString(counts));
        assertEquals(2, off(() -> db.signatoriesDao().getSyncSignatoriesForDocument(10)).size());
    }

    @Test
    public void outstandingUpdatesAreSummedOverTheOtherCases() throws Exception {
        off(() -> {
            db.caseDao().insert(new Case(1, "a", "s", "t", "x", 2));
            db.caseDao().insert(new Case(2, "b", "s", "t", "x", 3));
            db.caseDao().insert(new Case(3, "c", "s", "t", "x", 4));
        });
        assertEquals(7, (int) value(db.caseDao().getSumOfOutstandingCasesApartFromCurrentCase(1)));

        off(() -> db.caseDao().deleteCaseById(2));
        off(() -> db.caseDao().deleteCaseById(3));
        assertEquals(0, (int) value(db.caseDao().getSumOfOutstandingCasesApartFromCurrentCase(1)));
    }

    @Test
    public void loginCredentialsRowIsReplacedAndCleared() throws Exception {
        assertNull(off(() -> db.loginCredentialsDao().getLoginCredentialsSync()));
        off(() -> db.loginCredentialsDao().insert(new LoginCredentials(4, "a@b.c", "tok")));

        LoginCredentials stored = off(() -> db.loginCredentialsDao().getLoginCredentialsSync());
        assertEquals(4, stored.id);
        assertEquals("tok", stored.getToken());
        assertEquals("a@b.c", value(db.loginCredentialsDao().getLoginCredentials()).getEmail());

        off(() -> db.loginCredentialsDao().deleteAll());
        assertNull(off(() -> db.loginCredentialsDao().getLoginCredentialsSync()));
    }

    @Test
    public void roomQuestionValueKeepsItsTags() {
        String json = "{\"id\":\"q1\",\"name\":\"n\",\"type\":\"freetext\",\"tags\":[\"a\",\"b\"],"
                + "\"question\":\"Q?\",\"value\":{}}";
        assertNotNull(QuestionValueConverter.toQuestionValue(json));
        assertEquals(Arrays.asList("a", "b"), QuestionValueConverter.toQuestionValue(json).getTags());
    }
}
