/*
 * Downloads one update file over HTTP into TEMP_DIR. conectar opens the request through
 * abrirConexaoURL, which either joins urlOrigem with the file id or adds an op=at query to the
 * base connection's address, and stores the reported content length in size. receberPacotes()
 * saves the stream as id.zip and checks the byte count against size. The FrameAplicacao variant
 * saves it under the bare id and reports progress in KB, and resume rebuilds that partial file and
 * appends what follows it. A Boolean pause flag, waited on and notified through this object, lets
 * another thread suspend the frame-driven loops.
 */
package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.FrameAplicacao;
import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.observer.Dados;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TransferenciaHTTP implements ITransferencia
{
	public final String PROTOCOLO = "http";

	private int qtdeBytesLidos;
	private String host;
	private int porta;
	private boolean fimDownload;
	private String hashTerminal;
	private String id;
	private String urlOrigem;
	/**
	 * Shared between the downloading thread, which blocks in getPause while it is true, and the
	 * thread calling pause or setPause.
	 */
	private Boolean pause = Boolean.FALSE;
	private InputStream inputStreamConexao;
	private List<ArquivoControle> arquivoControle;
	private HttpURLConnection conexao;
	private String terminalSubstituir;
	private static final int MAX_BUFFER_SIZE = 1024;
	/**
	 * Content length from the last abrirConexaoURL; -1 means unknown and is also the value before
	 * any connection.
	 */
	private int size;
	private Logger logger;
	private int downloaded;

	public TransferenciaHTTP(String idArquivoAtualizar, int porta, String host)
	{
		this.id = idArquivoAtualizar;
		this.porta = porta;
		this.host = host;
		this.arquivoControle = new ArrayList<ArquivoControle>();
		this.logger = Logger.getLogger(TransferenciaHTTP.class);
		this.size = -1;
		this.downloaded = 0;
	}

	public TransferenciaHTTP(String idArquivoAtualizar, String urlOrigem, int porta, String host)
	{
		this(idArquivoAtualizar, porta, host);
		this.urlOrigem = urlOrigem;
	}
	

	public boolean receberPacotes() throws FileNotFoundException, IOException, ConexaoException
	{
		boolean pacotesOK = false;
		File fileTemp =null;
		OutputStream os = null;
		try
		{

			// A ConexaoException from conectar is caught below with the other errors, so this
			// method returns false instead of throwing.
			this.conectar();
			fileTemp = new File(TEMP_DIR + File.separator + id + ".zip");
			os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTemp.getAbsoluteFile())));
			
			Dados dados = Dados.getInstance();
			dados.setObjeto(size);
			dados.setValue(0);
			while(true)
			{
				byte buffer[];
				// tamanho desconhecido (-1) ou já alcançado: um buffer cheio lê até o fim (-1)
				if (size - downloaded > MAX_BUFFER_SIZE || size - downloaded <= 0)
				{
					buffer = new byte[MAX_BUFFER_SIZE];
				}
				else
				{
					// Example: size 2500 and downloaded 2048 give a 452-byte buffer, so the final
					// read asks for exactly the rest.
					buffer = new byte[size - downloaded];
				}
				int lido = inputStreamConexao.read(buffer);
				if (lido == -1 || lido == 0)
				{
					break;
				}
				os.write(buffer, 0, lido);
				downloaded += lido;
				dados.setValue(dados.getValue() + downloaded);
				
			}
			os.flush();
			os.close();
			setQtdeBytesLidos(downloaded);
			this.logger.error("Tamanho do arquivo baixado - " + downloaded / MAX_BUFFER_SIZE);
			// Counts as success when the byte count equals the reported length or the length was
			// unknown; otherwise the temp file's name goes to Util for removal.
			if(downloaded == size || size == -1)
			{
			  this.logger.error("Arquivo baixado com sucesso.");
			  pacotesOK = true;
			}
			else
			{
			  this.logger.error("O pacote não foi baixado.");
			  Util.removeArquivoZIPDeploy(fileTemp.getName().replaceAll(".zip", ""));
			}
		}
		catch(FileNotFoundException e)
		{
			this.logger.error(e);
		}
		catch(IOException e)
		{
			this.logger.error(e);
		}
		catch(ConexaoException e)
		{
		  this.logger.error(e);
		}
		finally
		{
			fileTemp = null;
			os = null;
			
		}
		return pacotesOK;
	}

	@Override
	public boolean receberPacotes(FrameAplicacao frame) throws TransferenciaException {

		boolean pacotesOK = false;
		try {
			this.conectar();
			// Unlike receberPacotes(), the file is named by the bare id without .zip, the same
			// name that resume and remove use.
			File fileTemp = new File(TEMP_DIR + File.separator + this.id);
			OutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTemp.getAbsoluteFile())));

			byte[] buffer = new byte[8192];
			int lido = 0;
			int pos = 0;
			int qtdeBytesDown = 0;

			while (true) {

				// Blocks here while paused, so a pause takes effect between reads.
				getPause();

				int qtdeBytes = this.inputStreamConexao.available();
				// Sem bytes disponíveis, a leitura bloqueia até chegar dado ou o fim do fluxo.
				int ler = (qtdeBytes >= MAX_BUFFER_SIZE || qtdeBytes == 0) ? MAX_BUFFER_SIZE : qtdeBytes;

				// pos stays 0, so each chunk lands at the start of the buffer and is written from
				// there.
				lido = this.inputStreamConexao.read(buffer, pos, ler);
				if (lido == -1) {

					this.setQtdeBytesLidos(qtdeBytesDown);

					break;
				}

				os.write(buffer, 0, lido);

				qtdeBytesDown += lido;
				// Progress is sent in whole KB; 5000 bytes shows as 4.
				frame.setQtdeBytesLidos(qtdeBytesDown / MAX_BUFFER_SIZE);
				logger.info("KBytes lidos: " + qtdeBytesDown / MAX_BUFFER_SIZE);
			}

			os.close();
			// Reached only at end of stream; on IOException the frame is not told the download
			// ended and false is returned.
			frame.setFimDownload(true);
			pacotesOK = true;

		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (ConexaoException e) {
			logger.error(e);
			// sem conexão com o servidor a janela precisa saber que o download não começou
			throw new TransferenciaException();
		}

		return pacotesOK;
	}

	public void resume(FrameAplicacao frame) {

		this.setPause(false);
		try {

			// The partial file from the frame download is the starting point, and its available()
			// count right after opening is taken as the bytes already received.
			InputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(TEMP_DIR + File.separator + this.id)));
			File fileTmp = new File(TEMP_DIR + File.separator + this.id + ".tmp");

			// A new request for the whole file is opened, and the part already held is skipped
			// from its stream below.
			this.conectar();

			File fileTempDown = new File(TEMP_DIR + File.separator + this.id);

			OutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileTmp)));

			int bytesLidos = in.available();
			byte[] buffer = new byte[8192];
			int lido = 0;
			int pos = 0;

			frame.setQtdeBytesLidos(bytesLidos / MAX_BUFFER_SIZE);

			while (true) {

				getPause();

				// Copies the partial file byte by byte into id.tmp so the rest can be appended
				// after it.
				lido = in.read();
				if (lido == -1) {

					break;
				}
				out.write(lido);
			}

			out.flush();
			InputStream is = this.inputStreamConexao;

			int qtdeBytesDown = bytesLidos;
			// OS BYTES SERÃO PULADOS SEMPRE QUE FIZER RESUME
			long l = is.skip(bytesLidos);
			is.mark(bytesLidos);
			while (true) {

				getPause();

				// skip may skip fewer bytes than asked, so it repeats until l reaches the held
				// count; holding 3000 bytes, a first skip of 2048 leaves 952 to skip before any
				// data is read.
				if (l < bytesLidos) {
					l += is.skip(bytesLidos - l);
				} else {

					int qtdeBytes = is.available();
					// Sem bytes disponíveis, a leitura bloqueia até chegar dado ou o fim do fluxo.
					int ler = (qtdeBytes >= MAX_BUFFER_SIZE || qtdeBytes == 0) ? MAX_BUFFER_SIZE : qtdeBytes;

					lido = is.read(buffer, pos, ler);
					if (lido == -1) {

						frame.setFimDownload(true);
						break;
					}

					out.write(buffer, 0, lido);

					qtdeBytesDown += lido;
					frame.setQtdeBytesLidos(qtdeBytesDown / MAX_BUFFER_SIZE);

					logger.info("KBytes lidos: " + qtdeBytesDown / MAX_BUFFER_SIZE);
				}
			}

			out.close();
			in.close();
			is.close();
			// id.tmp, now holding the old and new bytes, is renamed to the partial file's name.
			fileTmp.renameTo(fileTempDown);
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception ex) {
			logger.error(ex);
		}

	}

	public void add()
	{

	}

	public void pause(boolean ok)
	{
		setPause(ok);
	}

	public boolean isPaused()
	{
		return this.pause;
	}

	public void remove()
	{
		// Removes the frame download's file; the id.zip written by receberPacotes() is left in
		// place.
		new File(TEMP_DIR + File.separator + this.id).delete();
	}

	/**
	 * @return the qtdeBytesLidos
	 */
	public int getQtdeBytesLidos()
	{
		return qtdeBytesLidos;
	}

	/**
	 * @param qtdeBytesLidos the qtdeBytesLidos to set
	 */
	public void setQtdeBytesLidos(int qtdeBytesLidos)
	{
		this.qtdeBytesLidos = qtdeBytesLidos;
	}

	/**
	 * @return the fimDownload
	 */
	public boolean isFimDownload()
	{
		return fimDownload;
	}

	/**
	 * @param fimDownload the fimDownload to set
	 */
	public void setFimDownload(boolean fimDownload)
	{
		this.fimDownload = fimDownload;
	}

	/**
	 * @return the host
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * @return the porta
	 */
	public int getPorta()
	{
		return porta;
	}

	/**
	 * @param porta the porta to set
	 */
	public void setPorta(int porta)
	{
		this.porta = porta;
	}

	/**
	 * @return the pause
	 */
	public Boolean getPause()
	{
		try
		{
			// While paused, waits on this object until setPause(false) calls notifyAll; the flag
			// is cleared after each wake-up, so the loop then ends.
			if (pause)
			{
				synchronized (this)
				{
					while (pause)
					{
						this.wait();
						pause = false;
					}
				}
			}
		}
		catch (InterruptedException e)
		{
		  this.logger.error(e);
		}
		return pause;
	}

	/**
	 * @param pause the pause to set
	 */
	public void setPause(Boolean pause)
	{
		// Clearing the flag wakes every thread blocked in getPause; setting it only takes effect
		// at their next getPause check.
		this.pause = pause;
		if (!pause)
		{
			synchronized (this)
			{
				notifyAll();
			}
		}
	}

	/**
	 * @return the arquivoControle
	 */
	public List<ArquivoControle> getArquivoControle()
	{
		return arquivoControle;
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

    public boolean conectar() throws ConexaoException
    {
        boolean conectado = false;
        // abrirConexaoURL reports failure only as null, which becomes a ConexaoException here, so
        // a normal return is always true.
        inputStreamConexao = abrirConexaoURL();
        if(inputStreamConexao != null)
        {
            conectado = true;
        	this.logger.info("TransferenciaHTTP.conectar()  ==>   Conexão estabelecida com sucesso.");
        }
        else
        {
            throw new ConexaoException("TransferenciaHTTP.conectar()  ==>   Não foi possível conectar ao servidor.");
        }
        return conectado;
    }    
    public boolean fecharConexao()
    {
        try
        {
         // Closes the stream opened by conectar; the result is false whether or not the close
         // works.
         inputStreamConexao.close();   
        }
        catch (IOException e)
        {
          this.logger.error(e);   
        }
        return false;
    }
    public InputStream abrirConexaoURL()
    {
        InputStream is = null;
        URL ls = null;
        try
        {
            HttpURLConnection c  = conexao;
            // Without urlOrigem the base connection from setConexao supplies protocol, host, port
            // and path, so it must be set first; a null terminalSubstituir is sent as the text
            // null.
            if (urlOrigem != null)
            {
                ls = new URL(PROTOCOLO, host, porta, urlOrigem + id);
            }
            else
            {
                ls = new URL(c.getURL().getProtocol(),c.getURL().getHost(),c.getURL().getPort(),
                             c.getURL().getPath() +"?h=" + this.hashTerminal + "&op=at&id=" + this.id + "&ts=" + terminalSubstituir);
            }
            this.logger.info("URL de solicitação: " + ls.toString());
            HttpURLConnection con = (HttpURLConnection)ls.openConnection();
            con.setRequestProperty("Connection","Keep-Alive");
            // Read before the stream and stored in size for the completeness check in
            // receberPacotes(); -1 when the server sends no length.
            this.size    = con.getContentLength();
            this.logger.info("Tamanho do pacote - " + size / MAX_BUFFER_SIZE);
            is = con.getInputStream();
        }
        catch(MalformedURLException mue)
        {
        	this.logger.error(mue);
        }
        catch(IOException e)
        {
        	this.logger.error(e);
        }
        return is;
    }
	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}


	/**
	 * @param hash the hashTerminal to set
	 */
	public void setHashTerminal(String hash)
	{
		this.hashTerminal = hash;
	}


	@Override
	public void setTerminalSubstituir(String nomeTerminal)
	{
		this.terminalSubstituir = nomeTerminal;
		
	}


	@Override
	public String getTerminalSubstituir()
	{
		return this.terminalSubstituir;
	}


	@Override
	public String getProtocoloComunicacao()
	{
		return PROTOCOLO;
	}
}
