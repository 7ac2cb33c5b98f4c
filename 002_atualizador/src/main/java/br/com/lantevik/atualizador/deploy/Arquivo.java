/*
 * Holds one arquivo entry of a package's deploy.xml, with its id, name, version, size and target
 * directory, together with the File extracted for it. It is a plain bean with no checks, so each
 * field stays null or zero until it is set.
 */
package br.com.lantevik.atualizador.deploy;

import java.io.File;

/**
 * Um item <code>arquivo</code> do deploy.xml de um pacote, com o arquivo extraído do zip.
 */
public class Arquivo {

	private String id;

	private String nome;

	private String versao;

	private int tamanho;

	/**
	 * The deploy target as written in deploy.xml, which can hold a placeholder such as
	 * $aplic$/lib.
	 */
	private String diretorioDeploy;

	private File file;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public int getTamanho() {
		return tamanho;
	}

	public void setTamanho(int tamanho) {
		this.tamanho = tamanho;
	}

	public String getDiretorioDeploy() {
		return diretorioDeploy;
	}

	public void setDiretorioDeploy(String diretorioDeploy) {
		this.diretorioDeploy = diretorioDeploy;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
