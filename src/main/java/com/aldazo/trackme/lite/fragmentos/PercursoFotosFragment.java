/*
 * Shows the photos attached to the current route in a grid, takes new photos with the camera while
 * recording, and deletes a photo from a long-press menu. Both screen modes set up the grid, and
 * loading runs GetFotosTask, which reads the route's photos from the database in the background
 * and hands them to constroiLista. Taking a photo is split in two: onClick saves the target path
 * and view id in the database before starting the camera, and onActivityResult reads them back,
 * stores the photo, adds it to the gallery and clears them. The fotos list is read by ImageAdapter
 * and by the delete path, and FotoSelecionada carries the long-pressed index from the adapter to
 * onContextItemSelected.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PercursoFotosFragment extends SuperPercursoFragment implements android.view.View.OnClickListener {


    /**
     * Read directly by ImageAdapter, which counts null as empty; constroiLista replaces it with
     * each fresh load.
     */
    private ArrayList<Foto> fotos;
    /**
     * Request code passed to the camera and matched in onActivityResult.
     */
    private final int TAKE_PICTURE = 8253742;
    private final int MENU_ITEM_APAGAR = 272427;
    /**
     * Grid index of the long-pressed photo, or -1 when none; set by the adapter's long-click and
     * cleared after a delete.
     */
    private int FotoSelecionada = -1;

    public PercursoFotosFragment() {
        super();
    }

    public PercursoFotosFragment(OnPercursoFragmentLoaded nListener) {
        super(nListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fotografias_percurso, container, false);
    }


    @Override
    public void onPause() {
        // Detaches each visible cell's drawable from its ImageView, so the drawable no longer
        // calls back into a view of a paused screen.
        GridView gridView = (GridView) getView().findViewById(R.id.grid_galeriaFotos);
        int i = 0;
        int count = gridView.getCount();
        while (i < count) {
            // only the visible items have a child view
            View child = gridView.getChildAt(i);
            ImageView v = child == null ? null : (ImageView) child.findViewById(R.id.img_grid_foto);
            if (!(v == null || v.getDrawable() == null)) {
                v.getDrawable().setCallback(null);
            }
            i++;
        }

        super.onPause();
    }

    @Override
    public String getNome() {
        return FRAGMENT_FOTOS_PERCURSO;
    }

    @Override
    protected void setUpEcraGravar() {
        // Only the recording screen shows the new-photo button, whose clicks go to onClick.
        getView().findViewById(R.id.rl_novaFoto).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.rl_novaFoto).setOnClickListener(this);
        setUpGridView();
    }

    @Override
    protected void setUpEcraVisualizar() {
        getView().findViewById(R.id.rl_novaFoto).setVisibility(View.GONE);
        setUpGridView();
    }

    @Override
    protected void carregaDadosGravar() {
        // Recording and viewing load the same photos.
        carregaDadosVisualizar();
    }

    @Override
    protected void carregaDadosVisualizar() {
        // With no route nothing is loaded and the grid keeps what it had; the thread pool lets
        // this load run alongside other AsyncTasks.
        if (getRotaAtual() != null) {
            new GetFotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * A fresh adapter each time; registering the grid lets the long-click handler open its context
     * menu.
     */
    private void setUpGridView() {
        GridView gridView = (GridView) getView().findViewById(R.id.grid_galeriaFotos);
        gridView.setAdapter(new ImageAdapter());
        registerForContextMenu(gridView);
    }

    /**
     * A null list is ignored. An empty list removes the adapter so the grid shows nothing; the
     * next non-empty list then needs a new adapter, while an existing adapter only needs a redraw
     * because it reads fotos directly.
     */
    private void constroiLista(ArrayList<Foto> lista) {
        if (lista != null) {
            this.fotos = lista;
            GridView gridView = (GridView) getView().findViewById(R.id.grid_galeriaFotos);
            if (this.fotos.size() <= 0) {
                gridView.setAdapter(null);
            } else if (gridView.getAdapter() == null) {
                setUpGridView();
            } else {
                gridView.invalidateViews();
            }
        }
    }

    public void onClick(View v) {
        // -1 means no error; otherwise it holds the message id to show.
        int idErro = -1;
        // With no route started, that is the message shown, whatever the GPS.
        if (getRotaAtual() == null || !Definicoes.IsGravando()) {
            idErro = R.string.erro_deve_iniciar_rota;
        } else if (getCoordenadaAtual() == null) {
            idErro = R.string.erro_sinal_gps_indisponivel;
        }
        if (idErro != -1) {
            PopUp.showAlertDialog1Botao(getActivity(), idErro, R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        Analytics.getTracker(Analytics.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Gravar").setLabel("Foto").build());
        Calendar c = Calendar.getInstance();

        // File name is date, "_", hour, then the seconds; the folder name below is the same string
        // without the seconds.
        String nomeFicheiro = Utils.constroiStringData(c.getTimeInMillis()) + "_" + Utils.constroiStringHora(c.getTimeInMillis()) + c.get(Calendar.SECOND);

        // Slashes and colons from the date and time strings are replaced, since a slash would
        // otherwise split the name into folders.
        nomeFicheiro = nomeFicheiro.replace("/", "-").replace(":", "-");
        String nomePasta = Utils.constroiStringData(c.getTimeInMillis()) + "_" + Utils.constroiStringHora(c.getTimeInMillis());
        nomePasta = nomePasta.replace("/", "-").replace(":", "-");
        // Folder under the app's directory on external storage, created if missing before the
        // camera is told to write into it.
        File pathFotos = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/fotos/" + nomePasta + "/");

        if (!pathFotos.exists()) {
            pathFotos.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/fotos/" + nomePasta + "/" + nomeFicheiro + ".jpg");
        Uri outputFileUri = Uri.fromFile(file);

        // salva a variavel para poder tirar os dados
        App.DB().insertValue(file.getAbsolutePath(), DB.CAMPO_FOTO_TEMP_URI);
        // Kept in the database rather than in fields, so the values are still there when the
        // camera's result arrives, even for a new fragment instance.
        App.DB().insertValue(v.getId() + "", DB.CAMPO_FOTO_TEMP_ID);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with TAKE_PICTURE.
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Needs a plain file path, which is why the caller strips the file scheme; the null callback
     * means completion is not reported.
     */
    public static void addImageToGallery(String filePath, Context context) {
        // The media scanner adds the file; MediaStore refuses a DATA value from apps targeting R+.
        MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { "image/jpeg" }, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a route the result goes to the superclass and the saved path and id stay in the
        // database.
        if (getRotaAtual() == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKE_PICTURE) {
            String tempUri = App.DB().getValue(DB.CAMPO_FOTO_TEMP_URI);
            int tempId = Integer.parseInt(App.DB().getValue(DB.CAMPO_FOTO_TEMP_ID));
            if (!Utils.isEmptyDB(tempUri) && tempId != -1) {
                Foto foto;
                File f = new File(tempUri);
                // The result code is not consulted; whether a file exists at the saved path
                // decides whether a photo record is made.
                if (f.exists()) {
                    Uri fileUri = Uri.fromFile(f);
                    // Stored as a file URI string with the route id and the current coordinate;
                    // the returned Foto is handed to the activity.
                    foto = App.DB().insertFoto(getRotaAtual().ID, fileUri.toString(), getCoordenadaAtual());

                    ((PercursoActivity) getActivity()).FotoAdicionada(foto);

                    // Turns the file URI back into a plain path for the media scanner.
                    addImageToGallery(fileUri.toString().replace("file://", ""), getActivity());
                }
                // Cleared whether or not a file was found, so a later result cannot reuse this
                // path.
                App.DB().insertValue("", DB.CAMPO_FOTO_TEMP_URI);
                App.DB().insertValue("", DB.CAMPO_FOTO_TEMP_ID);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_ITEM_APAGAR, 0, getString(R.string.apagar));
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The bounds check covers an index left over from before a reload changed the list.
        if (FotoSelecionada != -1 && item.getItemId() == MENU_ITEM_APAGAR && FotoSelecionada < this.fotos.size() && FotoSelecionada > -1) {
            Foto temp = this.fotos.get(FotoSelecionada);
            // Removed from the shown list, reported to the activity and deleted from the database,
            // then the inherited carregaDados reloads from the database.
            this.fotos.remove(temp);
            ((PercursoActivity) getActivity()).FotoRemovida(temp);
            App.DB().deleteFoto(temp.ID);
            FotoSelecionada = -1;
            carregaDados();
            return true;
        }
        return false;
    }

    /**
     * Shows a progress dialog, reads the photos off the UI thread and delivers them to
     * constroiLista; cancelling the dialog cancels the task, and then onCancelled closes the
     * dialog instead of onPostExecute.
     */
    private class GetFotosTask extends AsyncTask<String, Integer, ArrayList<Foto>> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure here is only logged; pd then stays null and every later dismiss step
                // skips it.
                buildProgressDialog(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected ArrayList<Foto> doInBackground(String... params) {
            // Runs on a background thread; the route was checked for null only before the task
            // started.
            return App.DB().getFotos(getRotaAtual().ID);
        }

        protected void onPostExecute(ArrayList<Foto> result) {
            // A null result leaves the grid as it was, but the dialog is still closed.
            if (result != null) {
                constroiLista(result);
            }

            try {
                if (this.pd != null) {
                    this.pd.dismiss();
                    this.pd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onCancelled() {
            try {
                if (this.pd != null) {
                    this.pd.dismiss();
                    this.pd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void buildProgressDialog(Context ctx) {
            // Cancelling the dialog closes it and cancels the task, allowing the worker thread to
            // be interrupted.
            this.pd = PopUp.getProgressDialog(ctx, false, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        if (GetFotosTask.this.pd != null) {
                            GetFotosTask.this.pd.dismiss();
                            GetFotosTask.this.pd = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        GetFotosTask.this.cancel(true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the fragment's fotos field on every call, so it always shows the current list; item
     * ids are the positions.
     */
    public class ImageAdapter extends BaseAdapter {


        public final int getCount() {
            return PercursoFotosFragment.this.fotos == null ? 0 : PercursoFotosFragment.this.fotos.size();
        }

        public final Object getItem(int position) {
            return PercursoFotosFragment.this.fotos.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells get their tag and listeners set again on each bind, and the listeners
         * read the position from the tag, so they follow the cell's current photo.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(PercursoFotosFragment.this.getActivity(), R.layout.item_foto, null);
            } else {
                view = convertView;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.img_grid_foto);
            view.setTag(position);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the stored URL in any app that views images.
                    intent.setDataAndType(Uri.parse(PercursoFotosFragment.this.fotos.get(Integer.parseInt("" + v.getTag())).URL), "image/*");
                    PercursoFotosFragment.this.startActivity(intent);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Stores the index, then opens the grid's context menu, whose delete item
                    // reads it.
                    PercursoFotosFragment.this.FotoSelecionada = Integer.parseInt("" + v.getTag());
                    PercursoFotosFragment.this.getActivity().openContextMenu(PercursoFotosFragment.this.getView().findViewById(R.id.grid_galeriaFotos));
                    return true;
                }
            });
            // The placeholder is set first so a recycled cell does not show its old photo while
            // the new one loads.
            imageView.setImageResource(R.drawable.icn_pictures);
            // Cached in memory and on disk, with EXIF orientation applied; the options are rebuilt
            // on every bind.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icn_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            ImageLoader.getInstance().displayImage(PercursoFotosFragment.this.fotos.get(position).URL, imageView, options);

            return view;
        }
    }


}
