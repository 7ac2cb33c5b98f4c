/*
 * Talks to the update server over plain HTTP using the host, port and path read from a Properties
 * object. abrirConexaoURL prepares a login request and stores the connection, which is not yet
 * opened. recuperaCamposServidor then reads that connection's response as properties, so it must
 * follow a successful abrirConexaoURL. fecharConexao sends a close request carrying the terminal
 * hash to the same path. A separate list of registered listeners can be notified.
 */
package br.com.lantevik.atualizador.integracao;

import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class IntegracaoRequisicao implements IIntegracao, IIntegracaoEvent {

	/**
	 * register appends in order and allows duplicates; deregister removes only the first matching
	 * entry.
	 */
	private List<IIntegracaoListener> lista = new ArrayList<IIntegracaoListener>();

	private String idAtualizacao;

	static final String PROTOCOLO_COMUNICACAO = "http";

	private String host;

	private int porta;

	private String url;

	private Properties propriedadesTerminal;

	private HttpURLConnection conexao;
	
	private String nomeAplicativo;

	private static LoggerSetup logger = new LoggerSetup(
			IntegracaoRequisicao.class);

	/**
	 * The "porta" property must parse as an int, or a NumberFormatException is thrown.
	 */
	public IntegracaoRequisicao(Properties properties) {
		this.propriedadesTerminal = properties;

		this.host = this.propriedadesTerminal.getProperty("host");

		this.porta = Integer.parseInt(this.propriedadesTerminal
				.getProperty("porta"));

		this.url = this.propriedadesTerminal.getProperty("url");

	}

	/**
	 * Leaves host, port, url and properties unset, so the connection methods depend on the other
	 * constructor.
	 */
	public IntegracaoRequisicao(String id) {
		this.idAtualizacao = id;
	}

	public Properties getPropriedadesConfig() {
		return this.propriedadesTerminal;
	}

	public void setPropriedadesConfig(Properties properties) {

	}

	public String setIdAtualizacao(String id) {
		return id;

	}

	/**
	 * Each listener receives the idAtualizacao field set by the String constructor.
	 */
	public void notificaListeners(String idAtualiz) {
		for (IIntegracaoListener l : this.lista) {
			l.notificaListenersIntegracao(this.idAtualizacao);
		}
	}

	public void deregister(IIntegracaoListener listener) {
		this.lista.remove(listener);
	}

	public void register(IIntegracaoListener listener) {
		this.lista.add(listener);
	}

	// METODOS RUN
	public void run() {

	}

	/**
	 * openConnection does not send anything; the request goes out when recuperaCamposServidor
	 * reads the stream. The url field is reassigned to include the query, so getUrl returns the
	 * full path afterwards.
	 */
	public HttpURLConnection abrirConexaoURL(String hashTerminal, String nomeApp,
			String identifyComputer) throws IOException {
		URL ls = null;
		try {
			this.nomeAplicativo = nomeApp;
			// For example, url /srv, app X, terminal 5 and hash h1 give
			// /srv?app=X&op=lg&nt=5&h=h1&nmc=, followed by the computer name and the idc value.
			this.url = this.url + "?" + "app=" + nomeApp+"&" + "op=lg&"
					+ "nt=" + this.propriedadesTerminal.getProperty("terminal") + "&h=" + hashTerminal + "&nmc="
					+ Util.recuperaNomeComputador() + "&idc=" + identifyComputer;
			logger.info(PROTOCOLO_COMUNICACAO + "://" + this.host + ":"
					+ this.porta + this.url);
			ls = new URL(PROTOCOLO_COMUNICACAO, this.host, this.porta, this.url);
			this.conexao = (HttpURLConnection) ls.openConnection();
		} catch (MalformedURLException e) {
			logger.error(e.getMessage());
			// Clears the stored connection before rethrowing, so recuperaCamposServidor cannot
			// read a connection from an earlier call.
			if (this.conexao != null) {
				this.conexao = null;
			}
			if (ls != null) {
				ls = null;
			}
			throw e;
		}
		return conexao;
	}

	/**
	 * Returns true only when the close request answers with a non-empty body.
	 */
	public boolean fecharConexao(URLConnection con, String hashTerminal)
			throws Exception {
		boolean fechou = false;
		int size = 0;
		// The query of con is dropped, so /srv?app=X&op=lg becomes /srv?h=h1&op=cl.
		URL ls = new URL(con.getURL().getProtocol(), con.getURL().getHost(),
				con.getURL().getPort(), con.getURL().getPath()
						+ "?" + "h=" + hashTerminal + "&" + "op=cl");
		InputStream is = null;
		try {
			con = ls.openConnection();
			is = con.getInputStream();
			// This is -1 when the server sends no length; the value is only logged.
			size = con.getContentLength();
			logger.info("Tamanho do Pacote: " + size);
			int lido = -1;
			ByteArrayOutputStream b1 = new ByteArrayOutputStream();
			while ((lido = is.read()) != -1) {
				b1.write(lido);
			}
			// The bytes are decoded with the platform default charset.
			String resposta = new String(b1.toByteArray());
			if (!resposta.equals("")) {
				fechou = true;
			}
		} catch (Exception e) {
			logger.error("Erro fechando conexão." + "\n" + e);
			if (ls != null) {
				ls = null;
			}
			if (con != null) {
				con = null;
			}
			// Rethrows after logging; the finally block still closes the stream.
			throw e;
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return fechou;
	}

	/**
	 * Requires an earlier successful abrirConexaoURL; reading the stream is what actually sends
	 * the login request.
	 */
	public Properties recuperaCamposServidor() throws IOException, ConnectException{
		Properties properties = Util.recuperaArquivoPropriedades(this.conexao
				.getInputStream());
		logger.info("Parâmetros de resposta do servidor foram carregados");
		// The log shows listaServidores when present and servidor otherwise; the properties are
		// returned unchanged.
		String msg = (properties.getProperty("listaServidores") != null) ? properties
				.getProperty("listaServidores") : properties
				.getProperty("servidor");
		logger.info("Lista de servidores Locais: " + msg);
		return properties;
	}

	public String getUrl() {
		return url;
	}

	public String getNomeAplicativo() {
		return nomeAplicativo;
	}

	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}


}
