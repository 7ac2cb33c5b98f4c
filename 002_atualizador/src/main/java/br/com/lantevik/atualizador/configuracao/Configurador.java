package br.com.lantevik.atualizador.configuracao;

/**
 * Classe responsável por ler, gravar e editar o arquivo de configuração
 * 
 * 
 */
public class Configurador {
	/**
	 * Construtor do objeto
	 */
	public Configurador() {
		
	}
	
}
