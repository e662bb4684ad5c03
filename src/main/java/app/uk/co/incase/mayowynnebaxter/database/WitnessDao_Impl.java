/*
 * Implements WitnessDao on a RoomDatabase. It writes Witness rows with INSERT OR REPLACE, wipes
 * the table, and reads single witnesses or counts filtered by document, update, user or signature
 * ids. Each write runs inside a database transaction opened and ended around its statement. Reads
 * acquire a RoomSQLiteQuery, bind arguments by 1-based position, run it through DBUtil.query and
 * map the first cursor row into a Witness. signed_at is stored as epoch milliseconds through
 * DateTypeConverter in both directions. One lookup returns LiveData that re-runs when the Witness
 * table changes; the others block the calling thread.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.DateTypeConverter;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;

import java.util.Date;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WitnessDao_Impl implements WitnessDao {
  // This is the database every query and transaction in this class runs against, and it also
  // supplies the invalidation tracker for the LiveData lookup.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert, it owns the INSERT text and the mapping of
  // fields to placeholders.
  private final EntityInsertionAdapter<Witness> __insertionAdapterOfWitness;

  // A single DELETE statement shared between calls; each use must acquire it and then release it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWitnesses;

  // Creates the insert adapter and the delete statement once for this DAO; neither runs any SQL
  // until it is used.
  public WitnessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions 1 to 11 follow the column list in createQuery, so a new column has to
    // go into the SQL and into bind at the same position.
    this.__insertionAdapterOfWitness = new EntityInsertionAdapter<Witness>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts with an existing key is replaced instead of
        // raising a constraint error.
        return "INSERT OR REPLACE INTO `Witness` (`id`,`name`,`email`,`telephone_number`,`address`,`tag`,`document_id`,`update_id`,`user_id`,`signature_id`,`signed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Witness value) {
        // Nullable string fields bind SQL NULL explicitly, because bindString does not accept
        // null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getTelephone_number() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTelephone_number());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getTag() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTag());
        }
        // The three ids are bound as numbers with no null branch.
        stmt.bindLong(7, value.getDocument_id());
        stmt.bindLong(8, value.getUpdate_id());
        stmt.bindLong(9, value.getUser_id());
        if (value.getSignature_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSignature_id());
        }
        final Long _tmp;
        // The Date becomes epoch milliseconds. A null date gives a null Long and so an SQL NULL,
        // which is exactly what the completed-signature count tests for.
        _tmp = DateTypeConverter.toLong(value.getSigned_at());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
      }
    };
    // Deletes every row, since there is no WHERE clause.
    this.__preparedStmtOfDeleteAllWitnesses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `Witness`";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Witness witness) {
    // Blocking writes are refused inside a suspending transaction. The insert then commits only if
    // it reaches setTransactionSuccessful; otherwise endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWitness.insert(witness);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWitnesses() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWitnesses.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWitnesses.release(_stmt);
    }
  }

  @Override
  public LiveData<Witness> getWitnessByDocumentIdAndSignatoryId(final long documentId,
      final String signatureId) {
    // The filter uses = on signature_id, so a null signatureId, bound as NULL, matches no row and
    // the LiveData yields null.
    final String _sql = "select * from Witness where document_id=? and signature_id=?";
    // This statement holds two arguments and is bound only once, here; it stays alive for every
    // re-run of the query below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 2;
    if (signatureId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signatureId);
    }
    // Watches only the Witness table, and false means the query is not wrapped in a transaction.
    // Each change to Witness re-runs call() and posts its result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Witness"}, false, new Callable<Witness>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Witness call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, while the bound statement is
        // kept for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the column order of select * doesn't matter,
          // but a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfTelephoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone_number");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "update_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_id");
          final int _cursorIndexOfSignedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_at");
          final Witness _result;
          // Only the first matching row is mapped. If several witnesses share the document and
          // signature, the one chosen follows SQLite's row order; with no match the result is
          // null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpTelephone_number;
            _tmpTelephone_number = _cursor.getString(_cursorIndexOfTelephoneNumber);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final long _tmpDocument_id;
            _tmpDocument_id = _cursor.getLong(_cursorIndexOfDocumentId);
            final long _tmpUpdate_id;
            _tmpUpdate_id = _cursor.getLong(_cursorIndexOfUpdateId);
            final long _tmpUser_id;
            _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpSignature_id;
            _tmpSignature_id = _cursor.getString(_cursorIndexOfSignatureId);
            final Date _tmpSigned_at;
            final Long _tmp;
            // signed_at is checked for NULL before getLong, whose result on NULL is not a usable
            // date, so an unsigned witness keeps a null signed_at.
            if (_cursor.isNull(_cursorIndexOfSignedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSignedAt);
            }
            _tmpSigned_at = DateTypeConverter.toDate(_tmp);
            _result = new Witness(_tmpId,_tmpName,_tmpEmail,_tmpTelephone_number,_tmpAddress,_tmpTag,_tmpDocument_id,_tmpUpdate_id,_tmpUser_id,_tmpSignature_id,_tmpSigned_at);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Uses the same row mapping as the LiveData lookup but runs once on the calling thread. The
  // statement is released in finally right after the cursor closes, since nothing reuses it.
  @Override
  public Witness getWitnessByDocumentIdAndUserIdSync(final long documentId, final long userId) {
    final String _sql = "select * from Witness where document_id=? and user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    // This check comes after binding but before the query, and it throws when the method is called
    // from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTelephoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone_number");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "update_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_id");
      final int _cursorIndexOfSignedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_at");
      final Witness _result;
      // Returns null when no witness has this document and user; otherwise it returns the first
      // row found.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpTelephone_number;
        _tmpTelephone_number = _cursor.getString(_cursorIndexOfTelephoneNumber);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final long _tmpDocument_id;
        _tmpDocument_id = _cursor.getLong(_cursorIndexOfDocumentId);
        final long _tmpUpdate_id;
        _tmpUpdate_id = _cursor.getLong(_cursorIndexOfUpdateId);
        final long _tmpUser_id;
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final String _tmpSignature_id;
        _tmpSignature_id = _cursor.getString(_cursorIndexOfSignatureId);
        final Date _tmpSigned_at;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfSignedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSignedAt);
        }
        _tmpSigned_at = DateTypeConverter.toDate(_tmp);
        _result = new Witness(_tmpId,_tmpName,_tmpEmail,_tmpTelephone_number,_tmpAddress,_tmpTag,_tmpDocument_id,_tmpUpdate_id,_tmpUser_id,_tmpSignature_id,_tmpSigned_at);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countRequiredWitnessSignaturesNumberForUpdate(final long updateId) {
    // count(*) always returns one row, even when nothing matches, so the 0L fallback only guards
    // against an empty cursor. An update with three witness rows gives 3.
    final String _sql = "select count(*) from Witness where update_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, updateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countWitnessCompletedSignaturesForUpdate(final long updateId) {
    // Counts only rows whose signed_at was stored non-null. With three witnesses on update 7 and
    // two of them signed, this returns 2, while the required count returns 3.
    final String _sql = "select count(*) from Witness where update_id=? and signed_at IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, updateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countWitnessesForDocumentId(final long documentId) {
    // Follows the same count pattern, filtered by document_id, but reads the count with getInt and
    // returns an int.
    final String _sql = "select count(*) from Witness where document_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
