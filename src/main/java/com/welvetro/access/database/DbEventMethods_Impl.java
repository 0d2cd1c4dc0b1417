/*
 * Reads and writes program-guide events, held as ChannelEvent objects, in the EventMaster table of
 * a Room database. Each method runs its SQL through DBUtil.performBlocking on the stored database:
 * writes pass the flags for a read-write transaction, and reads pass the flags for a read-only
 * call outside a transaction. Inserts go through a single insert adapter that binds 18 entity
 * fields to placeholders in the same order as its column list. Fixed-SQL reads map columns back by
 * name and throw if one is missing. The two caller-supplied queries use a private helper that
 * skips absent columns. Every prepared statement is closed in a finally block, so it is released
 * even when binding or reading throws.
 */
package com.welvetro.access.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.welvetro.access.model.epg.ChannelEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbEventMethods_Impl implements DbEventMethods {
  // The database that every method in this class runs its statements against; it is set once in
  // the constructor and never replaced.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by both addData overloads, so the insert SQL and the
  // field-to-placeholder mapping are defined in one place.
  private final EntityInsertAdapter<ChannelEvent> __insertAdapterOfChannelEvent;

  public DbEventMethods_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies two pieces: the SQL text, and a bind step that
    // EntityInsertAdapter calls for each entity passed to insert.
    this.__insertAdapterOfChannelEvent = new EntityInsertAdapter<ChannelEvent>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that collides on a primary or
        // unique key and then insert the new one, instead of failing the batch. The table name's
        // case differs from the lower-case name used in the queries below, but SQLite matches
        // table names case-insensitively, so they refer to the same table. The 18 placeholders are
        // numbered 1 to 18 in the order of the column list, and bind must use exactly that order.
        return "INSERT OR REPLACE INTO `EventMaster` (`channelNumber`,`channelId`,`EventId`,`eid`,`title`,`description`,`shortname`,`scheduled`,`programstart`,`programend`,`duration`,`poster`,`eventStart`,`eventEnd`,`event_rating`,`year`,`eventCredits`,`eventCategory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChannelEvent entity) {
        // Positions 1 to 3 and 13 to 14 are bound with no null check. Every other position binds
        // SQL NULL when the getter returns null, so NULL in those columns means "unset" rather
        // than an empty value.
        statement.bindLong(1, entity.channelNumber);
        statement.bindLong(2, entity.channelId);
        statement.bindLong(3, entity.getEventId());
        if (entity.getId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getDescription());
        }
        if (entity.getShortname() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getShortname());
        }
        // The nullable Boolean is stored as an integer in three states: TRUE becomes 1, FALSE
        // becomes 0, and null stays NULL. The read paths reverse this mapping.
        final Integer _tmp;
        if (entity.getScheduled() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getScheduled() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        if (entity.getProgramstart() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getProgramstart());
        }
        if (entity.getProgramend() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getProgramend());
        }
        // Duration is a nullable number, so a missing duration is stored as NULL rather than 0,
        // and the readers keep that difference.
        if (entity.getDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getDuration());
        }
        if (entity.getPoster() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getPoster());
        }
        // The start and end values are bound as plain longs with no null branch, so each inserted
        // row always carries both.
        statement.bindLong(13, entity.getEventStart());
        statement.bindLong(14, entity.getEventEnd());
        if (entity.getEventRating() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getEventRating());
        }
        if (entity.getYear() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getYear());
        }
        // The eventCredits and eventCategory columns take the string forms of the entity's credits
        // and category, so those columns hold text.
        if (entity.getEventCredits_string() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getEventCredits_string());
        }
        if (entity.getEventCategoryString() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getEventCategoryString());
        }
      }
    };
  }

  // Inserts all given events in one transaction, so a failure on any row rolls back the whole
  // batch. Passing no arguments runs an empty transaction.
  @Override
  public void addData(final ChannelEvent... data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelEvent.insert(_connection, data);
      return null;
    });
  }

  // Same as the varargs overload, for a List: all elements are inserted or none are, and an empty
  // list changes nothing.
  @Override
  public void addData(final List<ChannelEvent> data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelEvent.insert(_connection, data);
      return null;
    });
  }

  // Returns every event whose channelNumber equals the argument, or an empty list when none match.
  // The SQL has no ORDER BY, so the order of the list is whatever SQLite produces and should not
  // be relied on.
  @Override
  public List<ChannelEvent> getEvents(final int channelNumber) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM eventmaster WHERE channelNumber=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, channelNumber);
        // Column positions are looked up once, before the row loop. getColumnIndexOrThrow fails
        // fast if SELECT * no longer returns one of the 18 mapped columns, for example after the
        // table's schema changes.
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelNumber");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "EventId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eid");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfShortname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortname");
        final int _columnIndexOfScheduled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduled");
        final int _columnIndexOfProgramstart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "programstart");
        final int _columnIndexOfProgramend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "programend");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfEventStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventStart");
        final int _columnIndexOfEventEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventEnd");
        final int _columnIndexOfEventRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event_rating");
        final int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        final int _columnIndexOfEventCreditsString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventCredits");
        final int _columnIndexOfEventCategoryString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventCategory");
        final List<ChannelEvent> _result = new ArrayList<ChannelEvent>();
        while (_stmt.step()) {
          final ChannelEvent _item;
          _item = new ChannelEvent();
          // These three columns are read without an isNull check, and SQLite returns 0 for NULL,
          // so a NULL here arrives as 0. Each value is also cast from long to int, so a stored
          // value outside the int range would come back truncated.
          _item.channelNumber = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          _item.channelId = (int) (_stmt.getLong(_columnIndexOfChannelId));
          final int _tmpEventId;
          _tmpEventId = (int) (_stmt.getLong(_columnIndexOfEventId));
          _item.setEventId(_tmpEventId);
          final String _tmpId;
          // Each text column follows the same pattern. An explicit isNull check keeps SQL NULL as
          // Java null, instead of relying on what getText returns for NULL.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpShortname;
          if (_stmt.isNull(_columnIndexOfShortname)) {
            _tmpShortname = null;
          } else {
            _tmpShortname = _stmt.getText(_columnIndexOfShortname);
          }
          _item.setShortname(_tmpShortname);
          // The stored integer is turned back into a tri-state Boolean: NULL gives null, 0 gives
          // false, and any other value gives true. For example, a stored 2 reads as true.
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfScheduled)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfScheduled));
          }
          final Boolean _tmpScheduled;
          if (_tmp == null) {
            _tmpScheduled = null;
          } else {
            _tmpScheduled = _tmp != 0;
          }
          _item.setScheduled(_tmpScheduled);
          final String _tmpProgramstart;
          if (_stmt.isNull(_columnIndexOfProgramstart)) {
            _tmpProgramstart = null;
          } else {
            _tmpProgramstart = _stmt.getText(_columnIndexOfProgramstart);
          }
          _item.setProgramstart(_tmpProgramstart);
          final String _tmpProgramend;
          if (_stmt.isNull(_columnIndexOfProgramend)) {
            _tmpProgramend = null;
          } else {
            _tmpProgramend = _stmt.getText(_columnIndexOfProgramend);
          }
          _item.setProgramend(_tmpProgramend);
          // Unlike the primitive columns above, duration keeps NULL as null, so callers can tell
          // "unknown" apart from a real 0.
          final Integer _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          _item.setDuration(_tmpDuration);
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          _item.setPoster(_tmpPoster);
          final long _tmpEventStart;
          // eventStart and eventEnd are read as full longs with no cast, so their whole range
          // survives the round trip.
          _tmpEventStart = _stmt.getLong(_columnIndexOfEventStart);
          _item.setEventStart(_tmpEventStart);
          final long _tmpEventEnd;
          _tmpEventEnd = _stmt.getLong(_columnIndexOfEventEnd);
          _item.setEventEnd(_tmpEventEnd);
          final String _tmpEventRating;
          if (_stmt.isNull(_columnIndexOfEventRating)) {
            _tmpEventRating = null;
          } else {
            _tmpEventRating = _stmt.getText(_columnIndexOfEventRating);
          }
          _item.setEventRating(_tmpEventRating);
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          _item.setYear(_tmpYear);
          final String _tmpEventCredits_string;
          if (_stmt.isNull(_columnIndexOfEventCreditsString)) {
            _tmpEventCredits_string = null;
          } else {
            _tmpEventCredits_string = _stmt.getText(_columnIndexOfEventCreditsString);
          }
          _item.setEventCredits_string(_tmpEventCredits_string);
          final String _tmpEventCategoryString;
          if (_stmt.isNull(_columnIndexOfEventCategoryString)) {
            _tmpEventCategoryString = null;
          } else {
            _tmpEventCategoryString = _stmt.getText(_columnIndexOfEventCategoryString);
          }
          _item.setEventCategoryString(_tmpEventCategoryString);
          _result.add(_item);
        }
        // A new list is built on each call and holds one new ChannelEvent per row.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Matches events by channelId, not channelNumber, where either programstart or programend
  // matches the start argument as a LIKE pattern. The caller must supply any wildcards: "abc%"
  // matches values that begin with "abc", while plain "abc" matches only the whole value. SQLite
  // LIKE ignores case for ASCII letters. A null start makes both comparisons NULL, so the result
  // is an empty list.
  @Override
  public List<ChannelEvent> getEvents(final int channelId, final String start) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM eventmaster WHERE channelId=? and (programstart like ? or programend like ?)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholder 1 is the channel id. Placeholders 2 and 3 both take the same start value,
        // because the pattern appears twice in the SQL, once for each column.
        _stmt.bindLong(_argIndex, channelId);
        _argIndex = 2;
        if (start == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, start);
        }
        _argIndex = 3;
        if (start == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, start);
        }
        // From here the row mapping is identical to the channelNumber overload, including the
        // tri-state scheduled value and the NULL-as-0 behaviour of the primitive columns.
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelNumber");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "EventId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eid");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfShortname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortname");
        final int _columnIndexOfScheduled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduled");
        final int _columnIndexOfProgramstart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "programstart");
        final int _columnIndexOfProgramend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "programend");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfEventStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventStart");
        final int _columnIndexOfEventEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventEnd");
        final int _columnIndexOfEventRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "event_rating");
        final int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "year");
        final int _columnIndexOfEventCreditsString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventCredits");
        final int _columnIndexOfEventCategoryString = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventCategory");
        final List<ChannelEvent> _result = new ArrayList<ChannelEvent>();
        while (_stmt.step()) {
          final ChannelEvent _item;
          _item = new ChannelEvent();
          _item.channelNumber = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          _item.channelId = (int) (_stmt.getLong(_columnIndexOfChannelId));
          final int _tmpEventId;
          _tmpEventId = (int) (_stmt.getLong(_columnIndexOfEventId));
          _item.setEventId(_tmpEventId);
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpShortname;
          if (_stmt.isNull(_columnIndexOfShortname)) {
            _tmpShortname = null;
          } else {
            _tmpShortname = _stmt.getText(_columnIndexOfShortname);
          }
          _item.setShortname(_tmpShortname);
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfScheduled)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfScheduled));
          }
          final Boolean _tmpScheduled;
          if (_tmp == null) {
            _tmpScheduled = null;
          } else {
            _tmpScheduled = _tmp != 0;
          }
          _item.setScheduled(_tmpScheduled);
          final String _tmpProgramstart;
          if (_stmt.isNull(_columnIndexOfProgramstart)) {
            _tmpProgramstart = null;
          } else {
            _tmpProgramstart = _stmt.getText(_columnIndexOfProgramstart);
          }
          _item.setProgramstart(_tmpProgramstart);
          final String _tmpProgramend;
          if (_stmt.isNull(_columnIndexOfProgramend)) {
            _tmpProgramend = null;
          } else {
            _tmpProgramend = _stmt.getText(_columnIndexOfProgramend);
          }
          _item.setProgramend(_tmpProgramend);
          final Integer _tmpDuration;
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          _item.setDuration(_tmpDuration);
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          _item.setPoster(_tmpPoster);
          final long _tmpEventStart;
          _tmpEventStart = _stmt.getLong(_columnIndexOfEventStart);
          _item.setEventStart(_tmpEventStart);
          final long _tmpEventEnd;
          _tmpEventEnd = _stmt.getLong(_columnIndexOfEventEnd);
          _item.setEventEnd(_tmpEventEnd);
          final String _tmpEventRating;
          if (_stmt.isNull(_columnIndexOfEventRating)) {
            _tmpEventRating = null;
          } else {
            _tmpEventRating = _stmt.getText(_columnIndexOfEventRating);
          }
          _item.setEventRating(_tmpEventRating);
          final String _tmpYear;
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear);
          }
          _item.setYear(_tmpYear);
          final String _tmpEventCredits_string;
          if (_stmt.isNull(_columnIndexOfEventCreditsString)) {
            _tmpEventCredits_string = null;
          } else {
            _tmpEventCredits_string = _stmt.getText(_columnIndexOfEventCreditsString);
          }
          _item.setEventCredits_string(_tmpEventCredits_string);
          final String _tmpEventCategoryString;
          if (_stmt.isNull(_columnIndexOfEventCategoryString)) {
            _tmpEventCategoryString = null;
          } else {
            _tmpEventCategoryString = _stmt.getText(_columnIndexOfEventCategoryString);
          }
          _item.setEventCategoryString(_tmpEventCategoryString);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the latest eventStart stored for one channelNumber. An aggregate query always yields
  // one row, so step succeeds even when nothing matches. max is then NULL, which getLong reads as
  // 0, so the caller gets 0 both for "no events" and for a real maximum of 0.
  @Override
  public long getMaxStartTime(final int channelNumber) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT max(eventStart) FROM eventmaster WHERE channelNumber=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, channelNumber);
        final long _result;
        // The 0L branch covers a statement that returns no row at all. With this aggregate SQL,
        // "no matching events" goes through the first branch and also yields 0.
        if (_stmt.step()) {
          _result = _stmt.getLong(0);
        } else {
          _result = 0L;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same as the per-channel overload but across the whole table. An empty table gives 0.
  @Override
  public long getMaxStartTime() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT max(eventStart) FROM eventmaster";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final long _result;
        if (_stmt.step()) {
          _result = _stmt.getLong(0);
        } else {
          _result = 0L;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the earliest eventStart in the table, or 0 when the table is empty, because min over
  // no rows is NULL and reads as 0. A result of 0 therefore cannot be told apart from an empty
  // table.
  @Override
  public long getMinStartTime() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT min(eventStart) FROM eventmaster";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final long _result;
        if (_stmt.step()) {
          _result = _stmt.getLong(0);
        } else {
          _result = 0L;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the rows with the given channelNumber. count(*) is never NULL, so an unknown channel
  // gives 0. The long count is cast to int for the return value.
  @Override
  public int countEvents(final int channelNumber) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT count(*) FROM eventmaster WHERE channelNumber=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, channelNumber);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts a channelId's events that end strictly after epgEndTime. For example, with events
  // ending at 100, 200 and 300 and epgEndTime 200, only the event ending at 300 counts, so the
  // result is 1, because an event ending exactly at the limit is excluded.
  @Override
  public int countEvents(final int channelId, final long epgEndTime) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT count(*) FROM eventmaster WHERE channelId=? and eventEnd > ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, channelId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, epgEndTime);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes every event row, inside a write transaction, so the table is either fully cleared or
  // left unchanged if the delete fails.
  @Override
  public void deleteData() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM eventmaster";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // step executes the DELETE. Its return value is ignored because a DELETE produces no rows.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Rewrites the channelId on every event stored under channelNumber. When no row has that number,
  // nothing changes and no error is raised.
  @Override
  public void updateData(final int channelId, final int channelNumber) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "Update eventmaster set channelId=? WHERE channelNumber=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The order of arguments in the SQL is the reverse of the parameter list: placeholder 1 is
        // the new channelId, and placeholder 2 is the channelNumber that selects the rows.
        _stmt.bindLong(_argIndex, channelId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, channelNumber);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Deletes events that began before start, but keeps any event whose inclusive range from
  // eventStart to eventEnd contains start. For example, with start 500: an event from 100 to 200
  // is deleted; events from 400 to 600 and from 300 to 500 are kept because 500 lies inside their
  // ranges; an event from 600 to 700 is kept because it begins after start.
  @Override
  public void deleteOldEvents(final long start) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM eventmaster WHERE eventStart < ? and (? NOT BETWEEN eventStart and eventEnd)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The same value fills both placeholders, because the SQL uses start once for the
        // eventStart bound and once inside BETWEEN.
        _stmt.bindLong(_argIndex, start);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, start);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Runs a caller-built query and maps every resulting row to a ChannelEvent. The caller controls
  // the SQL, the filter and the ordering.
  @Override
  public List<ChannelEvent> getTestEvent(final SupportSQLiteQuery where) {
    // The caller's SQL and arguments are copied into a RoomRawQuery before the database call, and
    // the SQL text is read from that copy. The lambda therefore needs only the copy, not the
    // caller's query object.
    final RoomRawQuery _rawQuery = RoomSQLiteQuery.copyFrom(where).toRoomRawQuery();
    final String _sql = _rawQuery.getSql();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The binding function applies the caller's arguments to the prepared statement before the
        // first step. Without it, any placeholders in the caller's SQL would stay unbound.
        _rawQuery.getBindingFunction().invoke(_stmt);
        final List<ChannelEvent> _result = new ArrayList<ChannelEvent>();
        while (_stmt.step()) {
          final ChannelEvent _item;
          // Rows go through the tolerant mapper, so a query that selects only some columns still
          // works. Columns it does not select leave those fields at whatever a new ChannelEvent
          // holds.
          _item = __entityStatementConverter_comWelvetroAccessModelEpgChannelEvent(_stmt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the first row of a caller-built query as a ChannelEvent, or null when the query yields
  // no rows. Which row counts as first depends on the ordering in the caller's SQL.
  @Override
  public ChannelEvent getCurrentEvent(final SupportSQLiteQuery where) {
    final RoomRawQuery _rawQuery = RoomSQLiteQuery.copyFrom(where).toRoomRawQuery();
    final String _sql = _rawQuery.getSql();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _rawQuery.getBindingFunction().invoke(_stmt);
        final ChannelEvent _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_comWelvetroAccessModelEpgChannelEvent(_stmt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list, because every ChannelEvent field this class maps is bound and read
  // directly as integer or text. Even the Boolean is converted inline to 1 and 0, so no type
  // converters are needed.
  public static @NonNull List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current row of any statement to a new ChannelEvent by column name. getColumnIndex
  // returns -1 for a column the query did not select, and each field is assigned only when its
  // column is present. For example, "SELECT title, eventStart FROM eventmaster" fills just those
  // two fields.
  private ChannelEvent __entityStatementConverter_comWelvetroAccessModelEpgChannelEvent(
      final SQLiteStatement statement) {
    final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndex(statement, "channelNumber");
    final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndex(statement, "channelId");
    final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndex(statement, "EventId");
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(statement, "eid");
    final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndex(statement, "title");
    final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndex(statement, "description");
    final int _columnIndexOfShortname = SQLiteStatementUtil.getColumnIndex(statement, "shortname");
    final int _columnIndexOfScheduled = SQLiteStatementUtil.getColumnIndex(statement, "scheduled");
    final int _columnIndexOfProgramstart = SQLiteStatementUtil.getColumnIndex(statement, "programstart");
    final int _columnIndexOfProgramend = SQLiteStatementUtil.getColumnIndex(statement, "programend");
    final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndex(statement, "duration");
    final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndex(statement, "poster");
    final int _columnIndexOfEventStart = SQLiteStatementUtil.getColumnIndex(statement, "eventStart");
    final int _columnIndexOfEventEnd = SQLiteStatementUtil.getColumnIndex(statement, "eventEnd");
    final int _columnIndexOfEventRating = SQLiteStatementUtil.getColumnIndex(statement, "event_rating");
    final int _columnIndexOfYear = SQLiteStatementUtil.getColumnIndex(statement, "year");
    final int _columnIndexOfEventCreditsString = SQLiteStatementUtil.getColumnIndex(statement, "eventCredits");
    final int _columnIndexOfEventCategoryString = SQLiteStatementUtil.getColumnIndex(statement, "eventCategory");
    final ChannelEvent _entity;
    _entity = new ChannelEvent();
    // This -1 guard is repeated for every column. Reading at index -1 would fail, so skipping the
    // assignment is what allows partial projections.
    if (_columnIndexOfChannelNumber != -1) {
      _entity.channelNumber = (int) (statement.getLong(_columnIndexOfChannelNumber));
    }
    if (_columnIndexOfChannelId != -1) {
      _entity.channelId = (int) (statement.getLong(_columnIndexOfChannelId));
    }
    // When present, the event id is cast from long to int, and NULL reads as 0, just as in the
    // fixed-SQL readers.
    if (_columnIndexOfEventId != -1) {
      final int _tmpEventId;
      _tmpEventId = (int) (statement.getLong(_columnIndexOfEventId));
      _entity.setEventId(_tmpEventId);
    }
    if (_columnIndexOfId != -1) {
      final String _tmpId;
      if (statement.isNull(_columnIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = statement.getText(_columnIndexOfId);
      }
      _entity.setId(_tmpId);
    }
    if (_columnIndexOfTitle != -1) {
      final String _tmpTitle;
      if (statement.isNull(_columnIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = statement.getText(_columnIndexOfTitle);
      }
      _entity.setTitle(_tmpTitle);
    }
    if (_columnIndexOfDescription != -1) {
      final String _tmpDescription;
      if (statement.isNull(_columnIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = statement.getText(_columnIndexOfDescription);
      }
      _entity.setDescription(_tmpDescription);
    }
    if (_columnIndexOfShortname != -1) {
      final String _tmpShortname;
      if (statement.isNull(_columnIndexOfShortname)) {
        _tmpShortname = null;
      } else {
        _tmpShortname = statement.getText(_columnIndexOfShortname);
      }
      _entity.setShortname(_tmpShortname);
    }
    // When the scheduled column is present, it uses the same tri-state conversion as the fixed-SQL
    // readers: NULL gives null, 0 gives false, and any other value gives true.
    if (_columnIndexOfScheduled != -1) {
      final Integer _tmp;
      if (statement.isNull(_columnIndexOfScheduled)) {
        _tmp = null;
      } else {
        _tmp = (int) (statement.getLong(_columnIndexOfScheduled));
      }
      final Boolean _tmpScheduled;
      if (_tmp == null) {
        _tmpScheduled = null;
      } else {
        _tmpScheduled = _tmp != 0;
      }
      _entity.setScheduled(_tmpScheduled);
    }
    if (_columnIndexOfProgramstart != -1) {
      final String _tmpProgramstart;
      if (statement.isNull(_columnIndexOfProgramstart)) {
        _tmpProgramstart = null;
      } else {
        _tmpProgramstart = statement.getText(_columnIndexOfProgramstart);
      }
      _entity.setProgramstart(_tmpProgramstart);
    }
    if (_columnIndexOfProgramend != -1) {
      final String _tmpProgramend;
      if (statement.isNull(_columnIndexOfProgramend)) {
        _tmpProgramend = null;
      } else {
        _tmpProgramend = statement.getText(_columnIndexOfProgramend);
      }
      _entity.setProgramend(_tmpProgramend);
    }
    if (_columnIndexOfDuration != -1) {
      final Integer _tmpDuration;
      if (statement.isNull(_columnIndexOfDuration)) {
        _tmpDuration = null;
      } else {
        _tmpDuration = (int) (statement.getLong(_columnIndexOfDuration));
      }
      _entity.setDuration(_tmpDuration);
    }
    if (_columnIndexOfPoster != -1) {
      final String _tmpPoster;
      if (statement.isNull(_columnIndexOfPoster)) {
        _tmpPoster = null;
      } else {
        _tmpPoster = statement.getText(_columnIndexOfPoster);
      }
      _entity.setPoster(_tmpPoster);
    }
    // The start and end columns are read as longs without an isNull check, so a NULL value arrives
    // as 0 rather than as an absent value.
    if (_columnIndexOfEventStart != -1) {
      final long _tmpEventStart;
      _tmpEventStart = statement.getLong(_columnIndexOfEventStart);
      _entity.setEventStart(_tmpEventStart);
    }
    if (_columnIndexOfEventEnd != -1) {
      final long _tmpEventEnd;
      _tmpEventEnd = statement.getLong(_columnIndexOfEventEnd);
      _entity.setEventEnd(_tmpEventEnd);
    }
    if (_columnIndexOfEventRating != -1) {
      final String _tmpEventRating;
      if (statement.isNull(_columnIndexOfEventRating)) {
        _tmpEventRating = null;
      } else {
        _tmpEventRating = statement.getText(_columnIndexOfEventRating);
      }
      _entity.setEventRating(_tmpEventRating);
    }
    if (_columnIndexOfYear != -1) {
      final String _tmpYear;
      if (statement.isNull(_columnIndexOfYear)) {
        _tmpYear = null;
      } else {
        _tmpYear = statement.getText(_columnIndexOfYear);
      }
      _entity.setYear(_tmpYear);
    }
    if (_columnIndexOfEventCreditsString != -1) {
      final String _tmpEventCredits_string;
      if (statement.isNull(_columnIndexOfEventCreditsString)) {
        _tmpEventCredits_string = null;
      } else {
        _tmpEventCredits_string = statement.getText(_columnIndexOfEventCreditsString);
      }
      _entity.setEventCredits_string(_tmpEventCredits_string);
    }
    if (_columnIndexOfEventCategoryString != -1) {
      final String _tmpEventCategoryString;
      if (statement.isNull(_columnIndexOfEventCategoryString)) {
        _tmpEventCategoryString = null;
      } else {
        _tmpEventCategoryString = statement.getText(_columnIndexOfEventCategoryString);
      }
      _entity.setEventCategoryString(_tmpEventCategoryString);
    }
    // The entity is returned even when none of the 18 columns were present. In that case it is
    // simply a freshly constructed ChannelEvent with no fields assigned.
    return _entity;
  }
}
