package br.com.lantevik.atualizador.integracao;

/**
 * 
 * Interface que alimenta o padrão OBSERVER para as classes de integração do atualizador.
 * 
 *
 */
public interface IIntegracaoListener {
	
	/**
	 * Método que notifica seus listeners do fim da integração.
	 * 
	 * @param idAtualizacao  Id da atualização.
	 */
	public void notificaListenersIntegracao(String idAtualizacao);
	
	/**
	 * Takes no arguments, so the answer comes from the listener's own state.
	 */
	public boolean atualizacaoOk();

}
