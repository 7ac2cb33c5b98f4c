package br.com.lantevik.atualizador.integracao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Server session: abrirConexaoURL opens the login connection, recuperaCamposServidor reads its
 * reply as properties, and fecharConexao ends the session for the terminal hash.
 */
public interface IIntegracao
{
    /**
     * IntegracaoRequisicao leaves this empty; its properties come from its constructor.
     */
    public void setPropriedadesConfig(Properties propriedades);
    
    /**
     * 
     * @return retorna as propriedades de configuração lida do arquivo de configuração
     */
    public Properties getPropriedadesConfig();
    
    /**
     * abre a url para transferência dos arquivos  
     * @param hashTerminal hash do terminal
     * @param identifyComputer
     * @return conexão aberta para receber os arquivos
     * @throws IOException
     */
    public HttpURLConnection abrirConexaoURL(String hashTerminal,String nomeApp,String identifyComputer) throws IOException;

    /**
     * fecha a conexão enviando a sessão encerrada
     * @param conexao conexao a ser fechada
     * @param hashTerminal hash do terminal
     * @return boolean
     * @throws IOException
     */
    public boolean fecharConexao(URLConnection conexao,String hashTerminal) throws IOException;
    
    /**
     * recupera os campos do servidor e salva em uma propriedade
     * @return 
     * @throws IOException
     */
    public Properties recuperaCamposServidor() throws IOException;


    

}
