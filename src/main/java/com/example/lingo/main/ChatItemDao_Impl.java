/*
 * Stores and reads ChatItem rows in a SQLite table named ChatItem through Room, implementing
 * ChatItemDao. The constructor prepares two entity adapters and two shared delete statements, all
 * tied to the one RoomDatabase. Each write method runs its statement between beginTransaction and
 * endTransaction, and marks the transaction successful only after the statement returns, so an
 * exception rolls the write back. The three read methods bind their arguments into a pooled
 * RoomSQLiteQuery, copy every column of each cursor row into a new ChatItem, and close the cursor
 * and release the query in a finally block. One ChatItemWordTypeConverter instance turns the
 * item's word list into the single words column on every write and back again on every read.
 */
package com.example.lingo.main;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Marked final, so it cannot be subclassed. Every public method works synchronously on the calling
 * thread and checks the suspending-transaction guard before touching the database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatItemDao_Impl implements ChatItemDao {
  // The database that owns the transactions, the statement pools and the query execution used by
  // every method here.
  private final RoomDatabase __db;

  // Writes a whole ChatItem with INSERT OR REPLACE and returns the new row id.
  private final EntityInsertionAdapter<ChatItem> __insertionAdapterOfChatItem;

  // Rewrites every column of the row whose id matches the item's id.
  private final EntityDeletionOrUpdateAdapter<ChatItem> __updateAdapterOfChatItem;

  // One compiled DELETE statement that deleteRange reuses. acquire and release bracket each use so
  // that the same statement object can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRange;

  // The reusable DELETE statement that deleteRange's sibling deleteById binds with a single id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // The only converter this class uses. Both adapters and all three queries call this one
  // instance, so the string format it writes is the format the reads parse.
  private final ChatItemWordTypeConverter __chatItemWordTypeConverter = new ChatItemWordTypeConverter();

  // Builds only SQL text and adapters here. No statement is run until one of the DAO methods is
  // called.
  public ChatItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the 13 columns in the same order as the column list in createQuery. Adding a ChatItem
    // column means updating the SQL text and the bind order together.
    this.__insertionAdapterOfChatItem = new EntityInsertionAdapter<ChatItem>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means an item whose id already exists deletes the old row and inserts this
        // one in its place, instead of failing on the key conflict.
        return "INSERT OR REPLACE INTO `ChatItem` (`id`,`words`,`audioFilePath`,`type`,`speakerName`,`speakContent`,`speakTime`,`fromCode`,`toCode`,`colorId`,`isPhotoMessage`,`originalImagePath`,`translatedImagePath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ChatItem value) {
        // Every nullable field takes this pattern: a Java null becomes a SQL NULL, and anything
        // else is bound by value. The boxed Integer fields are bound with bindLong.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // The list is converted before binding, so the column holds whatever string the converter
        // produces. A null from the converter is stored as SQL NULL.
        final String _tmp = __chatItemWordTypeConverter.wordListToString(value.words);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.audioFilePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.audioFilePath);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.type);
        }
        if (value.speakerName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.speakerName);
        }
        if (value.speakContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.speakContent);
        }
        if (value.speakTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.speakTime);
        }
        if (value.fromCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fromCode);
        }
        if (value.toCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.toCode);
        }
        if (value.colorId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.colorId);
        }
        if (value.isPhotoMessage == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.isPhotoMessage);
        }
        if (value.originalImagePath == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.originalImagePath);
        }
        if (value.translatedImagePath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.translatedImagePath);
        }
      }
    };
    // Uses the same 13 bindings as the insert adapter, plus a 14th for the WHERE clause.
    this.__updateAdapterOfChatItem = new EntityDeletionOrUpdateAdapter<ChatItem>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail this statement rather than replace rows.
        // Because id is also in the SET list, the row keeps the id it was matched on.
        return "UPDATE OR ABORT `ChatItem` SET `id` = ?,`words` = ?,`audioFilePath` = ?,`type` = ?,`speakerName` = ?,`speakContent` = ?,`speakTime` = ?,`fromCode` = ?,`toCode` = ?,`colorId` = ?,`isPhotoMessage` = ?,`originalImagePath` = ?,`translatedImagePath` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ChatItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final String _tmp = __chatItemWordTypeConverter.wordListToString(value.words);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.audioFilePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.audioFilePath);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.type);
        }
        if (value.speakerName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.speakerName);
        }
        if (value.speakContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.speakContent);
        }
        if (value.speakTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.speakTime);
        }
        if (value.fromCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fromCode);
        }
        if (value.toCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.toCode);
        }
        if (value.colorId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.colorId);
        }
        if (value.isPhotoMessage == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.isPhotoMessage);
        }
        if (value.originalImagePath == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.originalImagePath);
        }
        if (value.translatedImagePath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.translatedImagePath);
        }
        // The id is bound a second time for WHERE id = ?. If the item's id is null, the comparison
        // with NULL is never true, so no row is changed.
        if (value.id == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.id);
        }
      }
    };
    // Both bounds are inclusive. For example, start 3 and end 5 removes ids 3, 4 and 5, while
    // start 5 and end 3 matches nothing.
    this.__preparedStmtOfDeleteRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatItem WHERE id >= ? AND id <= ?";
        return _query;
      }
    };
    // Matches at most the single row with that exact id, because the id is the key that the
    // update's WHERE clause also uses.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatItem WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the row id that insertAndReturnId reports for the inserted row, which the caller can
  // store as the item's id.
  @Override
  public long insert(ChatItem item) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert returns. If it throws,
      // endTransaction in the finally block rolls the insert back.
      final long _result = __insertionAdapterOfChatItem.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Affects nothing if no row has the item's id. The count of changed rows that handle produces is
  // not returned to the caller.
  @Override
  public void update(ChatItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the item through the update adapter and executes UPDATE OR ABORT within the
      // transaction opened above.
      __updateAdapterOfChatItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The int bounds are widened to long for binding. The statement is bound before the transaction
  // opens, and it is run and committed inside it.
  @Override
  public void deleteRange(int start, int end) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must be given back through release, which the outer
    // finally does even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, start);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, end);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to its SharedSQLiteStatement so the next deleteRange call can reuse
      // it.
      __preparedStmtOfDeleteRange.release(_stmt);
    }
  }

  // Follows the same acquire, bind, transaction and release order as deleteRange, with one bound
  // value.
  @Override
  public void deleteById(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Pages backwards from the newest id, so calling it with offset 0, then length, then 2 × length
  // walks the history from newest to oldest.
  @Override
  public List<ChatItem> queryLatestItemWithOffset(Integer offset, int length) {
    // SQLite reads "LIMIT a, b" as offset a, count b, so the first bound value is the number of
    // newest rows skipped. With offset = 10 and length = 5 this returns the 11th to 15th newest
    // rows, newest first.
    final String _sql = "SELECT * FROM ChatItem ORDER BY id DESC LIMIT ?, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null offset is bound as SQL NULL rather than replaced by a number.
    if (offset == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, offset);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, length);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly against the database, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name because the query is SELECT *. If any of these 13 columns is
      // missing, this throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilePath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSpeakerName = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerName");
      final int _cursorIndexOfSpeakContent = CursorUtil.getColumnIndexOrThrow(_cursor, "speakContent");
      final int _cursorIndexOfSpeakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "speakTime");
      final int _cursorIndexOfFromCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fromCode");
      final int _cursorIndexOfToCode = CursorUtil.getColumnIndexOrThrow(_cursor, "toCode");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "colorId");
      final int _cursorIndexOfIsPhotoMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoMessage");
      final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImagePath");
      final int _cursorIndexOfTranslatedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "translatedImagePath");
      // The list is presized to the cursor's row count, so it holds exactly the rows the LIMIT
      // lets through.
      final List<ChatItem> _result = new ArrayList<ChatItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatItem _item;
        _item = new ChatItem();
        final Integer _tmpId;
        // Checking isNull first keeps a SQL NULL as a Java null in the boxed field, instead of a
        // number read from an empty column.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWords)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWords);
        }
        // The raw string, or null, goes straight to the converter. What a null or malformed words
        // value turns into is decided there.
        _item.words = __chatItemWordTypeConverter.stringToWordList(_tmp);
        if (_cursor.isNull(_cursorIndexOfAudioFilePath)) {
          _item.audioFilePath = null;
        } else {
          _item.audioFilePath = _cursor.getString(_cursorIndexOfAudioFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakerName)) {
          _item.speakerName = null;
        } else {
          _item.speakerName = _cursor.getString(_cursorIndexOfSpeakerName);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakContent)) {
          _item.speakContent = null;
        } else {
          _item.speakContent = _cursor.getString(_cursorIndexOfSpeakContent);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakTime)) {
          _item.speakTime = null;
        } else {
          _item.speakTime = _cursor.getString(_cursorIndexOfSpeakTime);
        }
        if (_cursor.isNull(_cursorIndexOfFromCode)) {
          _item.fromCode = null;
        } else {
          _item.fromCode = _cursor.getString(_cursorIndexOfFromCode);
        }
        if (_cursor.isNull(_cursorIndexOfToCode)) {
          _item.toCode = null;
        } else {
          _item.toCode = _cursor.getString(_cursorIndexOfToCode);
        }
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _item.colorId = null;
        } else {
          _item.colorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        if (_cursor.isNull(_cursorIndexOfIsPhotoMessage)) {
          _item.isPhotoMessage = null;
        } else {
          _item.isPhotoMessage = _cursor.getInt(_cursorIndexOfIsPhotoMessage);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
          _item.originalImagePath = null;
        } else {
          _item.originalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfTranslatedImagePath)) {
          _item.translatedImagePath = null;
        } else {
          _item.translatedImagePath = _cursor.getString(_cursorIndexOfTranslatedImagePath);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both steps run even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to length rows with the highest ids, newest first. For example, length 20 on a
  // table of 8 rows returns all 8. SQLite treats a negative LIMIT as no upper bound.
  @Override
  public List<ChatItem> queryLatestItemWithLength(int length) {
    // The row mapping below is the same as in queryLatestItemWithOffset. A change to the columns
    // must be made in all three readers.
    final String _sql = "SELECT * FROM ChatItem ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, length);
    // The guard runs after the query is bound but before the cursor is opened, the same order as
    // in the other readers.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilePath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSpeakerName = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerName");
      final int _cursorIndexOfSpeakContent = CursorUtil.getColumnIndexOrThrow(_cursor, "speakContent");
      final int _cursorIndexOfSpeakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "speakTime");
      final int _cursorIndexOfFromCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fromCode");
      final int _cursorIndexOfToCode = CursorUtil.getColumnIndexOrThrow(_cursor, "toCode");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "colorId");
      final int _cursorIndexOfIsPhotoMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoMessage");
      final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImagePath");
      final int _cursorIndexOfTranslatedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "translatedImagePath");
      // With zero matching rows, the loop never runs and an empty list is returned, never null.
      final List<ChatItem> _result = new ArrayList<ChatItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatItem _item;
        _item = new ChatItem();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWords)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWords);
        }
        _item.words = __chatItemWordTypeConverter.stringToWordList(_tmp);
        if (_cursor.isNull(_cursorIndexOfAudioFilePath)) {
          _item.audioFilePath = null;
        } else {
          _item.audioFilePath = _cursor.getString(_cursorIndexOfAudioFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakerName)) {
          _item.speakerName = null;
        } else {
          _item.speakerName = _cursor.getString(_cursorIndexOfSpeakerName);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakContent)) {
          _item.speakContent = null;
        } else {
          _item.speakContent = _cursor.getString(_cursorIndexOfSpeakContent);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakTime)) {
          _item.speakTime = null;
        } else {
          _item.speakTime = _cursor.getString(_cursorIndexOfSpeakTime);
        }
        if (_cursor.isNull(_cursorIndexOfFromCode)) {
          _item.fromCode = null;
        } else {
          _item.fromCode = _cursor.getString(_cursorIndexOfFromCode);
        }
        if (_cursor.isNull(_cursorIndexOfToCode)) {
          _item.toCode = null;
        } else {
          _item.toCode = _cursor.getString(_cursorIndexOfToCode);
        }
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _item.colorId = null;
        } else {
          _item.colorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        if (_cursor.isNull(_cursorIndexOfIsPhotoMessage)) {
          _item.isPhotoMessage = null;
        } else {
          _item.isPhotoMessage = _cursor.getInt(_cursorIndexOfIsPhotoMessage);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
          _item.originalImagePath = null;
        } else {
          _item.originalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfTranslatedImagePath)) {
          _item.translatedImagePath = null;
        } else {
          _item.translatedImagePath = _cursor.getString(_cursorIndexOfTranslatedImagePath);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows strictly newer than afterId, oldest first, unlike the two other readers. For
  // example, afterId 7 with ids 5 to 10 present returns 8, 9 and 10, in that order.
  @Override
  public List<ChatItem> queryItemsAfterId(int afterId) {
    // The strict > excludes afterId itself, so passing the id of the last row the caller already
    // holds yields only rows added after it.
    final String _sql = "SELECT * FROM ChatItem WHERE id > ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, afterId);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal. The cursor is closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilePath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSpeakerName = CursorUtil.getColumnIndexOrThrow(_cursor, "speakerName");
      final int _cursorIndexOfSpeakContent = CursorUtil.getColumnIndexOrThrow(_cursor, "speakContent");
      final int _cursorIndexOfSpeakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "speakTime");
      final int _cursorIndexOfFromCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fromCode");
      final int _cursorIndexOfToCode = CursorUtil.getColumnIndexOrThrow(_cursor, "toCode");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "colorId");
      final int _cursorIndexOfIsPhotoMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoMessage");
      final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImagePath");
      final int _cursorIndexOfTranslatedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "translatedImagePath");
      // Each row becomes a fresh ChatItem. No objects are shared between rows or between calls.
      final List<ChatItem> _result = new ArrayList<ChatItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatItem _item;
        _item = new ChatItem();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWords)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWords);
        }
        _item.words = __chatItemWordTypeConverter.stringToWordList(_tmp);
        if (_cursor.isNull(_cursorIndexOfAudioFilePath)) {
          _item.audioFilePath = null;
        } else {
          _item.audioFilePath = _cursor.getString(_cursorIndexOfAudioFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakerName)) {
          _item.speakerName = null;
        } else {
          _item.speakerName = _cursor.getString(_cursorIndexOfSpeakerName);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakContent)) {
          _item.speakContent = null;
        } else {
          _item.speakContent = _cursor.getString(_cursorIndexOfSpeakContent);
        }
        if (_cursor.isNull(_cursorIndexOfSpeakTime)) {
          _item.speakTime = null;
        } else {
          _item.speakTime = _cursor.getString(_cursorIndexOfSpeakTime);
        }
        if (_cursor.isNull(_cursorIndexOfFromCode)) {
          _item.fromCode = null;
        } else {
          _item.fromCode = _cursor.getString(_cursorIndexOfFromCode);
        }
        if (_cursor.isNull(_cursorIndexOfToCode)) {
          _item.toCode = null;
        } else {
          _item.toCode = _cursor.getString(_cursorIndexOfToCode);
        }
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _item.colorId = null;
        } else {
          _item.colorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        if (_cursor.isNull(_cursorIndexOfIsPhotoMessage)) {
          _item.isPhotoMessage = null;
        } else {
          _item.isPhotoMessage = _cursor.getInt(_cursorIndexOfIsPhotoMessage);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
          _item.originalImagePath = null;
        } else {
          _item.originalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
        }
        if (_cursor.isNull(_cursorIndexOfTranslatedImagePath)) {
          _item.translatedImagePath = null;
        } else {
          _item.translatedImagePath = _cursor.getString(_cursorIndexOfTranslatedImagePath);
        }
        _result.add(_item);
      }
      // The list is in ascending id order, the order the SQL returns.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, because the one converter this class needs is created by its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
