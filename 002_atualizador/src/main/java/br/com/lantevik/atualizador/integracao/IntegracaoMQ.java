package br.com.lantevik.atualizador.integracao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 
 *	Classe responsável por efetuar a integração com MMS (Message Management System).
 *
 */
public class IntegracaoMQ implements IIntegracao, IIntegracaoEvent {
	
	// Lista de tratantes do OBSERVER
	private List<IIntegracaoListener> lista = new ArrayList<IIntegracaoListener>();
	
	// Id do pacote a ser baixado.
	private String idAtualizacao;

	/**
	 * Construtor padrão da classe.
	 * 
	 */
	public IntegracaoMQ() {
		
	}

	/**
	 * Construtor da classe.
	 * 
	 * @param id
	 */
	public IntegracaoMQ(String id) {
		// Only this constructor sets idAtualizacao; after the default constructor, listeners are
		// notified with null.
		this.idAtualizacao = id;
	}
	
	/**
	 * Retorna o ID recebido, sem alterar o estado do objeto.
	 * 
	 */
	@Override
	public String setIdAtualizacao(String id) {
		return id;
	}
	
	/**
	 * Método do OBSERVER que comunica seus listeners do fim da integração com o broker.
	 * 
	 * @param isOK  Não utilizado; os listeners recebem o id da atualização.
	 * 
	 */
	@Override
	public void notificaListeners(String isOK) {
		// Listeners run in registration order, and one registered twice is called twice because
		// the list keeps duplicates. Registering or deregistering from inside a callback makes
		// this for-each throw ConcurrentModificationException.
		for (IIntegracaoListener l : lista) {
			l.notificaListenersIntegracao(this.idAtualizacao);
		}
	}

	/**
	 * Método 'deregister' do OBSERVER.
	 * 
	 * @param listener
	 */
	@Override
	public void deregister(IIntegracaoListener listener) {
		// Removes only the first equal entry and does nothing if the listener is absent.
		lista.remove(listener);
	}

	/**
	 * Método 'register' do OBSERVER.
	 * 
	 * @param listener
	 */
	@Override
	public void register(IIntegracaoListener listener) {
		lista.add(listener);
	}

	@Override
	public void run() {
		
	}

	/**
	 * Método que realizaria a integração com Brokers.
	 * 
	 */
	public HttpURLConnection abrirConexaoURL(String hashTerminal, String host, int porta, String url)
			throws IOException {
		return null;
	}

	/**
	 * Método que fecha uma conexão.
	 * 
	 */
	@Override
	public boolean fecharConexao(URLConnection con, String hashTerminal) throws IOException {
		return false;
	}

	@Override
	public HttpURLConnection abrirConexaoURL(String hashTerminal, String urlOrigem, String identifyComputer) throws IOException {
		return null;
	}

	@Override
	public Properties getPropriedadesConfig() {
		return null;
	}

	@Override
	public void setPropriedadesConfig(Properties properties) {
		
	}

	@Override
	public Properties recuperaCamposServidor() throws IOException {
		return null;
	}

}
