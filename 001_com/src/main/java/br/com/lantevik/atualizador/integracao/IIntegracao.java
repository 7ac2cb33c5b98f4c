package br.com.lantevik.atualizador.integracao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Properties;

public abstract interface IIntegracao {

	/**
	 * Permite ajustar as propriedades de configuração
	 * da aplicação ao contexto de quem a esta usando
	 * @param properties Properties contendo configuração.
	 */
	public abstract void setPropriedadesConfig(Properties properties);

	/**
	 * Retorna as propriedades de configuração
	 * @return Properties contendo as configurações.
	 */
	public abstract Properties getPropriedadesConfig();

	/**
	 * In IntegracaoRequisicao the returned connection is not yet connected; the request goes out
	 * when its stream is first read.
	 */
	public abstract HttpURLConnection abrirConexaoURL(String hashTempo,
			String nomeApp, String identifyComputer) throws IOException;

	public abstract boolean fecharConexao(
			URLConnection
			paramURLConnection, String paramString)
			throws Exception;

	/**
	 * Reads the reply of the connection from abrirConexaoURL, so that call must come first.
	 */
	public abstract Properties recuperaCamposServidor() throws IOException;
	
}
