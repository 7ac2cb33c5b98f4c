/*
 * Coordinates updates of the installed applications. It lists them for the current OS, reads each
 * one's encrypted up.properties, and builds an Atualizador for it that is registered back to this
 * instance. It then reacts to the status that worker reports through notificaListenersAtualizacao.
 * contingenciaAtualizacao handles a named list: when reiniciar is false it authenticates and
 * downloads, and otherwise it deploys a pending update. main runs one download cycle over all
 * applications. The single shared instance holds reiniciar, the hash list, the message and
 * idAtualizar, and each of these is read when a new Atualizador is created.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.exception.AtualizadorException;
import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.integracao.IIntegracaoListener;
import br.com.lantevik.atualizador.integracao.IntegracaoRequisicao;
import br.com.lantevik.atualizador.observer.Dados;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.InfoHardwareComputador;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.lantevik.atualizador.utilitarios.XmlArquivo;
import br.com.welnedex.seguranca.Crypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipException;

import org.apache.log4j.Logger;

/**
 * Acts as listener twice over: the integration side hands it an update id, and each Atualizador it
 * creates reports download and deploy status to it.
 */
public final class GerenteAtualizacao implements IIntegracaoListener,
				IAtualizadorListener {
	
	/**
	 * Filled lazily on the first getListaAplicativosAtualizaveis call and reused afterwards.
	 * contingenciaAtualizacao does not use this cache and lists the applications again on every
	 * call.
	 */
	private Map<String, Aplicativos> listaAplicativosAtualizaveis;
	private String idArquivoDownload;
	private String urlOrigem;
	private String msg; 
	/**
	 * Stays null until notificaListenersIntegracao runs. Its value is copied into each Atualizador
	 * at construction, so a later change does not reach workers already built.
	 */
	private String idAtualizar;
	private static GerenteAtualizacao instance;
	private Logger logger;
	private Boolean monitor = true;
	private InfoHardwareComputador identificadorComputador;
	/**
	 * Chooses the branch in contingenciaAtualizacao: false means download, true means deploy of
	 * what was already downloaded.
	 */
	private boolean reiniciar;
	/**
	 * Only ever grows, because setHashVersaoContingencia appends. The same list reference is
	 * passed to every contingency Atualizador.
	 */
	private List<String> hashVersaoContingencia = new ArrayList<String>();
	private boolean mostrarAlerta;
	private String appTerminal;

	private GerenteAtualizacao() {
		identificadorComputador = new InfoHardwareComputador();
		logger = Logger.getLogger(GerenteAtualizacao.class);
	}

	/**
	 * Every call takes the class lock, so two first callers cannot create two instances.
	 */
	public static GerenteAtualizacao getInstance() {
		synchronized (GerenteAtualizacao.class) {
			if (instance == null) {
				instance = new GerenteAtualizacao();
			}
		}
		return instance;
	}
	
	/**
	 * The returned text is whatever setMensagem stored earlier, which may be null, because nothing
	 * in this method sets it.
	 */
	public String contingenciaAtualizacao(String caminhoUpdater, List<String> lista ) throws FileNotFoundException, IOException {
		Util.setCaminhoDir(caminhoUpdater);
		boolean isExecutado = false;
		Map<String, Aplicativos> listaAplicativos = null;
		if (Util.isWidows()) {
			listaAplicativos = Util.getListaAplicativosWindows();
		} else {
			listaAplicativos = Util.getListaAplicativosLinux();
		}
		for (String nomeAplic : lista) {
			for  (Aplicativos aplicativo : listaAplicativos.values()){
				// A name matching several installed applications processes each of them, and
				// duplicate names in lista process the same application again. A failure in one
				// is logged and the others still run.
				if (nomeAplic.equalsIgnoreCase(aplicativo.getNome())){
					try {
						Properties p = getCaminhoUp(aplicativo);
						// A null here means the file was missing. An empty result is skipped as
						// well, and neither case marks the application as handled.
						if (p == null) {
							continue;
						}else if (p.isEmpty()) {
							continue;
						}
						logger.info("Conteúdo Up.properties: " + p);
						logger.info("Verificando atualização para o aplicativo: " +  aplicativo.getNome());
						logger.info("Tipo de Ação:");
						if (!isReiniciar()) {
							logger.info("--- Checando necessidade de baixar o arquivo");
							atualizacaoContingencia(p, aplicativo);						
						} else {
							logger.info("--- Checando necessidade de descompactar o arquivo");
							deployContingencia(p, aplicativo);						
						}
						// Reached only when the chosen branch returns without throwing. On the
						// deploy branch the boolean from deployContingencia is not read, so its
						// false result still counts as handled.
						isExecutado = true;
					} catch (IOException e) {
						logger.error("Falha na atualização do aplicativo " + aplicativo.getNome() + ": " + e);
					} catch (AtualizadorException e) {
						logger.error("Falha na atualização do aplicativo " + aplicativo.getNome() + ": " + e);
					}
				}
			}
		}
		// The ATUALIZADO notice is only raised for the download path, and only if at least one
		// application was handled.
		if (isExecutado) {
			if (!isReiniciar()) {
				notificaListenersAtualizacao(ArquivoControle.StatusArquivo.ATUALIZADO, null);				
			}
		}
		return getMensagem();
	}

	/**
	 * Returns null when up.properties is absent and otherwise the decrypted properties. A missing
	 * or empty "terminal" key is only logged, and the properties are still returned.
	 */
	private Properties getCaminhoUp(Aplicativos aplicativo) throws IOException {
		Properties p = null;
		String path = aplicativo.getDiretorioInstalacao()
				+ File.separator + "up.properties";			
		String numTerminal = "";
		File f = new File(path);
		
		if(!f.exists()) {
			logger.info("O arquivo " + f.getPath()
					+ " não foi encontrado.");
		} else {
			p = new Crypter()
					.decriptarProperties(path);
		}
		if (p != null) {
			numTerminal = p.getProperty("terminal");		
		}
		if (numTerminal == null || numTerminal.isEmpty()) {
			logger.error("Não foi possível recuperar o número do Terminal pelo arquivo: " + f.getPath());
		}
		logger.info("Caminho  Up.properties: " + f.getPath());
		return p;
	}

	/**
	 * Uses the same setup as the download path but calls realizarAtualizacaoPendenteContingencia.
	 * Zip, IO and AtualizadorException are logged and turned into false instead of propagating.
	 */
	private boolean deployContingencia(Properties p, Aplicativos aplicativo) {
		boolean result = true;
		Atualizador processoAtualizacao = novoAtualizador(p, aplicativo);
		processoAtualizacao.setAtualizacaoContingencia(true);
		processoAtualizacao.setReiniciar(this.isReiniciar());
		processoAtualizacao.setHashVersaoContingencia(this.getHashVersaoContingencia());
		try {
			processoAtualizacao.realizarAtualizacaoPendenteContingencia();
		} catch (ZipException e) {
			logger.error(e.getMessage());
			result = false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			result = false;
		} catch (AtualizadorException e) {
			logger.error(e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Returns false unconditionally, as does atualizacaoOk below.
	 */
	public boolean verificaAtualizacaoAtualizador() {
		return false;
	}	
	
	public boolean atualizacaoOk() {
		return false;
	}

	/**
	 * Authentication must complete before executar runs. Any exception from either step goes to
	 * the caller, so true is returned only when both finish.
	 */
	public boolean atualizacaoContingencia(Properties p, Aplicativos app) throws IOException, AtualizadorException {
		boolean result = false;
		Atualizador processoAtualizacao = novoAtualizador(p, app);
		processoAtualizacao.setAtualizacaoContingencia(true);
		processoAtualizacao.setReiniciar(this.isReiniciar());
		processoAtualizacao.setHashVersaoContingencia(this.getHashVersaoContingencia());
		processoAtualizacao.autenticarServidor();
		processoAtualizacao.executar();
		result = true;
		return result;
	}
	
	/**
	 * Cria o processo de atualização do aplicativo, registrado neste gerente.
	 */
	private Atualizador novoAtualizador(Properties p, Aplicativos app) {
		// getIntegracao reads "integ" from the same properties. idAtualizar is whatever was last
		// received through notificaListenersIntegracao.
		Atualizador processoAtualizacao = new Atualizador(p, this
				.getIntegracao(p), idAtualizar,identificadorComputador);
		processoAtualizacao.setNomeAplicativo(app.getNome());
		// Without this registration the worker's status changes would never reach
		// notificaListenersAtualizacao.
		processoAtualizacao.register(this);
		return processoAtualizacao;
	}

	/**
	 * Início do serviço (parâmetros "start memory"): um ciclo de atualização sobre os aplicativos
	 * instalados; os que não têm up.properties são ignorados.
	 */
	public static void main(String[] args) throws IOException, AtualizadorException {
		// An exception from getCaminhoUp or from the server steps leaves main, so applications
		// later in the map are not processed.
		XmlArquivo.inicializarVariaveis();
		GerenteAtualizacao gerente = getInstance();
		for (Aplicativos aplicativo : gerente.getListaAplicativosAtualizaveis().values()) {
			Properties p = gerente.getCaminhoUp(aplicativo);
			if (p == null || p.isEmpty()) {
				continue;
			}
			Atualizador processoAtualizacao = gerente.novoAtualizador(p, aplicativo);
			processoAtualizacao.autenticarServidor();
			processoAtualizacao.executar();
		}
	}

	/**
	 * Stores the id for the next Atualizador built by novoAtualizador.
	 */
	public void notificaListenersIntegracao(String idAtualizacao) {
		this.idAtualizar = idAtualizacao;
	}

	public void servicoIntegracaoStart() {
	}	

	public String getIdArquivoDownload() {
		return idArquivoDownload;
	}

	public void setIdArquivoDownload(String idArquivoDownload) {
		this.idArquivoDownload = idArquivoDownload;
	}
	
	public String getUrlOrigem() {
		return urlOrigem;
	}

	public void setUrlOrigem(String urlOrigem) {
		this.urlOrigem = urlOrigem;
	}

	public Map<String, Aplicativos> getListaAplicativosAtualizaveis() {
		if (listaAplicativosAtualizaveis == null) {
			if (Util.isWidows()) {
				listaAplicativosAtualizaveis = Util.getListaAplicativosWindows();
			} else {
				listaAplicativosAtualizaveis = Util.getListaAplicativosLinux();
			}
		}
		return listaAplicativosAtualizaveis;
	}

	public void setListaAplicativosAtualizaveis(
			Map<String, Aplicativos> listaAplicativosAtualizaveis) {
		this.listaAplicativosAtualizaveis = listaAplicativosAtualizaveis;
	}

	/**
	 * Synchronized so that notifications from several workers are handled one at a time.
	 * AGUARDANDO and FINALIZADO write to the control files only when notifying the client returns
	 * true. EXCESSAO and unknown states throw an AtualizadorException that the catch at the end
	 * logs, so it never reaches the worker.
	 */
	@Override
	public synchronized void notificaListenersAtualizacao(ArquivoControle.StatusArquivo status,
			Atualizador thread) {
		String nome;
		try {
			// A null status throws NullPointerException, which the catch below does not take.
			switch (status) {
			case PRONTO:
				thread.fecharConexaoStream(status);
				break;
			case BAIXANDO:
				logger.info("Atualização do aplicativo  iniciada.");
				break;
			case AGUARDANDO:
				if(thread.notificaAtualizacaoCliente(Atualizador.StatusTerminal.ATUALIZADO)) {
					XmlArquivo.trataInclusaoAtualizacaoArquivosControle(thread, status);				
					logger.info("O aplicativo " + thread.getNomeAplicativo()
							+ " foi baixado com sucesso.");
					// Clears only the local parameter and leaves the worker's reference untouched;
					// the same holds for the other assignments of null.
					thread = null;
				}
				break;
			case FINALIZADO:
				if(thread.notificaAtualizacaoCliente(Atualizador.StatusTerminal.ATUALIZADO)) {
					logger.info(XmlArquivo.trataInclusaoAtualizacaoArquivosControle(thread, status));				
					logger.info("Atualização do aplicativo "
							+ thread.getNomeAplicativo() + " finalizada.");
					thread = null;
				}
				break;
			case CANCELADO:
				logger.info("Não existe atualização para este terminal."+ " Status: " + "CANCELADA");
				thread = null;
				break;
			case EXCESSAO:
				nome = thread.getNomeAplicativo();
				logger.info("Problemas na atualização Aplicativo: "
						+ nome);
				thread = null;
				throw new AtualizadorException(
						"Problemas na atualização Aplicativo: "
								+ nome);
			case ATUALIZADO:
				// This case never touches thread, which is why contingenciaAtualizacao can call
				// with null. The text goes to the shared Dados instance.
				Dados dados = Dados.getInstance();
				dados.setObjeto("O Terminal está em modo de atualização.\nCaso seja necessário, o sistema será fechado e deverá ser executado novamente.");
				break;
			default:
				nome = thread.getNomeAplicativo();
				logger.info("Problemas na atualização Aplicativo: "
						+ nome);
				thread = null;
				throw new AtualizadorException(
						"Problemas na atualização Aplicativo: "
								+ nome);
			}
		} catch (AtualizadorException e) {
			logger.error("Erro ao notificar estado da atualização.\n" + e);
		}
	}


	public IIntegracao getIntegracao(Properties p) {
		IIntegracao integracao = null;
		// A missing or non-numeric "integ" value throws NumberFormatException. Every code gives
		// the same type, so "1" and "7" both produce an IntegracaoRequisicao.
		int codigo = Integer.parseInt(p.getProperty("integ"));
		switch (codigo) {
		case 1:
			integracao = new IntegracaoRequisicao(p);
			break;
		default:
			integracao = new IntegracaoRequisicao(p);
		}
		return integracao;
	}

	public Boolean getMonitor() {
		return monitor;
	}

	public void setMonitor(Boolean monitor) {
		this.monitor = monitor;
	}

	public void setMensagem(String msg) {
		this.msg = msg;
		
	}

	public String getMensagem() {
		return this.msg;
	}

	public String obterVersao(String caminhoUpdater) {
		String result = "";
		// The directory is set before Util.obterVersao is called.
		Util.setCaminhoDir(caminhoUpdater);
		result = Util.obterVersao();
		return result;
	}

	public void setReiniciar(boolean b) {
		this.reiniciar = b;
	}

	public boolean isReiniciar() {
		return this.reiniciar;
	}

	public List<String> getHashVersaoContingencia() {
		return this.hashVersaoContingencia;
	}

	/**
	 * Appends instead of replacing, so calling it twice with the same hash keeps both entries.
	 */
	public void setHashVersaoContingencia(String hash) {
		this.hashVersaoContingencia.add(hash);
	}

	public boolean isMostrarAlerta() {
		return mostrarAlerta;
	}

	public void setMostrarAlerta(boolean mostrarAlerta) {
		this.mostrarAlerta = mostrarAlerta;
	}

	public String getAppTerminal() {
		return appTerminal;
	}

	public void setAppTerminal(String appTerminal) {
		this.appTerminal = appTerminal;
	}

	

}
