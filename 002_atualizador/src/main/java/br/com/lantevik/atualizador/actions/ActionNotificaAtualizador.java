/*
 * Fulfils ITransferenciaEvent with empty bodies, so listener registration, notifications and run
 * do nothing.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.transferencia.ITransferenciaEvent;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

public class ActionNotificaAtualizador implements ITransferenciaEvent {
    
    /**
     * Always reports no connection, since it returns false without any attempt.
     */
    public boolean conectar(){
        
        //do nothing
        boolean isConectado = false;
        return isConectado;
    }

	public void deregister(ITransferenciaListener listener) {
		
	}

	public void notificaListeners(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {
		
	}

	public void register(ITransferenciaListener listener) {
		
	}

	public void run() {
		
	}

	public void notificaListeners(int tamArquivo, int arquivoAtual) {
		
	}
}
