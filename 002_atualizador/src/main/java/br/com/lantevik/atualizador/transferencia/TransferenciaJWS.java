package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.FrameAplicacao;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Transferência via JWS. Não implementada.
 *
 */
public class TransferenciaJWS implements ITransferencia {

	/**
	 * Construtor da classe
	 *
	 * @param idArquivoAtualizar
	 *            Identificador do arquivo a ser atualizado.
	 * @param urlOrigem
	 *            URL de origem do arquivo.
	 */
	public TransferenciaJWS(String idArquivoAtualizar, String urlOrigem) {

	}

	/**
	 * Always returns false without connecting. Unlike the HTTP transfer it never throws, so
	 * callers must check the result.
	 */
	@Override
	public boolean conectar() {
		boolean conectado = false;

		return conectado;
	}

	/**
	 * Não implementado.
	 */
	@Override
	public void run() {
	}

	/**
	 * Não implementado.
	 *
	 * @return Sempre <b>FALSE</b>.
	 */
	@Override
	public boolean fecharConexao() {
		return false;
	}

	/**
	 * Não implementado.
	 *
	 * @param frame
	 *            Interface gráfica para atualização dos dados de transferência.
	 * @return Sempre <b>FALSE</b>.
	 */
	@Override
	public boolean receberPacotes(FrameAplicacao frame) {
		boolean pacotesOK = false;

		return pacotesOK;
	}

	/**
	 * Não implementado.
	 */
	public void FecharComunicacao() {
	}

	/**
	 * Não implementado.
	 */
	public void add() {
	}

	@Override
	public void pause(boolean ok) {
	}

	/**
	 * Always false, since pause does nothing here.
	 */
	@Override
	public boolean isPaused() {
		return false;
	}

	/**
	 * Não implementado.
	 */
	public void remove() {
	}

	/**
	 * Does nothing: no transfer restarts and the frame is not updated.
	 */
	@Override
	public void resume(FrameAplicacao frame) {
	}

	/**
	 * Não implementado.
	 */
	public void start() {
	}

	/**
	 * Não implementado.
	 */
	public void stop() {
	}

	/**
	 * Always null, because no connection is opened.
	 */
	@Override
	public InputStream abrirConexaoURL() {

		return null;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null before iterating.
	 */
	@Override
	public List<ArquivoControle> getArquivoControle() {

		return null;
	}

	@Override
	public String getPROTOCOLO_COMUNICACAO() {
		return null;
	}

	@Override
	public void setConexao(HttpURLConnection conexao) {
	}

	@Override
	public void setHashTerminal(String hash) {
	}

	@Override
	public void setId(String id) {
	}

	@Override
	public String getTerminalSubstituir() {
		return null;
	}

	@Override
	public void setTerminalSubstituir(String nomeTerminal) {

	}
}
