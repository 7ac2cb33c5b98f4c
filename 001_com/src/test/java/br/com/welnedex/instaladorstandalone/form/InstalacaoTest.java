/*
 * Drives the FrmSetup wizard by clicking its buttons on the Swing event thread, against a
 * ServidorAtualizacao stub that is started before each test on the portaAt port from SysUtil and
 * serves a fresh temporary folder. Tests run in name order because they share the real install
 * directory: a installs the Caixa terminal, b uninstalls what a left, and c, d and e check
 * rejected input and failed installs. Work started by a click can still be running when the click
 * returns, so results are read by waiting for the closing dialog or by polling which pane is
 * shown.
 */
package br.com.welnedex.instaladorstandalone.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.lantevik.atualizador.Pacotes;
import br.com.welnedex.instaladorstandalone.util.SysUtil;
import br.com.welnedex.seguranca.Crypter;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import stubs.ServidorAtualizacao;

/**
 * O assistente como uma pessoa o conduz, contra o servidor substituto na porta do applet.properties
 * dos testes; a instalação vai para target/instalacao. A desinstalação remove o que a instalação
 * deixou, por isso os testes rodam pela ordem dos nomes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstalacaoTest {

	/**
	 * A new empty folder for each test, so a test sees only the packages it creates itself.
	 */
	@Rule
	public TemporaryFolder pacotes = new TemporaryFolder();

	/**
	 * Also bounds the unbounded polling loops below, such as fecharDialogo when no dialog ever
	 * appears.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	private ServidorAtualizacao servidor;

	private FrmSetup frame;

	/**
	 * Where the wizard installs the terminal, taken from SysUtil so the asserts look where the
	 * installer writes.
	 */
	private final File terminal = new File(SysUtil.getDefaultInstallDir(), "Terminal");

	@Before
	public void abrir() throws Exception {
		// The stub must listen on the configured port, since the wizard reads that same property
		// to reach the update server.
		servidor = new ServidorAtualizacao(Integer.parseInt(SysUtil.getProperty("portaAt")), pacotes.getRoot());
		servidor.iniciar();
		frame = new FrmSetup();
	}

	@After
	public void fechar() {
		frame.dispose();
		servidor.parar();
	}

	@Test
	public void a_instalaCaixa() throws Exception {
		// One package with a single terminal.jar whose content is the text caixa, so the later
		// assert can tell the file was copied.
		Pacotes.criar(new File(pacotes.getRoot(), "Instalador"), "instalador1", "Instalador", new Date(0), "terminal.jar", "caixa");
		irParaOResumo(frame.getRdCaixa(), "3001", "12");

		// The click on the summary pane starts the install, and the dialog read next marks its
		// end.
		avancar();

		assertEquals("Aplicativo instalado com sucesso.", fecharDialogo());
		assertSame(frame.getJPanelFinal(), frame.getContentPane());
		assertEquals("caixa", new String(Files.readAllBytes(new File(terminal, "lib/terminal.jar").toPath())));
		// up.properties is written encrypted, so it is read back through Crypter rather than as
		// plain text.
		Properties up = new Crypter().decriptarProperties(new File(terminal, "up.properties").getPath());
		assertEquals("3001", up.getProperty("cooperativa"));
		assertEquals("12", up.getProperty("pac"));
		assertTrue(new File("/usr/share/applications/terminal.desktop").exists());
		// Checks that the installed directory does not grant write access to others.
		assertFalse(Files.getPosixFilePermissions(terminal.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void e_pacoteQueNaoEZipFalha() throws Exception {
		File pasta = new File(pacotes.getRoot(), "Instalador");
		pasta.mkdirs();
		// A .zip that is not a zip archive must make the install end with the support message.
		Files.write(new File(pasta, "corrompido.zip").toPath(), "não é um zip".getBytes());
		irParaOResumo(frame.getRdCaixa(), "3001", "12");

		avancar();

		assertEquals("Houve um problema com a instalação. Contacte o Suporte.", fecharDialogo());
	}

	@Test
	public void b_desinstalaCaixa() throws Exception {
		// a Bobina vai para a pasta temporária, aqui noutro sistema de arquivos (tmpfs), como costuma ser o /tmp
		new File(terminal, "Bobina").mkdirs();
		Files.write(new File(terminal, "Bobina/rolo1.txt").toPath(), "rolo".getBytes());
		// Saved so the finally block can restore it even when the dialog assert fails, keeping
		// later tests on the usual temp dir.
		String temporaria = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", "/dev/shm");
		// The selection is changed on the event thread, like the other Swing changes here.
		SwingUtilities.invokeAndWait(() -> frame.getRdDesinstalacao().setSelected(true));
		avancar();
		avancar();

		try {
			// The dialog is awaited only after this third click, which starts the uninstall.
			avancar();

			assertEquals("Aplicativo desinstalado com sucesso.", fecharDialogo());
		} finally {
			System.setProperty("java.io.tmpdir", temporaria);
		}
		// The backup keeps the Terminal/Bobina layout under the temp dir that was in effect during
		// the uninstall.
		File backup = new File("/dev/shm/Terminal/Bobina/rolo1.txt");
		assertEquals("rolo", new String(Files.readAllBytes(backup.toPath())));
		// Deletes the file, then Bobina, then Terminal, innermost first, because File.delete
		// removes only empty directories.
		backup.delete();
		backup.getParentFile().delete();
		backup.getParentFile().getParentFile().delete();
		assertEquals("Aplicativo desinstalado com sucesso.", frame.getLblInformacao1().getText());
		assertFalse(terminal.exists());
		assertFalse(new File("/usr/share/applications/terminal.desktop").exists());
	}

	@Test
	public void c_recusaCooperativaEPacVazios() throws Exception {
		// The first two clicks keep the preselected terminal type; the third tries to leave the
		// cooperative pane with both fields empty.
		avancar();
		avancar();

		avancar();
		assertEquals("Cooperativa inválida.", frame.getLblResumo().getText());

		SwingUtilities.invokeAndWait(() -> frame.getTxtCooperativa().setText("3001"));
		// With the cooperative filled but the PAC still empty, the next check fails and the wizard
		// stays on the same pane.
		avancar();
		assertEquals("PAC inválido.", frame.getLblResumo().getText());
		assertSame(frame.getJPaneCoop(), frame.getContentPane());
	}

	@Test
	public void d_semServidorOuSemPacoteFalhaEVoltaAoInicio() throws Exception {
		// No Correspondente package exists in the served folder, so this install fails.
		irParaOResumo(frame.getRdCorrespondente(), "3001", "12");
		avancar();
		assertEquals("Houve um problema com a instalação. Contacte o Suporte.", fecharDialogo());
		// After the failure dialog is closed the wizard returns to its first pane; polling waits
		// for that before starting over.
		while (frame.getContentPane() != frame.getJPaneInstallRepair()) {
			Thread.sleep(20);
		}
		irParaOResumo(frame.getRdCaixa(), "3001", "12");

		avancar();

		assertEquals("Houve um problema com a instalação. Contacte o Suporte.", fecharDialogo());
		while (frame.getContentPane() != frame.getJPaneInstallRepair()) {
			Thread.sleep(20);
		}
		assertEquals("Avançar", frame.getBtnAvancar().getText());
		// Even after a failed install, up.properties exists in the terminal folder and its porta
		// matches the configured port.
		Properties up = new Crypter().decriptarProperties(new File(terminal, "up.properties").getPath());
		assertEquals(SysUtil.getProperty("portaAt"), up.getProperty("porta"));
	}

	/**
	 * Clicks from the first pane to the summary: past the install/repair choice, then the terminal
	 * type, then the cooperative and PAC fields.
	 */
	private void irParaOResumo(JRadioButton tipo, String cooperativa, String pac) throws Exception {
		avancar();
		SwingUtilities.invokeAndWait(() -> tipo.setSelected(true));
		avancar();
		SwingUtilities.invokeAndWait(() -> {
			frame.getTxtCooperativa().setText(cooperativa);
			frame.getTxtPac().setText(pac);
		});
		avancar();
	}

	private void avancar() throws Exception {
		// invokeAndWait returns once the click handler has run on the event thread, not when work
		// it started elsewhere ends.
		SwingUtilities.invokeAndWait(() -> frame.getBtnAvancar().doClick());
	}

	/**
	 * Espera o diálogo que encerra a instalação ou a desinstalação e o fecha como o OK.
	 */
	private static String fecharDialogo() throws Exception {
		// Any showing JDialog is taken as the closing dialog, and the first component of its
		// content pane is cast to JOptionPane.
		while (true) {
			for (Window janela : Window.getWindows()) {
				if (janela instanceof JDialog && janela.isShowing()) {
					JOptionPane painel = (JOptionPane) ((JDialog) janela).getContentPane().getComponent(0);
					String mensagem = painel.getMessage().toString();
					// Setting OK as the option pane's value closes the dialog; the loop then waits
					// until it is hidden, so the next step sees the wizard again.
					SwingUtilities.invokeAndWait(() -> painel.setValue(JOptionPane.OK_OPTION));
					while (janela.isShowing()) {
						Thread.sleep(20);
					}
					return mensagem;
				}
			}
			Thread.sleep(50);
		}
	}
}
