package com.aldazo.trackme.lite.utils;

import android.net.Uri;
import android.os.AsyncTask;

import com.aldazo.trackme.lite.interfaces.EveryTrailInterface;
import com.aldazo.trackme.lite.objectos.Rota;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the EveryTrail service. Both calls run off the UI thread and answer on it through
 * OnEveryTrailTaskCompleted: 0 on success, the server's error code (11: wrong username or password)
 * or ERRO_LIGACAO when the server could not be reached or answered something else.
 *
 * Wire format: login is a form POST of username and password to {base}/user/login; an upload is a
 * multipart/form-data POST to {base}/trip/save with username, password, name and one "file" part
 * per file. The server answers &lt;response status="success"/&gt; or
 * &lt;response status="error"&gt;&lt;error code="N"/&gt;&lt;/response&gt;.
 * The base URL is the system property trackme.everytrail.url, by default the EveryTrail stand-in on
 * this machine.
 */
public class EveryTrail {

	public static final int ERRO_LIGACAO = -1;

	private static final Pattern CODIGO = Pattern.compile("code=\"(\\d+)\"");

	static String getUrl() {
		return System.getProperty("trackme.everytrail.url", "http://localhost:8092");
	}

	/** Answers with (result, username, password). */
	public static void login(final EveryTrailInterface listener, final String username, final String password) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
					return envia("/user/login", "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
				} catch (Exception e) {
					return ERRO_LIGACAO;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				listener.OnEveryTrailTaskCompleted(result, username, password);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Uploads the route's files with the saved account; answers with (result) and no params. */
	public static void enviaRota(final EveryTrailInterface listener, final Rota rota, final ArrayList<Uri> ficheiros) {
		final String username = Definicoes.getEveryTrailUsername(), password = Definicoes.getEveryTrailPassword();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					String boundary = "----TrackMe" + System.currentTimeMillis();
					ByteArrayOutputStream corpo = new ByteArrayOutputStream();
					campo(corpo, boundary, "username", null, username.getBytes("UTF-8"));
					campo(corpo, boundary, "password", null, password.getBytes("UTF-8"));
					campo(corpo, boundary, "name", null, (rota.Nome == null ? "" : rota.Nome).getBytes("UTF-8"));
					for (Uri uri : ficheiros) {
						File f = new File(uri.getPath());
						campo(corpo, boundary, "file", f.getName(), AcessoExterno.le(new FileInputStream(f)));
					}
					corpo.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					return envia("/trip/save", "multipart/form-data; boundary=" + boundary, corpo.toByteArray());
				} catch (Exception e) {
					return ERRO_LIGACAO;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				listener.OnEveryTrailTaskCompleted(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void campo(OutputStream out, String boundary, String nome, String ficheiro, byte[] valor) throws Exception {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nome + "\""
				+ (ficheiro == null ? "" : "; filename=\"" + ficheiro + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n").getBytes("UTF-8"));
		out.write(valor);
		out.write("\r\n".getBytes("UTF-8"));
	}

	/** POSTs the body and reads the status from the answer. */
	private static int envia(String caminho, String tipo, byte[] corpo) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(getUrl() + caminho).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", tipo);
			con.setFixedLengthStreamingMode(corpo.length);
			OutputStream out = con.getOutputStream();
			out.write(corpo);
			out.close();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return ERRO_LIGACAO;
			String resposta = new String(AcessoExterno.le(con.getInputStream()), "UTF-8");

			if (resposta.contains("status=\"success\""))
				return 0;
			Matcher m = CODIGO.matcher(resposta);
			return m.find() ? Integer.parseInt(m.group(1)) : ERRO_LIGACAO;
		} finally {
			con.disconnect();
		}
	}
}
