/*
 * STAND-IN (stub) for the update server: the project's server side, which is not in this
 * repository. It answers the requests that IntegracaoRequisicao, Comunicacao and TransferenciaHTTP
 * send, computing every answer from the request and from a packages folder:
 *   <pasta>/<app>/<id>.zip   the packages of each application (the newest is offered at login)
 *   <pasta>/<app>.properties extra login answers for that application (servidor, listaServidores,
 *                            voltarVersao)
 *   any other file           served by its path when the request has no "op"
 * Start: java -cp stubs/target/classes stubs.ServidorAtualizacao <porta> <pasta>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class ServidorAtualizacao {

	private final HttpServer servidor;

	private final File pasta;

	public ServidorAtualizacao(int porta, File pasta) throws IOException {
		this.pasta = pasta;
		servidor = HttpServer.create(new InetSocketAddress(porta), 0);
		servidor.setExecutor(Executors.newCachedThreadPool());
		servidor.createContext("/", this::atender);
	}

	public static void main(String[] args) throws IOException {
		ServidorAtualizacao servidor = new ServidorAtualizacao(Integer.parseInt(args[0]), new File(args[1]));
		servidor.iniciar();
		System.out.println("Servidor de atualização em http://localhost:" + servidor.getPorta() + "/ com os pacotes de " + args[1]);
	}

	public void iniciar() {
		servidor.start();
	}

	public void parar() {
		servidor.stop(0);
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	private void atender(HttpExchange troca) throws IOException {
		try {
			Map<String, String> parametros = lerParametros(troca.getRequestURI().getRawQuery());
			String op = parametros.get("op");
			if (op == null) {
				enviarArquivo(troca, new File(pasta, troca.getRequestURI().getPath()));
			} else if (op.equals("lg")) {
				enviar(troca, 200, login(parametros.get("app")));
			} else if (op.equals("at")) {
				enviarArquivo(troca, procurarPacote(parametros.get("id")));
			} else if (op.equals("cl")) {
				enviar(troca, 200, "Sessao encerrada: " + parametros.get("h"));
			} else if (op.equals("up")) {
				System.out.println("op=up app=" + parametros.get("app") + " id=" + parametros.get("id") + " stt="
						+ parametros.get("stt") + " nt=" + parametros.get("nt") + " nmc=" + parametros.get("nmc")
						+ " Tid=" + parametros.get("Tid") + " idc=" + parametros.get("idc") + " dtup=" + parametros.get("dtup"));
				enviar(troca, 200, "id=" + parametros.get("id") + "\nstt=" + parametros.get("stt") + "\n");
			} else {
				enviar(troca, 400, "op desconhecida: " + op);
			}
		} finally {
			troca.close();
		}
	}

	private String login(String app) throws IOException {
		Properties resposta = new Properties();
		File arquivoApp = new File(pasta, app + ".properties");
		if (arquivoApp.isFile()) {
			try (InputStream in = new FileInputStream(arquivoApp)) {
				resposta.load(in);
			}
		}
		File maisNovo = null;
		File[] pacotes = new File(pasta, app).listFiles((dir, nome) -> nome.endsWith(".zip"));
		for (File pacote : pacotes == null ? new File[0] : pacotes) {
			if (maisNovo == null || pacote.lastModified() > maisNovo.lastModified()) {
				maisNovo = pacote;
			}
		}
		resposta.setProperty("hash", maisNovo == null ? "" : maisNovo.getName().replaceAll("\\.zip$", ""));
		resposta.setProperty("app", app);
		resposta.setProperty("appUpdater", "Atualizador");
		resposta.setProperty("data", new Date().toString());
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		resposta.store(saida, null);
		return saida.toString("ISO-8859-1");
	}

	private File procurarPacote(String id) {
		File[] apps = pasta.listFiles(File::isDirectory);
		for (File app : apps == null ? new File[0] : apps) {
			File pacote = new File(app, id + ".zip");
			if (pacote.isFile()) {
				return pacote;
			}
		}
		return new File(pasta, "inexistente");
	}

	private static Map<String, String> lerParametros(String consulta) throws UnsupportedEncodingException {
		Map<String, String> parametros = new HashMap<>();
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					parametros.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
		}
		return parametros;
	}

	private static void enviarArquivo(HttpExchange troca, File arquivo) throws IOException {
		if (!arquivo.isFile()) {
			enviar(troca, 404, "Arquivo não encontrado: " + arquivo.getName());
			return;
		}
		troca.sendResponseHeaders(200, arquivo.length());
		try (OutputStream out = troca.getResponseBody()) {
			Files.copy(arquivo.toPath(), out);
		}
	}

	private static void enviar(HttpExchange troca, int status, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes("ISO-8859-1");
		troca.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(bytes);
		}
	}
}
