/*
 * Builds the FrameAplicacao download window around a TransferenciaHTTP that points at a
 * ServidorAtualizacao stub, then clicks its buttons on the Swing event thread and reads its
 * labels. The class serves one 24 MiB file of random bytes, and every test downloads it into
 * ITransferencia.TEMP_DIR under the same name, so the byte comparisons and the deletions all touch
 * that one file. Buttons and labels are found by their text through a walk of the component tree,
 * and progress is awaited by polling under each test's timeout.
 */
package br.com.lantevik.atualizador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.TransferenciaHTTP;
import br.com.lantevik.atualizador.utilitarios.Util;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ServidorAtualizacao;

/**
 * A janela de download, construída como o main a constrói, contra o servidor substituto.
 */
public class FrameAplicacaoTest {

	/**
	 * The name the stub serves and also the name of the downloaded file.
	 */
	private static final String ARQUIVO = "eclipse-jee-europa-winter-win32.zip";

	@ClassRule
	public static TemporaryFolder pastas = new TemporaryFolder();

	private static ServidorAtualizacao servidor;

	/**
	 * 24 MiB, so the download lasts long enough to be paused partway through.
	 */
	private static byte[] conteudo = new byte[24 * 1024 * 1024];

	private static File baixado;

	private FrameAplicacao frame;

	private TransferenciaHTTP transferencia;

	@BeforeClass
	public static void servirArquivo() throws Exception {
		File servido = new File(pastas.newFolder("servidor", "downloadCaixa"), ARQUIVO);
		// A fixed seed gives the same content on every run.
		new Random(7).nextBytes(conteudo);
		Files.write(servido.toPath(), conteudo);
		// The stub serves the parent of downloadCaixa, which matches the /downloadCaixa/ path
		// handed to TransferenciaHTTP.
		servidor = new ServidorAtualizacao(0, servido.getParentFile().getParentFile());
		servidor.iniciar();
		// Points Util at a temporary working directory before anything is downloaded.
		Util.setCaminhoDir(pastas.newFolder("trabalho").getPath());
		new File(ITransferencia.TEMP_DIR).mkdirs();
		baixado = new File(ITransferencia.TEMP_DIR, ARQUIVO);
	}

	@AfterClass
	public static void pararServidor() {
		servidor.parar();
	}

	private void abrirJanela(int porta) throws Exception {
		transferencia = new TransferenciaHTTP(ARQUIVO, "/downloadCaixa/", porta, "localhost");
		frame = new FrameAplicacao(transferencia);
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
	}

	@After
	public void fecharJanela() {
		frame.dispose();
	}

	@Test(timeout = 60000)
	public void downloadTrazOArquivoInteiroEFinaliza() throws Exception {
		abrirJanela(servidor.getPorta());

		clicar("Download");
		// The label must show the whole size: 25165824 bytes / 1024 = 24576 Kbytes read.
		esperar(() -> frame.isFimDownload() && texto("Download:").equals("Download: " + conteudo.length / 1024 + " Kbytes lidos."));

		assertEquals("Status do Download: FINALIZADO", texto("Status do Download:"));
		assertArrayEquals(conteudo, Files.readAllBytes(baixado.toPath()));
	}

	@Test(timeout = 60000)
	public void pauseSeguraODownloadEResumeOTermina() throws Exception {
		abrirJanela(servidor.getPorta());

		// Deleting first means a nonzero length shows that this download has begun.
		baixado.delete();
		clicar("Download");
		esperar(() -> baixado.length() > 0);
		clicar("Pause");
		esperar(() -> transferencia.isPaused() && texto("Status do Download:").endsWith("PAUSE"));
		Thread.sleep(300); // a leitura em curso ao clicar ainda é gravada
		// While paused, the size must not change over the next 500 ms.
		long tamanho = baixado.length();
		Thread.sleep(500);

		assertEquals(tamanho, baixado.length());
		assertFalse(frame.isFimDownload());

		clicar("Resume");
		esperar(() -> frame.isFimDownload());

		assertEquals("Status do Download: FINALIZADO", texto("Status do Download:"));
		assertArrayEquals(conteudo, Files.readAllBytes(baixado.toPath()));
	}

	@Test(timeout = 20000)
	public void semServidorOStatusMostraAFalhaEODownloadVolta() throws Exception {
		int porta;
		// Takes a port that was free and closes it again, so nothing listens there and the
		// connection fails.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		abrirJanela(porta);

		clicar("Download");
		esperar(() -> frame.isFimDownload());
		// After the failure the Download button is enabled again.
		esperar(() -> botao("Download").isEnabled());

		assertEquals("Status do Download: EXCESSAO", texto("Status do Download:"));
	}

	@Test(timeout = 60000)
	public void excluirApagaOArquivoBaixado() throws Exception {
		// Three bytes stand in for an earlier download; Excluir must delete them without
		// downloading.
		Files.write(baixado.toPath(), new byte[] { 1, 2, 3 });
		abrirJanela(servidor.getPorta());

		clicar("Excluir");

		assertFalse(baixado.exists());
	}

	private void clicar(String nome) throws Exception {
		SwingUtilities.invokeAndWait(() -> botao(nome).doClick());
	}

	private JButton botao(String nome) {
		return (JButton) procurar(frame.getContentPane(), nome);
	}

	private String texto(String inicio) {
		return ((JLabel) procurar(frame.getContentPane(), inicio)).getText();
	}

	/**
	 * Depth-first search in which a JButton matches on its exact text and a JLabel on a text
	 * prefix; returns the first match, or null if none is found.
	 */
	private static Component procurar(Container pai, String texto) {
		for (Component filho : pai.getComponents()) {
			if (filho instanceof JButton && ((JButton) filho).getText().equals(texto)
					|| filho instanceof JLabel && ((JLabel) filho).getText() != null && ((JLabel) filho).getText().startsWith(texto)) {
				return filho;
			}
			if (filho instanceof Container) {
				Component achado = procurar((Container) filho, texto);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	/**
	 * Polls every 20 ms with no limit of its own, relying on the test timeout; the final assert
	 * checks the condition once more.
	 */
	private static void esperar(Callable<Boolean> condicao) throws Exception {
		while (!condicao.call()) {
			Thread.sleep(20);
		}
		assertTrue(condicao.call());
	}
}
