/*
 * Downloads one update package over HTTP into a temporary zip file under TEMP_DIR, named after the
 * package id. Before receberPacotes or resume, the caller must supply the base connection through
 * setConexao, plus the id, terminal hash and terminal to replace. conectar calls abrirConexaoURL,
 * which builds the request URL, records the Content-Length in size and keeps the response stream
 * in inputStreamConexao. receberPacotes copies that stream to disk in chunks, reports progress on
 * the frame and checks the byte count against size. The pause flag is shared between threads:
 * getPause blocks on this object's monitor while it is true, and setPause(false) wakes the waiting
 * threads.
 */
package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.InstaladorEstrutura;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/***
 * Classe responsável por receber um arquivo do servidor
 * Pré-condição: o servidor deverá estar no ar e responder as requisições do cliente
 * 
 *
 */
public class TransferenciaHTTP implements ITransferencia
{
	public final String PROTOCOLO_COMUNICACAO = "http";
	
	/**
	 * Set to the final byte total only when receberPacotes reaches the end of the stream.
	 */
	private int qtdeBytesLidos;
	/**
	 * Host and port are kept only for the getters and setters; the request URL takes its host and
	 * port from the connection given to setConexao.
	 */
	private String host ;
	private int porta ;
	private boolean fimDownload;

	private String hashTerminal;
	
	/**
	 * Used both as the read chunk size and as the divisor that turns byte counts into the KB
	 * figures shown in messages.
	 */
	private static final int MAX_BUFFER_SIZE = 1024;
	
	/**
	 * -1 means the length is unknown; it holds until abrirConexaoURL stores the response's
	 * Content-Length, which is also -1 when the server sends none.
	 */
	private int size;
	/**
	 * Starts at zero in the constructor and grows by each chunk read in receberPacotes.
	 */
	private int downloaded;
	private String id; 
	/**
	 * Read by getPause and isPaused, written by setPause; a true value makes the reading loop in
	 * resume block between chunks.
	 */
	private Boolean pause = new Boolean (false);
	/**
	 * Opened by conectar, read by receberPacotes and resume, and closed by fecharConexao; it stays
	 * null until conectar succeeds.
	 */
	private InputStream inputStreamConexao;
	private List<ArquivoControle> arquivoControle;
	/**
	 * Only the URL of this connection is used, as a template; the connection is never opened here.
	 */
	private HttpURLConnection conexao;
	private String terminalSubstituir;
	
	private static LoggerSetup logger =   new LoggerSetup(TransferenciaHTTP.class);
	private InstaladorEstrutura instEstrutura = InstaladorEstrutura.getInstance(); 
	private FrmSetup frame;
	
	/**
	 * urlOrigem is accepted but not stored; the request URL comes from the connection set later.
	 */
	public TransferenciaHTTP (String idArquivoAtualizar, String urlOrigem, int porta, String host, FrmSetup frame)
	{
		this.id = idArquivoAtualizar;
		this.porta = porta;
		this.host = host;
		this.frame = frame;
		
		this.size = -1;
		this.downloaded = 0;
		
		this.arquivoControle = new ArrayList<ArquivoControle> ();
	}
	
   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#receberPacotes()
    */
   @Override
   public boolean receberPacotes() throws TransferenciaException, Exception 
   {
	 InputStream is =  null;
	 boolean pacotesOK = false;
	 File fileTemp = null;
	 OutputStream os = null;
      try 
      {
	      // conectar throws ConexaoException when no stream is obtained, which is caught below and
	      // turned into a false result. A plain Exception from abrirConexaoURL is not caught here
	      // and reaches the caller.
	      conectar();
	      is = inputStreamConexao;
	      
	      // Example: id "42" gives TEMP_DIR/42 followed by the zip extension. FileOutputStream
	      // overwrites an existing file, and a missing TEMP_DIR folder ends in
	      // FileNotFoundException and a false result.
	      fileTemp = new File(TEMP_DIR + File.separator + this.id + instEstrutura.getExtensaoZip());
	      os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTemp.getAbsoluteFile())));
	      while (true) 
	      {
	         byte buffer[];
		     // tamanho desconhecido (-1) ou já alcançado: um buffer cheio lê até o fim (-1)
		     if (size - downloaded > MAX_BUFFER_SIZE || size - downloaded <= 0) 
		     {
		        buffer = new byte[MAX_BUFFER_SIZE];
		     } 
		     else 
		     {
		        // Example: size 2500 and downloaded 2048 leave 452 bytes, so the last buffer is
		        // 452 bytes long. After that the difference is 0, a full buffer is used again, and
		        // the read returns -1.
		        buffer = new byte[size - downloaded];
		     }

		     // Read from server into buffer.
		     int lido = is.read(buffer);
		     if (lido == -1)
		     {
		    	 setQtdeBytesLidos(downloaded);
		         break;
		     }

		     // Write buffer to file.
		     os.write(buffer,0,lido);
		     downloaded += lido;
		     // Integer division happens before the float conversion, so 2500 bytes show as 2.0 Kb.
		     float kbytesRecebidos = downloaded / MAX_BUFFER_SIZE;
		     frame.setQtdeBytesLidos(0);
		     frame.setLblStatusAtualizacao("Recebido: " + kbytesRecebidos +" Kb / " + size / MAX_BUFFER_SIZE + " Kb");
	      }
	      
	      // Closing flushes the buffered output, so the file on disk is complete before it is
	      // checked or removed.
	      os.close();
	      
	      this.logger.error("Tamanho do arquivo baixado - " + (downloaded / MAX_BUFFER_SIZE));
	      // Example: Content-Length 2500 with 2500 bytes received counts as success. If the stream
	      // ends at 2000, the partial file is removed and false is returned. An unknown length
	      // (-1) always counts as success.
	      if (downloaded == size || size == -1) 
	      {
	    	 this.logger.error("Arquivo baixado com sucesso.");
	    	 pacotesOK = true;
	    	 fileTemp = null;
	    	 os = null;
	         return pacotesOK;
	         
	      } 
	      else 
	      {
	    	 this.logger.error("O pacote não foi baixado.");
	    	 // The name is passed without the zip extension, so "42.zip" becomes "42".
	    	 Util.removeArquivoZIPDeploy(fileTemp.getName().replaceAll(instEstrutura.getExtensaoZip(), ""));
	         fileTemp = null;
	         os = null;
	         return pacotesOK;
	      }
	    

      } catch (FileNotFoundException e) 
	   {
	       logger.error(e.getMessage());
	       new TransferenciaException();
	       fileTemp = null;
	       os = null;
    	   return pacotesOK;
	   } catch (IOException e) 
	   {
	       logger.error(e.getMessage());
	       new TransferenciaException();
	       fileTemp = null;
	       os = null;
    	   return pacotesOK;
	       
	   } catch (ConexaoException e) 
	   {
	       logger.error(e.getMessage());
	       new TransferenciaException();
	       fileTemp = null;
	       os = null;
    	   return pacotesOK;
	   } finally 
	   {
		   fileTemp = null;
		   os = null;
      }
    
	      
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#add()
    */
   @Override
   public void add()
   {
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#pause(boolean)
    */
   @Override
   public void pause(boolean ok)
   {
	   // Only changes the flag; a reading thread stops at its next getPause call.
	   setPause(ok);
   }
   
   public boolean isPaused()
   {
	   return pause;
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#remove()
    */
   @Override
   public void remove()
   {
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#resume()
    */
   @Override
   public void resume()
   {
	  // Clears the pause first, which wakes any thread blocked in getPause, then keeps appending
	  // bytes from the open connection stream to the temporary file.
	  setPause(false);
	  RandomAccessFile original =  null;
	   
	   try
	   {
		 InputStream in =  new DataInputStream(new BufferedInputStream(new FileInputStream (TEMP_DIR + File.separator + id + instEstrutura.getExtensaoZip())));
		 // Mode "rws" makes each write to the file go straight to the storage device, contents and
		 // metadata.
		 original = new RandomAccessFile (TEMP_DIR + File.separator + id + instEstrutura.getExtensaoZip(), "rws");
		 // A FileOutputStream built on the RandomAccessFile's descriptor shares its file pointer,
		 // so writes land wherever the seek below leaves it.
		 OutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(original.getFD())));
		 // On a freshly opened FileInputStream, available() reports the bytes left in the file,
		 // which here is the number of bytes already downloaded.
		 int bytesLidos  = in.available();
		 original.seek(bytesLidos);
		 // skipBytes never moves past the end of the file, so after seeking to the end it moves
		 // nothing.
		 original.skipBytes(bytesLidos);
		 byte buffer[] = new byte[8192];
	     int lido = 0;
	     // Example: 3072 bytes already on disk show as 3 KB.
	     frame.setQtdeBytesLidos(bytesLidos / MAX_BUFFER_SIZE);
	     // Uses the stream opened by an earlier conectar call, so that call must come first.
	     InputStream is = inputStreamConexao;
	     int qtdeBytesDown = bytesLidos;
   	     while (true) 
   	     {
   		    // Blocks here while paused, so a pause from another thread halts the copy between
   		    // chunks.
   		    getPause();
   		    int qtdeBytes = is.available();
   		    // nada disponível: lê bloqueando, até -1 no fim, em vez de ler zero bytes sem parar
   		    int ler = qtdeBytes >= MAX_BUFFER_SIZE || qtdeBytes == 0 ? MAX_BUFFER_SIZE : qtdeBytes;
   		     
   		    lido = is.read(buffer,0,ler);
   		    if (lido == -1)
   		    {
   		       out.close();
   		       in.close();
   		       is.close();
   		       break;
         	}
   		    out.write(buffer,0,lido);
   		    qtdeBytesDown += lido;
   		    frame.setQtdeBytesLidos(qtdeBytesDown / MAX_BUFFER_SIZE);
    	        // The second figure is the count that was available for this chunk, not the
    	        // package size.
    	        frame.setLblStatusAtualizacao("KBytes lidos: " + (qtdeBytesDown / MAX_BUFFER_SIZE) + " de " + (qtdeBytes / MAX_BUFFER_SIZE));
   	      }
		  
	    } catch (FileNotFoundException e) 
	    {
	      // Errors end the resume and are only logged; nothing is reported to the caller.
	      logger.error(e.getMessage());
	    } catch (IOException e) 
	    {
	      logger.error(e.getMessage());
	    } catch (Exception ex)
	    {
	      logger.error(ex.getMessage());
	    }
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#start()
    */
   @Override
   public void start()
   {
 
      
   }

   /* (non-Javadoc)
    * @see br.com.lantevik.atualizador.transferencia.ITransferencia#stop()
    */
   @Override
   public void stop()
   {
   }
 
   public int getQtdeBytesLidos()
   {
      return qtdeBytesLidos;
   }

   public void setQtdeBytesLidos(int qtdeBytesLidos)
   {
      this.qtdeBytesLidos = qtdeBytesLidos;
   }

   public boolean isFimDownload()
   {
    return fimDownload;
   }

   public void setFimDownload(boolean fimDownload)
   {
      this.fimDownload = fimDownload;
   }

   public String getHost()
   {
      return host;
   }

   public void setHost(String host)
   {
      this.host = host;
   }

   public int getPorta()
   {
      return porta;
   }

   public void setPorta(int porta)
   {
      this.porta = porta;
   }

   /**
    * When the flag is set, the caller waits on this object's monitor until setPause(false) calls
    * notifyAll. An interrupt ends the wait early and is only logged. The return value is the flag
    * as it is after the wait.
    */
   public Boolean getPause()
   {
      if (pause)
      {
         synchronized (this)
         {
            try
            {
               // o resume pode chegar entre a leitura da flag e o wait
               while (pause)
               {
                  this.wait();
               }
            }
            catch (InterruptedException e)
            {
               this.logger.error(e.getMessage());
            }
         }
      }
      return pause;
   }

   /**
    * The flag is written before notifyAll, so threads woken from wait see false when they check it
    * again.
    */
   public void setPause(Boolean pause)
   {
      this.pause = pause;
      if (!this.pause) 
      {
         synchronized (this)
         {
            this.notifyAll();
         } 
      } 
   }
   
   public List<ArquivoControle> getArquivoControle()
   {
      return this.arquivoControle;
   }

	public URLConnection getConexao() 
	{
		return conexao;
	}

	public void setConexao(HttpURLConnection conexao) 
	{
		this.conexao = conexao;
	}

	public String getPROTOCOLO_COMUNICACAO() 
	{
		return PROTOCOLO_COMUNICACAO;
	}

   /**
    * Returns true or throws; it never returns false.
    */
   @Override
   public boolean conectar() throws ConexaoException, Exception
   {
      boolean conectado =  false;
      inputStreamConexao = abrirConexaoURL();
      if ( inputStreamConexao != null)
      {
         conectado = true;
         this.logar("TransferenciaHTTP.conectar()  ==>   Conexão estabelecida com sucesso.");  
      } 
      else 
      {
    	  throw new ConexaoException("  -  Não foi possível conectar ao servidor.");
      }
      
      return conectado;
   }

  /**
   * Must follow conectar, because the stream field is null before that. It returns false whenever
   * the close succeeds.
   */
  @Override
  public boolean fecharConexao() throws Exception
  {
    try
    {
      inputStreamConexao.close();
    }
    catch (IOException e)
    {
       this.logger.error(e.getMessage());
       throw new Exception(e);
       
    }
    
    return false;
   
  }

  @Override
  public InputStream abrirConexaoURL() throws Exception
  {
	  InputStream is = null;
	  try
	  {
	     HttpURLConnection c = conexao;
		 URL ls =  new URL(c.getURL().getProtocol(),c.getURL().getHost(),c.getURL().getPort(), c.getURL().getPath() 
		             + "?h=" + hashTerminal 
					 + "&op=at" 
					 + "&id=" + this.id
					 + "&ts=" +  this.terminalSubstituir );
		 this.logger.info("URL de solicitação: " + ls.toString());
		 
	     HttpURLConnection con =(  HttpURLConnection) ls.openConnection();
	     this.size = con.getContentLength();
	     this.logger.info("Tamanho do pacote - " + (size / MAX_BUFFER_SIZE));
		 is = con.getInputStream();
		 
	  } catch (MalformedURLException mue) 
	    {
	       this.logger.error(mue.getMessage());
	       // Both failures are rethrown as a plain Exception with the same fixed message; the
	       // original message is only logged.
	       throw new Exception("Não foi possível abrir conexão com o servidor");
	    } catch (IOException e) 
	    {
	    	this.logger.error(e.getMessage());
	        throw new Exception("Não foi possível abrir conexão com o servidor");
	    }
     
		return is;
  }

  public void setId(String id) 
  {
     this.id = id;
  }

  @Override
  public void setHashTerminal (String hash)
	{
	  this.hashTerminal = hash;	
	}
  
  
  public void setTerminalSubstituir (String nomeTerminal) 
  {
     this.terminalSubstituir  = nomeTerminal;
  }
  
  public String getTerminalSubstituir () 
  {
	 return this.terminalSubstituir;
  }
  
  /**
   * Sends the message both to the log and to the frame's status label.
   */
  private void logar(String msg)
  {
    this.logger.info(msg);
    this.frame.setLblStatusAtualizacao(msg);
  }
  
}
