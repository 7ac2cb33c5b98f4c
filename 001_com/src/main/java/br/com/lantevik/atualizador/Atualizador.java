/*
 * Runs one update cycle for a terminal. It authenticates with the update server through an
 * IIntegracao, downloads the package either from the remote server or from peer terminals on the
 * local network, then runs the deploy and records each deployed file. executar calls
 * autenticarServidor, realizaTransferencia and realizarAtualizacao in that order, and each later
 * step relies on the id, nomeAplicativo and server names that authentication stores in fields.
 * Progress reaches registered IAtualizadorListener objects through notificaStatusAtualizacao and
 * is shown on the setup frame through logar. The retry counter tentativas is static, so every
 * instance and both retry loops share it.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.actions.ActionControleDeploy;
import br.com.lantevik.atualizador.actions.ActionPacoteServidorInterno;
import br.com.lantevik.atualizador.comunicacao.Comunicacao;
import br.com.lantevik.atualizador.deploy.Arquivo;
import br.com.lantevik.atualizador.deploy.ArquivoDeploy;
import br.com.lantevik.atualizador.exception.AtualizadorException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.InfoHardwareComputador;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.SysUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipException;

public class Atualizador implements Runnable, IAtualizadorEvent, ITransferenciaListener {

	private String id;
	private String nomeAplicativo;
	private Date dataDownload;
	private String nomeAplicativoUpdater;
	private StatusAtualizacao status;
	private Comunicacao comunicacao;

	/**
	 * Read from the tipoComunicacao property and handed to Comunicacao.montaComunicacao in init to
	 * pick the transport.
	 */
	private int tipoComunicacao;
	private String urlOrigem;
	private ITransferencia transferencia;
	private String host;
	private int portaCom;
	/**
	 * Filled by gerarArquivoControle with one entry per deployed file; entries are only appended,
	 * so repeated runs on the same instance accumulate them.
	 */
	private List<ArquivoControle> arquivoControle;

	public enum StatusTerminal {
		/**
		 * Each constant carries the numeric code returned by getCodigo; notificaAtualizacaoCliente
		 * passes the constant to Comunicacao.updateTerminal.
		 */
		BAIXANDO(1), PRONTO(2), ATUALIZADO(3);

		private int codigo;

		StatusTerminal(int c) {
			codigo = c;
		}

		public int getCodigo() {
			return codigo;
		}

	}

	private Boolean monitor = new Boolean(false);
	private boolean statusLogin;
	private HttpURLConnection conexao;
	private List<IAtualizadorListener> lista = new ArrayList<IAtualizadorListener>();
	private Properties propriedadesTerminal;
	private String hashTerminal;

	private String nomeTerminalServidor;
	/**
	 * Peer terminal names taken from the server's comma-separated listaServidores field; null
	 * means no peer list, and realizaTransferencia then uses nomeTerminalServidor or the remote
	 * server.
	 */
	private List<String> listaTerminaisAtualizadosCoopPac;
	private String numeroTerminal;
	/**
	 * Static, so the download retries in executar and the local-server retries in
	 * realizaTransferencia count against the same value across all instances.
	 */
	private static int tentativas;
	private IIntegracao integrador;

	private InfoHardwareComputador identificadorComputador;
	private FrmSetup frame;

	private static LoggerSetup logger = new LoggerSetup(Atualizador.class);

	public Atualizador() {
	}

	/*
	 * inicia os objetos de arquivo e arquivo de controle
	 */
	public Atualizador(GerenteAtualizacao ga, Properties properties, IIntegracao integracao, String idArquivoAtualizar, InfoHardwareComputador identifyComputer, FrmSetup frame) throws Exception {
		// Integer.parseInt throws NumberFormatException if tipoComunicacao or porta is missing or
		// not numeric, before init runs; nomeAplicativo is still null when init builds
		// Comunicacao.
		this.tipoComunicacao = Integer.parseInt(properties.getProperty("tipoComunicacao"));
		this.id = idArquivoAtualizar;
		this.host = properties.getProperty("host");
		this.urlOrigem = properties.getProperty("url");
		this.portaCom = Integer.parseInt(properties.getProperty("porta"));
		this.propriedadesTerminal = properties;
		this.integrador = integracao;
		this.identificadorComputador = identifyComputer;
		this.frame = frame;
		init();
	}

	private void init() throws Exception {
		comunicacao = new Comunicacao(portaCom, identificadorComputador.getHashTerminal(), nomeAplicativo);
		comunicacao.montaComunicacao(tipoComunicacao, id, urlOrigem, host, frame);
		arquivoControle = new ArrayList<ArquivoControle>();
		String cooperativa = SysUtil.removeCaracter(propriedadesTerminal.getProperty("cooperativa"), "0", 0);
		String pac = propriedadesTerminal.getProperty("pac");
		// The pac property must be present, otherwise pac.equals throws NullPointerException; "00"
		// and "0" are both normalised to "0", and any other value goes through
		// SysUtil.removeCaracter.
		if (pac.equals("00") || pac.equals("0")) {
			pac = "0";
		} else {
			pac = SysUtil.removeCaracter(pac, "0", 0);
		}
		logger.info("Gerando hash com Cooperativa e Pac");
		logger.info("Cooperativa: " + cooperativa);
		logger.info("Pac: " + pac);
		logger.info("");
		numeroTerminal = propriedadesTerminal.getProperty("terminal");
		// Derived only from cooperativa and pac, so every terminal with the same pair gets the
		// same hashTerminal, unlike identificadorComputador.getHashTerminal(), which is passed
		// separately to the server.
		hashTerminal = Util.stringHexa((Util.gerarHashTexto(cooperativa + pac, Util.SHA256)));
	}

	public void autenticarServidor() throws Exception {
		// Stays true unless every step below succeeds, so the finally block notifies EXCESSAO,
		// disconnects and clears conexao on any failure, including the missing-installation case.
		boolean excessao = true;
		logar("Solicitando autenticação.");
		try {
			conexao = integrador.abrirConexaoURL(hashTerminal, nomeAplicativo, identificadorComputador.getHashTerminal());
			// retornar um properties com o hash e nome do servidor
			Properties camposServidor = integrador.recuperaCamposServidor();
			// The server's hash replaces the id given to the constructor, and every later download
			// and deploy uses this value.
			this.id = camposServidor.getProperty("hash");
			nomeTerminalServidor = camposServidor.getProperty("servidor");
			listaTerminaisAtualizadosCoopPac = montaListaTerminaisAtualizados(camposServidor.getProperty("listaServidores"));
			this.nomeAplicativo = camposServidor.getProperty("app");
			this.nomeAplicativoUpdater = camposServidor.getProperty("appUpdater");
			Util.setDataServidor(camposServidor.getProperty("data"));
			// An empty or missing hash means the server has no installation for this terminal, and
			// authentication fails with an exception.
			if (this.id == null || this.id.equals("")) {
				logar("Não existe instalação.");
				throw new Exception("Não existe instalação.");
			}
			statusLogin = true;
			logar("Autenticação realizada com Sucesso.");
			// Comunicacao only receives the open connection and identifiers after a successful
			// login, which conectarStream depends on.
			this.comunicacao.setConexao(conexao);
			this.comunicacao.setId(this.id);
			this.comunicacao.setIntegracao(integrador);
			this.comunicacao.setNomeAplicativo(nomeAplicativo);
			excessao = false;
		} catch (IOException e) {
			String msg = "Conexão recusada. \nServidor temporariamente indisponível.";
			// Only a "Connection refused" IOException is rewrapped with a user-readable message;
			// any other IOException is rethrown unchanged.
			if (e.getMessage().contains("Connection refused")) {
				throw new Exception(msg);
			} else {
				throw e;
			}
		} finally {
			if (excessao) {
				notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
				if (conexao != null) {
					conexao.disconnect();
				}
				conexao = null;
			}
		}
	}

	/**
	 * Must follow autenticarServidor, because the transfer takes its id from authentication and
	 * its channel from the connection set on comunicacao there.
	 */
	public void conectarStream() {
		this.transferencia = this.comunicacao.estabelecerConexao();
		this.transferencia.setHashTerminal(hashTerminal);
		this.transferencia.setId(this.id);
		logar("Conexão realizada com sucesso.");
	}

	/*
	 * Metodo responsavel por fechar o canal de comunicacao
	 */
	public void fecharConexaoStream(ArquivoControle.StatusArquivo status) {
		this.comunicacao.fecharConexao(hashTerminal);
		logger.info("Conexão foi fechada com sucesso. Status da atualização: " + status);
	}

	/**
	 * When a ZipException is caught, the deploy zip is removed and executar is called again from
	 * authentication onward while tentativas is below 3. Starting at 0 that gives retries numbered
	 * 1, 2 and 3, and the next ZipException gives up and resets the counter to 0. An
	 * AtualizadorException notifies EXCESSAO but leaves status at PRONTO, so it is not rethrown;
	 * any other exception removes the zip and is rethrown.
	 */
	public void executar() throws Exception {
		ArquivoControle.StatusArquivo status = null;
		String mensagem;
		try {
			autenticarServidor();
			if (statusLogin) {
				if (realizaTransferencia()) {
					status = ArquivoControle.StatusArquivo.PRONTO;
					notificaStatusAtualizacao(status);

					try {
						realizarAtualizacao();
						status = ArquivoControle.StatusArquivo.FINALIZADO;
						notificaStatusAtualizacao(status);
					} catch (Exception e) {
						if (e instanceof ZipException) {
							Util.removeArquivoZIPDeploy(this.id);
							if (tentativas >= 3) {
								logar("Máximo de 3 tentativas de download excedido!");
								status = ArquivoControle.StatusArquivo.EXCESSAO;
								tentativas = 0;
							} else {
								logar("Tentando realizar o download do arquivo " + this.id + ".zip número " + ++tentativas);
								status = ArquivoControle.StatusArquivo.BAIXANDO;
								executar();
							}
						} else if (e instanceof AtualizadorException) {
							mensagem = e.getMessage();
							logger.error(mensagem);
							notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
						} else {
							Util.removeArquivoZIPDeploy(this.id);
							status = ArquivoControle.StatusArquivo.EXCESSAO;
						}
						logger.error("Excessão do tipo ZipException: " + e.getMessage());
						// A falha do deploy chega aos listeners e a quem chamou executar.
						if (status == ArquivoControle.StatusArquivo.EXCESSAO) {
							notificaStatusAtualizacao(status);
							throw e;
						}
					}
				} else {
					notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
					// o download que falhou também chega a quem chamou executar
					throw new Exception("Não foi possível baixar o pacote");
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void desativaMonitor() {
		synchronized (monitor) {
			monitor.notifyAll();
		}
		monitor = false;
		monitor();
	}

	private void monitor() {
		synchronized (monitor) {
			if (monitor) {
				try {
					wait();
				} catch (InterruptedException e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Picks a source in three ways. With no peer list and no named server, or when the named
	 * server is this machine, it downloads from the remote server. With a named server that is
	 * another machine, it asks that terminal. With a peer list, it tries each peer except this
	 * machine and returns on the first good download. When a local source fails it clears that
	 * source and recurses, so the call eventually falls back to the remote server.
	 */
	public boolean realizaTransferencia() throws Exception {
		boolean pacotesOK = false;
		if (listaTerminaisAtualizadosCoopPac == null || listaTerminaisAtualizadosCoopPac.isEmpty()) {
			if (nomeTerminalServidor == null || nomeTerminalServidor.equals(Util.recuperaNomeComputador())) {
				try {
					logar("Baixando do servidor remoto");
					conectarStream();
					pacotesOK = transferencia.receberPacotes();
					return pacotesOK;
				} catch (TransferenciaException e) {
					logger.error(e.getMessage());
					throw new Exception(e);
				}
			} else {
				try {
					logar("Tentando baixar do servidor ==> " + nomeTerminalServidor);
					ActionPacoteServidorInterno act = new ActionPacoteServidorInterno(this.id, nomeTerminalServidor, nomeAplicativoUpdater, frame);
					if (!act.verificarExistenciaPacote()) {
						logar("Pacote " + this.id + " não existe no terminal servidor ==> " + nomeTerminalServidor);
						// Clearing the server name makes the recursive call at the end take the
						// remote-download branch.
						nomeTerminalServidor = null;
					} else {
						pacotesOK = act.baixarPacote();
						if (pacotesOK) {
							return pacotesOK;
						}

						// A failed local download is retried through recursion on the same server.
						// Starting from tentativas 0, attempts run at 0, 1, 2, 3 and 4, and on the
						// fifth failure the server is dropped and the counter is reset.
						if (tentativas > 3) {
							nomeTerminalServidor = null;
							tentativas = 0;
						} else {
							tentativas += 1;
							logar("Tentando baixar do servidor local pela " + tentativas + "º vez");
						}
					}
				} catch (IOException e) {
					logger.error(e.getMessage());
					throw new Exception(e);
				}
			}
		} else {
			for (String terminalServerAtualizado : listaTerminaisAtualizadosCoopPac) {
				if (terminalServerAtualizado.equals(Util.recuperaNomeComputador())) {
					continue;
				}
				try {
					logar("Tentando baixar do servidor ==> " + terminalServerAtualizado);
					ActionPacoteServidorInterno act = new ActionPacoteServidorInterno(this.id, terminalServerAtualizado, nomeAplicativoUpdater, frame);
					if (!act.verificarExistenciaPacote()) {
						logar("Pacote " + this.id + " não existe no terminal servidor ==> " + terminalServerAtualizado);
						continue;
					}

					pacotesOK = act.baixarPacote();
					if (!pacotesOK) {
						continue;
					}
					return pacotesOK;
				} catch (IOException e) {
					logger.error(e.getMessage());
					throw new Exception(e);
				}
			}
			// No peer had a usable package, so the list is cleared, and the recursion then chooses
			// between nomeTerminalServidor and the remote server.
			listaTerminaisAtualizadosCoopPac = null;
		}

		if ((listaTerminaisAtualizadosCoopPac == null || nomeTerminalServidor == null) && !pacotesOK) {
			pacotesOK = realizaTransferencia();
		}
		return pacotesOK;
	}

	// controlar o processo de atualização.
	public synchronized boolean realizarAtualizacao() throws Exception {
		boolean result = true;
		ArquivoDeploy arquivoDeploy = null;
		ActionControleDeploy actionControleDeploy = new ActionControleDeploy(frame);
		try {
			actionControleDeploy.executarDeploy(this.id);
		} catch (Exception e) {
			if (e.getMessage().contains("Não foi possível executar o deploy")) {
				throw new Exception(e);
			} else {
				throw new Exception(e);
			}
		}
		arquivoDeploy = actionControleDeploy.getArquivoDeploy();
		setNomeAplicativo(arquivoDeploy.getNomeAplicativo());
		gerarArquivoControle(arquivoDeploy);
		actionControleDeploy.inicializarVariaveis();
		logar("Instalação realizada com sucesso.");
		return result;

	}

	public synchronized boolean notificaAtualizacaoCliente(StatusTerminal statusTerminal) throws Exception {
		boolean atualizacaoOK;
		// Reports the terminal's state to the server using the shared cooperativa/pac hash, the
		// package id and the terminal property; GerenteAtualizacao only removes the Atualizador
		// when this returns true.
		atualizacaoOK = comunicacao.updateTerminal(hashTerminal, statusTerminal, this.id, numeroTerminal);
		return atualizacaoOK;

	}

	/**
	 * Builds one control entry per file in the deploy descriptor, with bytesBaixados set to the
	 * file size, no status and an empty previous version.
	 */
	private void gerarArquivoControle(ArquivoDeploy arquivoDeploy) {
		ArquivoControle ac;

		for (Arquivo arquivo : arquivoDeploy.getArquivos()) {
			ac = new ArquivoControle();
			ac.setBytesBaixados(arquivo.getTamanho());
			ac.setDataInicio(new Date());
			ac.setDataUltimoAcesso(new Date());
			ac.setId(arquivo.getId());
			ac.setNomeArquivo(arquivo.getNome());
			ac.setStatusArquivo(null);
			ac.setVersao(arquivo.getVersao());
			ac.setVersaoAnterior("");
			this.getArquivoControle().add(ac);
		}
	}

	/**
	 * Only PRONTO reaches desativaMonitor; other transfer statuses are ignored.
	 */
	public void notificaTransferencia(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {
		if (ArquivoControle.StatusArquivo.PRONTO == statusArquivo) {
			desativaMonitor();
		}
	}

	/**
	 * Entry point when used as a thread; any failure from executar is logged by message and does
	 * not leave the thread.
	 */
	public void run() {
		try {
			executar();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	public void deregister(IAtualizadorListener listener) {
		this.lista.remove(listener);

	}

	/**
	 * Listeners run synchronously on the calling thread in registration order, so their work, such
	 * as closing the stream on PRONTO, finishes before executar continues.
	 */
	public void notificaStatusAtualizacao(ArquivoControle.StatusArquivo status) {
		for (IAtualizadorListener l : lista) {
			l.notificaListenersAtualizacao(status, this);
		}

	}

	@Override
	public void register(IAtualizadorListener listener) {
		lista.add(listener);

	}

	public List<ArquivoControle> getArquivoControle() {
		return arquivoControle;
	}

	public String getId() {
		return id;
	}

	public Date getDataDownload() {
		return dataDownload;
	}

	public void setDataDownload(Date dataDownload) {
		this.dataDownload = dataDownload;
	}

	public String getNomeAplicativo() {
		return nomeAplicativo;
	}

	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URLConnection getConexao() {
		return conexao;
	}

	public IIntegracao getIntegrador() {
		return integrador;
	}

	public StatusAtualizacao getStatus() {
		return status;
	}

	public void setStatus(StatusAtualizacao status) {
		this.status = status;
	}

	/**
	 * A null field yields null rather than an empty list, which realizaTransferencia treats as
	 * having no peers. Names are not trimmed, so "a, b" gives "a" and " b", and an empty string
	 * gives a one-element list holding an empty name.
	 */
	private List<String> montaListaTerminaisAtualizados(String listaServidores) {
		String[] servidores = null;
		List<String> lista = new ArrayList<String>();
		if (listaServidores == null) {
			return null;
		} else {
			servidores = listaServidores.split(",");
			for (String server : servidores) {
				lista.add(server);
			}
		}
		return lista;
	}

	/**
	 * Writes to the log and to the frame's status label, so frame must be non-null for any method
	 * that logs.
	 */
	private void logar(String msg) {
		logger.info(msg);
		frame.setLblStatusAtualizacao(msg);
	}

}
