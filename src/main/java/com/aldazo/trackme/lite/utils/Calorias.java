/*
 * Estimates calories burned for a recorded activity and maps each activity code to display data.
 * getAtividades pairs localized labels with the stable codes that are stored and compared,
 * getImagemPorAtividade picks an icon for a code, and calculaCalorias turns a code, speed, weight
 * and minutes into a whole calorie count.
 */
package com.aldazo.trackme.lite.utils;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;

import java.util.HashMap;

public class Calorias {

    public static final String ATIVIDADE_ANDAR      = "andar";
    public static final String ATIVIDADE_BICICLETA  = "bicicleta";
    public static final String ATIVIDADE_CAMINHADA  = "caminhada";
    public static final String ATIVIDADE_CORRER     = "correr";

    /**
     * Keys are the localized labels and values are the fixed codes, so a label picked in the UI
     * maps back to a code. If two labels translate to the same text, the later put replaces the
     * earlier entry.
     */
    public static HashMap<String, String> getAtividades(){
        HashMap<String, String> mapa = new HashMap<String, String>();
        mapa.put(App.getMyString(R.string.andar),       ATIVIDADE_ANDAR);
        mapa.put(App.getMyString(R.string.bicicleta),   ATIVIDADE_BICICLETA);
        mapa.put(App.getMyString(R.string.caminhar),    ATIVIDADE_CAMINHADA);
        mapa.put(App.getMyString(R.string.correr),      ATIVIDADE_CORRER);
        return mapa;
    }

    public static int getImagemPorAtividade(String tipo){
        // Unknown codes fall through to the walk icon. A null tipo throws NullPointerException on
        // equals.
        int res = R.drawable.icn_activity_walk;
        if (tipo.equals(ATIVIDADE_ANDAR))
            res = R.drawable.icn_activity_walk;
        else if (tipo.equals(ATIVIDADE_BICICLETA))
            res = R.drawable.icn_activity_cycling;
        else if (tipo.equals(ATIVIDADE_CAMINHADA))
            res = R.drawable.icn_activity_hike;
        else if (tipo.equals(ATIVIDADE_CORRER))
            res = R.drawable.icn_activity_run;
        return res;
    }

    public static long calculaCalorias(String tipoActividade, double velocidade, double peso, double duracaoMinutos){
        // Stays 1.0 for a code not matched below. Speed bands include their upper bound, so
        // walking at exactly 5.0 takes 3.2.
        double MET = 1.0;

        if (tipoActividade.equals(ATIVIDADE_ANDAR)) {
            if (velocidade <= 3.0) {
                MET = 1.8;
            } else if (velocidade > 3.0 && velocidade <= 5.0) {
                MET = 3.2;
            } else // velocidade > 5.0
            {
                MET = 5.3;
            }
        } else if (tipoActividade.equals(ATIVIDADE_BICICLETA)) {
            if (velocidade <= 10.0) {
                MET = 4.8;
            } else if (velocidade > 10.0 && velocidade <= 20.0) {
                MET = 7.1;
            } else // velocidade > 20.0
            {
                MET = 9.8;
            }
        } else if (tipoActividade.equals(ATIVIDADE_CAMINHADA)) {
            MET = 6.0;
        } else if (tipoActividade.equals(ATIVIDADE_CORRER)) {
            if (velocidade <= 9.0) {
                MET = 10.0;
            } else if (velocidade > 9.0 && velocidade <= 13.0) {
                MET = 13.0;
            } else // velocidade > 13.0
            {
                MET = 16.0;
            }
        }

        // Speeds below 1.0 zero the result. Example: walking at 4.0 with weight 70 for 30 minutes
        // gives MET 3.2, then 0.0175*3.2*70*30 = 117.6, which rounds to 118.
        int valida = (velocidade >= 1.0) ? 1 : 0;
        return valida * Math.round(0.0175 * MET * peso * duracaoMinutos);
    }

}
