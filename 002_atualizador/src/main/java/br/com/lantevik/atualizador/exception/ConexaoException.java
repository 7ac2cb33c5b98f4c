package br.com.lantevik.atualizador.exception;

/**
 * Exception lançada quando existir algum problema com a conexão do terminal com o servidor.
 * 
 *
 */
public class ConexaoException extends AtualizadorException {

	private static final long serialVersionUID = 7078497751109500498L;
	
	/**
	 * Construtor da classe.
	 * 
	 * @param exception  Mensagem a ser exibida.
	 * 
	 */
	public ConexaoException(String exception) {
		// Only a message constructor exists, so no cause can be attached here.
		super(exception);
	}
}
