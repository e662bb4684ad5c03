/*
 * Implements ApplicantDao on Room's runtime classes over the Applicant table. The constructor
 * builds one insertion adapter and one shared delete statement, which every later call reuses.
 * Both writes run inside a transaction that is committed only on success. The two lookups bind one
 * argument, map the first matching row into an Applicant and return null when nothing matches.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.uk.co.incase.mayowynnebaxter.roommodel.Applicant;

public final class ApplicantDao_Impl implements ApplicantDao {
  /**
   * The database every statement runs against, supplied by AppDatabase.applicantDao.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT statement once and binds each Applicant's fields into it on every insert.
   */
  private final EntityInsertionAdapter<Applicant> __insertionAdapterOfApplicant;

  /**
   * Lets repeated deleteAllApplicants calls reuse one compiled statement; each acquire must be
   * paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApplicants;

  public ApplicantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApplicant = new EntityInsertionAdapter<Applicant>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: when a row conflicts on the primary key or a unique column, SQLite
        // deletes it and inserts the new one. Saving the same applicant twice therefore overwrites
        // it instead of failing.
        return "INSERT OR REPLACE INTO `Applicant` (`id`,`applicant_id`,`token`,`info`,`review_status`,`user_id`,`questionnaire_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Applicant value) {
        // Placeholder positions 1 to 7 follow the column list above; for example, token is the
        // third column, so it is bound at index 3. Reordering either the columns or these binds
        // shifts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Each nullable string column goes through bindNull when empty, since bindString takes a
        // non-null value.
        if (value.getApplicant_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApplicant_id());
        }
        if (value.getToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToken());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInfo());
        }
        if (value.getReview_status() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReview_status());
        }
        // user_id and questionnaire_id are primitive longs, so they are always bound as numbers;
        // an unset value is written as 0, not NULL.
        stmt.bindLong(6, value.getUser_id());
        stmt.bindLong(7, value.getQuestionnaire_id());
      }
    };
    this.__preparedStmtOfDeleteAllApplicants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `Applicant`";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Applicant applicant) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, endTransaction runs without setTransactionSuccessful, and the write
      // is rolled back.
      __insertionAdapterOfApplicant.insert(applicant);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllApplicants() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared slot even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApplicants.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllApplicants.release(_stmt);
    }
  }

  @Override
  public Applicant getApplicantByQuestionnaireId(final long questionnaireId) {
    // Several rows can share a questionnaire id. With no ORDER BY, which one is mapped below
    // depends on the order SQLite returns them.
    final String _sql = "select * from Applicant where questionnaire_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, questionnaireId);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor as returned, with no copy, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column lookup throws IllegalArgumentException if the table lacks that column, for
      // example after a schema change drops review_status.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      // Only the first row is read; an empty cursor makes the method return null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpApplicant_id;
        _tmpApplicant_id = _cursor.getString(_cursorIndexOfApplicantId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        final String _tmpReview_status;
        _tmpReview_status = _cursor.getString(_cursorIndexOfReviewStatus);
        final long _tmpUser_id;
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpQuestionnaire_id;
        _tmpQuestionnaire_id = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        _result = new Applicant(_tmpId,_tmpApplicant_id,_tmpToken,_tmpInfo,_tmpReview_status,_tmpUser_id,_tmpQuestionnaire_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, closing the cursor and returning the query object to Room's
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Applicant getApplicantByApplicantId(final String applicantId) {
    final String _sql = "select * from Applicant where applicant_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null applicantId is bound as NULL, and applicant_id=NULL is never true in SQL. A null
    // argument therefore always gives a null result, even for rows whose applicant_id is NULL.
    if (applicantId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, applicantId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpApplicant_id;
        _tmpApplicant_id = _cursor.getString(_cursorIndexOfApplicantId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        final String _tmpReview_status;
        _tmpReview_status = _cursor.getString(_cursorIndexOfReviewStatus);
        final long _tmpUser_id;
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpQuestionnaire_id;
        _tmpQuestionnaire_id = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        _result = new Applicant(_tmpId,_tmpApplicant_id,_tmpToken,_tmpInfo,_tmpReview_status,_tmpUser_id,_tmpQuestionnaire_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Same cleanup as the questionnaire lookup: the cursor is closed and the query released
      // whether or not mapping succeeds.
      _cursor.close();
      _statement.release();
    }
  }
}
