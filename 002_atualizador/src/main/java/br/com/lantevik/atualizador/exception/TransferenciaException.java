package br.com.lantevik.atualizador.exception;

/**
 * Exception lançada quando existir algum problema no processo de transferência do pacote do aplicativo.
 * 
 *
 */
public class TransferenciaException extends AtualizadorException {

	/**
	 * No constructor is declared, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 2954187432962863704L;

}
