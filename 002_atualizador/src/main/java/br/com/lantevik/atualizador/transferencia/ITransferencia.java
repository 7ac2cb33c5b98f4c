/*
 * Contract for downloading one update file. It covers connecting, receiving the data with or
 * without progress shown in a FrameAplicacao, pausing, resuming and removing the partial file. It
 * also has setters for the base connection, file id, terminal hash and substitute terminal that
 * form the request.
 */
package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.FrameAplicacao;
import br.com.lantevik.atualizador.exception.ConexaoException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public interface ITransferencia
{
  /**
   * Download folder named .tmp under the application directory, computed once when the interface
   * is initialized.
   */
  public static final String TEMP_DIR = Util.dirAplicacao() + File.separator + ".tmp";

  public boolean conectar() throws ConexaoException;
  public InputStream abrirConexaoURL();
  public boolean fecharConexao();
  public boolean receberPacotes() throws TransferenciaException, FileNotFoundException,IOException,ConexaoException;
  public boolean receberPacotes(FrameAplicacao frame) throws TransferenciaException;
  public void resume(FrameAplicacao frame) throws TransferenciaException;
  public boolean isPaused();
  public void remove();
  public void pause(boolean ok) throws TransferenciaException;
  public List<ArquivoControle> getArquivoControle();
  public String getProtocoloComunicacao();
  public void setConexao(HttpURLConnection conexao);
  public void setId(String id);
  public String getTerminalSubstituir();
  public void setTerminalSubstituir(String nomeTerminal);
  public void setHashTerminal(String hash);
}
