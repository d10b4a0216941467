/*
 * Maps RunData to RUN_DATA rows for greenDAO. The Properties give each field's index and column,
 * createTable builds the table, bindValues writes an entity into an insert or update statement,
 * and readEntity fills one from a cursor. The property ordinals, the bind positions (ordinal plus
 * one) and the cursor offsets must follow the same column order. Reordering one without the others
 * shifts values into the wrong columns. Id is the key: it is null before insert and
 * updateKeyAfterInsert fills it afterwards.
 */
package com.zenlavik.btsmartdevice.data.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlavik.btsmartdevice.data.greendao.RunData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of the RUN_DATA table. */
public class RunDataDao extends AbstractDao<RunData, Long> {
    public static final String TABLENAME = "RUN_DATA";

    /**
     * Ordinals 0 to 9 equal the column positions. Only Id is a primary key (fourth argument true),
     * and it is stored as _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
        public final static Property BinTime = new Property(3, String.class, "binTime", false, "BIN_TIME");
        public final static Property Step = new Property(4, String.class, "step", false, "STEP");
        public final static Property Distance = new Property(5, String.class, "distance", false, "DISTANCE");
        public final static Property Calorie = new Property(6, String.class, "calorie", false, "CALORIE");
        public final static Property DayStep = new Property(7, String.class, "dayStep", false, "DAY_STEP");
        public final static Property DayDistance = new Property(8, String.class, "dayDistance", false, "DAY_DISTANCE");
        public final static Property DayCalorie = new Property(9, String.class, "dayCalorie", false, "DAY_CALORIE");
    }

    public RunDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * With ifNotExists set, the statement adds IF NOT EXISTS, so calling it on a database that
     * already has the table doesn't fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"RUN_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", \"MAC\" TEXT"
                + ", \"DATE\" TEXT"
                + ", \"BIN_TIME\" TEXT"
                + ", \"STEP\" TEXT"
                + ", \"DISTANCE\" TEXT"
                + ", \"CALORIE\" TEXT"
                + ", \"DAY_STEP\" TEXT"
                + ", \"DAY_DISTANCE\" TEXT"
                + ", \"DAY_CALORIE\" TEXT)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, RunData entity) {
        // Clears what the statement's previous use bound, so a null field stays NULL instead of
        // keeping an old value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite's AUTOINCREMENT assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getMac());
        bindText(stmt, 3, entity.getDate());
        bindText(stmt, 4, entity.getBinTime());
        bindText(stmt, 5, entity.getStep());
        bindText(stmt, 6, entity.getDistance());
        bindText(stmt, 7, entity.getCalorie());
        bindText(stmt, 8, entity.getDayStep());
        bindText(stmt, 9, entity.getDayDistance());
        bindText(stmt, 10, entity.getDayCalorie());
    }

    /**
     * Binds nothing for null, so after clearBindings that parameter is NULL.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RunData entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Null when the key column holds NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected RunData readEntity(Cursor cursor, int offset) {
        RunData entity = new RunData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, RunData entity, int offset) {
        // Column offset+n holds property n, so offset+1 is MAC and offset+9 is DAY_CALORIE. A NULL
        // column gives a null field.
        entity.setId(readKey(cursor, offset));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBinTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStep(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDistance(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCalorie(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDayStep(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDayDistance(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDayCalorie(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(RunData entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(RunData entity) {
        // Null-tolerant: a null entity gives a null key instead of throwing.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(RunData entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored RunData rows in place.
        return true;
    }
}
