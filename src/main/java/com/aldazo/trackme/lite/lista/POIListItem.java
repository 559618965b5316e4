/*
 * Shows one POI in a table row and wires up its two actions. setListObject must run after
 * inflation, because it finds the name view and the remove button by id. Clicking the row stores
 * the POI id as the selected POI in the database and switches PercursoActivity to the map tab. The
 * remove button asks for confirmation before removing the POI.
 */
package com.aldazo.trackme.lite.lista;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.PopUp;

/**
 * Item da lista de POIs
 */
public class POIListItem extends TableRow {

    protected POI item;
    protected TextView nome;

    public POIListItem(Context context) {
        super(context);
    }

    public POIListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListObject(POI object) {
        item = object;
        nome = (TextView) findViewById(R.id.txt_nomePOI);

        nome.setText(item.Nome);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seleciona o POI clicado

                App.DB().insertValue("" + item.ID, DB.CAMPO_MAPA_POI_SELECIONADO);
                ((PercursoActivity) getContext()).MudaTabBtn_click(((PercursoActivity) getContext()).findViewById(R.id.btn_mapaPercurso));

            }
        });

        findViewById(R.id.btn_removerPOI).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both answers dismiss the dialog, and only yes removes anything.
                PopUp.showAlertDialog2Botoes(
                        getContext(),
                        R.string.remover_poi,
                        R.string.sim,
                        R.string.nao,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((PercursoActivity) getContext()).POIRemovido(item);

                                // The activity is told first, then the POI is deleted from the
                                // database and this row is taken out of its parent. The cast
                                // requires the parent to be a LinearLayout, which a TableLayout
                                // is.
                                App.DB().deletePOI(item.ID);
                                ((LinearLayout) getParent()).removeView(POIListItem.this);

                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    public POI getListObject() {
        return item;
    }
}
