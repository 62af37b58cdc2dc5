/*
 * Tests DataBase's CONTATO schema in three ways: a new database has the extra phone columns; an
 * old version-5 database is upgraded to version 6 with those columns and its rows and ids kept;
 * and ScriptSQL's rebuild scripts, run by hand, give the same result. oldAgenda writes a
 * first-schema database at the path DataBase opens, so building a DataBase afterwards runs its
 * upgrade.
 */
package br.com.norterex.agendacontato.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    /**
     * Number and type pairs for phones 2 to 5.
     */
    private static final String[] V2_COLUMNS = {"TELEFONE2", "TIPOTELEFONE2", "TELEFONE3", "TIPOTELEFONE3",
            "TELEFONE4", "TIPOTELEFONE4", "TELEFONE5", "TIPOTELEFONE5"};
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + ":" + cursor.getString(1));
            }
        }
        return rows;
    }

    private static void assertV2Columns(SQLiteDatabase db) {
        List<String> columns = rows(db, "PRAGMA table_info(CONTATO)");
        for (String column : V2_COLUMNS) {
            // The ":" in the suffix keeps ":TIPOTELEFONE2" from satisfying TELEFONE2.
            assertTrue(column, columns.stream().anyMatch(c -> c.endsWith(":" + column)));
        }
    }

    /** An AGENDA of the first schema, at version 5, holding two contacts. */
    private SQLiteDatabase oldAgenda() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("AGENDA"), null);
        db.execSQL(ScriptSQL.getCreateContato());
        // Ids 5 and 9 have a gap, so a rebuild that renumbered the rows would fail the row checks.
        db.execSQL("INSERT INTO CONTATO (_id, NOME, TELEFONE) VALUES (5, 'Ana', '1111'), (9, 'Bruno', '2222')");
        // Version 5, lower than the 6 the upgrade test expects, so opening through DataBase
        // upgrades it.
        db.setVersion(5);
        return db;
    }

    @Test
    public void newAgendaHasThePhoneColumns() {
        try (SQLiteDatabase db = new DataBase(context).getWritableDatabase()) {
            assertV2Columns(db);
        }
    }

    @Test
    public void upgradeAddsThePhoneColumnsAndKeepsTheRows() {
        // Closed so that DataBase can open the file itself.
        oldAgenda().close();
        try (SQLiteDatabase db = new DataBase(context).getWritableDatabase()) {
            assertEquals(6, db.getVersion());
            assertV2Columns(db);
            assertEquals(List.of("5:Ana", "9:Bruno"), rows(db, "SELECT _id, NOME FROM CONTATO"));
        }
    }

    @Test
    public void scriptsRebuildContatoWithV2ColumnsKeepingRowsAndIds() {
        // execSQL runs one statement, so the joined scripts are split on ";" and blank pieces,
        // such as the one after the last semicolon, are skipped.
        String script = ScriptSQL.createTempTable() + ScriptSQL.getCreateContatoV2() + ScriptSQL.createBackupTableData();
        try (SQLiteDatabase db = oldAgenda()) {
            for (String statement : script.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            assertV2Columns(db);
            assertEquals(List.of("5:Ana", "9:Bruno"), rows(db, "SELECT _id, NOME FROM CONTATO"));
        }
    }
}
