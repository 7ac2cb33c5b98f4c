/*
 * Entry point: runs the two FileExtractor copy steps, waits one second, then obtains the FrmSetup
 * instance.
 */
package br.com.welnedex.instaladorstandalone.inicializar;

import br.com.lantevik.atualizador.utilitarios.FileExtractor;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;

public class Instalador {
	public static void main(String[] args) {
		FileExtractor.copiarArquivosJar();
		FileExtractor.copiarArquivosZip();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		FrmSetup.getInstance();
	}
}
