/*
 * Carries the contents of one deploy XML as a mutable bean of five fields, each reached only
 * through its getter and setter. The constructor sets nothing, so the strings and the list stay
 * null and the size stays zero until their setters run.
 */
package br.com.lantevik.atualizador.deploy;

import java.util.List;

/**
 *
 *	Classe que representa um XML de deploy.
 *
 */
public class ArquivoDeploy {
	
	private String idPacote;
	
	private int tamanhoPacote;
	
	/**
	 * The setter keeps the caller's list reference and the getter hands that same reference back,
	 * so changes made outside show here.
	 */
	private List<Arquivo> arquivos;
	
	private String nomeAplicativo;
	
	private String dataProducao;
	
	/**
	 * Construtor padrão do objeto.
	 * 
	 */
	public ArquivoDeploy() {
		
	}

	public List<Arquivo> getArquivos() {
		return this.arquivos;
	}

	public void setArquivos(List<Arquivo> arquivos) {
		this.arquivos = arquivos;
	}

	public String getIdPacote() {
		return this.idPacote;
	}

	public void setIdPacote(String idPacote) {
		this.idPacote = idPacote;
	}

	public int getTamanhoPacote() {
		return this.tamanhoPacote;
	}

	public void setTamanhoPacote(int tamanhoPacote) {
		this.tamanhoPacote = tamanhoPacote;
	}

	public String getNomeAplicativo() {
		return nomeAplicativo;
	}

	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}

	public String getDataProducao() {
		return dataProducao;
	}

	public void setDataProducao(String dataProducao) {
		this.dataProducao = dataProducao;
	}
	
}
