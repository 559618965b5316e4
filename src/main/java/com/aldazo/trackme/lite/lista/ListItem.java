/*
 * A list row that shows one saved route and offers the actions on it. setListObject binds the
 * route to the labels and icon and wires the taps: tapping the row opens the route screen, and an
 * expand button toggles an inline panel with rename, export, share and delete. Export is available
 * only to pro users and lets the user choose another app, email or EveryTrail. Each choice runs
 * GeraFicheiros to build KML and GPX files in the background; onPostExecute then passes the files
 * to the sender matching its tipo. The row is also the EveryTrail callback: a successful login
 * saves the credentials and starts the upload, and a failed one reopens the credentials dialog.
 * setListObject must run before the other methods, since it sets item and the label fields they
 * use.
 */
package com.aldazo.trackme.lite.lista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.trackme.lite.GoProActivity;
import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.interfaces.EveryTrailInterface;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Calorias;
import com.aldazo.trackme.lite.utils.Conversor;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;
import com.aldazo.trackme.lite.utils.EveryTrail;
import com.aldazo.trackme.lite.utils.Exportar;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.TestConnection;
import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * The hosting Context is cast to SuperActivity, ListaActivity and Activity in different handlers,
 * so the row must live in an activity that is all three. The layout must contain every id looked
 * up here.
 */
public class ListItem extends LinearLayout implements EveryTrailInterface{
	
	/**
	 * Found by id in setListObject; these stay null until it runs.
	 */
	protected TextView nomeRota,
					data,
					hora,
					distancia,
					duracao;

	protected ImageView  icone;

	/**
	 * Route shown by this row; renaming updates its Nome in place.
	 */
	protected Rota item;

	/**
	 * Tracks whether the options panel is open; mostraOpcoes keeps it in step with the button
	 * image and the inflated views.
	 */
	boolean isOpcoesVisivel = false;

	public ListItem(Context context) {
		super(context);
	}

	public ListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
     }

	public ListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Data and Duracao are parsed with Long.parseLong, so a non-numeric value throws
	 * NumberFormatException here. Data feeds both the date label and the time label.
	 */
	public void setListObject(Rota object){
		item = object;
		
		nomeRota = (TextView) findViewById(R.id.lbl_nomePercurso);
		data = (TextView) findViewById(R.id.lbl_dataPercurso);
		hora = (TextView) findViewById(R.id.lbl_horaPercurso);
		distancia = (TextView) findViewById(R.id.lbl_distanciaPercurso);
		duracao = (TextView) findViewById(R.id.lbl_duracaoPercurso);
		icone = (ImageView) findViewById(R.id.img_icnPercurso);
		
		data.setText(" " + Utils.constroiStringData(Long.parseLong(item.Data)));
		hora.setText(" " + Utils.constroiStringHora(Long.parseLong(item.Data)));
		nomeRota.setText(" " + item.Nome);
		distancia.setText(" " + getDistancia());
		duracao.setText(" " + Utils.constroiStringTempo(Long.parseLong(item.Duracao)));
		icone.setImageResource(Calorias.getImagemPorAtividade(item.Atividade));
		

		setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The route id is stored in Definicoes before PercursoActivity is opened, so it is
				// set when that screen starts.
				Definicoes.setRotaAtual(item.ID);

				((SuperActivity) getContext()).goToActivity(PercursoActivity.class);
			}
		});
		
		//DEFINE AS OPCOES DE PERCURSO
		findViewById(R.id.ll_opcoes_percurso).setOnClickListener(new View.OnClickListener() {
			// The empty listener makes the options container clickable, so it consumes taps inside
			// it and they do not reach the row listener that opens the route.
			@Override
			public void onClick(View v){
			}
		});
		
		//restaura o estado do botao caso a lista tenha sido mudada
		((ImageButton) findViewById(R.id.btn_opcoesPercurso)).setImageResource(R.drawable.style_btn_expand);
		
		//add as ações ao botao de expandir
		findViewById(R.id.btn_opcoesPercurso).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//muda o estado de estar visivel
				boolean isVisivel = !isOpcoesVisivel;

				((ListaActivity)getContext()).hideOpcoes();

				// The toggled value is read before the activity's hideOpcoes runs, so anything
				// that call does to this row cannot change which state is requested here.
				mostraOpcoes(isVisivel);
			}
		});

	}
	
	//retorna o rota associado a esta list
	public Rota getListObject(){
		return item;
	}


	
	//retorna a distancia correcta consoante o sistema de medida
	private String getDistancia(){
		// An empty stored distance shows "0" plus a space and the unit string. Otherwise the
		// stored value is shown as-is when metric, or after Quilometros2Milhas when not. The unit
		// follows the same IsMetrico check.
		String distanciaString;
		if (Utils.isEmptyDB(item.Distancia))
			distanciaString = "0"+(Definicoes.IsMetrico() ? " "+ App.getMyString(R.string.unidade_km) : " "+App.getMyString(R.string.unidade_mi));
		else{
			String dist = item.Distancia;
			if (!Definicoes.IsMetrico())
				dist = Conversor.Quilometros2Milhas(dist);
			distanciaString = dist+(Definicoes.IsMetrico() ? " "+ App.getMyString(R.string.unidade_km) : " "+App.getMyString(R.string.unidade_mi));
		}
		return distanciaString;
	}

	
	
	/**
	 * Opening inflates the options layout and wires its four buttons again each time. Closing
	 * removes all child views, so the buttons exist only while the panel is open.
	 */
	public void mostraOpcoes(boolean isVisivel){
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_opcoes_percurso);

		isOpcoesVisivel = isVisivel;


		if (isVisivel) {

			//muda a imagem do botao para fechar
			((ImageButton) findViewById(R.id.btn_opcoesPercurso)).setImageResource(R.drawable.style_btn_collapse);


			// Passing ll as the root attaches the inflated buttons to the container, which is why
			// the findViewById calls below can find them.
			View.inflate(getContext(), R.layout.popup_opcoes_percurso, ll);

			findViewById(R.id.btn_editarPercurso).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Editar").build());
					EditarPercursoBtn_click();
				}
			});

			findViewById(R.id.btn_exportarPercurso).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No analytics event is sent here; each export choice sends its own event with
					// a label.
					ExportarPercursoBtn_click();
				}
			});

			findViewById(R.id.btn_partilharPercurso).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Partilhar").build());
					PartilharPercursoBtn_click();
				}
			});

			findViewById(R.id.btn_eliminarPercurso).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Eliminar").build());
					ApagarPercursoBtn_click();
				}
			});

		}
		else{
			//muda a imagem do botao para expandir
			((ImageButton) findViewById(R.id.btn_opcoesPercurso)).setImageResource(R.drawable.style_btn_expand);

			// Emptying the container lets the next opening inflate a fresh set of buttons rather
			// than adding a second one.
			ll.removeAllViews();
		}
	}



    /**
     * The positive button gets a null listener in the builder and is rewired in onShow, because a
     * builder listener always closes the dialog. This way an empty name shows an error and keeps
     * the dialog open. getButton returns the button only once the dialog is shown, hence the
     * OnShowListener.
     */
    public void EditarPercursoBtn_click(){
	
		final EditText txt_nome;
		txt_nome = PopUp.getEditTextLayout(getContext(), item.Nome, App.getMyString(R.string.nome_percurso), InputType.TYPE_CLASS_TEXT);
		
		final AlertDialog alert = new AlertDialog.Builder(getContext())
		.setTitle("")
		.setMessage(R.string.nome_percurso)
		.setView(txt_nome)
		.setPositiveButton(App.getMyString(R.string.ok), null)
		.setNegativeButton(App.getMyString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.fechaTeclado(getContext(), txt_nome.getWindowToken());
				dialog.dismiss();
			}
		}).create();
			
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
		
				Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String nome = txt_nome.getText().toString();
		
						if ( Utils.isEmpty(nome) )
							txt_nome.setError(App.getMyString(R.string.erro_nome_vazio));
						else{
							//fecha o teclado
							Utils.fechaTeclado(getContext(), txt_nome.getWindowToken());
		
							alert.dismiss();
		
							// The database, the route object and the label are all updated, so the
							// row shows the new name without reloading the list.
							App.DB().updateNomeRota(item.ID, nome);
							item.Nome = nome;
							nomeRota.setText(item.Nome);
						}
					}
				});
			}
		});
		alert.show();	
		((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
	
	
	
	/**
	 * Non-pro users are sent to GoProActivity instead. The three choices map to GeraFicheiros tipo
	 * values that onPostExecute uses to choose the sender: other app = 2, email = 0, EveryTrail =
	 * 1.
	 */
	public void ExportarPercursoBtn_click(){
		//verifica se é PRO
		if ( !Definicoes.IsPro() ) {
			((SuperActivity) getContext()).goToActivity(GoProActivity.class);
		}
		else{
			PopUp.showAlertDialog3Botoes(
				getContext(), R.string.exportar_percurso, R.string.outro, R.string.email, R.string.everytrail,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Exportar").setLabel("Outro").build());

						new GeraFicheiros(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Exportar").setLabel("Email").build());
						// With no saved address, the email prompt runs first and starts
						// GeraFicheiros(0) itself once an address is accepted.
						if ( Utils.isEmptyDB(Definicoes.getEmail()) )
							ExportarEmailBtn_click();
						else
							new GeraFicheiros(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				},
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which)
	                {
						dialog.dismiss();
						Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Exportar").setLabel("EveryTrail").build());
						// If either stored credential is empty, the login dialog opens with the
						// stored values. The upload starts later from OnEveryTrailTaskCompleted
						// after a successful login.
						if ( Utils.isEmptyDB(Definicoes.getEveryTrailUsername()) || Utils.isEmptyDB(Definicoes.getEveryTrailPassword()) )
							ExportarEveryTrailBtn_click(null,null);
						else
	                    	new GeraFicheiros(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                }
				} 
			);
		}
	}
	
	
	
	/**
	 * Shares a text built from the formatted distance and the app name, with the route map from
	 * DefinicoesMapa attached as the image stream.
	 */
	public void PartilharPercursoBtn_click(){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
 		sharingIntent.setType("image/*");
 		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, App.getMyString(R.string.partilhar_texto, getDistancia(), App.getMyString(R.string.app_name)));
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, DefinicoesMapa.getMapaRota(item));
		((Activity) getContext()).startActivity(Intent.createChooser(sharingIntent, App.getMyString(R.string.partilhar_percurso)));
	}
	
	
	
	/**
	 * Only on "yes" is the route deleted from the database, this row removed from its parent and
	 * the activity told to drop the route. The parent is cast to LinearLayout, so the row must sit
	 * directly in one.
	 */
	public void ApagarPercursoBtn_click(){
		PopUp.showAlertDialog2Botoes(
			getContext(), R.string.eliminar_percurso, R.string.sim, R.string.nao,
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    App.DB().deleteRota(item.ID);
                    ((LinearLayout)getParent()).removeView(ListItem.this);

					((ListaActivity) getContext()).removeRota(item);
                }
			},
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}
		);
	}
	

	
	/**
	 * Uses the same deferred positive-button pattern as the rename dialog, so an invalid address
	 * keeps the dialog open.
	 */
	private void ExportarEmailBtn_click(){
		
		final EditText txt_email;
		txt_email = PopUp.getEditTextLayout(getContext(), Definicoes.getEmail(), App.getMyString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		final AlertDialog alert = new AlertDialog.Builder(getContext())
		.setTitle("")
		.setMessage(R.string.texto_email_exportar)
		.setView(txt_email)
		.setPositiveButton(App.getMyString(R.string.ok), null)
		.setNegativeButton(App.getMyString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.fechaTeclado(getContext(), txt_email.getWindowToken());
				dialog.dismiss();
			}
		}).create();
			
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
		      Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		      b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String email = txt_email.getText().toString();
					
					// An empty address passes this check and is saved as empty; only a non-empty
					// string that fails Patterns.EMAIL_ADDRESS shows the error.
					if ( !Utils.isEmpty(email) && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() )
						txt_email.setError(App.getMyString(R.string.erro_email_invalido));
					else{
						//fecha o teclado
						Utils.fechaTeclado(getContext(), txt_email.getWindowToken());
						
						alert.dismiss();
						
						// The address is saved before the files are built, so EnviaEmail reads it
						// back from Definicoes as the recipient.
						Definicoes.setEmail(email);
						new GeraFicheiros(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
						
				}
		    	  
		      });
			}
		});
		alert.show();	
		((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
	

	
	/**
	 * When non-null, tempUsername and tempPassword prefill the fields instead of the stored
	 * credentials. This reopens the dialog with what the user last typed after a connection or
	 * login failure. Unlike the other dialogs, the builder's positive listener closes it even when
	 * a field is empty.
	 */
	private void ExportarEveryTrailBtn_click(String tempUsername, String tempPassword){
		
		LinearLayout ll = PopUp.getLinearLayout(getContext());

		final EditText txt_username, txt_password;
		txt_username = PopUp.getEditTextLayout(getContext(), (tempUsername==null ? Definicoes.getEveryTrailUsername() : tempUsername), App.getMyString(R.string.username), InputType.TYPE_CLASS_TEXT);
		txt_password = PopUp.getEditTextLayout(getContext(), (tempPassword==null ? Definicoes.getEveryTrailPassword() : tempPassword), App.getMyString(R.string.password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		ll.addView(txt_username);
		ll.addView(txt_password);
		
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
			.setTitle("")
			.setMessage(R.string.everytrail)
			.setView(ll)
			.setPositiveButton(App.getMyString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final String username = txt_username.getText().toString(), password = txt_password.getText().toString();
					//fecha o teclado
					Utils.fechaTeclado(getContext(), txt_username.getWindowToken());
					
					dialog.dismiss();

					// If either field is empty, nothing happens after the dialog closes: no login
					// and no message.
					if ( Utils.isEmpty(username) || Utils.isEmpty(password) ){}
					else{
						// Credentials are not saved here; they are saved only when
						// OnEveryTrailTaskCompleted gets a successful login result with
						// parameters.
						if(TestConnection.test())
							EveryTrail.login(ListItem.this, username,password);
						else {
							PopUp.showAlertDialog1Botao(getContext(),
									R.string.erro_necessario_conexao,
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Reopens the dialog with the typed values, so the
											// user can retry once connected without typing them
											// again.
											ExportarEveryTrailBtn_click(username,password);
										}
									}
							);
						}
					}
				}
			}
		).setNegativeButton(App.getMyString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.fechaTeclado(getContext(), txt_username.getWindowToken());
				dialog.dismiss();
			}
		});
		final AlertDialog alert = dialog.create();

		alert.show();	
		((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

	
	
	@Override
	public void OnEveryTrailTaskCompleted(int result, String... params) {
		
		// A call without params only shows a message: result 0 gives the success message, and any
		// other value gives the general error.
		if ( params == null || params.length == 0 ){
			
			int resID = R.string.erro_geral;
			
			if ( result == 0 )
            	resID = R.string.upload_sucesso;
			
			PopUp.showAlertDialog1Botao(
				getContext(), resID,
				R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}
			);
		}else{
			// A call with params expects the username at index 0 and the password at index 1. A
			// single parameter makes the params[1] read throw ArrayIndexOutOfBoundsException.
			if ( result == 0 ){
				Definicoes.setEveryTrailUsername(params[0]);
				Definicoes.setEveryTrailPassword(params[1]);
				// Credentials are saved only after a successful login, then the files are built
				// with tipo 1 so onPostExecute uploads them.
				new GeraFicheiros(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				
				int resID = R.string.erro_geral;
				
				// Result 11 selects the invalid-login message; any other non-zero code shows the
				// general error. Both reopen the login dialog with the same values.
				if ( result == 11 )
					resID = R.string.erro_login_invalido;
				
				PopUp.showAlertDialog1Botao(
					getContext(), resID,
					R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ExportarEveryTrailBtn_click(params[0], params[1]);
						}
					}
				);
				
			}
				
		
		}
		
	}

	
	
	/**
	 * Builds the export files off the UI thread with a progress dialog, then hands the Uris to the
	 * sender chosen by tipo: 0 = email, 1 = EveryTrail, any other value = generic chooser.
	 */
	class GeraFicheiros extends AsyncTask<String, Integer, ArrayList<Uri>>
	{
		/**
		 * Shared by the cancel listener and hideProgressDialog; set to null after dismissal so the
		 * other path skips a second dismiss.
		 */
		ProgressDialog pd;
		int tipo = 0;
		
		private void buildProgressDialog(Context ctx)
		{
			// Cancelling the dialog also calls cancel(true) on the task. AsyncTask then skips
			// onPostExecute, so no sender runs.
			pd = PopUp.getProgressDialog(ctx, false, new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					
	  				try {
	  					if (pd != null) {
	  						pd.dismiss();
							pd = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	  				
					try {
						cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}
		
		private void hideProgressDialog()
  		{
  			try {
  				if (pd != null) {
  					pd.dismiss();
					pd = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
  		}
		
		
		public GeraFicheiros(int nTipo){
			tipo = nTipo;
		}
		
		
		/**
		 * Runs on the UI thread before doInBackground, so the dialog is created before any file
		 * work starts.
		 */
		protected void onPreExecute() {
			
           	buildProgressDialog(getContext());
           	
        }

		@Override
		protected ArrayList<Uri> doInBackground(String... params) {

			// Waiting is needed while the coordinate list is still loading; getCoordenadas starts
			// the load when it has not begun.
			boolean wait = false;
			
			// Besides its return value, getCoordenadas also starts the load when it has not begun;
			// a null return is what sets wait.
			if ( !item.isDoneLoading ){
				if ( item.getCoordenadas() != null )
				    wait = false;
				else
					wait = true;
			}

			
			// espera ativamente que a rota termine de carregar
			if ( wait ) {
				// Spins with no sleep until isDoneLoading becomes true. This ties up a thread-pool
				// thread, not the UI thread.
				synchronized (this) {
					while (!item.isDoneLoading) {
					}
				}
			}
			
			// The order is fixed: KML at index 0 and GPX at index 1. The senders derive the file
			// extension from index 0.
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Exportar.geraKML(item));
			uris.add(Exportar.geraGPX(item));
			return uris;
		}

		/**
		 * Runs on the UI thread; after the dialog is hidden, tipo alone decides the sender.
		 */
		protected void onPostExecute(ArrayList<Uri> result) {
			hideProgressDialog();

			if ( tipo==0 )
				EnviaEmail(result);
			else if ( tipo==1 )
				EnviaEveryTrail(result);
			else
				ExportarOutroBtn_click(result);
		}
		
	}
	
	
	/**
	 * The saved address is the recipient, the export title is the subject and both file Uris are
	 * attachments; the intent type is set to text/plain.
	 */
	public void EnviaEmail(ArrayList<Uri> ficheiros){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String extensao = MimeTypeMap.getFileExtensionFromUrl(ficheiros.get(0).getLastPathSegment());
		String mimeType = myMime.getMimeTypeFromExtension(extensao);
		
		intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, App.getMyString(R.string.exportar_percurso));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Definicoes.getEmail()});
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, ficheiros);
        
        ((Activity) getContext()).startActivity(Intent.createChooser(intent, App.getMyString(R.string.exportar_percurso)));
	}
	
	
	
	/**
	 * This row is the callback, so the upload result comes back through OnEveryTrailTaskCompleted.
	 */
	public void EnviaEveryTrail(ArrayList<Uri> ficheiros){
		EveryTrail.enviaRota(this, item, ficheiros);
	}
	
	
	
	public void ExportarOutroBtn_click(ArrayList<Uri> ficheiros){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String extensao = MimeTypeMap.getFileExtensionFromUrl(ficheiros.get(0).getLastPathSegment());
		String mimeType = myMime.getMimeTypeFromExtension(extensao);
		if ( mimeType == null )
			mimeType = "*/*";

		intent.setType(mimeType);
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, ficheiros);
        
        ((Activity) getContext()).startActivity(Intent.createChooser(intent, App.getMyString(R.string.exportar_percurso)));
	}
    
}
