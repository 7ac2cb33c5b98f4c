/*
 * Exercises GerenteAtualizacao's contingency entry points as the terminal application calls them,
 * against a ServidorAtualizacao stub on a free port that serves one pacotes folder for the whole
 * class. The installed layout comes from Instalacao.criar. Each test first resets the manager's
 * restart flag, because GerenteAtualizacao is a singleton whose state carries over between tests.
 */
package br.com.lantevik.atualizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lantevik.atualizador.observer.Dados;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ServidorAtualizacao;

/**
 * A API de contingência como o aplicativo do terminal a chama.
 */
public class ContingenciaTest {

	@ClassRule
	public static TemporaryFolder pastas = new TemporaryFolder();

	private static ServidorAtualizacao servidor;

	private static File pacotes;

	private static File updater;

	private static File terminal;

	@BeforeClass
	public static void instalar() throws Exception {
		pacotes = pastas.newFolder("pacotes");
		// Port 0 lets the stub pick a free port, which getPorta returns for the installed
		// configuration.
		servidor = new ServidorAtualizacao(0, pacotes);
		servidor.iniciar();
		updater = Instalacao.criar(pastas.newFolder("instalacao"), servidor.getPorta());
		// Terminal sits beside updater, as Instalacao lays it out.
		terminal = new File(updater, "../Terminal");
	}

	@AfterClass
	public static void pararServidor() {
		servidor.parar();
	}

	@Before
	public void semReinicio() {
		// Without restart only the download and the registration happen; the first test turns
		// restart on to reach the install.
		GerenteAtualizacao.getInstance().setReiniciar(false);
	}

	@Test
	public void primeiraChamadaBaixaERegistraSegundaInstala() throws Exception {
		Pacotes.criar(new File(pacotes, "Caixa"), "contingencia1", "Caixa", new Date(0), "terminal.jar", "contingência");
		List<Object> avisos = new ArrayList<>();
		// Collects every object that the shared Dados singleton announces, so the test can find
		// the warning shown to the terminal.
		Dados.getInstance().addObserver((dados, objeto) -> avisos.add(objeto));
		GerenteAtualizacao gerente = GerenteAtualizacao.getInstance();

		gerente.contingenciaAtualizacao(updater.getPath(), Arrays.asList("Caixa"));

		// Without restart the zip stays in updater/.tmp, the package is recorded as id|app, and
		// nothing reaches Terminal/lib yet.
		assertTrue(new File(updater, ".tmp/contingencia1.zip").exists());
		assertTrue(gerente.getHashVersaoContingencia().contains("contingencia1|Caixa"));
		assertFalse(new File(terminal, "lib/terminal.jar").exists());
		assertTrue(avisos.contains("O Terminal está em modo de atualização.\nCaso seja necessário, o sistema será fechado e deverá ser executado novamente."));

		gerente.setReiniciar(true);
		// The same call with restart allowed installs the package that was already downloaded.
		gerente.contingenciaAtualizacao(updater.getPath(), Arrays.asList("Caixa"));

		assertEquals("contingência", new String(Files.readAllBytes(new File(terminal, "lib/terminal.jar").toPath()), "UTF-8"));
	}

	@Test
	public void aplicativoNaoInstaladoOuSemUpPropertiesEIgnorado() throws Exception {
		Pacotes.criar(new File(pacotes, "Caixa"), "ignorado1", "Caixa", new Date(0), "ignorado.jar", "x");
		File up = new File(terminal, "up.properties");
		File guardado = new File(terminal, "up.guardado");
		// Hides up.properties for this call; the finally block restores it so later tests still
		// find it.
		up.renameTo(guardado);
		try {
			GerenteAtualizacao.getInstance().contingenciaAtualizacao(updater.getPath(), Arrays.asList("Inexistente", "Caixa"));
		} finally {
			guardado.renameTo(up);
		}

		// Neither the unknown application nor Caixa without up.properties causes a download.
		assertFalse(new File(updater, ".tmp/ignorado1.zip").exists());
	}

	@Test
	public void obterVersaoLeOGerenteJarDaPasta() throws Exception {
		File pasta = pastas.newFolder("versao");
		Manifest manifesto = new Manifest();
		manifesto.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifesto.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "3.2.1");
		// Writes a jar holding only a manifest with Implementation-Version, which obterVersao
		// reads from gerente.jar in the given folder.
		new JarOutputStream(new FileOutputStream(new File(pasta, "gerente.jar")), manifesto).close();

		assertEquals("3.2.1", GerenteAtualizacao.getInstance().obterVersao(pasta.getPath()));
	}
}
