package br.com.lantevik.atualizador.integracao;

/**
 * Interface que alimenta o padrão OBSERVER para a classe que realiza a integração de filas com o atualizador.
 * 
 *
 */
public interface IIntegracaoEvent extends Runnable {
	
	/**
	 * Seria o método register do pattern OBSERVER.
	 * 
	 * @param listener
	 */
	public void register(IIntegracaoListener listener);
	
	/**
	 * Seria o método deregister do pattern OBSERVER.
	 * 
	 * @param listener
	 */
	public void deregister(IIntegracaoListener listener);
	
	/**
	 * Método notificaListeners do pattern OBSERVER, responsável por notificar seus listeners do fim da integração com o broker.
	 * 
	 * @param isOK
	 */
	public void notificaListeners(String isOK);
	
	/**
	 * Despite the set prefix it returns a String; IntegracaoMQ returns its argument and stores
	 * nothing.
	 */
	public String setIdAtualizacao(String id);

}
