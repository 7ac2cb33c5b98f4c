/*
 * Builds on disk the installed layout that the update code expects and points Util at the updater
 * folder. criar makes the folders and the encrypted control file once, and configurar can be
 * called again to rewrite both up.properties files for a new port.
 */
package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.seguranca.Crypter;

import java.io.File;

/**
 * Layout instalado como o instalador o deixa: <raiz>/updater (up.properties, control/update.xml
 * criptografados e .tmp) e <raiz>/Terminal (up.properties).
 */
public final class Instalacao {

	private Instalacao() {
	}

	public static File criar(File raiz, int porta) {
		File updater = new File(raiz, "updater");
		new File(updater, "control").mkdirs();
		new File(updater, ".tmp").mkdirs();
		new File(raiz, "Terminal").mkdirs();
		// The control file lists only the Atualizador application, with the updater folder as its
		// install directory and an empty last-update date.
		new Crypter().encriptar(new File(updater, "control/update.xml").getPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<principal>\n<aplicativos>\n<aplicativo nome=\"Atualizador\" diretorioInstalacao=\""
						+ updater + "\" dataUltimaAtualizacao=\"\" />\n</aplicativos>\n</principal>\n");
		configurar(raiz, porta);
		// Util is static, so this changes the working directory for everything that runs after it
		// in the same JVM.
		Util.setCaminhoDir(updater.getPath());
		return updater;
	}

	public static void configurar(File raiz, int porta) {
		// The same content goes to updater and Terminal, both encrypted, and the port is the only
		// value that varies.
		String up = "cooperativa=3001\npac=12\nterminal=7\nurl=/ServidorIntegracaoAtualizacao/loginTerm\nhost=localhost\nporta="
				+ porta + "\ntipoComunicacao=1\ninteg=1\n";
		new Crypter().encriptar(new File(raiz, "updater/up.properties").getPath(), up);
		new Crypter().encriptar(new File(raiz, "Terminal/up.properties").getPath(), up);
	}
}
