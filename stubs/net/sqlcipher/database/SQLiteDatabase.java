// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (android-database-sqlcipher),
// whose native library cannot load on a JVM. It hands each call on to android.database.sqlite
// and does not encrypt: keys are accepted and ignored. rawExecSQL understands the statements the
// accounts migration sends: "ATTACH DATABASE '<file>' AS <name> KEY '<key>'" attaches the file,
// and "select sqlcipher_export('<name>')" copies every table of main into the attached database.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

  static final Pattern ATTACH =
      Pattern.compile("(?is)\\s*ATTACH\\s+DATABASE\\s+'([^']*)'\\s+AS\\s+(\\w+)(\\s+KEY\\s+'[^']*')?\\s*");
  static final Pattern EXPORT = Pattern.compile("(?is)\\s*select\\s+sqlcipher_export\\('(\\w+)'\\)\\s*");

  public final android.database.sqlite.SQLiteDatabase db;

  public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
    this.db = db;
  }

  /** SQLCipher loads its native library here; android.database.sqlite needs nothing. */
  public static void loadLibs(Context context) {
  }

  public static SQLiteDatabase openOrCreateDatabase(File file, String password,
      android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
    return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
  }

  public void rawExecSQL(String sql) {
    Matcher attach = ATTACH.matcher(sql);
    Matcher export = EXPORT.matcher(sql);
    if (attach.matches()) {
      db.execSQL("ATTACH DATABASE ? AS " + attach.group(2), new Object[]{attach.group(1)});
    } else if (export.matches()) {
      String target = export.group(1);
      List<String[]> tables = new ArrayList<String[]>();
      // Only tables and their rows are copied here; SQLCipher's sqlcipher_export also copies
      // indexes, views, triggers and the user_version.
      Cursor cursor = db.rawQuery(
          "SELECT name, sql FROM main.sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null);
      while (cursor.moveToNext()) tables.add(new String[]{cursor.getString(0), cursor.getString(1)});
      cursor.close();
      for (String[] table : tables) {
        db.execSQL(table[1].replaceFirst("(?i)^CREATE\\s+TABLE\\s+", "CREATE TABLE " + target + "."));
        db.execSQL("INSERT INTO " + target + "." + table[0] + " SELECT * FROM main." + table[0]);
      }
    } else {
      db.execSQL(sql);
    }
  }

  public void execSQL(String sql) {
    db.execSQL(sql);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
      String groupBy, String having, String orderBy) {
    return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  public long insert(String table, String nullColumnHack, ContentValues values) {
    return db.insert(table, nullColumnHack, values);
  }

  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    return db.update(table, values, whereClause, whereArgs);
  }

  public int delete(String table, String whereClause, String[] whereArgs) {
    return db.delete(table, whereClause, whereArgs);
  }

  public void close() {
    db.close();
  }
}
