package br.com.lantevik.atualizador.exception;

/**
 *	Classe principal da hierarquia de exceptions da aplicação.
 *
 */
public class AtualizadorException extends Exception {
	
	/**
	 * Fixed serial id keeps serialized instances compatible; change it only when the serialized
	 * form may change.
	 */
	private static final long serialVersionUID = 7636541639956975687L;
	
	/**
	 * Construtor padrão da exception.
	 * 
	 */
	public AtualizadorException() {
		
	}
	
	/**
	 * Construtor da classe.
	 * 
	 * @param message
	 */
	public AtualizadorException(String message) {
		super(message);
	}
	
	/**
	 * Construtor da classe.
	 * 
	 * @param message
	 * @param cause
	 */
	public AtualizadorException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Construtor da classe.
	 * 
	 * @param cause
	 */
	public AtualizadorException(Throwable cause) {
		super(cause);
	}
}
