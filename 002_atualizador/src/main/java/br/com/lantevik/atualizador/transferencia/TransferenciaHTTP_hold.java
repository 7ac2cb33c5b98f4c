package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.FrameAplicacao;
import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Classe utilizada tanto para realizar as operações de download quanto é utilizada para controlar o download. A classe possui métodos que permitem pausar e resumir o download.
 * <p>
 * Transferência via HTTP.
 * </p>
 *
 */
public class TransferenciaHTTP_hold implements ITransferencia {

	/**
	 * Dado que será utilizado para definir o tipo do protocolo de comunicação utilizado.
	 */
	static final String PROTOCOLO_COMUNICACAO = "http";

	/**
	 * Indica a quantidade total de Bytes transferidos do servidor para o terminal local.
	 */
	private int qtdeBytesLidos;

	/**
	 * Armazena o nome do host que representa o servidor WEB onde o arquivo pela qual o arquivo ao qual se deseja baixar está armazenado.
	 */
	private String host;

	/**
	 * Armazena o número de porta pela qual o servidor WEB escuta as requisições.
	 */
	private int porta;

	/**
	 * Indica se a falga que informa se o download foi finalizado.
	 */
	private boolean fimDownload;

	/**
	 * Identificador do arquivo já realizado download no diretório temporário.
	 */
	private String id;

	/**
	 * Define a URL que será utilizada para criar a conexão com o servidor.
	 */
	private String urlOrigem;
	/**
	 * Indica se a <i>thread</i> está pausada ou não.
	 */
	private Boolean pause = new Boolean(false);

	/**
	 * Conexão HTTP aberta entre o Cliente e o Servidor.
	 */
	private InputStream inputStreamConexao;

	/**
	 * Lista com as informações referentes aos arquivos no diretório de download.
	 */
	private List<ArquivoControle> arquivoControle;

	/**
	 * Última data e hora em que foi realizado algum acesso ao servidor.
	 */
	@SuppressWarnings("unused")
	private Date dataUltimoAcesso = new Date();

	/**
	 * Imprime mensagens no console da aplicação.
	 */
	private Logger logger;

	public TransferenciaHTTP_hold(String idArquivoAtualizar, String urlOrigem, int porta, String host) {
		this.id = idArquivoAtualizar;
		this.urlOrigem = urlOrigem;
		this.porta = porta;
		this.host = host;
		arquivoControle = new ArrayList<ArquivoControle>();
		logger = Logger.getLogger(TransferenciaHTTP_hold.class);
	}

	/**
	 * Returns true or throws ConexaoException. It never returns false, because any failure in
	 * abrirConexaoURL arrives here as a null stream.
	 */
	public boolean conectar() throws ConexaoException {
		boolean conectado = false;
		this.inputStreamConexao = abrirConexaoURL();
		if (this.inputStreamConexao != null) {
			conectado = true;
			logger.info("TransferenciaHTTP.conectar()  ==>   Conexão estabelecida com sucesso.");
		} else {
			throw new ConexaoException("Não foi possível conectar ao servidor.");
		}

		return conectado;

	}

	/**
	 * @see URL
	 * @see HttpURLConnection
	 */
	public InputStream abrirConexaoURL() {

		URL ls;
		HttpURLConnection con;
		InputStream is = null;
		try {
			// The path is urlOrigem followed directly by id, so urlOrigem must end with its own
			// separator: "/arq/" plus "a.zip" gives "/arq/a.zip".
			ls = new URL(PROTOCOLO_COMUNICACAO, host, porta, urlOrigem + id);

			con = (HttpURLConnection) ls.openConnection();
			@SuppressWarnings("unused")
			// Apenas para intânciar o objeto ContentLength
			final int contentLength = con.getContentLength();
			is = con.getInputStream();

		} catch (MalformedURLException mue) {
			logger.error(mue);
		} catch (IOException e) {
			logger.error(e);
		}
		// Null means a malformed URL or an I/O failure, and the cause is only logged.
		return is;
	}

	public void run() {

	}

	/**
	 * Needs a successful conectar first, because the stream field is only set there. Returns false
	 * when close throws.
	 */
	public boolean fecharConexao() {

		boolean close = false;
		try {
			this.inputStreamConexao.close();
			close = true;
		} catch (IOException e) {
			logger.error(e);
		}

		return close;
	}

	@Override
	public boolean receberPacotes(FrameAplicacao frame) {

		boolean pacotesOK = false;
		try {
			// The file path is joined with a backslash, and the file is overwritten from its first
			// byte on each call.
			File fileTemp = new File(TEMP_DIR + "\\" + this.id);
			OutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTemp.getAbsoluteFile())));

			byte[] buffer = new byte[8192];
			int lido = 0;
			int pos = 0;
			int qtdeBytesDown = 0;

			while (true) {

				getPause();

				int qtdeBytes = this.inputStreamConexao.available();
				// Sem bytes disponíveis, a leitura bloqueia até chegar dado ou o fim do fluxo.
				int ler = (qtdeBytes >= 1024 || qtdeBytes == 0) ? 1024 : qtdeBytes;

				lido = this.inputStreamConexao.read(buffer, pos, ler);
				if (lido == -1) {

					// qtdeBytesLidos is updated only when the stream ends, not while reading.
					this.setQtdeBytesLidos(qtdeBytesDown);

					break;
				}

				os.write(buffer, 0, lido);

				qtdeBytesDown += lido;
				logger.info("KBytes lidos: " + qtdeBytesDown / 1024);
			}

			os.close();
			// True only after end of stream and a normal close. Any IOException leaves it false.
			pacotesOK = true;

		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}

		return pacotesOK;
	}

	public void add() {

	}

	/**
	 * pause(true) makes the reading loops block at their next getPause. pause(false) wakes them.
	 */
	public void pause(boolean ok) {

		this.setPause(ok);
	}

	@Override
	public boolean isPaused() {
		return this.pause;
	}

	public void remove() {

	}

	/**
	 * Rebuilds the partial download into id + ".tmp". It copies the bytes already on disk,
	 * reconnects, discards that many bytes from the new response and appends the rest.
	 */
	public void resume(FrameAplicacao frame) {

		this.setPause(false);
		try {

			InputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(TEMP_DIR + "\\" + this.id)));
			File fileTmp = new File(TEMP_DIR + "\\" + this.id + ".tmp");

			this.conectar();

			File fileTempDown = new File(TEMP_DIR + "\\" + this.id);

			OutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTmp)));

			// Taken as the count of bytes already downloaded into the partial file.
			int bytesLidos = in.available();
			byte[] buffer = new byte[8192];
			int lido = 0;
			int pos = 0;

			frame.setQtdeBytesLidos(bytesLidos / 1024);

			while (true) {

				getPause();

				lido = in.read();
				if (lido == -1) {

					break;
				}
				out.write(lido);
			}

			out.flush();
			InputStream is = this.inputStreamConexao;

			int qtdeBytesDown = bytesLidos;
			int pareo = 0;
			// OS BYTES SERÃO PULADOS SEMPRE QUE FIZER RESUME
			long l = is.skip(bytesLidos);
			is.mark(bytesLidos);
			while (true) {

				getPause();

				if (l < bytesLidos) {
					l += is.skip(bytesLidos - l);
				} else {

					int qtdeBytes = is.available();
					// Sem bytes disponíveis, a leitura bloqueia até chegar dado ou o fim do fluxo.
					int ler = (qtdeBytes >= 1024 || qtdeBytes == 0) ? 1024 : qtdeBytes;

					lido = is.read(buffer, pos, ler);
					if (lido == -1) {

						// Only a clean end of the response marks the download as finished.
						frame.setFimDownload(true);
						break;
					}

					out.write(buffer, 0, lido);

					qtdeBytesDown += lido;
					frame.setQtdeBytesLidos(qtdeBytesDown / 1024);

					logger.info("KBytes lidos: " + qtdeBytesDown / 1024);
				}
			}

			out.close();
			in.close();
			is.close();
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception ex) {
			// A ConexaoException from conectar also lands here, so resume returns silently after
			// logging.
			logger.error(ex);
		}

	}

	public void start() {

	}

	public void stop() {

	}

	public int getQtdeBytesLidos() {
		return qtdeBytesLidos;
	}

	public void setQtdeBytesLidos(int qtdeBytesLidos) {
		this.qtdeBytesLidos = qtdeBytesLidos;
	}

	public boolean isFimDownload() {

		return this.fimDownload;
	}

	public void setFimDownload(boolean fimDownload) {

		this.fimDownload = fimDownload;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	/**
	 * Blocks the caller while pause is true. An interrupt ends the wait early, so the returned
	 * flag may still be true.
	 */
	public Boolean getPause() {

		if (pause) {
			synchronized (this) {
				try {
					// o Resume pode chegar entre a leitura da flag e o wait
					while (pause) {
						this.wait();
					}
				} catch (InterruptedException e) {
					logger.error(e);
				}
			}
		}

		return this.pause;
	}

	/**
	 * Only clearing the flag notifies waiters, because readers check it themselves before waiting.
	 * A null argument fails on unboxing.
	 */
	public void setPause(Boolean pause) {

		this.pause = pause;
		if (!pause)
			synchronized (this) {
				this.notifyAll();
			}
	}

	/**
	 * Monta as informações de controle do arquivo: bytes baixados, data do último acesso e id do arquivo.
	 *
	 */
	private void montaArquivoControle() {

		ArquivoControle arquivo = new ArquivoControle();
		arquivo.setBytesBaixados(getQtdeBytesLidos());
		arquivo.setDataUltimoAcesso(dataUltimoAcesso);
		arquivo.setId(this.id);
	}

	@Override
	public List<ArquivoControle> getArquivoControle() {

		return arquivoControle;
	}

	@Override
	public String getPROTOCOLO_COMUNICACAO() {
		return null;
	}

	@Override
	public void setConexao(HttpURLConnection conexao) {
	}

	@Override
	public void setHashTerminal(String hash) {

	}

	@Override
	public void setId(String id) {
	}

	@Override
	public String getTerminalSubstituir() {
		return null;
	}

	@Override
	public void setTerminalSubstituir(String nomeTerminal) {

	}

}
