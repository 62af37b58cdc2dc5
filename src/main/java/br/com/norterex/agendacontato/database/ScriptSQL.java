/*
 * Holds the SQL text for the CONTATO table: two create statements and a pair of scripts that move
 * rows out to contato_backup and back. The backup pair names only the original twelve columns. The
 * second script reads contato_backup and writes to CONTATO, so it must run after createTempTable
 * and after CONTATO has been created again.
 */
package br.com.norterex.agendacontato.database;

public class ScriptSQL {

    public static String createTempTable(){
        // contato_backup lists column names without types, which SQLite accepts; it is filled from
        // CONTATO before CONTATO is dropped, so the rows outlive the drop.
        return " CREATE TABLE contato_backup(_id,NOME,SRC,TELEFONE,TIPOTELEFONE,EMAIL,TIPOEMAIL,ENDERECO,TIPOENDERECO,DATASESPECIAIS,TIPODATASESPECIAIS,GRUPOS); " +
               " INSERT INTO contato_backup SELECT _id,NOME,SRC,TELEFONE,TIPOTELEFONE,EMAIL,TIPOEMAIL,ENDERECO,TIPOENDERECO,DATASESPECIAIS,TIPODATASESPECIAIS,GRUPOS FROM CONTATO; " +
               " DROP TABLE CONTATO; ";
    }

    public static String createBackupTableData(){
        // Phone columns 2 to 5 are not listed, so rows copied back into a table built by
        // getCreateContatoV2 get NULL in them.
        return " INSERT INTO CONTATO (_id,NOME,SRC,TELEFONE,TIPOTELEFONE,EMAIL,TIPOEMAIL,ENDERECO,TIPOENDERECO,DATASESPECIAIS,TIPODATASESPECIAIS,GRUPOS)" +
                " SELECT _id,NOME,SRC,TELEFONE,TIPOTELEFONE,EMAIL,TIPOEMAIL,ENDERECO,TIPOENDERECO,DATASESPECIAIS,TIPODATASESPECIAIS,GRUPOS FROM contato_backup; " +
                " DROP TABLE contato_backup; ";
    }

    public static String getCreateContato(){
        // IF NOT EXISTS makes this do nothing when CONTATO already exists, leaving its columns as
        // they are.
        return "CREATE TABLE IF NOT EXISTS CONTATO (" +
                "_id                  INTEGER     NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "NOME                 VARCHAR (200), " +
                "SRC                  VARCHAR (255), " +
                "TELEFONE             VARCHAR (40), " +
                "TIPOTELEFONE         VARCHAR (1), " +
                "EMAIL                VARCHAR (255), " +
                "TIPOEMAIL            VARCHAR (1), " +
                "ENDERECO             VARCHAR (255), " +
                "TIPOENDERECO         VARCHAR (1), " +
                "DATASESPECIAIS       DATE, " +
                "TIPODATASESPECIAIS   VARCHAR(1), " +
                "GRUPOS               VARCHAR (255) " +
                ");";
    }


    public static String getCreateContatoV2(){
        // Unlike getCreateContato this has no IF NOT EXISTS, so running it while CONTATO exists
        // raises an error; it declares the twelve base columns plus the eight TELEFONE2 to
        // TIPOTELEFONE5 columns, twenty in all.
        return  " CREATE TABLE CONTATO (" +
                " _id                  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                " NOME                 VARCHAR (200), " +
                " SRC                  VARCHAR (255), " +
                " TELEFONE             VARCHAR (40), " +
                " TIPOTELEFONE         VARCHAR (1), " +
                " TELEFONE2            VARCHAR (40), " +
                " TIPOTELEFONE2        VARCHAR (1), " +
                " TELEFONE3            VARCHAR (40), " +
                " TIPOTELEFONE3        VARCHAR (1), " +
                " TELEFONE4            VARCHAR (40), " +
                " TIPOTELEFONE4        VARCHAR (1), " +
                " TELEFONE5            VARCHAR (40), " +
                " TIPOTELEFONE5        VARCHAR (1), " +
                " EMAIL                VARCHAR (255), " +
                " TIPOEMAIL            VARCHAR (1), " +
                " ENDERECO             VARCHAR (255), " +
                " TIPOENDERECO         VARCHAR (1), " +
                " DATASESPECIAIS       DATE, " +
                " TIPODATASESPECIAIS   VARCHAR(1), " +
                " GRUPOS               VARCHAR (255) " +
                " );";
    }
}
