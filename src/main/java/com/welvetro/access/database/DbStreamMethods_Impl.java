/*
 * Reads and writes rows of the StreamMaster table through a RoomDatabase, converting them to and
 * from StreamDataModel. Inserts and updates go through two adapters built once in the constructor.
 * Each query and delete prepares its own SQLiteStatement inside DBUtil.performBlocking and closes
 * it in a finally block. Writes run in a transaction on a writable connection, and reads run
 * read-only without one. Every query maps a row the same way: it resolves column indexes by name,
 * builds the model from channel_id, sets the other fields, and turns SQL NULL into Java null.
 */
package com.welvetro.access.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.welvetro.access.model.epg.StreamDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DbStreamMethods_Impl implements DbStreamMethods {
  /**
   * The database every method runs against; DBUtil.performBlocking takes it and supplies the
   * connection each lambda receives as _connection.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert statement and its binder together, so the column list in createQuery and the
   * placeholder numbers in bind must change together.
   */
  private final EntityInsertAdapter<StreamDataModel> __insertAdapterOfStreamDataModel;

  /**
   * Shared by both updateData overloads; its ten placeholders are nine SET values followed by the
   * WHERE key.
   */
  private final EntityDeleteOrUpdateAdapter<StreamDataModel> __updateAdapterOfStreamDataModel;

  /**
   * Only stores the database and builds both adapters; no statement runs until a DAO method is
   * called.
   */
  public DbStreamMethods_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStreamDataModel = new EntityInsertAdapter<StreamDataModel>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is deleted and the new one is
        // written in its place. nullif(?, 0) binds an _id of 0 as NULL, so a model whose _id is
        // still 0 is inserted without the key value 0.
        return "INSERT OR REPLACE INTO `StreamMaster` (`_id`,`channel_id`,`stream_source_id`,`stream_format`,`stream_mode`,`encryption_url`,`drm_platform`,`stream_url`,`encryption`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds placeholders 1 to 9 in the column order of the INSERT. The three int fields are
      // bound as longs, and each String is bound as NULL when it is null.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final StreamDataModel entity) {
        statement.bindLong(1, entity.get_id());
        statement.bindLong(2, entity.getChannel_id());
        statement.bindLong(3, entity.getStream_source_id());
        if (entity.getStream_format() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStream_format());
        }
        if (entity.getStream_mode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getStream_mode());
        }
        if (entity.getEncryption_url() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getEncryption_url());
        }
        if (entity.getDrm_platform() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDrm_platform());
        }
        if (entity.getStream_url() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getStream_url());
        }
        if (entity.getEncryption() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getEncryption());
        }
      }
    };
    this.__updateAdapterOfStreamDataModel = new EntityDeleteOrUpdateAdapter<StreamDataModel>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE also covers updates: if the new values clash with another row's unique key,
        // that other row is removed so the update can succeed.
        return "UPDATE OR REPLACE `StreamMaster` SET `_id` = ?,`channel_id` = ?,`stream_source_id` = ?,`stream_format` = ?,`stream_mode` = ?,`encryption_url` = ?,`drm_platform` = ?,`stream_url` = ?,`encryption` = ? WHERE `_id` = ?";
      }

      // Uses the same binding as the insert for 1 to 9, then adds the key for the WHERE clause as
      // placeholder 10.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final StreamDataModel entity) {
        statement.bindLong(1, entity.get_id());
        statement.bindLong(2, entity.getChannel_id());
        statement.bindLong(3, entity.getStream_source_id());
        if (entity.getStream_format() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStream_format());
        }
        if (entity.getStream_mode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getStream_mode());
        }
        if (entity.getEncryption_url() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getEncryption_url());
        }
        if (entity.getDrm_platform() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDrm_platform());
        }
        if (entity.getStream_url() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getStream_url());
        }
        if (entity.getEncryption() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getEncryption());
        }
        // The WHERE key is the same _id that is written in SET, so this path never moves a row to
        // a new key. A model whose _id has no row changes nothing and inserts nothing.
        statement.bindLong(10, entity.get_id());
      }
    };
  }

  /**
   * The whole list is inserted in one transaction, so a failure partway leaves none of it stored.
   * An empty list runs no statement.
   */
  @Override
  public void addData(final List<StreamDataModel> data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfStreamDataModel.insert(_connection, data);
      return null;
    });
  }

  /**
   * The varargs form; every model is updated in one transaction. The changed-row count from
   * handleMultiple is discarded.
   */
  @Override
  public void updateData(final StreamDataModel... data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfStreamDataModel.handleMultiple(_connection, data);
      return null;
    });
  }

  /**
   * Same as the varargs overload but takes a List. Models whose _id matches no row are skipped
   * without an error.
   */
  @Override
  public void updateData(final List<StreamDataModel> data) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfStreamDataModel.handleMultiple(_connection, data);
      return null;
    });
  }

  /**
   * Returns every row of the channel whose mode is catch-up, in whatever order SQLite yields them,
   * because the query has no ORDER BY.
   */
  @Override
  public List<StreamDataModel> getCatchUpStreams(final int channelId) {
    // upper() on the column makes the mode match case-insensitive, so stored values 'catchup' and
    // 'CatchUp' both count.
    final String _sql = "SELECT * FROM streammaster where channel_id=? and upper(stream_mode)='CATCHUP'";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        // Indexes are looked up once, before the loop. getColumnIndexOrThrow throws if the table
        // no longer has a column of that name.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfStreamSourceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_source_id");
        final int _columnIndexOfStreamFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_format");
        final int _columnIndexOfStreamMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_mode");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_url");
        final int _columnIndexOfEncryption = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption");
        final List<StreamDataModel> _result = new ArrayList<StreamDataModel>();
        // Each step() moves to the next matching row and returns false after the last one, which
        // ends the loop.
        while (_stmt.step()) {
          final StreamDataModel _item;
          final int _tmpChannel_id;
          // SQLite gives integers as long. The cast keeps only the low 32 bits, so a stored value
          // above Integer.MAX_VALUE would come back wrapped.
          _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          // channel_id goes through the constructor; every other field is filled by a setter
          // below.
          _item = new StreamDataModel(_tmpChannel_id);
          final int _tmp_id;
          _tmp_id = (int) (_stmt.getLong(_columnIndexOfId));
          _item.set_id(_tmp_id);
          final int _tmpStream_source_id;
          _tmpStream_source_id = (int) (_stmt.getLong(_columnIndexOfStreamSourceId));
          _item.setStream_source_id(_tmpStream_source_id);
          final String _tmpStream_format;
          // The null check comes first so that a SQL NULL stays a Java null instead of being read
          // as text.
          if (_stmt.isNull(_columnIndexOfStreamFormat)) {
            _tmpStream_format = null;
          } else {
            _tmpStream_format = _stmt.getText(_columnIndexOfStreamFormat);
          }
          _item.setStream_format(_tmpStream_format);
          final String _tmpStream_mode;
          if (_stmt.isNull(_columnIndexOfStreamMode)) {
            _tmpStream_mode = null;
          } else {
            _tmpStream_mode = _stmt.getText(_columnIndexOfStreamMode);
          }
          _item.setStream_mode(_tmpStream_mode);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _item.setEncryption_url(_tmpEncryption_url);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _item.setDrm_platform(_tmpDrm_platform);
          final String _tmpStream_url;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null;
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl);
          }
          _item.setStream_url(_tmpStream_url);
          final String _tmpEncryption;
          if (_stmt.isNull(_columnIndexOfEncryption)) {
            _tmpEncryption = null;
          } else {
            _tmpEncryption = _stmt.getText(_columnIndexOfEncryption);
          }
          _item.setEncryption(_tmpEncryption);
          _result.add(_item);
        }
        // With no matching rows this is an empty list, never null.
        return _result;
      } finally {
        // Runs on both return and exception, so the prepared statement is released either way.
        _stmt.close();
      }
    });
  }

  /**
   * Matches stream_format 'HLS' and stream_mode 'LIVE', both compared in upper case. Returns null
   * when the channel has no such row.
   */
  @Override
  public StreamDataModel getHLS_LIVE_Stream(final int channelId) {
    final String _sql = "SELECT * FROM streammaster  where channel_id=? AND upper(stream_format) = 'HLS' AND upper(stream_mode)='LIVE'";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfStreamSourceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_source_id");
        final int _columnIndexOfStreamFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_format");
        final int _columnIndexOfStreamMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_mode");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_url");
        final int _columnIndexOfEncryption = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption");
        final StreamDataModel _result;
        // Only the first row is read. If several rows match, the rest are ignored, and with no
        // ORDER BY the query does not fix which row comes first.
        if (_stmt.step()) {
          final int _tmpChannel_id;
          _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          _result = new StreamDataModel(_tmpChannel_id);
          final int _tmp_id;
          _tmp_id = (int) (_stmt.getLong(_columnIndexOfId));
          _result.set_id(_tmp_id);
          final int _tmpStream_source_id;
          _tmpStream_source_id = (int) (_stmt.getLong(_columnIndexOfStreamSourceId));
          _result.setStream_source_id(_tmpStream_source_id);
          final String _tmpStream_format;
          if (_stmt.isNull(_columnIndexOfStreamFormat)) {
            _tmpStream_format = null;
          } else {
            _tmpStream_format = _stmt.getText(_columnIndexOfStreamFormat);
          }
          _result.setStream_format(_tmpStream_format);
          final String _tmpStream_mode;
          if (_stmt.isNull(_columnIndexOfStreamMode)) {
            _tmpStream_mode = null;
          } else {
            _tmpStream_mode = _stmt.getText(_columnIndexOfStreamMode);
          }
          _result.setStream_mode(_tmpStream_mode);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _result.setEncryption_url(_tmpEncryption_url);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _result.setDrm_platform(_tmpDrm_platform);
          final String _tmpStream_url;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null;
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl);
          }
          _result.setStream_url(_tmpStream_url);
          final String _tmpEncryption;
          if (_stmt.isNull(_columnIndexOfEncryption)) {
            _tmpEncryption = null;
          } else {
            _tmpEncryption = _stmt.getText(_columnIndexOfEncryption);
          }
          _result.setEncryption(_tmpEncryption);
        } else {
          // No matching row; callers receive null rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Same lookup as getHLS_LIVE_Stream except that stream_format must be 'MPEG' in upper case.
   * Returns null when nothing matches.
   */
  @Override
  public StreamDataModel getDASH_LIVE_Stream(final int channelId) {
    final String _sql = "SELECT * FROM streammaster  where channel_id=? AND upper(stream_format) = 'MPEG' AND upper(stream_mode)='LIVE'";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfStreamSourceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_source_id");
        final int _columnIndexOfStreamFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_format");
        final int _columnIndexOfStreamMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_mode");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_url");
        final int _columnIndexOfEncryption = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption");
        final StreamDataModel _result;
        if (_stmt.step()) {
          final int _tmpChannel_id;
          _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          _result = new StreamDataModel(_tmpChannel_id);
          final int _tmp_id;
          _tmp_id = (int) (_stmt.getLong(_columnIndexOfId));
          _result.set_id(_tmp_id);
          final int _tmpStream_source_id;
          _tmpStream_source_id = (int) (_stmt.getLong(_columnIndexOfStreamSourceId));
          _result.setStream_source_id(_tmpStream_source_id);
          final String _tmpStream_format;
          if (_stmt.isNull(_columnIndexOfStreamFormat)) {
            _tmpStream_format = null;
          } else {
            _tmpStream_format = _stmt.getText(_columnIndexOfStreamFormat);
          }
          _result.setStream_format(_tmpStream_format);
          final String _tmpStream_mode;
          if (_stmt.isNull(_columnIndexOfStreamMode)) {
            _tmpStream_mode = null;
          } else {
            _tmpStream_mode = _stmt.getText(_columnIndexOfStreamMode);
          }
          _result.setStream_mode(_tmpStream_mode);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _result.setEncryption_url(_tmpEncryption_url);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _result.setDrm_platform(_tmpDrm_platform);
          final String _tmpStream_url;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null;
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl);
          }
          _result.setStream_url(_tmpStream_url);
          final String _tmpEncryption;
          if (_stmt.isNull(_columnIndexOfEncryption)) {
            _tmpEncryption = null;
          } else {
            _tmpEncryption = _stmt.getText(_columnIndexOfEncryption);
          }
          _result.setEncryption(_tmpEncryption);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public StreamDataModel getLIVE_Stream(final int channelId) {
    // Filters on mode only. For a channel with both an 'HLS' and an 'MPEG' live row, the query
    // does not fix which one is returned.
    final String _sql = "SELECT * FROM streammaster  where channel_id=? AND upper(stream_mode)='LIVE'";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
        final int _columnIndexOfStreamSourceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_source_id");
        final int _columnIndexOfStreamFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_format");
        final int _columnIndexOfStreamMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_mode");
        final int _columnIndexOfEncryptionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption_url");
        final int _columnIndexOfDrmPlatform = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "drm_platform");
        final int _columnIndexOfStreamUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stream_url");
        final int _columnIndexOfEncryption = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encryption");
        final StreamDataModel _result;
        if (_stmt.step()) {
          final int _tmpChannel_id;
          _tmpChannel_id = (int) (_stmt.getLong(_columnIndexOfChannelId));
          _result = new StreamDataModel(_tmpChannel_id);
          final int _tmp_id;
          _tmp_id = (int) (_stmt.getLong(_columnIndexOfId));
          _result.set_id(_tmp_id);
          final int _tmpStream_source_id;
          _tmpStream_source_id = (int) (_stmt.getLong(_columnIndexOfStreamSourceId));
          _result.setStream_source_id(_tmpStream_source_id);
          final String _tmpStream_format;
          if (_stmt.isNull(_columnIndexOfStreamFormat)) {
            _tmpStream_format = null;
          } else {
            _tmpStream_format = _stmt.getText(_columnIndexOfStreamFormat);
          }
          _result.setStream_format(_tmpStream_format);
          final String _tmpStream_mode;
          if (_stmt.isNull(_columnIndexOfStreamMode)) {
            _tmpStream_mode = null;
          } else {
            _tmpStream_mode = _stmt.getText(_columnIndexOfStreamMode);
          }
          _result.setStream_mode(_tmpStream_mode);
          final String _tmpEncryption_url;
          if (_stmt.isNull(_columnIndexOfEncryptionUrl)) {
            _tmpEncryption_url = null;
          } else {
            _tmpEncryption_url = _stmt.getText(_columnIndexOfEncryptionUrl);
          }
          _result.setEncryption_url(_tmpEncryption_url);
          final String _tmpDrm_platform;
          if (_stmt.isNull(_columnIndexOfDrmPlatform)) {
            _tmpDrm_platform = null;
          } else {
            _tmpDrm_platform = _stmt.getText(_columnIndexOfDrmPlatform);
          }
          _result.setDrm_platform(_tmpDrm_platform);
          final String _tmpStream_url;
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null;
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl);
          }
          _result.setStream_url(_tmpStream_url);
          final String _tmpEncryption;
          if (_stmt.isNull(_columnIndexOfEncryption)) {
            _tmpEncryption = null;
          } else {
            _tmpEncryption = _stmt.getText(_columnIndexOfEncryption);
          }
          _result.setEncryption(_tmpEncryption);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns a count of matching rows rather than a boolean, so callers test it against zero.
   */
  @Override
  public int isAlreadyInserted(final int channelId, final String streamMode,
      final String streamFormat) {
    // upper() applies to the stored columns but not to the arguments. A call with streamMode
    // "live" never matches, because the stored value becomes "LIVE"; callers must pass upper-case
    // values.
    final String _sql = "SELECT count(*) FROM streammaster where channel_id=? AND upper(stream_mode)=? AND upper(stream_format) = ?";
    return (int)DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        _argIndex = 2;
        // A null argument binds NULL, and "= NULL" is never true in SQL, so a null mode or format
        // always yields 0.
        if (streamMode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, streamMode);
        }
        _argIndex = 3;
        if (streamFormat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, streamFormat);
        }
        final int _result;
        // count(*) always returns exactly one row, so the 0 branch is only a fallback.
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Counts every row in the table, whatever its channel.
   */
  @Override
  public int getStreamCount() {
    final String _sql = "SELECT count(*) FROM streammaster";
    return (int)DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Removes every row in the table in one write transaction.
   */
  @Override
  public void deleteData() {
    final String _sql = "DELETE FROM streammaster";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Removes only the rows of one channel. A channel with no rows leaves the table unchanged.
   */
  @Override
  public void deleteData(final int channelId) {
    final String _sql = "DELETE FROM streammaster where channel_id=? ";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, channelId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * The table needs no type converters, because every column maps directly to an int or a String.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
