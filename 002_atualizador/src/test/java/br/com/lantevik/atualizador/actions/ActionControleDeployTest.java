/*
 * Runs ActionControleDeploy.executar on packages placed directly in ITransferencia.TEMP_DIR, with
 * Util pointed at a temporary updater folder and its server date set to now. It checks three
 * outcomes: files moved into Terminal/lib, a package held back by a future production date, and an
 * unreadable zip removed.
 */
package br.com.lantevik.atualizador.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lantevik.atualizador.Pacotes;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.utilitarios.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionControleDeployTest {

	@ClassRule
	public static TemporaryFolder instalacao = new TemporaryFolder();

	private static File tmp;

	private static File lib;

	@BeforeClass
	public static void montarInstalacao() throws Exception {
		Util.setCaminhoDir(instalacao.newFolder("updater").getPath());
		// Terminal sits beside updater, and files deployed to $aplic$/lib are expected here.
		lib = new File(instalacao.newFolder("Terminal"), "lib");
		tmp = new File(ITransferencia.TEMP_DIR);
		tmp.mkdirs();
		// The server date is now, so production dates are compared against it.
		Util.setDataServidor(new Date().toString());
	}

	@Test
	public void arquivosVaoParaAPastaDoAplicativo() throws Exception {
		Pacotes.criar(tmp, "pacote1", "Caixa", new Date(0), "terminal.jar", "versao nova", "leiame.txt", "ok");

		assertTrue(new ActionControleDeploy().executar("pacote1"));

		assertEquals("versao nova", new String(Files.readAllBytes(new File(lib, "terminal.jar").toPath())));
		assertEquals("ok", new String(Files.readAllBytes(new File(lib, "leiame.txt").toPath())));
		// After the deploy, the extracted copy is gone from the temp folder.
		assertFalse(new File(tmp, "pacote1/terminal.jar").exists());
	}

	@Test
	public void pacoteComDataDeProducaoFuturaAguarda() throws Exception {
		// Sets a production date one day (86400000 ms) after now.
		Pacotes.criar(tmp, "futuro", "Caixa", new Date(System.currentTimeMillis() + 86400000L), "futuro.jar", "x");

		// Returns false and leaves the zip in place to be tried again later.
		assertFalse(new ActionControleDeploy().executar("futuro"));

		assertFalse(new File(lib, "futuro.jar").exists());
		assertTrue(new File(tmp, "futuro.zip").exists());
	}

	@Test
	public void zipInvalidoSaiDoTmp() throws Exception {
		// executar receives the id, corrompido here, which matches corrompido.zip.
		Files.write(new File(tmp, "corrompido.zip").toPath(), "não é zip".getBytes());

		assertFalse(new ActionControleDeploy().executar("corrompido"));

		assertFalse(new File(tmp, "corrompido.zip").exists());
	}
}
