package br.com.lantevik.atualizador.transferencia;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

/* A contract to send event to the clients */
public interface ITransferenciaEvent 
{
	public void register(ITransferenciaListener listener);
	public void deregister(ITransferenciaListener listener);
	/**
	 * Carries a file name and its new status, one of ArquivoControle.StatusArquivo.
	 */
	public void notificaListeners (String pnomeArquivo, ArquivoControle.StatusArquivo pStatus);
}
