package br.com.lantevik.atualizador;

import java.util.HashMap;

/**
 * Classe que guarda os dados de cada aplicativo monitorado pelo updater.
 */
public class Aplicativos extends HashMap<String, Aplicativos>{
	
	private static final long serialVersionUID = -493030441630286704L;
	/**
	 * Nome do aplicativo no servidor de atualizações
	 */
	private String nome;
	/**
	 * Diretorio da aplicação instalada.
	 */
	private String diretorioInstalacao;
	/**
	 * Data da última atualização, como o instalador a grava no update.xml.
	 */
	private String dataUltimaAtualizacao;

	
	
	/**
	 * Construtor vazio
	 */
	public Aplicativos() {
	}

	/**
	 * Only the name and install directory are set here. The last-update date stays null until
	 * setDataUltimaAtualizacao is called, and this class has no getter for it.
	 */
	public Aplicativos(String nome, String diretorioInstalacao){
		this.nome = nome;
		this.diretorioInstalacao = diretorioInstalacao;
	}
	public String getDiretorioInstalacao() {
		return diretorioInstalacao;
	}
	
	public void setDiretorioInstalacao(String diretorioInstalacao) {
		this.diretorioInstalacao = diretorioInstalacao;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setDataUltimaAtualizacao(String dataUltimaAtualizacao) {
		this.dataUltimaAtualizacao = dataUltimaAtualizacao;
	}

}
