/*
 * Runs the service cycle through GerenteAtualizacao.main with start and memory, against a
 * ServidorAtualizacao stub started before each test on a free port over a fresh packages folder.
 * The installed layout is made once per class, and configurar rewrites both up.properties files
 * with the current stub port before every test. Results are checked in Terminal/lib, in the output
 * printed to System.out and in the encrypted control/update.xml.
 */
package br.com.lantevik.atualizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.seguranca.Crypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ServidorAtualizacao;

/**
 * Ciclo do serviço (GerenteAtualizacao.main) contra o servidor de atualização substituto.
 */
public class GerenteAtualizacaoTest {

	@ClassRule
	public static TemporaryFolder instalacao = new TemporaryFolder();

	@Rule
	public TemporaryFolder pacotes = new TemporaryFolder();

	private static File updater;

	private static File lib;

	private ServidorAtualizacao servidor;

	@BeforeClass
	public static void instalar() throws Exception {
		// Port 1 only fills in the layout; iniciarServidor overwrites it with the stub port before
		// each test.
		updater = Instalacao.criar(instalacao.getRoot(), 1);
		// Packages deploy to $aplic$/lib, which resolves to this folder.
		lib = new File(instalacao.getRoot(), "Terminal/lib");
	}

	@Before
	public void iniciarServidor() throws Exception {
		servidor = new ServidorAtualizacao(0, pacotes.getRoot());
		servidor.iniciar();
		Instalacao.configurar(instalacao.getRoot(), servidor.getPorta());
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	@Test
	public void cicloCompletoInstalaReportaERegistraUmaVez() throws Exception {
		Pacotes.criar(new File(pacotes.getRoot(), "Caixa"), "ciclo1", "Caixa", new Date(0), "terminal.jar", "nova");
		PrintStream saidaOriginal = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Captures the report the cycle prints; the original stream comes back in finally even if
		// main throws.
		System.setOut(new PrintStream(saida, true));
		try {
			GerenteAtualizacao.main(new String[] { "start", "memory" });
		} finally {
			System.setOut(saidaOriginal);
		}

		assertEquals("nova", new String(Files.readAllBytes(new File(lib, "terminal.jar").toPath())));
		// nt=7 is the terminal number from the up.properties that Instalacao writes.
		assertTrue(saida.toString().contains("op=up app=Caixa id=ciclo1 stt=3 nt=7"));
		// The control file is encrypted, so it is read through Crypter; on failure the assert
		// message shows its content.
		String controle = new Crypter().decriptar(new File(updater, "control/update.xml").getPath());
		assertTrue(controle, controle.contains("<atualizador id=\"ciclo1\" nomeAplicativo=\"Caixa\""));
		assertTrue(controle, controle.contains("status=\"FINALIZADO\""));

		new File(lib, "terminal.jar").delete();
		// The package is still served, but its id is already registered, so the second run does
		// not install it again.
		GerenteAtualizacao.main(new String[] { "start", "memory" });

		assertFalse(new File(lib, "terminal.jar").exists());
	}

	@Test
	public void terminalServidorLocalFornecePacoteSemPedirAoServidor() throws Exception {
		Pacotes.criar(new File(pacotes.getRoot(), "Caixa"), "vizinho1", "Caixa", new Date(0), "vizinho.jar", "do servidor");
		// A Caixa.properties file beside the packages names a neighbouring terminal as the server
		// for that application.
		Files.write(new File(pacotes.getRoot(), "Caixa.properties").toPath(), "servidor=terminal-vizinho\n".getBytes());
		// The neighbour's .tmp is the local path that Util.caminhoRedeSO gives for that host's
		// share; the different content shows which source was used.
		File compartilhamento = new File(Util.caminhoRedeSO("////terminal-vizinho") + "/.tmp");
		Pacotes.criar(compartilhamento, "vizinho1", "Caixa", new Date(0), "vizinho.jar", "do vizinho");
		try {
			GerenteAtualizacao.main(new String[] { "start", "memory" });
		} finally {
			// Removed in finally so the share path is left clean for other tests.
			Util.removeArquivoDiretorio(compartilhamento);
		}

		assertEquals("do vizinho", new String(Files.readAllBytes(new File(lib, "vizinho.jar").toPath())));
	}

	@Test
	public void listaDeTerminaisServidoresParaNoPrimeiroQueFornece() throws Exception {
		Pacotes.criar(new File(pacotes.getRoot(), "Caixa"), "lista1", "Caixa", new Date(0), "lista.jar", "do servidor");
		// Names a list of neighbours; both hold the package, and the first in the list is the one
		// used.
		Files.write(new File(pacotes.getRoot(), "Caixa.properties").toPath(), "listaServidores=vizinho-a,vizinho-b\n".getBytes());
		File a = new File(Util.caminhoRedeSO("////vizinho-a") + "/.tmp");
		File b = new File(Util.caminhoRedeSO("////vizinho-b") + "/.tmp");
		Pacotes.criar(a, "lista1", "Caixa", new Date(0), "lista.jar", "do vizinho a");
		Pacotes.criar(b, "lista1", "Caixa", new Date(0), "lista.jar", "do vizinho b");
		try {
			GerenteAtualizacao.main(new String[] { "start", "memory" });
		} finally {
			Util.removeArquivoDiretorio(a);
			Util.removeArquivoDiretorio(b);
		}

		assertEquals("do vizinho a", new String(Files.readAllBytes(new File(lib, "lista.jar").toPath())));
	}

	@Test
	public void semServidorInstalaApenasOPendentePeloRelogioLocal() throws Exception {
		Pacotes.criar(new File(pacotes.getRoot(), "Caixa"), "semservidor1", "Caixa", new Date(0), "sem.jar", "x");
		Pacotes.criar(new File(updater, ".tmp"), "pendente1", "Caixa", new Date(0), "pendente.jar", "p");
		// With the server down and no server date, only the package already in updater/.tmp is
		// installed, judged by the local clock.
		servidor.parar();
		Util.setDataServidor(null);

		GerenteAtualizacao.main(new String[] { "start", "memory" });

		assertFalse(new File(lib, "sem.jar").exists());
		assertEquals("p", new String(Files.readAllBytes(new File(lib, "pendente.jar").toPath())));
	}
}
