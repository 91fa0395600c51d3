/*
 * Stores and reads category rows in `category_table` through a RoomDatabase. The constructor
 * builds three statement adapters: insert, delete by _id and update by _id. Each adapter binds a
 * CategoryData's getters to positional SQL parameters. Each write method wraps one adapter call in
 * its own transaction, so a thrown exception rolls that whole call back. getAll runs a plain
 * select, turns each cursor row into a new CategoryData, and closes the cursor and releases the
 * query before returning.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CategoryDao2 implements CategoryDao {
  /**
   * One database handle serves every adapter and query in this class.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryData> __insertionAdapterOfCategoryData;

  private final EntityDeletionOrUpdateAdapter<CategoryData> __deletionAdapterOfCategoryData;

  private final EntityDeletionOrUpdateAdapter<CategoryData> __updateAdapterOfCategoryData;

  public CategoryDao2(RoomDatabase __db) {
    this.__db = __db;
    // Parameters 1–4 follow the column list in createQuery, so adding a column means changing the
    // SQL and bind together. OR ABORT makes a constraint conflict abort the statement and throw,
    // and the caller's transaction then rolls back.
    this.__insertionAdapterOfCategoryData = new EntityInsertionAdapter<CategoryData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `category_table` (`_id`,`category`,`icon`,`category_uuid`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        if (value.getCategoryUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryUuid());
        }
      }
    };
    // Only the id is used. A null id binds NULL, and `_id = NULL` is never true in SQL, so such an
    // object deletes nothing instead of failing.
    this.__deletionAdapterOfCategoryData = new EntityDeletionOrUpdateAdapter<CategoryData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `category_table` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // The id is bound twice: as the new _id value (parameter 1) and in the WHERE clause (parameter
    // 5). The row therefore keeps its id while the other three columns are overwritten, nulls
    // included. With a null id the WHERE matches no row and nothing changes.
    this.__updateAdapterOfCategoryData = new EntityDeletionOrUpdateAdapter<CategoryData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `category_table` SET `_id` = ?,`category` = ?,`icon` = ?,`category_uuid` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        if (value.getCategoryUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryUuid());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
  }

  /**
   * Returns an empty list because every CategoryData field is bound and read as a plain integer or
   * string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void updateCategory(CategoryData data) {
    // If handle throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the change back. Every write method below uses the same begin, mark, end order.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCategoryData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<CategoryData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so one failing insert leaves none of the
      // list stored.
      __insertionAdapterOfCategoryData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCategory(CategoryData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCategoryData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<CategoryData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete-by-id statement once per item inside this single transaction.
      __deletionAdapterOfCategoryData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCategory(CategoryData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CategoryData> getAll() {
    final String _sql = "SELECT `category_table`.`_id` AS `_id`, `category_table`.`category` AS `category`, `category_table`.`icon` AS `icon`, `category_table`.`category_uuid` AS `category_uuid` FROM category_table ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The loop reads columns by fixed position 0–3, which relies on the select list keeping _id,
    // category, icon and category_uuid in that order.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the row count; an empty table yields an empty list, not null.
      final List<CategoryData> _result = new ArrayList<CategoryData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CategoryData _item;
        final Integer _tmpId;
        if (_cursor.isNull(0)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(0);
        }
        final String _tmpCategory;
        if (_cursor.isNull(1)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(1);
        }
        final String _tmpIcon;
        if (_cursor.isNull(2)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(2);
        }
        final String _tmpCategoryUuid;
        if (_cursor.isNull(3)) {
          _tmpCategoryUuid = null;
        } else {
          _tmpCategoryUuid = _cursor.getString(3);
        }
        _item = new CategoryData(_tmpId,_tmpCategory,_tmpIcon,_tmpCategoryUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run on every path, including an exception while mapping, so neither the
      // cursor nor the pooled query object is left open.
      _cursor.close();
      _statement.release();
    }
  }
}
