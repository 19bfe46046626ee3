// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (android-database-sqlcipher):
// an android.database.sqlite.SQLiteOpenHelper underneath, handing its create and upgrade calls on
// with the database wrapped; the password is accepted and ignored (no encryption).
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

  public final android.database.sqlite.SQLiteOpenHelper helper;
  public SQLiteDatabase database;

  /**
   * Takes Android's own CursorFactory type, unlike SQLCipher, whose constructor takes its own
   * net.sqlcipher.database.SQLiteDatabase.CursorFactory.
   */
  public SQLiteOpenHelper(Context context, String name,
      android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
    helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
      @Override
      public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onCreate(wrap(db));
      }

      @Override
      public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
      }
    };
  }

  SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
    if (database == null || database.db != db) database = new SQLiteDatabase(db);
    return database;
  }

  public synchronized SQLiteDatabase getWritableDatabase(String password) {
    return wrap(helper.getWritableDatabase());
  }

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
