package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

/**
 * 
 * Interface que alimenta o padrão OBSERVER para as classes de transferência de pacotes do atualizador.
 * 
 * 
 */
public interface ITransferenciaListener {
	
	/**
	 * Receives the control file id and the status reported for it.
	 */
	public void notificaTransferencia(String idArquivoControle, ArquivoControle.StatusArquivo status);

}
