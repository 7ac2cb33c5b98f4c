/*
 * Callback that receives a file status along with the Atualizador instance it concerns.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

public interface IAtualizadorListener {
	
	public void notificaListenersAtualizacao(ArquivoControle.StatusArquivo status, Atualizador thread);
}
