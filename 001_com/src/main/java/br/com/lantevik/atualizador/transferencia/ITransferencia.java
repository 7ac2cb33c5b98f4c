package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.welnedex.instaladorstandalone.util.SysUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public interface ITransferencia
{
   /**
    * Resolved once, when the interface is first used. Both download and resume build the package
    * path as this folder plus the id plus the zip extension.
    */
   public static final String TEMP_DIR =  SysUtil.getDefaultInstallDir() + File.separator + "updater" + File.separator + ".tmp";
   
   /***
    *  Método responsável por abrir um InputStream para obter os dados que serão transferidos
    */
   public InputStream  abrirConexaoURL () throws Exception ;
    /***
     * Método responsável  por verificar conexão com a URL
     * @return True quando a conexão é estabelecida
     */
   public boolean conectar() throws ConexaoException, Exception;
   
   /***
    * Método responsável por fechar a url de conexão com o servidor
    */
   public boolean  fecharConexao () throws Exception;
   
   /**
    * In TransferenciaHTTP this returns true only when the whole body reached the temp zip. A plain
    * Exception from abrirConexaoURL passes through to the caller.
    */
   public boolean receberPacotes () throws TransferenciaException, Exception ;
   
   public void start() throws TransferenciaException ;
   
   public void stop() ;
   
   public void pause(boolean pausa) throws TransferenciaException;
   
   public boolean isPaused();
   
   public void resume() throws TransferenciaException ;
   
   public void add() throws TransferenciaException;
   
   public void remove() throws TransferenciaException ;
 
  
   public List<ArquivoControle>  getArquivoControle();
   
   public String getPROTOCOLO_COMUNICACAO();
   
   /**
    * In TransferenciaHTTP only the URL's protocol, host, port and path are read from this
    * connection. Set it before conectar.
    */
   public void setConexao(HttpURLConnection con);
   
   public void setId(String id);
   
   public void setHashTerminal(String hash);
   
   public String getTerminalSubstituir () ;

   public void setTerminalSubstituir (String terminal) ;

}
