/*
 * Implements ITransferencia and Runnable for FTP transfer of a deploy, but keeps no fields.
 * Constructor arguments and every setter value are dropped, connection and receive calls answer
 * false, and getters answer null. Run, pause, resume, start and stop return without acting.
 */
package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.FrameAplicacao;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Classe que possui implementação FTP para efetuar a transferência do deploy para o terminal.
 * 
 * 
 */
public class TransferenciaFTP implements ITransferencia, Runnable {
	
	/**
	 * Neither argument is stored, so the id and source URL passed here affect no later call.
	 */
	public TransferenciaFTP(String idArquivoAtualizar, String urlOrigem) {
		
	}
	
	public boolean conectar() {
		boolean conectado = false;
		return conectado;
	}

	@Override
	public void run() {
		
	}

	@Override
	public boolean fecharConexao() {
		return false;
	}

	@Override
	public boolean receberPacotes() {
		boolean pacotesOK = false;
		return pacotesOK;
	}

	@Override
	public boolean receberPacotes(FrameAplicacao frame) {
		boolean pacotesOK = false;
		return pacotesOK;
	}

	public void FecharComunicacao() {
		
	}

	public void add() {
		
	}

	@Override
	public void pause(boolean ok) {
		
	}

	@Override
	public void remove() {
		
		
	}

	@Override
	public void resume(FrameAplicacao frame) {
		
		
	}

	public void start() {
		
		
	}

	public void stop() {
		
		
	}

	@Override
	public InputStream abrirConexaoURL() {
		return null;
	}

	/**
	 * Answers false even after pause(true), since pause records nothing.
	 */
	@Override
	public boolean isPaused() {
		return false;
	}

	/**
	 * Returns null rather than an empty list, so a caller must check for null before looping over
	 * the result.
	 */
	@Override
	public List<ArquivoControle> getArquivoControle() {
		return null;
	}

	public String getPROTOCOLO_COMUNICACAO() {
		return null;
	}

	/**
	 * Forwards to getPROTOCOLO_COMUNICACAO, so both names give the same result, which is null
	 * here.
	 */
	@Override
	public String getProtocoloComunicacao() {
		return getPROTOCOLO_COMUNICACAO();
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
