/*
 * Runs one update session against a base HTTP connection supplied through setConexao. New requests
 * copy that connection's protocol, host, port and path and add their own query. montaComunicacao
 * builds a TransferenciaHTTP for a file id and host with the port given to the constructor, and
 * estabelecerConexao then hands it the base connection, so setConexao and montaComunicacao must
 * run before it. updateTerminal reports a terminal's status with an op=up request. fecharConexao
 * passes session closing to the IIntegracao set through setIntegracao.
 */
package br.com.lantevik.atualizador.comunicacao;

import br.com.lantevik.atualizador.Atualizador;
import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.TransferenciaHTTP;
import br.com.lantevik.atualizador.utilitarios.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Comunicacao implements IComunicacao
{
    private ITransferencia transferencia;
    private int portaTransferencia;
    /**
     * Base connection; only its URL parts are read here, and each request opens its own new
     * connection from them. Null until setConexao is called.
     */
    private HttpURLConnection conexao;
    /**
     * Stream from the last successful conectar call; null before that.
     */
    private InputStream inputStreamConexao;
    private IIntegracao integracao;
    private String id;
    private String identifyComputer;
    private Logger logger;
    private String nomeAplicativo;
    
    /**
     * porta is used only by transfers built later in montaComunicacao; identifyComputador and
     * nomeApp are sent as idc and app by updateTerminal.
     */
    public Comunicacao(int porta,String identifyComputador,String nomeApp)
    {
        super();
        this.portaTransferencia = porta;
        this.identifyComputer = identifyComputador;
        this.nomeAplicativo = nomeApp;
        this.logger = Logger.getLogger(Comunicacao.class);
    }

    public ITransferencia estabelecerConexao()
    {
    	// Returns the transfer built by montaComunicacao, not a copy, after pointing it at the
    	// base connection; if no transfer was built or set, the setConexao call throws
    	// NullPointerException.
    	ITransferencia trans = transferencia;
    	trans.setConexao(conexao);
    	return trans;
    }
 
    public boolean conectar() throws ConexaoException
    {
        boolean conectado = false;
        // abrirConexaoURL reports failure only by returning null, and that becomes a
        // ConexaoException here, so this method never returns false.
        inputStreamConexao = abrirConexaoURL();
        if(inputStreamConexao != null)
        {
            conectado = true;
        	logger.info("TransferenciaHTTP.conectar()  ==>   Conexão estabelecida com sucesso.");
        }
        else
        {
            throw new ConexaoException("Não foi possível conectar ao servidor.");
        }
        return conectado;
    }   
    
    public void fecharConexao(String hashTerminal)
    {
        try
        {
            // Without an integration object nothing is sent and no error is raised.
            if(integracao != null)
            {
            	integracao.fecharConexao(this.conexao,hashTerminal);
            }
            
        }
        catch(IOException e)
        {
        	// IOException from the integration is logged and swallowed, so callers cannot tell
        	// whether the close request reached the server.
        	logger.error("Erro ao fechar conexão\n" + e);
        }
    }    
    
    public InputStream abrirConexaoURL()
    {
        InputStream is = null;
        try
        {
            HttpURLConnection c  = conexao;
            // Only protocol, host, port and path are reused, so any query string on the base
            // connection is dropped.
            URL ls = new URL(c.getURL().getProtocol(),c.getURL().getHost(),c.getURL().getPort(),
            		        c.getURL().getPath());
            HttpURLConnection con = (HttpURLConnection)ls.openConnection();
            
            // Reading the content length makes HttpURLConnection send the request, so connection
            // errors surface here as IOException; the value itself is not kept.
            con.getContentLength();
            is = con.getInputStream();
        }
        catch(MalformedURLException mue)
        {
        	logger.error(mue);
        }
        catch(IOException e)
        {
        	logger.error(e);
        }
        return is;
    }

    public boolean updateTerminal(String idTerminal,Atualizador.StatusTerminal statusTerminal,String idArquivo,String numTerminal)
    {
       boolean ok = false;
       try
       {
          // Notification is skipped, and ok stays false, when there is no base connection or
          // numTerminal is null, empty or "0" after trimming; for example " 0 " is skipped but
          // "07" is sent.
          if(conexao != null && numTerminal != null && !numTerminal.isEmpty() && !numTerminal.trim().equals("0"))
          {
             HttpURLConnection c = conexao;
             String nomeComputador = Util.recuperaNomeComputador();
             // Update time goes out as milliseconds since the epoch, as text.
             String dataAtualizacao = new Date().getTime() + "";
             URL ls = new URL(c.getURL().getProtocol(),c.getURL().getHost(),c.getURL().getPort(),
                              c.getURL().getPath() + "?" + 
                              "op=up&"                   +
                              "Tid="    + idTerminal     +
                              "&stt="   + statusTerminal.getCodigo()     +
                              "&dtup="  + dataAtualizacao                +
                              "&id="    + idArquivo      +
                              "&nt="    + numTerminal  +
                              "&nmc="   + nomeComputador +
                              "&idc="   + identifyComputer +
                              "&app="   + nomeAplicativo);
             
             HttpURLConnection con = (HttpURLConnection)ls.openConnection();
             con.connect();
             
             
             InputStream in = con.getInputStream();
             
             // The reply is parsed as a Properties file only to confirm that a readable answer
             // came back; its entries are not used, and ok becomes true once load finishes without
             // IOException.
             Properties retornoUpdate = new Properties();
             retornoUpdate.load(in);
             ok = true;
             logger.info(ls.toExternalForm());
             logger.info("Notificando a confederação que o terminal foi atualizado");
             logger.info("ID Hash Versão     : " + idArquivo);
             logger.info("Terminal           : " + numTerminal);
             logger.info("ID Hash Computador : " + identifyComputer);
             in.close();
          }
          else
          {
             logger.info("Não foi possível notificar a confederação. Número do terminal não foi informado.");
          }
       }
       catch(MalformedURLException e)
       {
          logger.error(e);
       }
       catch(IOException e)
       {
          logger.error(e);
       }
       return ok;
    }
    
	public void montaComunicacao(int tipoCom, String idArquivoAtualizar,String urlOrigem,String host)
	{
			// Only idArquivoAtualizar and host are used; tipoCom and urlOrigem are ignored, and
			// the new transfer replaces any earlier one.
			this.transferencia = montaTransferencia(idArquivoAtualizar, host);
	}	
	
	

	private ITransferencia montaTransferencia(String idArquivoAtualizar,String host)
	{
		// No origin URL is passed, so TransferenciaHTTP derives its download address from the base
		// connection.
		return new TransferenciaHTTP(idArquivoAtualizar,portaTransferencia, host);
	}
	
	/**
	 * @return the transferencia
	 */
	public ITransferencia getTransferencia()
	{
		return transferencia;
	}

	/**
	 * @param transferencia the transferencia to set
	 */
	public void setTransferencia(ITransferencia transferencia)
	{
		this.transferencia = transferencia;
	}

	/**
	 * @return the conexao
	 */
	public URLConnection getConexao()
	{
		return conexao;
	}

	/**
	 * @param conexao the conexao to set
	 */
	public void setConexao(HttpURLConnection conexao)
	{
		this.conexao = conexao;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	
	/**
	 * @return the inputStreamConexao
	 */
	public InputStream getInputStreamConexao()
	{
		return inputStreamConexao;
	}

	/**
	 * @return the integracao
	 */
	public IIntegracao getIntegracao()
	{
		return integracao;
	}

	/**
	 * @param integracao the integracao to set
	 */
	public void setIntegracao(IIntegracao integracao)
	{
		this.integracao = integracao;
	}

	/**
	 * @return the nomeAplicativo
	 */
	public String getNomeAplicativo()
	{
		return nomeAplicativo;
	}

	/**
	 * @param nomeAplicativo the nomeAplicativo to set
	 */
	public void setNomeAplicativo(String nomeAplicativo)
	{
		this.nomeAplicativo = nomeAplicativo;
	}

	
}
