/*
 * Contract for an update event source: it registers and deregisters listeners and accepts
 * file-status notifications typed by ArquivoControle.StatusArquivo.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

public interface IAtualizadorEvent {

	public enum StatusAtualizacao {
		INICIADA,
		FINALIZADO,
		EXCESSAO
	}

	public void notificaStatusAtualizacao(ArquivoControle.StatusArquivo status);

	public void register(IAtualizadorListener alistener);

	public void deregister(IAtualizadorListener alistener);
}
