/*
 * Fetches an update package from a local server share into the local temp directory. The
 * constructor builds the server's network path from the terminal name. baixarPacote copies
 * <path>/.tmp/<id>.zip to TEMP_DIR/<id>.zip while reporting progress on the setup frame, and
 * verificarExistenciaPacote checks for the package under the installer's shared directory. The
 * transfer-event methods have empty bodies, and a static map of files in process is created on
 * first request.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.ITransferenciaEvent;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.InstaladorEstrutura;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ActionPacoteServidorInterno implements ITransferenciaEvent
{
	/**
	 * Static, so every instance shares one map.
	 */
	private static Map<String, ArquivoControle> arquivosEmProcesso;

	private String enderecoDownloadServidor;
	private String idPacoteArquivos;
	private static LoggerSetup logger = new LoggerSetup(ActionPacoteServidorInterno.class);
	private InstaladorEstrutura instEstrutura = InstaladorEstrutura.getInstance();
	private FrmSetup frame;
	

	public ActionPacoteServidorInterno(String idArquivo, String nomeTerminalServidorLocal, String nomeAppUpdater,FrmSetup frame)
	{
		this.idPacoteArquivos = idArquivo;
		this.frame=frame;
		enderecoDownloadServidor = Util.caminhoRedeSO(File.separator + File.separator + File.separator + File.separator + nomeTerminalServidorLocal);
	}

	public void run()
	{
	}

	/**
	 * Returns true when the copy completes. Any open, read or write failure is logged and replaced
	 * by a generic Exception, so false is never returned.
	 */
	public boolean baixarPacote()throws Exception
	{
		boolean ok = false;
		int MAX_BUFFER_SIZE = 1024;
		File pacoteServidor = new File(enderecoDownloadServidor + File.separator + ".tmp" + File.separator + idPacoteArquivos + ".zip");
		File pacoteLocal = new File(ITransferencia.TEMP_DIR + File.separator + idPacoteArquivos + ".zip");
		logger.info("Terminal Servidor Local: " + pacoteServidor.getPath());
		InputStream in = null;
		OutputStream out = null;
		try
		{

			in = new FileInputStream(pacoteServidor);
			out = new FileOutputStream(pacoteLocal);
			byte[] b = new byte[512];
			int len = 0;
			int qtdeBytesDown = 0;
			// available() supplies the total shown in the progress label, divided into whole
			// kilobytes below.
			int totalPacote=in.available();
			while ((len = in.read(b)) != -1)
			{
				out.write(b, 0, len);
				qtdeBytesDown += len;
				// Progress is counted in kilobytes by integer division: after 1536 bytes, both the
				// counter and the label show 1.
				frame.setQtdeBytesLidos(qtdeBytesDown/MAX_BUFFER_SIZE);
				frame.setLblStatusAtualizacao("Recebido:  " + (qtdeBytesDown/MAX_BUFFER_SIZE) + "Kb de "+(totalPacote/MAX_BUFFER_SIZE)+"kb");
			}
			logger.info("Tamanho do arquivo baixado - " + qtdeBytesDown/MAX_BUFFER_SIZE);
			ok = true;
		}
		catch (FileNotFoundException e)
		{
			logger.error(e.getMessage());
			throw new Exception("N\u00e3o foi poss\u00edvel baixar o pacote");
		}
		catch (IOException e)
		{

			logger.error(e.getMessage());
			throw new Exception("N\u00e3o foi poss\u00edvel baixar o pacote");
		}
		finally
		{
			pacoteServidor = null;
			pacoteLocal = null;
			// The nested finally closes the input even when closing the output throws.
			try
			{
				if (out != null)
					out.close();
			}
			finally
			{
				if (in != null)
					in.close();
			}
		}
		return ok;
	}

	public boolean verificarExistenciaPacote()
	{
		// Looks under the shared directory with the installer's zip extension and an extra leading
		// backslash, not under the .tmp folder that baixarPacote reads.
		File f = new File("\\" + enderecoDownloadServidor + File.separator + instEstrutura.getDirCompartilhado() + File.separator + idPacoteArquivos
				+ instEstrutura.getExtensaoZip());
		logger.info("Pacote " + f.getName() + ((f.exists()) ? "" : " n\u00e3o ") + " localizado = " + f.exists() + " no caminho: " + f.getPath());
		return f.exists();
	}

	public static Map<String, ArquivoControle> getArquivosEmProcesso()
	{
		// Created on the first call and reused afterwards.
		if (arquivosEmProcesso == null)
			arquivosEmProcesso = new HashMap<String, ArquivoControle>();
		return arquivosEmProcesso;
	}

	public void deregister(ITransferenciaListener listener)
	{
	}

	public void notificaListeners(String idArquivo, ArquivoControle.StatusArquivo statusArquivo)
	{
	}

	public void register(ITransferenciaListener listener)
	{
	}
}
