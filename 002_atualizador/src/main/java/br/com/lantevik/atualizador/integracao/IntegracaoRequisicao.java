/*
 * Talks to the update server's login endpoint over plain HTTP, using the host, port and path read
 * from a Properties object. abrirConexaoURL appends an op=lg query to the configured path and
 * opens a connection without reading from it. recuperaCamposServidor then reads that connection's
 * reply as properties. fecharConexao sends an op=cl request with the terminal hash to the same
 * host, port and path. A list of integration listeners is also kept for notificaListeners.
 */
package br.com.lantevik.atualizador.integracao;

import br.com.lantevik.atualizador.utilitarios.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IntegracaoRequisicao implements IIntegracao,
		IIntegracaoEvent {

	/**
	 * Kept in registration order; register accepts duplicates and deregister removes the first
	 * matching entry.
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
	private Logger logger;

	/**
	 * porta must be present and numeric, or Integer.parseInt throws NumberFormatException; a
	 * missing host or url just stays null.
	 */
	public IntegracaoRequisicao(Properties properties) {
		this.propriedadesTerminal = properties;
		this.host = this.propriedadesTerminal.getProperty("host");
		this.porta = Integer.parseInt(this.propriedadesTerminal.getProperty("porta"));
		this.url = this.propriedadesTerminal.getProperty("url");
		logger = Logger.getLogger(IntegracaoRequisicao.class);
	}

	/**
	 * Sets only idAtualizacao; properties, host, port and logger stay null, so the connection
	 * methods need the Properties constructor.
	 */
	public IntegracaoRequisicao(String id) {
		this.idAtualizacao = id;
	}

	public void setPropriedadesConfig(Properties propriedades) {
	}

	public Properties getPropriedadesConfig() {
		return this.propriedadesTerminal;
	}


	public String setIdAtualizacao(String id) {

		return id;
	}

	public void notificaListeners(String idAtualiz) {
		Iterator<IIntegracaoListener> itInt = lista.iterator();
		IIntegracaoListener l;
		while (itInt.hasNext()) {
			l = itInt.next();
			l.notificaListenersIntegracao(idAtualizacao);
		}
	}

	public void deregister(IIntegracaoListener listener) {
		lista.remove(listener);
	}

	public void register(IIntegracaoListener listener) {
		lista.add(listener);
	}

	public void run() {

	}


	public HttpURLConnection abrirConexaoURL(String hashTerminal,String nomeApp,
			String identifyComputer) throws IOException {
		URL ls = null;
		try {
                        this.nomeAplicativo = nomeApp;
			// The query is appended to the url field itself, so getUrl afterwards returns the full
			// login path; nt comes from the terminal property.
			this.url = this.url + "?app=" + nomeApp + "&op=lg&nt="+ this.propriedadesTerminal.getProperty("terminal") + 
	                   "&h=" + hashTerminal + "&nmc=" + Util.recuperaNomeComputador() + "&idc=" + identifyComputer;
			logger.info("http://" + this.host + ":" + this.porta + this.url);
			ls = new URL(PROTOCOLO_COMUNICACAO, this.host, this.porta,
					this.url);
			// openConnection does not send anything; the request goes out when
			// recuperaCamposServidor reads the stream.
			conexao = (HttpURLConnection)ls.openConnection();
		} catch (MalformedURLException e) {
		    logger.error(e);
			this.conexao = null;
			ls = null;
			// A malformed URL clears the stored connection before the exception is rethrown.
			throw e;
		}
		return conexao;
	}

	public boolean fecharConexao(URLConnection conexao,String hashTerminal) throws IOException {
		boolean fechou = false;
		int size = 0;
		// Only protocol, host, port and path of the given connection are reused, so its query is
		// replaced by h and op=cl.
		URL ls = new URL(conexao.getURL().getProtocol(), conexao.getURL()
				.getHost(), conexao.getURL().getPort(), conexao.getURL()
				.getPath() + "?h=" + hashTerminal + "&op=cl");
		InputStream is = null;
		try {
			URLConnection conUrl =  ls.openConnection();
			is = conUrl.getInputStream();
			size = conUrl.getContentLength();
			logger.info("Tamanho do Pacote: " + size);
			int i = 0;
			// The buffer is sized from the reported content length and filled byte by byte until
			// end of stream; fechou is true when the decoded buffer is not empty, so a length of 2
			// gives true and a length of 0 gives false.
			byte[] b1 = new byte[size];
			while (true) {
				int lido = is.read();
				if (lido == -1) {
					String resposta = new String(b1);
					if (!resposta.equals("")) {
						fechou = true;
					}
					break;
				} else {
					b1[i++] = (byte) lido;
				}
			}
		} catch (IOException e) {
			logger.error("Erro fechando conexão.\n" + e);
			ls = null;
			conexao = null;
			// Logged and rethrown; the finally block still closes the stream.
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("Erro fechando conexão.\n" + e);
				}
			}
			is = null;
		}
		return fechou;

	}

	public Properties recuperaCamposServidor() throws IOException,ConnectException {
		Properties properties = null;
		// Reads the reply of the connection opened by abrirConexaoURL, so that method must run
		// first.
		properties = Util.recuperaArquivoPropriedades(this.conexao.getInputStream());
		String msg = "";
		logger.info("Parâmetros de resposta do servidor foram carregados");
		logger.info(properties);
                // Logs listaServidores when present, else the single servidor entry; the returned
                // properties are not changed.
                if(properties.getProperty("listaServidores") != null)
                {
                  msg =  properties.getProperty("listaServidores");
                }
                else
                {
                  msg =  properties.getProperty("servidor");
                }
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
