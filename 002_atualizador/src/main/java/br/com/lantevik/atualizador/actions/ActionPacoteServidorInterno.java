/*
 * Copies an update package from a local server share into the temporary directory and reports
 * progress through the shared Dados instance. The constructor fixes the share path and the package
 * id. verificarExistenciaPacote checks that the server copy exists. baixarPacote writes the
 * package to TEMP_DIR/<id>.zip, the same path ActionControleDeploy.executar opens for that id.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.observer.Dados;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActionPacoteServidorInterno {

	/**
	 * Shared by every instance; created on first use by getArquivosEmProcesso.
	 */
	static private Map<String, ArquivoControle> arquivosEmProcesso;
	private String enderecoDownloadServidor;
	private String idPacoteArquivos;
	private Logger logger;

	public ActionPacoteServidorInterno(String idArquivo, String nomeTerminalServidorLocal) {
		idPacoteArquivos = idArquivo;
		// The share root is built from four separators followed by the terminal name, then passed
		// through Util.caminhoRedeSO.
		enderecoDownloadServidor = Util.caminhoRedeSO(File.separator + File.separator + File.separator
				+ File.separator + nomeTerminalServidorLocal);
		logger = Logger.getLogger(ActionPacoteServidorInterno.class);
	}

	public void run() {

	}

	/**
	 * Returns true only when the whole copy finished. A missing server file or a read or write
	 * error is logged and yields false rather than an exception.
	 */
	public boolean baixarPacote() throws IOException {
		boolean ok = false;
		int maxBufferSize = 1024;
		File pacoteServidor = new File(enderecoDownloadServidor + File.separator + ".tmp" + File.separator
				+ idPacoteArquivos + ".zip");
		File pacoteLocal = new File(ITransferencia.TEMP_DIR + File.separator + idPacoteArquivos + ".zip");
		logger.info("Terminal Servidor Local: " + pacoteServidor.getPath());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(pacoteServidor);
			out = new FileOutputStream(pacoteLocal);
			Dados dados = Dados.getInstance();
			byte[] buffer = new byte[512];
			int len = 0;
			int qtdeBytesDown = 0;
			// The stream's available() count is taken as the progress total, and the progress
			// value restarts at 0 before copying.
			int totalPacote = in.available();
			dados.setObjeto(totalPacote);
			dados.setValue(0);
			// Sizes are logged in whole kilobytes by integer division, e.g. 1536 bytes logs 1.
			logger.info("Tamanho do Pacote: " + totalPacote / maxBufferSize);
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				qtdeBytesDown += len;
				// Progress grows by each chunk read, so at the end it equals the number of bytes
				// copied.
				dados.setValue(dados.getValue().intValue() + len);
			}
			logger.info("Tamanho do arquivo baixado - " + (qtdeBytesDown / maxBufferSize));
			ok = true;
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} finally {
			pacoteServidor = null;
			pacoteLocal = null;
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					logger.info("Falha ao baixar pacote: " + ioe.getMessage());
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					logger.info("Falha ao baixar pacote: " + ioe.getMessage());
				}
			}
		}
		return ok;
	}

	public boolean verificarExistenciaPacote() {
		boolean isExiste = false;
		File f = new File(enderecoDownloadServidor + File.separator + ".tmp" + File.separator + idPacoteArquivos
				+ ".zip");
		isExiste = f.exists();
		logger.info("O Pacote " + f.getName() + (isExiste ? "" : " não") + " localizado no caminho: " + f.getPath());
		return isExiste;
	}

	/**
	 * Later calls return the same map that the first call created.
	 */
	public static Map<String, ArquivoControle> getArquivosEmProcesso() {
		if (arquivosEmProcesso == null) {
			arquivosEmProcesso = new HashMap<String, ArquivoControle>();
		}
		return arquivosEmProcesso;
	}
}
