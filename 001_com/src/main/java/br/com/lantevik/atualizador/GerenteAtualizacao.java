/*
 * Singleton that runs updates one application at a time. For each name in listaAplicativo it reads
 * the application's entry from the updater XML, decrypts that application's up.properties, and
 * creates and runs an Atualizador on the calling thread, registered with itself as listener.
 * Status callbacks close the stream on PRONTO, confirm the update with the server and write
 * control files on FINALIZADO, and drop the Atualizador from listaAtualizadores on confirmation,
 * cancellation or failure. updaterDir and listaAplicativo must be set before verificaAtualizacao,
 * and an exception from one application ends the loop, so later applications are not processed.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.integracao.IIntegracaoListener;
import br.com.lantevik.atualizador.integracao.IntegracaoRequisicao;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.InfoHardwareComputador;
import br.com.lantevik.atualizador.utilitarios.XmlArquivo;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.manger.InstallManager;
import br.com.welnedex.seguranca.Crypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Gerencia as threads de atualização.
 * 
 */
public class GerenteAtualizacao implements IIntegracaoListener, IAtualizadorListener {

	/**
	 * lista contendo os aplicativos que compoem o projeto
	 */
	private Map<String, Aplicativos> listaAplicativosAtualizaveis;
	private String idArquivoDownload;
	private String urlOrigem;
	
	private String nomeAplic = "";
	private String updaterDir;
	private List<String> listaAplicativo;

	/**
	 * lista contendo os aplicativos de atualização <br>
	 * - servlet usado <br>
	 * - endereço <br>
	 * - porta - identificador da instalação (hash)
	 */

	private List<Atualizador> listaAtualizadores;
	private String idAtualizar;
	private static GerenteAtualizacao instance;
	private FrmSetup frame;

	private InstallManager paiListener;

	private static LoggerSetup logger = new LoggerSetup(GerenteAtualizacao.class);
	private Boolean monitor = new Boolean(true);
	private InfoHardwareComputador identificadorComputador = new InfoHardwareComputador();

	/**
	 * Construtor da classe gerenciador de Atualização
	 */
	private GerenteAtualizacao(FrmSetup frame) {
		this.frame = frame;
		logar("Iniciando procedimento de Atualização");
	}

	/**
	 * The frame is used only by the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static GerenteAtualizacao getInstance(FrmSetup frame) {
		if (instance == null)
			instance = new GerenteAtualizacao(frame);
		return instance;
	}

	public boolean verificaAtualizacao() throws FileNotFoundException, IOException, Exception {
		boolean result = false;
		Properties p;
		for (String aplic : listaAplicativo) {
			// The XML is read again on each iteration, and each name must exist in it, otherwise
			// get returns null and setNome throws NullPointerException.
			Aplicativos aplicativo = XmlArquivo.listarAplicativos(updaterDir).get(aplic);
			aplicativo.setNome(aplic);
			String caminhoUp = aplicativo.getDiretorioInstalacao() + File.separator + "up.properties";
			p = new Crypter().decriptarProperties(caminhoUp);
			logger.info("CaminhoUP " + caminhoUp);
			logger.info("Conteúdo UP.properties: " + p);

			// A missing or empty file is only logged. A null p then fails in the Atualizador
			// constructor on getProperty, and an empty p fails there because Integer.parseInt
			// receives null.
			if (p == null || p.isEmpty()) {
				logger.info("O arquivo " + aplicativo.getDiretorioInstalacao() + File.separator + "up.properties não foi encontrado ou está vazio.");
			}
			logar("Montando informações do aplicativo: " + aplic);
			executarAtualizacaoContingencia(p, aplicativo);
		}
		return result;

	}

	public boolean verificaAtualizacaoAtualizador() {
		boolean result = false;
		return result;
	}

	public boolean atualizacaoOk() {
		boolean atualizadoOK = false;

		return atualizadoOK;

	}

	public void executarTransferencia(int tipoCom) {

	}

	public void executarAtualizacaoContingencia(Properties p, Aplicativos app) throws Exception {
		// idAtualizar comes from notificaListenersIntegracao, but Atualizador replaces it with the
		// server's hash during authentication.
		Atualizador processoAtualizacao = new Atualizador(instance, p, getIntegracao(p), idAtualizar, identificadorComputador, frame);
		logar("Contatando o servidor remoto");
		processoAtualizacao.setNomeAplicativo(app.getNome());
		processoAtualizacao.register(this);
		if (paiListener != null) {
		}
		getListaAtualizadores().add(processoAtualizacao);
		// Runs executar directly rather than as a thread, so status callbacks arrive here before
		// it returns, and its exceptions propagate to verificaAtualizacao.
		processoAtualizacao.executar();
	}

	public void notificaListenersIntegracao(String idAtualizacao) {
		this.idAtualizar = idAtualizacao;
		if (idAtualizacao != null && !idAtualizacao.equals("")) {

		}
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

	public Map<String, Aplicativos> getListaAplicativosAtualizaveis() throws Exception {
		if (this.listaAplicativosAtualizaveis == null) {
			listaAplicativosAtualizaveis = XmlArquivo.listarAplicativos(updaterDir);
		}
		return listaAplicativosAtualizaveis;
	}

	public void setListaAplicativosAtualizaveis(Map<String, Aplicativos> listaAplicativosAtualizaveis) {
		this.listaAplicativosAtualizaveis = listaAplicativosAtualizaveis;
	}

	/**
	 * @return the listaAtualizadores
	 */
	public List<Atualizador> getListaAtualizadores() {
		if (this.listaAtualizadores == null) {
			listaAtualizadores = new ArrayList<Atualizador>();
		}
		return listaAtualizadores;
	}

	/**
	 * Synchronized, so callbacks from different Atualizador instances are handled one at a time.
	 * BAIXANDO only logs. On FINALIZADO the Atualizador stays in the list and no control file is
	 * written unless the server confirms the ATUALIZADO state. Setting thread to null clears only
	 * the local parameter.
	 */
	public synchronized void notificaListenersAtualizacao(ArquivoControle.StatusArquivo status, Atualizador thread) {
		String nomeApp = null;
		boolean updateOK;
		nomeApp = (thread.getNomeAplicativo() != null)? thread.getNomeAplicativo():"";

		logar(status + "");
		if (status == ArquivoControle.StatusArquivo.BAIXANDO) {
			logar("Atualização do aplicativo  iniciada.");
		} else if (status == ArquivoControle.StatusArquivo.PRONTO) {
			thread.fecharConexaoStream(status);
			logar("Download do aplicativo " + nomeApp + " realizado.");
		} else if (status == ArquivoControle.StatusArquivo.FINALIZADO) {
			try {
				updateOK = thread.notificaAtualizacaoCliente(Atualizador.StatusTerminal.ATUALIZADO);
				if (updateOK) {
					this.getListaAtualizadores().remove(thread);
					XmlArquivo.trataInclusaoAtualizacaoArquivosControle(thread, status);
					logar("Atualização do aplicativo " + nomeApp + " finalizada.");
					thread = null;
				}
			} catch (Exception e) {
				logar("Erro ao Finalizar " + e);
				logger.error(e.getMessage());
			}
		} else if (status == ArquivoControle.StatusArquivo.CANCELADO) {
			logger.info("Não existe atualização para este terminal. Status: CANCELADA");
			this.getListaAtualizadores().remove(thread);
			thread = null;
		} else if (status == ArquivoControle.StatusArquivo.EXCESSAO) {
			String msg = "Problemas na atualização Aplicativo: " + nomeApp;
			logger.info(msg);
			this.getListaAtualizadores().remove(thread);
			thread = null;
		}
	}

	/**
	 * A new IntegracaoRequisicao is built from the given properties on every call, so each
	 * Atualizador gets its own integration object.
	 */
	public IIntegracao getIntegracao(Properties p) {
		IIntegracao integracao = null;
		integracao = new IntegracaoRequisicao(p);

		return integracao;
	}

	public Boolean getMonitor() {
		return monitor;
	}

	public void setMonitor(Boolean monitor) {
		this.monitor = monitor;
	}

	public String getNomeAplicativo() {
		return nomeAplic;
	}

	public void setNomeAplicativo(String aplicativo) {
		this.nomeAplic = aplicativo;
	}

	public String getUpdaterDir() {
		return updaterDir;
	}

	public void setUpdaterDir(String updaterDir) {
		this.updaterDir = updaterDir;
	}

	public InstallManager getPaiListener() {
		return paiListener;
	}

	public void setPaiListener(InstallManager paiListener) {
		this.paiListener = paiListener;
	}

	private void logar(String msg) {
		logger.info(msg);
		frame.setLblStatusAtualizacao(msg);
	}

	public void setListaAplicativo(List<String> lista){
		this.listaAplicativo = lista;
	}
}
