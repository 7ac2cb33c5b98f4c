/*
 * Uses an HTTP connection set from outside as a template for its protocol, host, port and path,
 * and opens fresh requests from that address rather than reading the stored connection itself.
 * conectar checks that the server answers. updateTerminal reports a terminal's status through a
 * query string. fecharConexao passes the close step to the integration object. montaComunicacao
 * builds the transfer object, and estabelecerConexao later hands it the shared connection, so
 * setConexao and montaComunicacao (or setTransferencia) must run first.
 */
package br.com.lantevik.atualizador.comunicacao;

import br.com.lantevik.atualizador.Atualizador;
import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.TransferenciaHTTP;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Properties;

public class Comunicacao implements IComunicacao {

	/**
	 * Built by montaComunicacao or injected by setTransferencia; estabelecerConexao dereferences
	 * it, so it must be set before that call.
	 */
	private ITransferencia transferencia;

	private int portaTransferencia;

	/**
	 * Only its URL is read here; every request rebuilds the address from protocol, host, port and
	 * path, which drops any query string the original URL carried.
	 */
	private HttpURLConnection conexao;

	/**
	 * Holds the stream from the last successful conectar and is exposed through
	 * getInputStreamConexao.
	 */
	private InputStream inputStreamConexao;

	private IIntegracao integracao;

	private String id;

	private String identifyComputer;

	private static LoggerSetup logger = new LoggerSetup(
			Comunicacao.class);
	
	private String nomeAplicativo;

	public Comunicacao(int porta, String identifyComputador, String nomeApp) {
		this.portaTransferencia = porta;
		this.identifyComputer = identifyComputador;
		this.nomeAplicativo = nomeApp;
	}
	
	/**
	 * Attaches the current connection, possibly null, to the transfer object and returns that same
	 * object.
	 */
	public ITransferencia estabelecerConexao() {
		ITransferencia trans = this.transferencia;
		trans.setConexao(this.conexao);
		return trans;
	}

	/**
	 * Either returns true or throws, because a failed open raises inside abrirConexaoURL before
	 * the null check is reached.
	 */
	public boolean conectar() throws ConexaoException, Exception {
		boolean conectado = false;
		 inputStreamConexao = abrirConexaoURL();
		 if (inputStreamConexao != null) {
				conectado = true;
				 logger.info("TransferenciaHTTP.conectar()  ==>   Conexão estabelecida com sucesso.");
			} else {
				throw new ConexaoException(
						"Não foi possível conectar ao servidor.");
			}
		return conectado;
	}

	/**
	 * Does nothing when no integration is set; any failure from the integration is logged and not
	 * rethrown.
	 */
	public void fecharConexao(String hashTerminal) {
		try {
			if (this.integracao != null) {
				this.integracao.fecharConexao(this.conexao, hashTerminal);
			}
		} catch (Exception e) {
			logger.error("Erro ao fechar conexão" + "\n" + e);
		}
	}

	public InputStream abrirConexaoURL() throws Exception {
		InputStream is = null;
		
		try {
			HttpURLConnection c = this.conexao;

			URL ls = new URL(c.getURL().getProtocol(), c.getURL().getHost(), c
					.getURL().getPort(), c.getURL().getPath());

			HttpURLConnection con = (HttpURLConnection) ls.openConnection();

			is = con.getInputStream();
		} catch (MalformedURLException mue) {
			logger.error(mue.getMessage());
			// Only the message of the cause is logged, and callers receive a generic Exception
			// without it.
			throw new Exception("Não foi possível abrir conexão com o servidor");
		} catch (IOException e) {
			logger.error(e.getMessage());
			throw new Exception("Não foi possível abrir conexão com o servidor");
		}
		
		return is;
	}

	/**
	 * Returns true only after the request succeeds and its body loads as properties. A null
	 * connection, or a terminal number that is null, empty or "0" after trimming, skips the
	 * request and returns false. IOExceptions other than MalformedURLException propagate, but the
	 * stream is still closed in finally.
	 */
	public boolean updateTerminal(String idTerminal,
			Atualizador.StatusTerminal statusTerminal, String idArquivo, String numTerminal)
			throws Exception {
		InputStream in = null;
		boolean ok = false;
		String nomeComputador;
		String dataAtualizacao;
		URL ls = null;
		try {
			if ((this.conexao != null) && (numTerminal != null) && (!numTerminal.isEmpty())
					&& (!numTerminal.trim().equals("0"))) {
				HttpURLConnection c = this.conexao;
				nomeComputador = Util.recuperaNomeComputador();
				// Milliseconds since the epoch, written as a decimal string.
				dataAtualizacao = new Date().getTime() + "";
				// With path /srv and idTerminal 7 the request starts /srv?op=up&Tid=7&stt=
				// followed by the status code; every value is concatenated as is.
				ls = new URL(c.getURL().getProtocol(), c.getURL().getHost(), c.getURL().getPort(), c.getURL().getPath() + "?" + "op=up&" + "Tid=" + idTerminal + "&stt="
						+ statusTerminal.getCodigo() + "&dtup=" + dataAtualizacao + "&id=" + idArquivo + "&nt=" + numTerminal + "&nmc=" + nomeComputador + "&idc=" + this.identifyComputer
						+"&app=" + this.nomeAplicativo);

				HttpURLConnection con = (HttpURLConnection) ls.openConnection();
				con.connect();
				in = con.getInputStream();
				Properties retornoUpdate = new Properties();
				// ok is set to true only when this load completes without throwing.
				retornoUpdate.load(in);
				ok = true;
				logger.info(ls.toExternalForm());
				logger.info("Notificando a confederação que o terminal foi atualizado");
				logger.info("ID Hash Versão     : " + idArquivo);
				logger.info("Terminal           : " + numTerminal);
				logger.info("ID Hash Computador : " + this.identifyComputer);
			} else {
				logger.info("Não foi possível notificar a confederação. Número do terminal não foi informado.");
			}
		} catch (MalformedURLException mue) {
			logger.error("" + mue);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		return ok;
	}

	public void montaComunicacao(int tipoCom, String idArquivoAtualizar,
			String urlOrigem, 
			String host, FrmSetup frame
			) {
		TipoComunicacao t = null;
		// Every tipoCom value, unknown ones included, maps to HTTP.
		switch (tipoCom) {
		case 0:// HTTP
			t = TipoComunicacao.HTTP;
			break;

		default:
			t = TipoComunicacao.HTTP;
			break;
		}
		// Replaces any transfer object built or set earlier.
		this.transferencia = montaTransferencia(t, idArquivoAtualizar,
				urlOrigem, 
				host, frame
				);
	}

	// Auxiliares
	private ITransferencia montaTransferencia(TipoComunicacao tc,
			String idArquivoAtualizar, String urlOrigem, String host, FrmSetup frame
			) {

		// Always builds an HTTP transfer that uses the port given to the constructor.
		return new TransferenciaHTTP(idArquivoAtualizar, urlOrigem,
				this.portaTransferencia, host, frame
				);

	}

	public ITransferencia getTransferencia() {
		return this.transferencia;
	}

	public void setTransferencia(ITransferencia transferencia) {
		this.transferencia = transferencia;
	}

	/**
	 * Returns the stored HttpURLConnection typed as its URLConnection supertype.
	 */
	public URLConnection getConexao() {
		return this.conexao;
	}

	public void setConexao(HttpURLConnection conexao) {
		this.conexao = conexao;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public InputStream getInputStreamConexao() {
		return this.inputStreamConexao;
	}

	public IIntegracao getIntegracao() {
		return this.integracao;
	}

	public void setIntegracao(IIntegracao integracao) {
		this.integracao = integracao;
		
	}

	public String getNomeAplicativo() {
		return nomeAplicativo;
	}

	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}

}
