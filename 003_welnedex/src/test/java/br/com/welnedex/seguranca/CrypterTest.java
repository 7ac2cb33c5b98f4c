/*
 * Checks Crypter round trips: a properties text encrypted to a file and read back as Properties,
 * records appended to one file, and long texts passed through the Base64 helpers with the
 * generated key. It also checks how each reading method handles input that is not Base64.
 */
package br.com.welnedex.seguranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrypterTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void propertiesGravadoComEncriptarVoltaComDecriptarProperties() throws Exception {
		String caminho = new File(pasta.getRoot(), "up.properties").getPath();
		String texto = "cooperativa=3001\npac=12\nterminal=\nurl=/ServidorIntegracaoAtualizacao/loginTerm\nhash=Q2FpeGE=\n";

		new Crypter().encriptar(caminho, texto);
		Properties p = new Crypter().decriptarProperties(caminho);

		// The file on disk must not contain the plain key names.
		assertFalse(new String(Files.readAllBytes(new File(caminho).toPath())).contains("cooperativa"));
		assertEquals(5, p.size());
		assertEquals("3001", p.getProperty("cooperativa"));
		assertEquals("12", p.getProperty("pac"));
		// An empty value comes back as an empty string, not null.
		assertEquals("", p.getProperty("terminal"));
		assertEquals("/ServidorIntegracaoAtualizacao/loginTerm", p.getProperty("url"));
		assertEquals("Q2FpeGE=", p.getProperty("hash"));
	}

	@Test
	public void encriptarFileDuasVezesGuardaAsDuasLinhas() throws Exception {
		String caminho = new File(pasta.getRoot(), "registro.txt").getPath();

		// Each call appends its text as a line of its own; decriptar returns both lines, each
		// ending in \n.
		new Crypter().encriptarFile(caminho, "linha1");
		new Crypter().encriptarFile(caminho, "linha2");

		assertEquals("linha1\nlinha2\n", new Crypter().decriptar(caminho));
	}

	@Test
	public void textoLongoVoltaPeloBase64EmVariasLinhas() throws Exception {
		Crypter crypter = new Crypter();
		// Longer than 76 characters, so the Base64 output is split over several lines.
		String texto = "Texto de configuração com mais de setenta e seis caracteres para quebrar a linha do Base64.";

		String cifrado = crypter.encryptString64(Crypter.generateKey(), texto);

		// generateKey is called again and must give a key that decrypts; the static decrypt
		// returns the same text without a key.
		assertEquals(texto, crypter.decryptString64(Crypter.generateKey(), cifrado));
		assertEquals(texto, Crypter.decrypt(cifrado));
	}

	@Test
	public void textoQueNaoEBase64() throws Exception {
		// decryptString64 returns null for text that is not Base64, while the static decrypt
		// returns such text unchanged.
		assertNull(new Crypter().decryptString64(Crypter.generateKey(), "senha=123"));
		assertEquals("senha=123", Crypter.decrypt("senha=123"));
		File arquivo = pasta.newFile("simples.txt");
		Files.write(arquivo.toPath(), "senha=123".getBytes());
		// decryptInputStream64 also returns null when the file holds plain text.
		assertNull(new Crypter().decryptInputStream64(Crypter.generateKey(), arquivo));
	}
}
