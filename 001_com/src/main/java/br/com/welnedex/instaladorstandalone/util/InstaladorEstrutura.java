package br.com.welnedex.instaladorstandalone.util;

/**
 * Process-wide holder of the installer settings. Every field starts null and is filled only
 * through the setters, which accept any value, null included.
 */
public class InstaladorEstrutura {
	
	private String defaultFolder;
	private String pastaBobina;
	private String propertyConfiguracaoFile;
	private String propertyAtualizacaoFile;
	private String propertyAtualizacaoConfFile;
	private String appTerminal;
	private String appAtualizacao;
	private String appServico;
	private String nomeArquivoZip;
	private String nomeArquivoTTE;
	private String nomeArquivoReciclador;
	private String nomeArquivoAtualizadorZip;
	private String targetPath;
	private String caminhoArquivoZip;
	private String urlServidor;
	private String dirCompartilhado;
	private String nomeArquivoWrapper;
	private String tab;
	private String quebra;
	private String extensaoZip;	
	private String urlAt;
	private String hostAt;
	private String portaAt;
	private String tipoComunicacaoAt;
	private String integAt;
	private String[] tipoTerminalAtivo;
	private String[] pastaBackUp;
	
	/**
	 * Created on the first getInstance call and never replaced, so every caller reads and writes
	 * the same values.
	 */
	private static InstaladorEstrutura instance;

	/**
	 * metodo InstaladorEstrutura Construtor padrão.
	 */
	private InstaladorEstrutura(){}
	
	/**
	 * Método responsável por garantir que existe apenas uma instância da InstaladorEstrutura.
	 * @return InstaladorEstrutura
	 */
	public static synchronized InstaladorEstrutura getInstance(){
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if(instance == null){
			instance = new InstaladorEstrutura();
		}
		return instance;
	}

	/**
	 * metodo getDefaultFolder
	 * @return String
	 */
	public String getDefaultFolder() {
		return defaultFolder;
	}

	/**
	 * metodo setDefaultFolder
	 * @param defaultFolder
	 */
	public void setDefaultFolder(String defaultFolder) {
		this.defaultFolder = defaultFolder;
	}

	/**
	 * metodo getPastaBobina
	 * @return String
	 */
	public String getPastaBobina() {
		return pastaBobina;
	}

	/**
	 * metodo setPastaBobina
	 * @param pastaBobina
	 */
	public void setPastaBobina(String pastaBobina) {
		this.pastaBobina = pastaBobina;
	}

	/**
	 * metodo getPropertyConfiguracaoFile
	 * @return String
	 */
	public String getPropertyConfiguracaoFile() {
		return propertyConfiguracaoFile;
	}

	/**
	 * metodo setPropertyConfiguracaoFile
	 * @param propertyConfiguracaoFile
	 */
	public void setPropertyConfiguracaoFile(String propertyConfiguracaoFile) {
		this.propertyConfiguracaoFile = propertyConfiguracaoFile;
	}

	/**
	 * metodo getPropertyAtualizacaoFile
	 * @return String
	 */
	public String getPropertyAtualizacaoFile() {
		return propertyAtualizacaoFile;
	}

	/**
	 * metodo setPropertyAtualizacaoFile
	 * @param propertyAtualizacaoFile
	 */
	public void setPropertyAtualizacaoFile(String propertyAtualizacaoFile) {
		this.propertyAtualizacaoFile = propertyAtualizacaoFile;
	}

	/**
	 * metodo getPropertyAtualizacaoConfFile
	 * @return String
	 */
	public String getPropertyAtualizacaoConfFile() {
		return propertyAtualizacaoConfFile;
	}

	/**
	 * metodo setPropertyAtualizacaoConfFile Seta o atributo propertyAtualizacaoConfFile
	 * @param propertyAtualizacaoConfFile
	 */
	public void setPropertyAtualizacaoConfFile(String propertyAtualizacaoConfFile) {
		this.propertyAtualizacaoConfFile = propertyAtualizacaoConfFile;
	}

	/**
	 * metodo getAppTerminal
	 * @return String
	 */
	public String getAppTerminal() {
		return appTerminal;
	}

	/**
	 * metodo setAppTerminal
	 * @param appTerminal
	 */
	public void setAppTerminal(String appTerminal) {
		this.appTerminal = appTerminal;
	}

	/**
	 * metodo getAppAtualizacao Retorna o atributo appAtualizacao.
	 * @return String
	 */
	public String getAppAtualizacao() {
		return appAtualizacao;
	}

	/**
	 * metodo setAppAtualizacao Seta o atributo appAtualizacao
	 * @param appAtualizacao
	 */
	public void setAppAtualizacao(String appAtualizacao) {
		this.appAtualizacao = appAtualizacao;
	}

	/**
	 * metodo getNomeArquivoZip Retorna o atributo nomeArquivoZip
	 * @return String
	 */
	public String getNomeArquivoZip() {
		return nomeArquivoZip;
	}

	/**
	 * metodo setNomeArquivoZip Seta o atributo nomeArquivoZip
	 * @param nomeArquivoZip
	 */
	public void setNomeArquivoZip(String nomeArquivoZip) {
		this.nomeArquivoZip = nomeArquivoZip;
	}

	/**
	 * metodo getNomeArquivoAtualizadorZip Retorna o atributo nomeArquivoAtualizadorZip
	 * @return String
	 */
	public String getNomeArquivoAtualizadorZip() {
		return nomeArquivoAtualizadorZip;
	}

	/**
	 * metodo setNomeArquivoAtualizadorZip Seta o atributo nomeArquivoAtualizadorZip
	 * @param nomeArquivoAtualizadorZip
	 */
	public void setNomeArquivoAtualizadorZip(String nomeArquivoAtualizadorZip) {
		this.nomeArquivoAtualizadorZip = nomeArquivoAtualizadorZip;
	}

	/**
	 * metodo getTargetPath Retorna o atributo targetPath
	 * @return String
	 */
	public String getTargetPath() {
		return targetPath;
	}

	/**
	 * metodo setTargetPath Seta o atributo targetPath
	 * @param targetPath
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/**
	 * metodo getCaminhoArquivoZip Retorna o atributo caminhoArquivoZip
	 * @return String
	 */
	public String getCaminhoArquivoZip() {
		return caminhoArquivoZip;
	}

	/**
	 * metodo setCaminhoArquivoZip Seta o atributo caminhoArquivoZip
	 * @param caminhoArquivoZip
	 */
	public void setCaminhoArquivoZip(String caminhoArquivoZip) {
		this.caminhoArquivoZip = caminhoArquivoZip;
	}

	/**
	 * metodo getUrlServidor Retorna o atributo urlServidor
	 * @return String
	 */
	public String getUrlServidor() {
		return urlServidor;
	}

	/**
	 * metodo setUrlServidor Seta o atributo urlServidor
	 * @param urlServidor
	 */
	public void setUrlServidor(String urlServidor) {
		this.urlServidor = urlServidor;
	}

	/**
	 * metodo getDirCompartilhado Retorna o atributo dirCompartilhado
	 * @return String
	 */
	public String getDirCompartilhado() {
		return dirCompartilhado;
	}

	/**
	 * metodo setDirCompartilhado Seta o atributo dirCompartilhado
	 * @param dirCompartilhado
	 */
	public void setDirCompartilhado(String dirCompartilhado) {
		this.dirCompartilhado = dirCompartilhado;
	}

	/**
	 * metodo getUrlAt Retorna o atributo urlAt
	 * @return String
	 */
	public String getUrlAt() {
		return urlAt;
	}

	/**
	 * metodo setUrlAt Seta o atributo urlAt
	 * @param urlAt
	 */
	public void setUrlAt(String urlAt) {
		this.urlAt = urlAt;
	}

	/**
	 * metodo getHostAt Retorna o atributo hostAt
	 * @return String
	 */
	public String getHostAt() {
		return hostAt;
	}

	/**
	 * metodo setHostAt Seta o atributo hostAt
	 * @param hostAt
	 */
	public void setHostAt(String hostAt) {
		this.hostAt = hostAt;
	}

	/**
	 * metodo getTipoComunicacaoAt Retorna o atributo tipoComunicacaoAt
	 * @return String
	 */
	public String getTipoComunicacaoAt() {
		return tipoComunicacaoAt;
	}

	/**
	 * metodo setTipoComunicacaoAt Seta o atributo tipoComunicacaoAt
	 * @param tipoComunicacaoAt
	 */
	public void setTipoComunicacaoAt(String tipoComunicacaoAt) {
		this.tipoComunicacaoAt = tipoComunicacaoAt;
	}

	/**
	 * metodo getIntegAt Retorna o atributo integAt
	 * @return String
	 */
	public String getIntegAt() {
		return integAt;
	}

	/**
	 * metodo setIntegAt Seta o atributo integAt
	 * @param integAt
	 */
	public void setIntegAt(String integAt) {
		this.integAt = integAt;
	}

	/**
	 * metodo getTipoTerminalAtivo Retorna o atributo tipoTerminalAtivo
	 * @return String[]
	 */
	public String[] getTipoTerminalAtivo() {
		// Returns the stored array itself, so changes made through it are seen by every user of
		// the singleton.
		return tipoTerminalAtivo;
	}

	/**
	 * metodo setTipoTerminalAtivo Seta o atributo tipoTerminalAtivo
	 * @param tipoTerminalAtivo
	 */
	public void setTipoTerminalAtivo(String[] tipoTerminalAtivo) {
		// Keeps the caller's array reference without copying it, so later changes to that array
		// show up here.
		this.tipoTerminalAtivo = tipoTerminalAtivo;
	}

	/**
	 * metodo getAppServico Retorna o atributo appServico.
	 * @return String
	 */
	public String getAppServico() {
		return appServico;
	}

	/**
	 * metodo setAppServico Seta o atributo appServico.
	 * @param appServico
	 */
	public void setAppServico(String appServico) {
		this.appServico = appServico;
	}

	/**
	 * metodo getPortaAt Retorna o atributo portaAt.
	 * @return String
	 */
	public String getPortaAt() {
		return portaAt;
	}

	/**
	 * metodo setPortaAt Seta o atributo portaAt.
	 * @param portaAt
	 */
	public void setPortaAt(String portaAt) {
		this.portaAt = portaAt;
	}

	/**
	 * metodo getNomeArquivoWrapper Retorna o atributo nomeArquivoWrapper.
	 * @return String
	 */
	public String getNomeArquivoWrapper() {
		return nomeArquivoWrapper;
	}

	/**
	 * metodo setNomeArquivoWrapper Seta o atributo nomeArquivoWrapper.
	 * @param nomeArquivoWrapper
	 */
	public void setNomeArquivoWrapper(String nomeArquivoWrapper) {
		this.nomeArquivoWrapper = nomeArquivoWrapper;
	}

	/**
	 * metodo getPastaBackUp Retorna o atributo pastaBackUp.
	 * @return String[]
	 */
	public String[] getPastaBackUp() {
		// Returns the stored array itself, so changes made through it are seen by every user of
		// the singleton.
		return pastaBackUp;
	}

	/**
	 * metodo setPastaBackUp Seta o atributo pastaBackUp
	 * @param pastaBackUp
	 */
	public void setPastaBackUp(String[] pastaBackUp) {
		// Keeps the caller's array reference without copying it, so later changes to that array
		// show up here.
		this.pastaBackUp = pastaBackUp;
	}

	/**
	 * metodo getTab Retorna o atributo tab.
	 * @return String
	 */
	public String getTab() {
		return tab;
	}

	/**
	 * metodo setTab Seta o atributo tab.
	 * @param tab
	 */
	public void setTab(String tab) {
		this.tab = tab;
	}

	/**
	 * metodo getQuebra Retorna o atributo quebra.
	 * @return String
	 */
	public String getQuebra() {
		return quebra;
	}

	/**
	 * metodo setQuebra Seta o atributo quebra.
	 * @param quebra
	 */
	public void setQuebra(String quebra) {
		this.quebra = quebra;
	}

	/**
	 * metodo getNomeArquivoTTE Retorna o atributo nomeArquivoTTE
	 * @return String
	 */
	public String getNomeArquivoTTE() {
		return nomeArquivoTTE;
	}

	/**
	 * metodo setNomeArquivoTTE Seta o atributo nomeArquivoTTE
	 * @param nomeArquivoTTE
	 */
	public void setNomeArquivoTTE(String nomeArquivoTTE) {
		this.nomeArquivoTTE = nomeArquivoTTE;
	}

	/**
	 * metodo getNomeArquivoReciclador Retorna o atributo nomeArquivoReciclador.
	 * @return String
	 */
	public String getNomeArquivoReciclador() {
		return nomeArquivoReciclador;
	}

	/**
	 * metodo setNomeArquivoReciclador Seta o atributo nomeArquivoReciclador.
	 * @param nomeArquivoReciclador
	 */
	public void setNomeArquivoReciclador(String nomeArquivoReciclador) {
		this.nomeArquivoReciclador = nomeArquivoReciclador;
	}

	/**
	 * @return Retorna o atributo extensaoZip.
	 */
	public String getExtensaoZip() {
		return extensaoZip;
	}

	/**
	 * Seta o atributo extensaoZip
	 * @param extensaoZip
	 */
	public void setExtensaoZip(String extensaoZip) {
		this.extensaoZip = extensaoZip;
	}

	
}
