/*
 * Exports the CONTATO table of the app database into a UTF-8 CSV file with every field quoted.
 * createFileCSV opens a DataBase, writes the column names and then each row through writeLine, and
 * always closes the database before returning the file.
 */
package br.com.norterex.agendacontato.util_app;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import br.com.norterex.agendacontato.database.DataBase;

public class ExportDatabaseCSVTask {
    private static final String CSV_NAME = "AgendaContatosSimples.csv";

    /**
     * Writes every CONTATO row, under a header of its columns, into dir/AgendaContatosSimples.csv.
     */
    public static File createFileCSV(File dir, Context context) throws IOException {
        // The result of mkdirs is ignored; if the directory cannot be made, opening the
        // FileOutputStream then throws an IOException.
        dir.mkdirs();
        File file = new File(dir, CSV_NAME);
        DataBase dataBase = new DataBase(context);
        // Try-with-resources closes the writer and then the cursor, and only after that does the
        // finally close the database; an existing CSV is overwritten.
        try (Cursor cursor = dataBase.getReadableDatabase().rawQuery("SELECT * FROM CONTATO", null);
             Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeLine(writer, cursor.getColumnNames());
            // One array is reused for every row, because each row is written before the next one
            // is read.
            String[] row = new String[cursor.getColumnCount()];
            while (cursor.moveToNext()) {
                for (int i = 0; i < row.length; i++) {
                    // getString returns numbers as text and SQL NULL as null.
                    row[i] = cursor.getString(i);
                }
                writeLine(writer, row);
            }
        } finally {
            dataBase.close();
        }
        return file;
    }

    private static void writeLine(Writer writer, String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            // A null field becomes empty, so NULL and empty text look the same in the CSV.
            String value = values[i] == null ? "" : values[i];
            // Each inner quote is doubled inside the surrounding quotes, e.g. {Ana, Say "hi"}
            // becomes "Ana","Say ""hi""".
            writer.write((i > 0 ? "," : "") + "\"" + value.replace("\"", "\"\"") + "\"");
        }
        writer.write("\n");
    }
}
