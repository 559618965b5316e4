/*
 * Typed getters and setters over the SavedValues key-value table, reached through
 * App.DB().getValue and insertValue(value, key). Most getters read a key, and when Utils.isEmptyDB
 * reports it empty they write a default back through insertValue before returning it. Booleans are
 * kept as VALOR_SIM or VALOR_NAO text, and weight is always stored in kilograms. The current route
 * depends on both the view mode and the stored route index.
 */
package com.aldazo.trackme.lite.utils;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.billing.InApp;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Rota;

public class Definicoes {

    /**
     * Map type codes. getMapaTipo stores and returns them as decimal strings and defaults to "1".
     */
    public static final int MAPA_NORMAL = 1;
    public static final int MAPA_SATELITE = 2;
    public static final int MAPA_OFFLINE = 3;

    public static boolean IsGravando(){
        String isGravar = App.DB().getValue(DB.CAMPO_IS_GRAVAR);
        if (Utils.isEmptyDB(isGravar)) {
            isGravar = DB.VALOR_NAO;
            App.DB().insertValue(isGravar, DB.CAMPO_IS_GRAVAR);
        }
        return isGravar.equals(DB.VALOR_SIM);
    }

    /**
     * Calls criaNovaRota before marking recording on, but only when getRotaAtual returns null.
     * That check follows the view mode, so in visualizar mode it looks at the selected route
     * rather than the one in progress.
     */
    public static void setIsGravar(boolean isGravar){
        if (isGravar && getRotaAtual() == null)
            App.DB().criaNovaRota();
        App.DB().insertValue(isGravar ? DB.VALOR_SIM : DB.VALOR_NAO, DB.CAMPO_IS_GRAVAR);
    }

    /**
     * True if any of three sources says sim: the stored isPro flag, a purchase reported by InApp,
     * or TemVersaoPro. The last two override a stored nao without rewriting it.
     */
    public static boolean IsPro(){
        String isPro = App.DB().getValue(DB.CAMPO_IS_PRO);
        if (Utils.isEmptyDB(isPro)) {
            isPro = DB.VALOR_NAO;
            App.DB().insertValue(isPro, DB.CAMPO_IS_PRO);
        }
        if (InApp.hasInAppGoPro())
            isPro = DB.VALOR_SIM;

        if (App.DB().getValue(DB.CAMPO_TEM_VERSAO_PRO).equals(DB.VALOR_SIM)) {
            isPro = DB.VALOR_SIM;
        }
        return isPro.equals(DB.VALOR_SIM);
    }

    /**
     * Stores nao only when neither the purchase nor TemVersaoPro is active; otherwise it writes
     * sim whatever the argument.
     */
    public static void setIsPro(boolean isPro){
        String valor = isPro ? DB.VALOR_SIM : DB.VALOR_NAO;
        if (InApp.hasInAppGoPro())
            valor = DB.VALOR_SIM;

        if (App.DB().getValue(DB.CAMPO_TEM_VERSAO_PRO).equals(DB.VALOR_SIM)) {
            valor = DB.VALOR_SIM;
        }
        App.DB().insertValue(valor, DB.CAMPO_IS_PRO);
    }

    /**
     * Falls back to 0 when empty. A stored non-numeric value makes parseInt throw.
     */
    public static int getVersaoOnline(){
        String versao = App.DB().getValue(DB.CAMPO_VERSAO_ONLINE);
        if (Utils.isEmptyDB(versao)) {
            versao = "0";
            App.DB().insertValue(versao, DB.CAMPO_VERSAO_ONLINE);
        }
        return Integer.parseInt(versao);
    }

    public static void setVersaoOnline(int versao){
        App.DB().insertValue(versao+"", DB.CAMPO_VERSAO_ONLINE);
    }

    /**
     * IsModoGravar and IsModoVisualizar read the same key. A value that is neither mode, which
     * setModoVisualizacao does not prevent, makes both return false.
     */
    public static boolean IsModoGravar(){
        String isModoGravar = App.DB().getValue(DB.CAMPO_MODO_VISUALIZACAO);
        if (Utils.isEmptyDB(isModoGravar)) {
            isModoGravar = DB.VALOR_MODO_VISUALIZAR;
            App.DB().insertValue(isModoGravar, DB.CAMPO_MODO_VISUALIZACAO);
        }
        return isModoGravar.equals(DB.VALOR_MODO_GRAVAR);
    }

    public static boolean IsModoVisualizar(){
        String isModoGravar = App.DB().getValue(DB.CAMPO_MODO_VISUALIZACAO);
        if (Utils.isEmptyDB(isModoGravar)) {
            isModoGravar = DB.VALOR_MODO_VISUALIZAR;
            App.DB().insertValue(isModoGravar, DB.CAMPO_MODO_VISUALIZACAO);
        }
        return isModoGravar.equals(DB.VALOR_MODO_VISUALIZAR);
    }

    public static void setModoVisualizacao(String modoVisualizacao){
        App.DB().insertValue(modoVisualizacao, DB.CAMPO_MODO_VISUALIZACAO);
    }

    /**
     * In gravar mode this returns the route in progress. Otherwise it parses RotaSelecionada and
     * loads that route, and any exception from parsing or loading yields null.
     */
    public static Rota getRotaAtual(){
        Rota rota = null;
        if (IsModoGravar())
            rota = App.DB().getRotaEmProgresso();
        else {
            try {
                int posicao = Integer.parseInt(App.DB().getValue(DB.CAMPO_ROTA_ATUAL));
                rota = App.DB().getRota(posicao);
            } catch (Exception e) {}
        }
        return rota;
    }

    public static void setRotaAtual(int rota) {
        App.DB().insertValue(rota+"", DB.CAMPO_ROTA_ATUAL);
    }

    /**
     * An empty value falls back to nao, so the weight getters and setters then use pounds.
     */
    public static boolean IsMetrico(){
        String isMetrico = App.DB().getValue(DB.CAMPO_IS_METRICO);
        if (Utils.isEmptyDB(isMetrico)) {
            isMetrico = DB.VALOR_NAO;
            App.DB().insertValue(isMetrico, DB.CAMPO_IS_METRICO);
        }
        return isMetrico.equals(DB.VALOR_SIM);
    }

    public static void setIsMetrico(boolean isMetrico){
        App.DB().insertValue(isMetrico ? DB.VALOR_SIM : DB.VALOR_NAO, DB.CAMPO_IS_METRICO);
    }

    /**
     * The colour is kept as the decimal string of an int colour from resources.
     */
    public static String getMapaCorLinha(){
        String corLinha = App.DB().getValue(DB.CAMPO_MAPA_COR_LINHA);
        if (Utils.isEmptyDB(corLinha)) {
            corLinha = App.getMyResources().getColor(R.color.cor_default_linha_mapa)+"";
            App.DB().insertValue(corLinha, DB.CAMPO_MAPA_COR_LINHA);
        }
        return corLinha;
    }

    public static void setMapaCorLinha(String corLinha){
        App.DB().insertValue(corLinha, DB.CAMPO_MAPA_COR_LINHA);
    }

    public static String getMapaEspessuraLinha(){
        String espessuraLinha = App.DB().getValue(DB.CAMPO_MAPA_ESPESSURA_LINHA);
        if (Utils.isEmptyDB(espessuraLinha)) {
            espessuraLinha = "3";
            App.DB().insertValue(espessuraLinha, DB.CAMPO_MAPA_ESPESSURA_LINHA);
        }
        return espessuraLinha;
    }

    /**
     * Maps the stored thickness to an integer resource named dp_mapa_ plus the value, in the same
     * resource type as dp_mapa_1. For example, "3" looks up dp_mapa_3 and converts its integer to
     * pixels. getIdentifier returns 0 when no such resource exists, and then the stored number
     * itself is used as dp.
     */
    public static float getMapaEspessuraLinhaDp(){
        String espessuraLinha = App.DB().getValue(DB.CAMPO_MAPA_ESPESSURA_LINHA);
        if (Utils.isEmptyDB(espessuraLinha)) {
            espessuraLinha = "3";
            App.DB().insertValue(espessuraLinha, DB.CAMPO_MAPA_ESPESSURA_LINHA);
        }

        int id = App.getMyResources().getIdentifier("dp_mapa_"+espessuraLinha, App.getMyResources().getResourceTypeName(R.integer.dp_mapa_1), App.getContext().getPackageName());
        if (id != 0)
            return Conversor.DpToPixel(App.getMyResources().getInteger(id));
        else
            return Conversor.DpToPixel(Integer.parseInt(espessuraLinha));

    }

    public static void setMapaEspessuraLinha(String espessuraLinha){
        App.DB().insertValue(espessuraLinha, DB.CAMPO_MAPA_ESPESSURA_LINHA);
    }

    /**
     * No default is written here, so the result is whatever getValue returns for an unset key.
     */
    public static String getMapaOffline(){
        return App.DB().getValue(DB.CAMPO_MAPA_OFFLINE);
    }

    public static void setMapaOffline(String mapa){
        App.DB().insertValue(mapa, DB.CAMPO_MAPA_OFFLINE);
    }

    public static String getMapaTipo(){
        String mapa = App.DB().getValue(DB.CAMPO_MAPA_TIPO);
        if (Utils.isEmptyDB(mapa)) {
            mapa = MAPA_NORMAL+"";
            App.DB().insertValue(mapa, DB.CAMPO_MAPA_TIPO);
        }
        return mapa;
    }

    public static void setMapaTipo(String mapaTipo){
        App.DB().insertValue(mapaTipo, DB.CAMPO_MAPA_TIPO);
    }

    /**
     * An empty value falls back to sim, so downloading stays on until turned off.
     */
    public static boolean getMapaDeveFazerDownload() {
        String fazDownload = App.DB().getValue(DB.CAMPO_MAPA_FAZ_DOWNLOAD);
        if (Utils.isEmptyDB(fazDownload)) {
            fazDownload = DB.VALOR_SIM;
            App.DB().insertValue(fazDownload, DB.CAMPO_MAPA_FAZ_DOWNLOAD);
        }
        return fazDownload.equals(DB.VALOR_SIM);
    }

    public static void setMapaDeveFazerDownload(boolean fazDownload){
        App.DB().insertValue(fazDownload ? DB.VALOR_SIM : DB.VALOR_NAO, DB.CAMPO_MAPA_FAZ_DOWNLOAD);
    }

    /**
     * Kept as a string, defaulting to "0".
     */
    public static String getMapaVersaoOffline() {
        String offline = App.DB().getValue(DB.CAMPO_MAPA_VERSAO_OFFLINE);
        if (Utils.isEmptyDB(offline)) {
            offline = "0";
            App.DB().insertValue(offline, DB.CAMPO_MAPA_VERSAO_OFFLINE);
        }
        return offline;
    }

    public static void setMapaVersaoOffline(String versaoOffline){
        App.DB().insertValue(versaoOffline, DB.CAMPO_MAPA_VERSAO_OFFLINE);
    }

    /**
     * Returns a Calorias activity code, defaulting to walking.
     */
    public static String getTipoAtividade(){
        String tipoAtividade = App.DB().getValue(DB.CAMPO_CALORIAS_TIPO_ATIVIDADE);
        if (Utils.isEmptyDB(tipoAtividade)) {
            tipoAtividade = Calorias.ATIVIDADE_ANDAR;
            App.DB().insertValue(tipoAtividade, DB.CAMPO_CALORIAS_TIPO_ATIVIDADE);
        }
        return tipoAtividade;
    }

    public static void setTipoAtividade(String tipoAtividadeSelecionada){
        App.DB().insertValue(tipoAtividadeSelecionada, DB.CAMPO_CALORIAS_TIPO_ATIVIDADE);
    }

    public static String getPeso(){
        return getPeso(false);
    }

    /**
     * The stored value is in kilograms. It is converted to rounded pounds unless units are metric
     * or forcaModoMetrico is true, so 70 shows as "154". An empty value stores and uses "0".
     */
    public static String getPeso(boolean forcaModoMetrico){
        String peso = App.DB().getValue(DB.CAMPO_CALORIAS_PESO);
        if (Utils.isEmptyDB(peso)) {
            peso = "0";
            App.DB().insertValue(peso, DB.CAMPO_CALORIAS_PESO);
        }

        if (!IsMetrico() && !forcaModoMetrico)
            peso = Conversor.Quilos2Pounds(peso);

        return peso;
    }

    /**
     * Rounds the input to a whole number, then converts it to kilograms when units are imperial:
     * "154,4" becomes 154, then 69.85, and is stored as "70". Empty input stores "0". Units are
     * read at call time, so switching them later changes only the display, not the stored
     * kilograms.
     */
    public static void setPeso(String p){
        String peso = "0";

        if (!Utils.isEmptyDB(p))
            peso = Math.round(Double.parseDouble(p.replace(',', '.')))+"";

        App.DB().insertValue(IsMetrico() ? peso : Conversor.Pounds2Quilos(peso), DB.CAMPO_CALORIAS_PESO);
    }

    /**
     * An empty read writes an empty string back, so the row exists afterwards.
     */
    public static String getEmail(){
        String email = App.DB().getValue(DB.CAMPO_EXPORTAR_EMAIL);
        if (Utils.isEmptyDB(email)) {
            email = "";
            App.DB().insertValue(email, DB.CAMPO_EXPORTAR_EMAIL);
        }
        return email;
    }

    public static void setEmail(String email){
        App.DB().insertValue(email, DB.CAMPO_EXPORTAR_EMAIL);
    }

    /**
     * The export account username and password use the same empty-string default as the email.
     */
    public static String getEveryTrailUsername() {
        String username = App.DB().getValue(DB.CAMPO_EXPORTAR_ET_USERNAME);
        if (Utils.isEmptyDB(username)) {
            username = "";
            App.DB().insertValue(username, DB.CAMPO_EXPORTAR_ET_USERNAME);
        }
        return username;
    }

    public static void setEveryTrailUsername(String username){
        App.DB().insertValue(username, DB.CAMPO_EXPORTAR_ET_USERNAME);
    }

    public static String getEveryTrailPassword(){
        String password = App.DB().getValue(DB.CAMPO_EXPORTAR_ET_PASSWORD);
        if (Utils.isEmptyDB(password)) {
            password = "";
            App.DB().insertValue(password, DB.CAMPO_EXPORTAR_ET_PASSWORD);
        }
        return password;
    }

    public static void setEveryTrailPassword(String password){
        App.DB().insertValue(password, DB.CAMPO_EXPORTAR_ET_PASSWORD);
    }

}
