// Stand-in for the EveryTrail web service: a small HTTP server on this machine (loopback only) that
// holds the accounts given to it at start, answers logins and keeps the route files uploaded by a
// logged-in account, in memory, so a run or test can see what arrived.
//
// Wire format (as utils.EveryTrail sends it):
//   POST /user/login  form fields username, password
//   POST /trip/save   multipart/form-data: username, password, name, one "file" part per file
// Answer: <response status="success"/> or <response status="error"><error code="N"/></response>,
// code 11 for a wrong username or password, 1 for a malformed request.
//
// Run:  java -cp target/classes stubs.everytrail.EveryTrailServer 8092 user:password
// and point the app at it with -Dtrackme.everytrail.url=http://localhost:8092
package stubs.everytrail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EveryTrailServer {

	/** One received upload: the account, the route name and its files by file name. */
	public static class Upload {
		public final String username, name;
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		Upload(String username, String name) {
			this.username = username;
			this.name = name;
		}
	}

	private final HttpServer server;
	private final Map<String, String> accounts;
	private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

	private EveryTrailServer(int port, Map<String, String> accounts) throws IOException {
		this.accounts = new HashMap<>(accounts);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/user/login", this::login);
		server.createContext("/trip/save", this::save);
		server.start();
	}

	/** Starts on the given port (0: a free one) with the accounts as username to password. */
	public static EveryTrailServer start(int port, Map<String, String> accounts) throws IOException {
		return new EveryTrailServer(port, accounts);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<Upload> getUploads() {
		synchronized (uploads) {
			return new ArrayList<>(uploads);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private boolean autentica(String username, String password) {
		return username != null && password != null && password.equals(accounts.get(username));
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				form.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
		}
		responde(ex, autentica(form.get("username"), form.get("password")) ? 0 : 11);
	}

	private void save(HttpExchange ex) throws IOException {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		int b = tipo == null ? -1 : tipo.indexOf("boundary=");
		if (b < 0) {
			responde(ex, 1);
			return;
		}
		byte[] corpo = ex.getRequestBody().readAllBytes();
		Map<String, String> campos = new HashMap<>();
		Map<String, byte[]> ficheiros = new LinkedHashMap<>();
		byte[] sep = ("\r\n--" + tipo.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
		// Prefixing CRLF makes every boundary, the first included, read as CRLF--boundary.
		byte[] todo = new byte[corpo.length + 2];
		todo[0] = '\r';
		todo[1] = '\n';
		System.arraycopy(corpo, 0, todo, 2, corpo.length);
		int pos = indexOf(todo, sep, 0);
		while (pos >= 0) {
			int inicio = pos + sep.length;
			if (inicio + 1 < todo.length && todo[inicio] == '-' && todo[inicio + 1] == '-')
				break;
			int fimCab = indexOf(todo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			int prox = fimCab < 0 ? -1 : indexOf(todo, sep, fimCab + 4);
			if (prox < 0)
				break;
			String cab = new String(todo, inicio, fimCab - inicio, StandardCharsets.UTF_8);
			byte[] valor = java.util.Arrays.copyOfRange(todo, fimCab + 4, prox);
			String nome = atributo(cab, "name"), ficheiro = atributo(cab, "filename");
			if (ficheiro != null)
				ficheiros.put(ficheiro, valor);
			else if (nome != null)
				campos.put(nome, new String(valor, StandardCharsets.UTF_8));
			pos = prox;
		}
		String username = campos.get("username");
		if (!autentica(username, campos.get("password"))) {
			responde(ex, 11);
			return;
		}
		if (ficheiros.isEmpty()) {
			responde(ex, 1);
			return;
		}
		Upload u = new Upload(username, campos.get("name"));
		u.files.putAll(ficheiros);
		uploads.add(u);
		for (Map.Entry<String, byte[]> f : ficheiros.entrySet())
			System.out.println("EveryTrail upload by " + username + ": \"" + u.name + "\" " + f.getKey() + " (" + f.getValue().length + " bytes)");
		responde(ex, 0);
	}

	private static String atributo(String cabecalho, String nome) {
		int i = cabecalho.indexOf("; " + nome + "=\"");
		if (i < 0)
			return null;
		int inicio = i + nome.length() + 4;
		return cabecalho.substring(inicio, cabecalho.indexOf('"', inicio));
	}

	private static int indexOf(byte[] a, byte[] p, int de) {
		for (int i = de; i <= a.length - p.length; i++) {
			int j = 0;
			while (j < p.length && a[i + j] == p[j])
				j++;
			if (j == p.length)
				return i;
		}
		return -1;
	}

	private static void responde(HttpExchange ex, int codigo) throws IOException {
		String xml = codigo == 0 ? "<response status=\"success\"/>"
				: "<response status=\"error\"><error code=\"" + codigo + "\"/></response>";
		byte[] r = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, r.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r);
		}
	}

	/** Arguments: port, then username:password for each account. */
	public static void main(String[] args) throws IOException {
		Map<String, String> contas = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			int s = args[i].indexOf(':');
			contas.put(args[i].substring(0, s), args[i].substring(s + 1));
		}
		EveryTrailServer s = start(Integer.parseInt(args[0]), contas);
		System.out.println("EveryTrail stand-in on http://localhost:" + s.getPort() + " with " + contas.size() + " account(s)");
	}
}
