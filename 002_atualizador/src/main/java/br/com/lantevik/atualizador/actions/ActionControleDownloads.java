/*
 * Fulfils ITransferenciaEvent with empty bodies, so registering listeners, notifications and run
 * all have no effect. Its only logic, verificaPendencias, asks XmlArquivo for control files marked
 * paused and walks the list without acting on any entry.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.transferencia.ITransferenciaEvent;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.XmlArquivo;

import java.util.List;

public class ActionControleDownloads implements ITransferenciaEvent {
    
    // Consulta os downloads pausados; ainda sem nenhum tratamento
    private void verificaPendencias(){
        
        XmlArquivo xml = new XmlArquivo();
        // Loads only the control entries whose status is PAUSE.
        List<ArquivoControle> arquivos = xml.consultarArquivosControle(ArquivoControle.StatusArquivo.PAUSE);
        
        for(ArquivoControle ac : arquivos){
            //do nothing
        }
    }

	public void notificaTransferencia(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {
		
	}
    
	public void notificaListeners(int tamArquivo, int arquivoAtual) {
		
	}
    
	public void deregister(ITransferenciaListener listener) {
		
	}

	public void notificaListeners(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {
		
	}

	public void register(ITransferenciaListener listener) {
		
	}

	public void run() {
		
	}
}
