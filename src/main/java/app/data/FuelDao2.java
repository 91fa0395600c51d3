/*
 * Saves and reads fuel records in `fuel_table` through a RoomDatabase. Three adapters built in the
 * constructor bind a FuelData's ten getters to positional parameters. Each write method runs one
 * adapter call inside its own transaction, so a thrown exception rolls it back. Three reads return
 * new FuelData lists, newest date first: all rows, rows for one scooter, and rows for one scooter
 * within a date range. The two filtered reads use `SELECT *` and find columns by name, while
 * getAll reads fixed positions from an explicit column list.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FuelDao2 implements FuelDao {
  /**
   * This one handle is shared by the three adapters and every query below.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FuelData> __insertionAdapterOfFuelData;

  private final EntityDeletionOrUpdateAdapter<FuelData> __deletionAdapterOfFuelData;

  private final EntityDeletionOrUpdateAdapter<FuelData> __updateAdapterOfFuelData;

  public FuelDao2(RoomDatabase __db) {
    this.__db = __db;
    // Binding positions 1–10 must match the column list in createQuery. dollar is bound as a long,
    // km, liter, volume and discount as doubles, and the text fields as strings. Each null getter
    // becomes SQL NULL. OR ABORT makes a constraint conflict throw instead of replacing or
    // skipping the row.
    this.__insertionAdapterOfFuelData = new EntityInsertionAdapter<FuelData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `fuel_table` (`_id`,`dollar`,`km`,`liter`,`category`,`date`,`scooter`,`note`,`volume`,`discount`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDollar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDollar());
        }
        if (value.getKm() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getKm());
        }
        if (value.getLiter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLiter());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
        if (value.getScooter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getScooter());
        }
        if (value.getNote() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNote());
        }
        if (value.getVolume() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getVolume());
        }
        if (value.getDiscount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getDiscount());
        }
      }
    };
    // Only _id is bound, so the other nine fields of the passed object play no part. A null id
    // deletes nothing, since `_id = NULL` is never true.
    this.__deletionAdapterOfFuelData = new EntityDeletionOrUpdateAdapter<FuelData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `fuel_table` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Parameter 11 repeats the id for the WHERE clause, while parameter 1 writes the same value
    // back to _id. The row keeps its id and all ten columns are overwritten, including any that
    // are null in the object. A null id matches no row.
    this.__updateAdapterOfFuelData = new EntityDeletionOrUpdateAdapter<FuelData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `fuel_table` SET `_id` = ?,`dollar` = ?,`km` = ?,`liter` = ?,`category` = ?,`date` = ?,`scooter` = ?,`note` = ?,`volume` = ?,`discount` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDollar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDollar());
        }
        if (value.getKm() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getKm());
        }
        if (value.getLiter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLiter());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
        if (value.getScooter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getScooter());
        }
        if (value.getNote() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNote());
        }
        if (value.getVolume() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getVolume());
        }
        if (value.getDiscount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getDiscount());
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
      }
    };
  }

  /**
   * Returns an empty list because every FuelData field is bound and read as a plain number or
   * string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<FuelData> queryByScooterBetweenDates(String vehicleName, String fromDate, String toDate) {
    // BETWEEN includes both bounds, and date is compared as text. Range and order follow calendar
    // order only if every stored date has the same fixed-width, most-significant-first layout;
    // otherwise "9" sorts after "10". A null argument, or fromDate greater than toDate, returns an empty
    // list. Rows on the same date come out highest _id first.
    final String _sql = "SELECT * FROM fuel_table WHERE scooter = ? AND (date BETWEEN ? AND ?) ORDER BY date DESC, _id DESC";
    // The argument count 3 matches the three placeholders. acquire hands out a pooled query
    // object, which the finally block below gives back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Parameter indexes are 1-based: 1 is the scooter name, 2 the lower date bound and 3 the upper
    // one.
    int _argIndex = 1;
    if (vehicleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicleName);
    }
    _argIndex = 2;
    if (fromDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromDate);
    }
    _argIndex = 3;
    if (toDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name because `SELECT *` leaves their order to the table
      // definition. getColumnIndexOrThrow throws if a name is missing, so renaming a column
      // without updating these strings fails on the first read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDollar = CursorUtil.getColumnIndexOrThrow(_cursor, "dollar");
      final int _cursorIndexOfKm = CursorUtil.getColumnIndexOrThrow(_cursor, "km");
      final int _cursorIndexOfLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "liter");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfScooter = CursorUtil.getColumnIndexOrThrow(_cursor, "scooter");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      // The list is sized to the row count; no matching rows gives an empty list.
      final List<FuelData> _result = new ArrayList<FuelData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FuelData _item;
        // getInt and getFloat have no null result, so each isNull check is what keeps a NULL
        // column as a null field instead of a number.
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        // The dollar column, written with bindLong, is read back with getInt to fill FuelData's
        // Integer field.
        final Integer _tmpDollar;
        if (_cursor.isNull(_cursorIndexOfDollar)) {
          _tmpDollar = null;
        } else {
          _tmpDollar = _cursor.getInt(_cursorIndexOfDollar);
        }
        // The four decimal columns are written as doubles widened from Float getters and read back
        // here with getFloat.
        final Float _tmpKm;
        if (_cursor.isNull(_cursorIndexOfKm)) {
          _tmpKm = null;
        } else {
          _tmpKm = _cursor.getFloat(_cursorIndexOfKm);
        }
        final Float _tmpLiter;
        if (_cursor.isNull(_cursorIndexOfLiter)) {
          _tmpLiter = null;
        } else {
          _tmpLiter = _cursor.getFloat(_cursorIndexOfLiter);
        }
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final String _tmpScooter;
        if (_cursor.isNull(_cursorIndexOfScooter)) {
          _tmpScooter = null;
        } else {
          _tmpScooter = _cursor.getString(_cursorIndexOfScooter);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final Float _tmpVolume;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmpVolume = null;
        } else {
          _tmpVolume = _cursor.getFloat(_cursorIndexOfVolume);
        }
        final Float _tmpDiscount;
        if (_cursor.isNull(_cursorIndexOfDiscount)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getFloat(_cursorIndexOfDiscount);
        }
        // The argument order must match FuelData's ten-field constructor. Swapping two Float or
        // two String neighbours here would still compile but put values in the wrong fields.
        _item = new FuelData(_tmpId,_tmpDollar,_tmpKm,_tmpLiter,_tmpCategory,_tmpDate,_tmpScooter,_tmpNote,_tmpVolume,_tmpDiscount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping finished or threw, so the cursor is closed and the pooled query is
      // returned on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateFuel(FuelData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFuelData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFuel(FuelData data) {
    // Deletes by this object's id in its own transaction; a row that no longer exists is not an
    // error.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFuelData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFuel(FuelData data) {
    // A constraint conflict from OR ABORT throws out of insert before setTransactionSuccessful, so
    // nothing is kept and the exception reaches the caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFuelData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FuelData> get(String vehicleName) {
    // A null vehicleName returns an empty list, because `scooter = NULL` is never true. Ties on date are
    // ordered highest _id first.
    final String _sql = "SELECT * FROM fuel_table WHERE scooter = ? ORDER BY date DESC, _id DESC";
    // One placeholder, so the pooled query is acquired with a count of 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vehicleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicleName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name-based lookup, as in the date-range query, because the column order of `SELECT *` is
      // not fixed here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDollar = CursorUtil.getColumnIndexOrThrow(_cursor, "dollar");
      final int _cursorIndexOfKm = CursorUtil.getColumnIndexOrThrow(_cursor, "km");
      final int _cursorIndexOfLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "liter");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfScooter = CursorUtil.getColumnIndexOrThrow(_cursor, "scooter");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final List<FuelData> _result = new ArrayList<FuelData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FuelData _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpDollar;
        if (_cursor.isNull(_cursorIndexOfDollar)) {
          _tmpDollar = null;
        } else {
          _tmpDollar = _cursor.getInt(_cursorIndexOfDollar);
        }
        final Float _tmpKm;
        if (_cursor.isNull(_cursorIndexOfKm)) {
          _tmpKm = null;
        } else {
          _tmpKm = _cursor.getFloat(_cursorIndexOfKm);
        }
        final Float _tmpLiter;
        if (_cursor.isNull(_cursorIndexOfLiter)) {
          _tmpLiter = null;
        } else {
          _tmpLiter = _cursor.getFloat(_cursorIndexOfLiter);
        }
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final String _tmpScooter;
        if (_cursor.isNull(_cursorIndexOfScooter)) {
          _tmpScooter = null;
        } else {
          _tmpScooter = _cursor.getString(_cursorIndexOfScooter);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final Float _tmpVolume;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmpVolume = null;
        } else {
          _tmpVolume = _cursor.getFloat(_cursorIndexOfVolume);
        }
        final Float _tmpDiscount;
        if (_cursor.isNull(_cursorIndexOfDiscount)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getFloat(_cursorIndexOfDiscount);
        }
        // Same field order as the other reads; the constructor's parameter order is the contract.
        _item = new FuelData(_tmpId,_tmpDollar,_tmpKm,_tmpLiter,_tmpCategory,_tmpDate,_tmpScooter,_tmpNote,_tmpVolume,_tmpDiscount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FuelData> getAll() {
    // The ten columns are listed explicitly with aliases, so the loop below can read fixed
    // positions 0–9. Reordering this list without updating those indexes would put values in the
    // wrong fields. Sorting by date, then _id, both descending, matches the two filtered queries.
    final String _sql = "SELECT `fuel_table`.`_id` AS `_id`, `fuel_table`.`dollar` AS `dollar`, `fuel_table`.`km` AS `km`, `fuel_table`.`liter` AS `liter`, `fuel_table`.`category` AS `category`, `fuel_table`.`date` AS `date`, `fuel_table`.`scooter` AS `scooter`, `fuel_table`.`note` AS `note`, `fuel_table`.`volume` AS `volume`, `fuel_table`.`discount` AS `discount` FROM fuel_table ORDER BY date DESC, _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count; an empty table gives an empty list.
      final List<FuelData> _result = new ArrayList<FuelData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FuelData _item;
        final Integer _tmpId;
        // Position 0 is _id, then dollar, km, liter, category, date, scooter, note, volume and
        // discount at 1 to 9, in the order of the select list.
        if (_cursor.isNull(0)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(0);
        }
        final Integer _tmpDollar;
        if (_cursor.isNull(1)) {
          _tmpDollar = null;
        } else {
          _tmpDollar = _cursor.getInt(1);
        }
        final Float _tmpKm;
        if (_cursor.isNull(2)) {
          _tmpKm = null;
        } else {
          _tmpKm = _cursor.getFloat(2);
        }
        final Float _tmpLiter;
        if (_cursor.isNull(3)) {
          _tmpLiter = null;
        } else {
          _tmpLiter = _cursor.getFloat(3);
        }
        final String _tmpCategory;
        if (_cursor.isNull(4)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(4);
        }
        final String _tmpDate;
        if (_cursor.isNull(5)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(5);
        }
        final String _tmpScooter;
        if (_cursor.isNull(6)) {
          _tmpScooter = null;
        } else {
          _tmpScooter = _cursor.getString(6);
        }
        final String _tmpNote;
        if (_cursor.isNull(7)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(7);
        }
        final Float _tmpVolume;
        if (_cursor.isNull(8)) {
          _tmpVolume = null;
        } else {
          _tmpVolume = _cursor.getFloat(8);
        }
        final Float _tmpDiscount;
        if (_cursor.isNull(9)) {
          _tmpDiscount = null;
        } else {
          _tmpDiscount = _cursor.getFloat(9);
        }
        _item = new FuelData(_tmpId,_tmpDollar,_tmpKm,_tmpLiter,_tmpCategory,_tmpDate,_tmpScooter,_tmpNote,_tmpVolume,_tmpDiscount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run on every path, including a mapping exception.
      _cursor.close();
      _statement.release();
    }
  }
}
