package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

/**
 * 
 * Interface que alimenta o OBSERVER para as implementações da interface ITransferencia.
 * 
 * 
 */
public interface ITransferenciaEvent extends Runnable {
	public void register(ITransferenciaListener l);
	
	public void deregister(ITransferenciaListener l);
	
	/**
	 * Passes the control file id with its status, matching
	 * ITransferenciaListener.notificaTransferencia.
	 */
	public void notificaListeners(String idArquivoControle, ArquivoControle.StatusArquivo status);
	
}
