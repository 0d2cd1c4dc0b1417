/*
 * Implements AppDB on Room: it describes the ChannelMaster, EventMaster and StreamMaster tables,
 * creates them in a new database, and checks an existing database against the expected columns
 * each time it is opened. Room calls the open delegate's callbacks. createAllTables runs for a new
 * file, and onValidateSchema and onOpen run when an existing file is opened. The same three table
 * names appear in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing every one of them. The DAO getters
 * each build their implementation once and then share it.
 */
package com.welvetro.access.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  // Each DAO field is volatile and written only under the lock in its getter. Because of that, a
  // thread that sees a non-null value also sees the fully built object.
  private volatile DbChannelMethods _dbChannelMethods;

  private volatile DbEventMethods _dbEventMethods;

  private volatile DbStreamMethods _dbStreamMethods;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version Room compares with the file's stored version. The
    // second is the identity hash, which createAllTables also writes into room_master_table so
    // later opens can tell whether the schema still matches.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(10, "fff81cfbad7088dda0f6a8edc5103aa3", "9612770824cedaaff476829a21cc162e") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // channel_id, not channel_number, is the primary key, so two channels may share a number
        // but not an id. The subscribed, pin_protected and favorite flags are stored as TEXT, not
        // INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ChannelMaster` (`channel_number` INTEGER NOT NULL, `channel_name` TEXT, `channel_id` INTEGER NOT NULL, `epg_map_id` TEXT, `icon_url` TEXT, `playback_url` TEXT, `subscribed` TEXT, `pin_protected` TEXT, `favorite` TEXT, `catchup_mode` TEXT, `drm_platform` TEXT, `encryption_url` TEXT, PRIMARY KEY(`channel_id`))");
        // The composite key (channelId, eventStart) allows one event per channel per start time.
        // For example, rows (5, 1000) and (5, 2000) coexist, but a second (5, 1000) conflicts with
        // the first. Of the event columns, only channelNumber, channelId, EventId, eventStart and
        // eventEnd are NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `EventMaster` (`channelNumber` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `EventId` INTEGER NOT NULL, `eid` TEXT, `title` TEXT, `description` TEXT, `shortname` TEXT, `scheduled` INTEGER, `programstart` TEXT, `programend` TEXT, `duration` INTEGER, `poster` TEXT, `eventStart` INTEGER NOT NULL, `eventEnd` INTEGER NOT NULL, `event_rating` TEXT, `year` TEXT, `eventCredits` TEXT, `eventCategory` TEXT, PRIMARY KEY(`channelId`, `eventStart`))");
        // _id uses SQLite AUTOINCREMENT, so ids of deleted rows are not handed out again.
        // channel_id has no foreign key to ChannelMaster, so the database itself does not tie a
        // stream to an existing channel.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `StreamMaster` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL, `stream_source_id` INTEGER NOT NULL DEFAULT 1, `stream_format` TEXT, `stream_mode` TEXT, `encryption_url` TEXT, `drm_platform` TEXT, `stream_url` TEXT, `encryption` TEXT)");
        // room_master_table keeps a single row under a fixed id. INSERT OR REPLACE therefore
        // overwrites the stored hash instead of adding rows.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fff81cfbad7088dda0f6a8edc5103aa3')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the three entity tables are dropped. room_master_table survives, and
        // createAllTables later overwrites its row.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ChannelMaster`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `EventMaster`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `StreamMaster`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // This starts change tracking for the tables listed in createInvalidationTracker, so
        // observers are notified after writes on this connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // This runs before any migration step. It clears FTS sync triggers so that schema changes
        // do not trip over them.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each table is checked the same way. First an expected TableInfo is built from the
        // entity's columns, with no foreign keys and no indices. Then the live table is read from
        // the connection and the two are compared for equality.
        final Map<String, TableInfo.Column> _columnsChannelMaster = new HashMap<String, TableInfo.Column>(12);
        _columnsChannelMaster.put("channel_number", new TableInfo.Column("channel_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The fourth Column argument is the column's position in the primary key, where 0 means
        // the column is not part of it. Here channel_id is position 1, the sole key column.
        _columnsChannelMaster.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("epg_map_id", new TableInfo.Column("epg_map_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("playback_url", new TableInfo.Column("playback_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("subscribed", new TableInfo.Column("subscribed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("pin_protected", new TableInfo.Column("pin_protected", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("favorite", new TableInfo.Column("favorite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("catchup_mode", new TableInfo.Column("catchup_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("drm_platform", new TableInfo.Column("drm_platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelMaster.put("encryption_url", new TableInfo.Column("encryption_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysChannelMaster = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesChannelMaster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelMaster = new TableInfo("ChannelMaster", _columnsChannelMaster, _foreignKeysChannelMaster, _indicesChannelMaster);
        final TableInfo _existingChannelMaster = TableInfo.read(connection, "ChannelMaster");
        // On the first table that differs, validation stops and returns false with both
        // descriptions. Room then refuses to open the database instead of running queries against
        // a mismatched table.
        if (!_infoChannelMaster.equals(_existingChannelMaster)) {
          return new RoomOpenDelegate.ValidationResult(false, "ChannelMaster(com.welvetro.access.model.epg.ChannelDataModel).\n"
                  + " Expected:\n" + _infoChannelMaster + "\n"
                  + " Found:\n" + _existingChannelMaster);
        }
        final Map<String, TableInfo.Column> _columnsEventMaster = new HashMap<String, TableInfo.Column>(18);
        _columnsEventMaster.put("channelNumber", new TableInfo.Column("channelNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("EventId", new TableInfo.Column("EventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("eid", new TableInfo.Column("eid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("shortname", new TableInfo.Column("shortname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("scheduled", new TableInfo.Column("scheduled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("programstart", new TableInfo.Column("programstart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("programend", new TableInfo.Column("programend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("poster", new TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // eventStart is position 2, after channelId at position 1, matching the order in PRIMARY
        // KEY(`channelId`, `eventStart`). Swapping the positions would make the expected schema
        // differ from the created one.
        _columnsEventMaster.put("eventStart", new TableInfo.Column("eventStart", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("eventEnd", new TableInfo.Column("eventEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("event_rating", new TableInfo.Column("event_rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("eventCredits", new TableInfo.Column("eventCredits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("eventCategory", new TableInfo.Column("eventCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysEventMaster = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesEventMaster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventMaster = new TableInfo("EventMaster", _columnsEventMaster, _foreignKeysEventMaster, _indicesEventMaster);
        final TableInfo _existingEventMaster = TableInfo.read(connection, "EventMaster");
        if (!_infoEventMaster.equals(_existingEventMaster)) {
          return new RoomOpenDelegate.ValidationResult(false, "EventMaster(com.welvetro.access.model.epg.ChannelEvent).\n"
                  + " Expected:\n" + _infoEventMaster + "\n"
                  + " Found:\n" + _existingEventMaster);
        }
        final Map<String, TableInfo.Column> _columnsStreamMaster = new HashMap<String, TableInfo.Column>(9);
        _columnsStreamMaster.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default value "1" must match DEFAULT 1 in the CREATE statement. Otherwise every open
        // would report StreamMaster as mismatched.
        _columnsStreamMaster.put("stream_source_id", new TableInfo.Column("stream_source_id", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("stream_format", new TableInfo.Column("stream_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("stream_mode", new TableInfo.Column("stream_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("encryption_url", new TableInfo.Column("encryption_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("drm_platform", new TableInfo.Column("drm_platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("stream_url", new TableInfo.Column("stream_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamMaster.put("encryption", new TableInfo.Column("encryption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysStreamMaster = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesStreamMaster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamMaster = new TableInfo("StreamMaster", _columnsStreamMaster, _foreignKeysStreamMaster, _indicesStreamMaster);
        final TableInfo _existingStreamMaster = TableInfo.read(connection, "StreamMaster");
        if (!_infoStreamMaster.equals(_existingStreamMaster)) {
          return new RoomOpenDelegate.ValidationResult(false, "StreamMaster(com.welvetro.access.model.epg.StreamDataModel).\n"
                  + " Expected:\n" + _infoStreamMaster + "\n"
                  + " Found:\n" + _existingStreamMaster);
        }
        // This is reached only when all three tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no FTS shadow tables or views, so both maps are empty. Any table missing from this
    // list would never trigger invalidation for queries that observe it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChannelMaster","EventMaster","StreamMaster");
  }

  @Override
  public void clearAllTables() {
    // Passing false means no foreign-key handling is done while clearing. That is consistent with
    // the empty foreign-key sets declared for all three tables.
    super.performClear(false, "ChannelMaster","EventMaster","StreamMaster");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is mapped to the converter classes its implementation reports through its
    // static getRequiredConverters.
    _typeConvertersMap.put(DbChannelMethods.class, DbChannelMethods_Impl.getRequiredConverters());
    _typeConvertersMap.put(DbEventMethods.class, DbEventMethods_Impl.getRequiredConverters());
    _typeConvertersMap.put(DbStreamMethods.class, DbStreamMethods_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both collections are returned
    // empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DbChannelMethods dbChannelMethods() {
    // This uses double-checked locking. The unsynchronized read is the fast path once the DAO
    // exists. The second null check inside the lock stops two threads that both saw null from each
    // building an instance, so every caller gets the same DbChannelMethods_Impl.
    if (_dbChannelMethods != null) {
      return _dbChannelMethods;
    } else {
      synchronized(this) {
        if(_dbChannelMethods == null) {
          _dbChannelMethods = new DbChannelMethods_Impl(this);
        }
        return _dbChannelMethods;
      }
    }
  }

  @Override
  public DbEventMethods dbEventMethods() {
    // Same lazy, single-instance pattern as dbChannelMethods, for the event DAO.
    if (_dbEventMethods != null) {
      return _dbEventMethods;
    } else {
      synchronized(this) {
        if(_dbEventMethods == null) {
          _dbEventMethods = new DbEventMethods_Impl(this);
        }
        return _dbEventMethods;
      }
    }
  }

  @Override
  public DbStreamMethods dbStreamMethods() {
    // Same lazy, single-instance pattern, for the stream DAO.
    if (_dbStreamMethods != null) {
      return _dbStreamMethods;
    } else {
      synchronized(this) {
        if(_dbStreamMethods == null) {
          _dbStreamMethods = new DbStreamMethods_Impl(this);
        }
        return _dbStreamMethods;
      }
    }
  }
}
