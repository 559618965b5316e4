/*
 * Holds the SQLite schema and key-value settings layout used by the app's database layer. Table
 * names, CREATE statements and default rows are plain strings. DB_TABLES and CREATE_DB list the
 * five tables in the same order. INSERT_DEFAULT seeds SavedValues, whose Name keys are the CAMPO_
 * constants that Definicoes reads and writes. Flags in that table are stored as the text VALOR_SIM
 * or VALOR_NAO, not as numbers.
 */
package com.aldazo.trackme.lite.utils;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;

public class DB {

    public static final int VERSAO_BD = 28;
    public static final String NOME_BD = "TrackMe_v2";

    public static final String SAVED_VALUES_TABLE   = "SavedValues";
    public static final String ROTA_TABLE           = "rota";
    public static final String POI_TABLE            = "poi";
    public static final String FOTO_TABLE           = "foto";
    public static final String MAPA_TABLE           = "mapa";

    /**
     * Text values stored in SavedValues: the two view modes for CAMPO_MODO_VISUALIZACAO and the
     * yes/no pair used for every boolean setting.
     */
    public static final String VALOR_MODO_GRAVAR        = "gravar";
    public static final String VALOR_MODO_VISUALIZAR    = "visualizar";
    public static final String VALOR_SIM                = "sim";
    public static final String VALOR_NAO                = "nao";

    /**
     * Names of SavedValues rows. Definicoes passes them to getValue and insertValue, so renaming a
     * string leaves the stored row under its old name unread.
     */
    public static final String CAMPO_VERSAO_ONLINE          = "VersaoOnline";
    public static final String CAMPO_MAPA_TIPO              = "TipoMapaSelecionado";
    public static final String CAMPO_MAPA_COR_LINHA         = "CorLinhaMapa";
    public static final String CAMPO_MAPA_ESPESSURA_LINHA   = "TamanhoLinhaMapa";
    public static final String CAMPO_IS_METRICO             = "isMetrico";
    public static final String CAMPO_IS_PRO                 = "isPro";
    public static final String CAMPO_EXPORTAR_EMAIL         = "EmailExportar";
    public static final String CAMPO_FOTO_TEMP_URI          = "foto_temp_uri";
    public static final String CAMPO_FOTO_TEMP_ID           = "foto_temp_id";
    public static final String CAMPO_EXPORTAR_ET_USERNAME   = "ET_username";
    public static final String CAMPO_EXPORTAR_ET_PASSWORD   = "ET_password";
    public static final String CAMPO_CALORIAS_PESO             = "Peso";
    public static final String CAMPO_CALORIAS_TIPO_ATIVIDADE   = "TipoAtividadeSelecionada";
    public static final String CAMPO_MAPA_OFFLINE           = "MapaOfflineSelecionado";
    public static final String CAMPO_MAPA_POI_SELECIONADO   = "POISelecionadoMapa";
    public static final String CAMPO_IS_GRAVAR              = "isGravar";
    public static final String CAMPO_MODO_VISUALIZACAO      = "ModoVisualizacao";
    public static final String CAMPO_ROTA_ATUAL             = "RotaSelecionada";
    public static final String CAMPO_ROTA_A_GRAVAR          = "RotaAGravar";
    public static final String CAMPO_ROTA_INICIO_PAUSA      = "RotaInicioPausa";
    public static final String CAMPO_ROTA_INDICE_ATUAL      = "RotaIndiceAtual";
    public static final String CAMPO_HISTORICO_INDEX        = "HistoricoIndex";
    public static final String CAMPO_MAPA_FAZ_DOWNLOAD      = "DeveFazerDownloadMapa";
    public static final String CAMPO_MAPA_VERSAO_OFFLINE    = "VersaoMapaOffline";
    public static final String CAMPO_TEM_VERSAO_PRO         = "TemVersaoPro";

    /**
     * Same table order as CREATE_DB. Reading this or the other arrays initializes the class, which
     * also calls App.getMyResources() while building INSERT_DEFAULT, so App must be ready first.
     */
    public static final String DB_TABLES[] = {ROTA_TABLE,POI_TABLE,FOTO_TABLE,MAPA_TABLE,SAVED_VALUES_TABLE};

    /**
     * Every rota value, including numbers such as Duracao, Distancia and Calorias, is stored as
     * text and must be parsed by readers. EstaGravar is the only integer column besides the key,
     * and it may be null.
     */
    private static final String ROTA_CREATE =
            "CREATE Table "+ROTA_TABLE+" ( " +
                    "`idRota` integer primary key autoincrement, " +
                    "`Nome` text NOT NULL, " +
                    "`Coordenadas` text NOT NULL, " +
                    "`Duracao` text NOT NULL, " +
                    "`Distancia` text NOT NULL, " +
                    "`Data` text NOT NULL, " +
                    "`AltitudeMinima` text NOT NULL, " +
                    "`AltitudeMaxima` text NOT NULL, " +
                    "`Calorias` text NOT NULL, " +
                    "`VelocidadeMedia` text NOT NULL, " +
                    "`Atividade` text NOT NULL, " +
                    "`EstaGravar` integer);";


    /**
     * idRota holds a rota key, but no FOREIGN KEY clause is declared, so the schema neither checks
     * it nor removes points when their route row is deleted.
     */
    private static final String POI_CREATE =
            "CREATE Table "+POI_TABLE+" ( " +
            "`idPoi` integer primary key autoincrement, " +
            "`idRota` integer, " +
            "`Coordenadas` text NOT NULL, " +
                "`Nome` text);";

    /**
     * Same unchecked idRota column as poi. url may be null.
     */
    private static final String FOTO_CREATE =
            "CREATE Table "+FOTO_TABLE+" ( " +
                    "`idFoto` integer primary key autoincrement, " +
                    "`idRota` integer, " +
                    "`Coordenadas` text NOT NULL, " +
                    "`url` text);";


    /**
     * idParent and IsOffline are text columns, so any parent link or offline flag is compared as a
     * string.
     */
    private static final String MAPA_CREATE =
            "CREATE Table "+MAPA_TABLE+" ( " +
                    "`idMapa` integer primary key autoincrement, " +
                    "`idParent` text, " +
                    "`Nome` text, " +
                    "`Tamanho` text, " +
                    "`Codigo` text, " +
                    "`IsOffline` text);";


    /**
     * Name is the primary key, so each setting has one row, and a plain INSERT of an existing Name
     * fails with a constraint error.
     */
    private static final String SAVED_VALUES_CREATE="CREATE TABLE '"+SAVED_VALUES_TABLE+"' (" +
            " 'Name' text primary key," +
            " 'Value' text);";


    public static final String CREATE_DB[] = {ROTA_CREATE, POI_CREATE, FOTO_CREATE, MAPA_CREATE, SAVED_VALUES_CREATE};

    /**
     * These are plain INSERTs, so they only fit a freshly created SavedValues table. The colour
     * row holds the resource colour as a decimal int, taken at class initialization.
     * RotaSelecionada starts as -1. Some seeds differ from the empty-value fallbacks in
     * Definicoes: isMetrico starts as sim here but the getter writes nao, and VersaoOnline starts
     * as 1 but falls back to 0.
     */
    public static String INSERT_DEFAULT[] = {
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_VERSAO_ONLINE +"', '1');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_TIPO +"', '1');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_IS_METRICO +"', '"+ VALOR_SIM +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_COR_LINHA +"', '"+ App.getMyResources().getColor(R.color.cor_default_linha_mapa) +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_ESPESSURA_LINHA +"', '3');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_IS_PRO +"', '"+ VALOR_NAO +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_EXPORTAR_EMAIL +"', '');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_EXPORTAR_ET_USERNAME +"', '');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_EXPORTAR_ET_PASSWORD +"', '');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_CALORIAS_PESO +"', '');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_CALORIAS_TIPO_ATIVIDADE +"', '"+ Calorias.ATIVIDADE_ANDAR +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_OFFLINE +"', '');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_IS_GRAVAR +"', '"+ VALOR_NAO +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MODO_VISUALIZACAO +"', '"+VALOR_MODO_VISUALIZAR+"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_ROTA_ATUAL +"', '-1');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_ROTA_A_GRAVAR +"', '-1');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_ROTA_INICIO_PAUSA +"', '0');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_ROTA_INDICE_ATUAL +"', '1');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_HISTORICO_INDEX +"', 'numero_percursos');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_FAZ_DOWNLOAD +"', '"+ VALOR_SIM +"');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_MAPA_VERSAO_OFFLINE +"', '0');",
            "INSERT INTO "+SAVED_VALUES_TABLE+"(Name, Value) " +
                    "VALUES ('"+ CAMPO_TEM_VERSAO_PRO +"', '"+VALOR_NAO+"');",
    };

}
