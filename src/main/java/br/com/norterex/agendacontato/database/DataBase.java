/*
 * Opens the SQLite database "AGENDA" at schema version 6 and gives the CONTATO table the extra
 * phone and phone-type column pairs. onCreate builds the base table from ScriptSQL and then adds
 * TELEFONE2 through TIPOTELEFONE5 with ALTER TABLE. onUpgrade repeats the same eight statements
 * when the target version is 6 or lower, so new and upgraded installs end up with the same
 * columns.
 */
package br.com.norterex.agendacontato.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper as the schema version; raising it makes the helper call onUpgrade
     * on existing databases, and any value above 6 also skips the column additions in both
     * methods.
     */
    private static int VERSION_DB = 6;

    public DataBase(Context context) {
        super(context, "AGENDA", null, VERSION_DB);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // getCreateContato has only TELEFONE and TIPOTELEFONE, so the ALTER statements below are
        // what give a new table the same columns as getCreateContatoV2.
        sqLiteDatabase.execSQL(ScriptSQL.getCreateContato());

        if ( VERSION_DB <= 6 ) {
            try {
                // Each statement has its own try, so a failing one, such as a column that already
                // exists, is ignored and the rest are still added.
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE2 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE2 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE3 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE3 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE4 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE4 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE5 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE5 VARCHAR(1) ");
            } catch (Exception ex){}
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("SQLITE","oldVersion: " + oldVersion + " newVersion:" + newVersion);

        // This tests newVersion, not oldVersion, so any upgrade to version 6 or lower, such as 5
        // to 6, runs all eight statements; the per-statement catches absorb those whose column
        // already exists.
        if ( newVersion <= 6) {
            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE2 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE2 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE3 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE3 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE4 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE4 VARCHAR(1) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TELEFONE5 VARCHAR(40) ");
            } catch (Exception ex){}

            try {
                sqLiteDatabase.execSQL(" ALTER TABLE CONTATO ADD COLUMN TIPOTELEFONE5 VARCHAR(1) ");
            } catch (Exception ex){}
        }
    }
}
