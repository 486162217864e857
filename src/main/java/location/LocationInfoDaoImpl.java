/*
 * Writes places into the location_info table through a Room insertion adapter that the constructor
 * builds once and insert reuses. Each insert runs in its own transaction, binds the entity's
 * fields to the statement's placeholders, and writes the new row id back onto the entity. The
 * table needs no type converters.
 */
package location;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room data access for the location_info table. The id is assigned by SQLite (AUTOINCREMENT):
 * an entity with id 0 binds NULL and gets the next id.
 */
public final class LocationInfoDaoImpl implements LocationInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LocationEntity> __insertAdapterOfLocationEntity;

  public LocationInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // The bind indices 1 to 5 follow this column order: result goes to the location column and
        // last to userSelected. With OR REPLACE, a row that clashes on a unique key, such as the
        // same nonzero id, is replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `location_info` (`id`,`location`,`createTime`,`isDeleted`,`userSelected`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LocationEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getResult());
        statement.bindLong(3, entity.getCreateTime());
        // SQLite has no boolean type, so both flags are stored as 1 or 0.
        statement.bindLong(4, entity.isDeleted() ? 1 : 0);
        statement.bindLong(5, entity.getLast() ? 1 : 0);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final LocationEntity entity) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfLocationEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      // The id is copied back onto the entity, so inserting the same entity again replaces its row
      // instead of adding a new one.
      entity.setId(_result);
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
