/*
 * Stores and reads channel rows of the channelmaster table as ChannelDataModel objects,
 * implementing DbChannelMethods on top of a RoomDatabase. The constructor builds two reusable
 * statement adapters: one inserts or replaces whole rows, and one rewrites the row matched by
 * channel_id. The write methods hand these adapters to DBUtil.performBlocking inside a write
 * transaction. Each read method prepares a SELECT, looks up column positions by name, steps
 * through the rows and copies each column into a new ChannelDataModel, turning SQL NULL into Java
 * null. Every instance method blocks its caller until the database work ends; the only state kept
 * between calls is the database handle and the two adapters, all set once in the constructor.
 */
package com.welvetro.access.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.welvetro.access.model.epg.ChannelDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The suppressions silence compiler warnings for the whole class and change nothing at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DbChannelMethods_Impl implements DbChannelMethods {
  // Database handle passed to every DBUtil.performBlocking call below, which takes a connection
  // from it for the duration of one lambda; it is assigned once and never replaced.
  private final RoomDatabase __db;

  // Adapter that binds one ChannelDataModel into the INSERT OR REPLACE statement and runs it once
  // per entity; the same instance serves both addData overloads.
  private final EntityInsertAdapter<ChannelDataModel> __insertAdapterOfChannelDataModel;

  // Adapter that binds one ChannelDataModel into the UPDATE OR REPLACE statement keyed on
  // channel_id; both updateData overloads use it through handleMultiple.
  private final EntityDeleteOrUpdateAdapter<ChannelDataModel> __updateAdapterOfChannelDataModel;

  // Both adapters are built eagerly here, so later calls only bind and execute and never create
  // adapter objects; the database argument is marked non-null and is stored as given.
  public DbChannelMethods_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass supplies only the SQL text and the binding rule; preparing, stepping
    // and resetting the statement per entity are left to the adapter's insert methods.
    this.__insertAdapterOfChannelDataModel = new EntityInsertAdapter<ChannelDataModel>() {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that collides with an existing one on a primary key or unique
        // constraint deletes the old row and inserts the new one, so adding a channel that is
        // already stored overwrites all twelve columns instead of failing. The column list fixes
        // placeholder positions 1 to 12, which bind() must follow exactly. The table name is
        // written ChannelMaster here and channelmaster in the queries; SQLite compares table names
        // without regard to case, so both name the same table.
        return "INSERT OR REPLACE INTO `ChannelMaster` (`channel_number`,`channel_name`,`channel_id`,`epg_map_id`,`icon_url`,`playback_url`,`subscribed`,`pin_protected`,`favorite`,`catchup_mode`,`drm_platform`,`encryption_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity before the statement runs. Every column follows the same rule: a
      // null getter value binds SQL NULL, anything else binds the value at that column's position.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final ChannelDataModel entity) {
        // Integer columns are checked for null first because unboxing a null Integer into bindLong
        // would throw; for example a channel_number of 101 binds the long 101 at position 1, while
        // null stores NULL.
        if (entity.getChannel_number() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getChannel_number());
        }
        if (entity.getChannel_name() == null) {
          statement.bindNull(2);
        } else {
          // Text values are bound verbatim, with no trimming or case change, so later equality
          // queries on channel_name must match exactly this stored text.
          statement.bindText(2, entity.getChannel_name());
        }
        // channel_id goes to position 3 as a long like channel_number; it is also the column the
        // update adapter and getChannelFromId match on.
        if (entity.getChannel_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getChannel_id());
        }
        if (entity.getEpg_map_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getEpg_map_id());
        }
        if (entity.getIcon_url() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIcon_url());
        }
        if (entity.getPlayback_url() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPlayback_url());
        }
        // subscribed is bound as text, not as an integer flag; the read queries select subscribed
        // rows with subscribed='true', so only a row whose stored text equals that literal counts
        // as subscribed, and a value such as "1" does not.
        if (entity.getSubscribed() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSubscribed());
        }
        // pin_protected and favorite are also stored as text; getFavoriteChannels relies on
        // favorite holding the text 'true' in the same way subscribed does.
        if (entity.getPinProtected() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPinProtected());
        }
        if (entity.getFavorite() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getFavorite());
        }
        if (entity.getCatchup_mode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getCatchup_mode());
        }
        if (entity.getDrm_platform() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDrm_platform());
        }
        // Position 12 is the last placeholder; the count of bound positions must equal the twelve
        // in createQuery, so adding a column means changing the SQL, this bind method, the update
        // adapter and every reader below together.
        if (entity.getEncryption_url() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEncryption_url());
        }
      }
    };
    // Update counterpart of the insert adapter; handleMultiple runs its statement once per entity
    // and adds up the rows each run changed.
    this.__updateAdapterOfChannelDataModel = new EntityDeleteOrUpdateAdapter<ChannelDataModel>() {
      @Override
      protected String createQuery() {
        // Sets all twelve columns of every row whose channel_id equals placeholder 13. With OR
        // REPLACE, if the new values would break a unique or primary key constraint, SQLite
        // deletes the other conflicting rows instead of aborting the update. A row is only
        // rewritten, never created: an entity whose channel_id is absent from the table changes
        // nothing.
        return "UPDATE OR REPLACE `ChannelMaster` SET `channel_number` = ?,`channel_name` = ?,`channel_id` = ?,`epg_map_id` = ?,`icon_url` = ?,`playback_url` = ?,`subscribed` = ?,`pin_protected` = ?,`favorite` = ?,`catchup_mode` = ?,`drm_platform` = ?,`encryption_url` = ? WHERE `channel_id` = ?";
      }

      // Positions 1 to 12 bind exactly as in the insert adapter, and position 13 feeds the WHERE
      // clause.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final ChannelDataModel entity) {
        if (entity.getChannel_number() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getChannel_number());
        }
        if (entity.getChannel_name() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChannel_name());
        }
        // Position 3 writes channel_id from the same getter that fills position 13, so an update
        // can never move a row to a new channel_id; for an entity with id 42 the statement runs as
        // SET channel_id = 42, ... WHERE channel_id = 42.
        if (entity.getChannel_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getChannel_id());
        }
        if (entity.getEpg_map_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getEpg_map_id());
        }
        if (entity.getIcon_url() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIcon_url());
        }
        if (entity.getPlayback_url() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPlayback_url());
        }
        if (entity.getSubscribed() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSubscribed());
        }
        if (entity.getPinProtected() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPinProtected());
        }
        if (entity.getFavorite() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getFavorite());
        }
        if (entity.getCatchup_mode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getCatchup_mode());
        }
        if (entity.getDrm_platform() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDrm_platform());
        }
        if (entity.getEncryption_url() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEncryption_url());
        }
        // The key binds last. A null channel_id binds NULL, and channel_id = NULL is never true in
        // SQL, so such an entity updates no row and raises no error.
        if (entity.getChannel_id() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getChannel_id());
        }
      }
    };
  }

  // Inserts every given entity in one call. The flags false, true ask for a writable connection
  // and a transaction around the lambda. If any row throws, the exception leaves performBlocking
  // and the transaction is not committed, so rows already inserted earlier in the same call are
  // not kept. An empty array opens and closes the transaction without touching the table.
  @Override
  public void addData(final ChannelDataModel... data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The lambda must return a value for performBlocking; null is returned and the caller
      // ignores it, since insert here reports no row ids.
      __insertAdapterOfChannelDataModel.insert(_connection, data);
      return null;
    });
  }

  // Same as the varargs form but takes a List. Entities are inserted in list order, so with OR
  // REPLACE a later duplicate wins: for [id 7 named A, id 7 named B] the stored row ends up named
  // B.
  @Override
  public void addData(final List<ChannelDataModel> data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelDataModel.insert(_connection, data);
      return null;
    });
  }

  // Rewrites each entity's row by channel_id in one write transaction; entities with no matching
  // row are skipped silently rather than inserted, so callers that need upsert behaviour must use
  // addData.
  @Override
  public void updateData(final ChannelDataModel... data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handleMultiple returns the total number of rows changed, which this method drops; callers
      // cannot tell how many entities matched.
      __updateAdapterOfChannelDataModel.handleMultiple(_connection, data);
      return null;
    });
  }

  // List form of updateData, with the same transaction and skip-if-absent rules.
  @Override
  public void updateData(final List<ChannelDataModel> data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfChannelDataModel.handleMultiple(_connection, data);
      return null;
    });
  }

  // Returns the subscribed channels ordered by channel_number. The flags true, false ask for a
  // read-only connection with no explicit transaction, and the list is fully built before the call
  // returns.
  @Override
  public List<ChannelDataModel> getChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // In SQLite ascending order NULL sorts first, so a subscribed row with no channel_number
      // heads the list; rows with equal numbers have no defined order among themselves.
      final String _sql = "SELECT * FROM channelmaster where subscribed='true' order by channel_number asc";
      // The statement is prepared on the connection handed to the lambda and must be closed before
      // the lambda returns, which the finally block below does.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Because the query uses SELECT *, positions follow the table definition; looking each
        // column up by name keeps the mapping right if that order changes. getColumnIndexOrThrow
        // throws if a named column is missing from the result, so a renamed column fails here
        // before any row is read.
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        // A fresh list on each call: no match gives an empty list, never null.
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop; zero rows means the body never runs.
        while (_stmt.step()) {
          final ChannelDataModel _item;
          // ChannelDataModel is built with its no-argument constructor and then filled column by
          // column through setters, so the model needs both a public no-argument constructor and a
          // setter for each column.
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            // SQLite integers are read as long and narrowed to int; a stored value outside int
            // range keeps only its low 32 bits, so 4294967301 (2^32 + 5) comes back as 5.
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          // Checking isNull before reading the text makes a NULL column arrive in the model as a
          // Java null; an empty stored string still comes back as an empty string.
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            // channel_id goes through the same long-to-int narrowing as channel_number, so both
            // Integer fields share the int range limit.
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            // The subscribed column is copied back as the raw stored text; in this query every
            // returned row already matched 'true', but the other readers return whatever text is
            // stored.
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          // Each row gets its own object, so the caller owns the returned list and its items;
          // changing them later does not touch the database until they are passed back to addData
          // or updateData.
          _result.add(_item);
        }
        // The list is returned from the lambda and performBlocking returns it unchanged to the
        // caller.
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup throws or stepping
        // fails, so an error never leaves a prepared statement open on the connection.
        _stmt.close();
      }
    });
  }

  // Finds channels whose name equals the argument exactly, ordered by channel_number; unlike the
  // no-argument getChannels it does not filter on subscribed, so unsubscribed rows with that name
  // are returned too.
  @Override
  public List<ChannelDataModel> getChannels(final String name) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The comparison is plain equality, not LIKE, so partial names return nothing; whether case
      // is ignored depends on the column's declared collation, which is not set in this statement.
      final String _sql = "SELECT * FROM channelmaster where channel_name=? order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name binds NULL, and channel_name = NULL is never true, so a null argument yields
        // an empty list rather than the rows whose name is NULL.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        // Column lookups come after binding; binding changes only the parameter value, not the
        // shape of the result, so the positions are the same as in the unfiltered queries.
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        // Several channels may share a name, so all matches are collected, in channel_number
        // order.
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the subscribed rows. An aggregate with no GROUP BY always yields exactly one row, so
  // step() is true and the count is read; the else branch returning 0 only covers a statement that
  // produced no row. The ORDER BY has no effect on the single result.
  @Override
  public int getChannelsCount() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT count(*) FROM channelmaster where subscribed='true' order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          // Column 0 is the only result column, so no name lookup is needed; the long count is
          // narrowed to int.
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

  // Returns every row of the table, subscribed or not, ordered by channel_number with NULL numbers
  // first; this is the only full-table reader here.
  @Override
  public List<ChannelDataModel> getAllChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // With no WHERE clause and no limit, the whole table is copied into memory on each call, one
      // ChannelDataModel per row.
      final String _sql = "SELECT * FROM channelmaster order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns only the channel numbers of the subscribed rows, in ascending order. A NULL number
  // becomes a null element in the list, and SQLite puts NULLs first, so stored numbers 12, NULL
  // and 5 come back as [null, 5, 12]; callers that unbox the elements must skip nulls.
  @Override
  public List<Integer> getChannelList() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Selecting the single column avoids building full models when only the numbers are needed.
      final String _sql = "SELECT channel_number FROM channelmaster where subscribed='true' order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          // Index 0 refers to the one selected column, so the lookup-by-name step used by the
          // other readers is left out.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the subscribed channels sorted by channel_name rather than by number; text sorting
  // follows the column's collation, and NULL names come first.
  @Override
  public List<ChannelDataModel> getAscChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The filter is the same subscribed='true' test as in getChannels(); only the ORDER BY
      // differs, so both return the same set of rows in a different order.
      final String _sql = "SELECT * FROM channelmaster  where subscribed='true' order by channel_name asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        // Rows with equal names have no defined order among themselves, since channel_name is the
        // only sort key.
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same subscribed rows sorted by channel_name in descending order; because DESC reverses the
  // ascending order, NULL names now come last instead of first.
  @Override
  public List<ChannelDataModel> getDescChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM channelmaster  where subscribed='true' order by channel_name desc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        // The mapping is the same as in getAscChannels, so the two lists hold the same rows,
        // possibly differing in the order of equal names.
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns every row whose favorite text is 'true', ordered by channel_number; it does not also
  // require subscribed='true', so an unsubscribed favorite is included.
  @Override
  public List<ChannelDataModel> getFavoriteChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Only the exact text 'true' matches; a row whose favorite column is NULL or holds any other
      // text is left out.
      final String _sql = "SELECT * FROM channelmaster  where favorite='true' order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Uses the same filter and ordering as getChannels(), so both methods return the same rows in
  // the same order.
  @Override
  public List<ChannelDataModel> getSubscribedChannels() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM channelmaster  where subscribed='true' order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up one channel by its number and returns it, or null when no row has that number. The
  // argument is a primitive int, so it is bound with bindLong directly and no null branch is
  // needed.
  @Override
  public ChannelDataModel getSelectedChannel(final int channelNumber) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // There is no ORDER BY, so if several rows share the number, which of them comes first is up
      // to SQLite.
      final String _sql = "Select * FROM channelmaster where channel_number=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, channelNumber);
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final ChannelDataModel _result;
        // A single step() instead of a loop: only the first row is read, and any further rows with
        // the same number are ignored.
        if (_stmt.step()) {
          // The model is created only after a row is found, so the method never returns an empty,
          // half-filled object.
          _result = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _result.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _result.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _result.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _result.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _result.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _result.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _result.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _result.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _result.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _result.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _result.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _result.setEncryption_url(_tmpEncryption_url);
        } else {
          // No matching row gives null rather than an exception; callers must check for null
          // before use.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up one channel by channel_id, the same column the update adapter uses as its key, and
  // returns the first matching row or null when none matches.
  @Override
  public ChannelDataModel getChannelFromId(final int channelId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "Select * FROM channelmaster where channel_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // channelId is an int bound as a long, so it compares as an integer against the stored
        // channel_id.
        _stmt.bindLong(_argIndex, channelId);
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final ChannelDataModel _result;
        // As in getSelectedChannel, only the first stepped row is read.
        if (_stmt.step()) {
          _result = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _result.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _result.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _result.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _result.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _result.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _result.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _result.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _result.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _result.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _result.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _result.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _result.setEncryption_url(_tmpEncryption_url);
        } else {
          // A missing id returns null, which callers must handle just as for getSelectedChannel.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns all channels whose epg_map_id equals the argument, ordered by channel_number; several
  // channels may share one epg_map_id, and the subscribed flag is not checked.
  @Override
  public List<ChannelDataModel> getLiveChannels(final String epgMapId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM channelmaster where epg_map_id=? order by channel_number asc";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null epgMapId binds NULL, and epg_map_id = NULL matches nothing, so the result is an
        // empty list, never the rows whose epg_map_id is NULL.
        if (epgMapId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, epgMapId);
        }
        final int _columnIndexOfChannelNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_number");
        final int _columnIndexOfChannelName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_name");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfEpgMapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "epg_map_id");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_url");
        final int _columnIndexOfPlaybackUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playback_url");
        final int _columnIndexOfSubscribed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscribed");
        final int _columnIndexOfPinProtected = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pin_protected");
        final int _columnIndexOfFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite");
        final int _columnIndexOfCatchupMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catchup_mode");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final List<ChannelDataModel> _result = new ArrayList<ChannelDataModel>();
        // The loop collects every match, so the list size equals the number of rows holding that
        // epg_map_id.
        while (_stmt.step()) {
          final ChannelDataModel _item;
          _item = new ChannelDataModel();
          final Integer _tmpChannel_number;
          if (_stmt.isNull(_columnIndexOfChannelNumber)) {
            _tmpChannel_number = null;
          } else {
            _tmpChannel_number = (int) (_stmt.getLong(_columnIndexOfChannelNumber));
          }
          _item.setChannel_number(_tmpChannel_number);
          final String _tmpChannel_name;
          if (_stmt.isNull(_columnIndexOfChannelName)) {
            _tmpChannel_name = null;
          } else {
            _tmpChannel_name = _stmt.getText(_columnIndexOfChannelName);
          }
          _item.setChannel_name(_tmpChannel_name);
          final Integer _tmpChannel_id;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannel_id = null;
          } else {
            _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          }
          _item.setChannel_id(_tmpChannel_id);
          final String _tmpEpg_map_id;
          if (_stmt.isNull(_columnIndexOfEpgMapId)) {
            _tmpEpg_map_id = null;
          } else {
            _tmpEpg_map_id = _stmt.getText(_columnIndexOfEpgMapId);
          }
          _item.setEpg_map_id(_tmpEpg_map_id);
          final String _tmpIcon_url;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIcon_url = null;
          } else {
            _tmpIcon_url = _stmt.getText(_columnIndexOfIconUrl);
          }
          _item.setIcon_url(_tmpIcon_url);
          final String _tmpPlayback_url;
          if (_stmt.isNull(_columnIndexOfPlaybackUrl)) {
            _tmpPlayback_url = null;
          } else {
            _tmpPlayback_url = _stmt.getText(_columnIndexOfPlaybackUrl);
          }
          _item.setPlayback_url(_tmpPlayback_url);
          final String _tmpSubscribed;
          if (_stmt.isNull(_columnIndexOfSubscribed)) {
            _tmpSubscribed = null;
          } else {
            _tmpSubscribed = _stmt.getText(_columnIndexOfSubscribed);
          }
          _item.setSubscribed(_tmpSubscribed);
          final String _tmpPinProtected;
          if (_stmt.isNull(_columnIndexOfPinProtected)) {
            _tmpPinProtected = null;
          } else {
            _tmpPinProtected = _stmt.getText(_columnIndexOfPinProtected);
          }
          _item.setPinProtected(_tmpPinProtected);
          final String _tmpFavorite;
          if (_stmt.isNull(_columnIndexOfFavorite)) {
            _tmpFavorite = null;
          } else {
            _tmpFavorite = _stmt.getText(_columnIndexOfFavorite);
          }
          _item.setFavorite(_tmpFavorite);
          final String _tmpCatchup_mode;
          if (_stmt.isNull(_columnIndexOfCatchupMode)) {
            _tmpCatchup_mode = null;
          } else {
            _tmpCatchup_mode = _stmt.getText(_columnIndexOfCatchupMode);
          }
          _item.setCatchup_mode(_tmpCatchup_mode);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes every row of the table inside a write transaction; an empty table is not an error. The
  // number of deleted rows is not reported.
  @Override
  public void deleteData() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM channelmaster";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // For a statement that returns no rows, one step() runs it to completion; its boolean
        // result is ignored.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      // Null satisfies performBlocking's result type; nothing is returned to the caller.
      return null;
    });
  }

  // Changes only the playback_url of the row or rows matching channelId, leaving every other
  // column as it is, inside a write transaction.
  @Override
  public void updateChannelUrl(final String channelId, final String channelUrl) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "Update channelmaster set playback_url=? where channel_id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameters bind in the order they appear in the SQL: the new URL at position 1 and the
        // id at position 2; swapping them would write the id into playback_url.
        int _argIndex = 1;
        // A null channelUrl stores NULL, clearing the URL rather than skipping the update.
        if (channelUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelUrl);
        }
        _argIndex = 2;
        // channelId arrives as a String and is bound with bindText, unlike getChannelFromId, which
        // binds an int with bindLong; a null id binds NULL and matches no row, so nothing changes.
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        // An id with no matching row updates nothing and raises no error; the change count is not
        // returned.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Deletes every row with the given channel_number inside a write transaction; a number that is
  // not present deletes nothing and raises no error.
  @Override
  public void deleteChannel(final int channelNumber) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM channelmaster where channel_number=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A primitive int cannot be null, so this method can never target rows whose
        // channel_number is NULL.
        _stmt.bindLong(_argIndex, channelNumber);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns an empty list because every column here is bound and read directly as a long or as
  // text, so no type converter class is needed to map ChannelDataModel fields.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
