package data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

/**
 * Database operations behind one interface; it extends Closeable, so callers close it when done.
 */
public interface SqlDatabase extends Closeable {
    long getPageSize();

    boolean isOpen();

    SqlStatement compileStatement(String sql);

    int delete(String table, String where, Object[] whereArgs);

    List getAttachedDbs();

    void endTransaction();

    long getMaximumSize();

    boolean isDatabaseIntegrityOk();

    boolean yieldIfContended();

    void beginTransaction();

    void execSQL(String sql, Object[] bindArgs);

    void setVersion(int v);

    boolean isReadOnly();

    boolean isWriteAheadLoggingEnabled();

    long setMaximumSize(long sizeLimit);

    void setTransactionSuccessful();

    void execStatement(String sql);

    int getVersion();

    void beginTransactionNonExclusive();

    /**
     * conflictAlgorithm is passed as an int code rather than an enum.
     */
    long insert(String table, int conflictAlgorithm, ContentValues values);

    boolean isDbLockedByCurrentThread();

    void setForeignKeyConstraintsEnabled(boolean enabled);

    void setLocale(Locale locale);

    void setMaxSqlCacheSize(int cacheSize);

    boolean inTransaction();

    void setPageSize(long numBytes);

    Cursor rawQuery(String sql);

    int update(String table, int conflictAlgorithm, ContentValues values, String where, Object[] whereArgs);

    /**
     * The SqlQuery supplies both the SQL text and the binding of its arguments.
     */
    Cursor query(SqlQuery query);

    Cursor query(SqlQuery query, CancellationSignal cancellationSignal);

    boolean isMinVersion(int version);

    String getPath();
}
