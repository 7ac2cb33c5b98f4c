/*
 * Starts the installer through Instalador.main and checks the wizard it opens: the bundled
 * Terminal.zip under the working directory, the title, and the first pane with install selected.
 * It then checks that one click on Avançar reaches the terminal-type pane with Caixa preselected.
 */
package br.com.welnedex.instaladorstandalone.form;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.welnedex.instaladorstandalone.inicializar.Instalador;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class InstaladorTest {

	@Test
	public void abreOAssistenteEAvancaParaOsTiposDeTerminal() throws Exception {
		Instalador.main(new String[0]);
		// Fetches the frame that main opened through the singleton, so the asserts see the same
		// window.
		FrmSetup frame = FrmSetup.getInstance();

		assertTrue(new File(System.getProperty("user.dir"), "arquivos_instalar/Terminal.zip").exists());
		assertTrue(frame.getTitle().startsWith("Assistente de instalação da Plataforma de Caixa. (Versão: "));
		assertSame(frame.getJPaneInstallRepair(), frame.getContentPane());
		assertTrue(frame.getRdInstalacao().isSelected());

		SwingUtilities.invokeAndWait(() -> frame.getBtnAvancar().doClick());

		assertSame(frame.getJPaneTerminal(), frame.getContentPane());
		assertTrue(frame.getRdCaixa().isSelected());
		frame.dispose();
	}
}
