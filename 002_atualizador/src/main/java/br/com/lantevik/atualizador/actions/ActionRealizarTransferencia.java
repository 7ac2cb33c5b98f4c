/*
 * Holds a class-wide registry of ArquivoControle entries keyed by string, reached through a static
 * getter that creates the map on first use; the transfer-event methods it implements take
 * listeners, progress counts or a file status.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.transferencia.ITransferenciaEvent;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.XmlArquivo;

import java.util.HashMap;
import java.util.Map;

public class ActionRealizarTransferencia implements ITransferenciaEvent {

    private static Map<String, ArquivoControle> arquivosEmProcesso;
    
    public ActionRealizarTransferencia(String idArquivo){
	new XmlArquivo();
    }
    
    public void deregister(ITransferenciaListener listener) {

    }

    public void notificaListeners(int tamArquivo, int arquivoAtual) {

    }

    public void notificaListeners(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {

    }

    public void register(ITransferenciaListener listener) {

    }

    public void run() {

    }

    public static Map<String, ArquivoControle> getArquivosEmProcesso() {
	// The first call creates the map and later calls return that same instance, so entries put by
	// any caller are seen by every other caller.
	if (arquivosEmProcesso == null) {
	    arquivosEmProcesso = new HashMap<String, ArquivoControle>();
	}
	return arquivosEmProcesso;
    }

}
