package br.com.lantevik.atualizador.upself;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * O comando de serviço é /etc/init.d/<nomeServico>; o nome aponta, a partir de lá, para o script
 * substituto do serviço em stubs/init.d e para um comando que falha.
 */
public class GerenteUpSelfTest {

	/**
	 * Puts "../.." before the canonical path, so /etc/init.d/ + name leads back to the file, e.g.
	 * /etc/init.d/../../bin/false.
	 */
	private static String aPartirDeInitD(String caminho) throws Exception {
		return "../.." + new File(caminho).getCanonicalPath();
	}

	@Test
	public void paraEIniciaOServico() throws Exception {
		GerenteUpSelf gerente = new GerenteUpSelf(aPartirDeInitD("../../stubs/init.d/GerenteAtualizador"), 1);

		assertTrue(gerente.desabilitaServico());
		assertTrue(gerente.habilitaServico());
	}

	@Test
	public void comandoQueAindaRodaDepoisDaPausaEEsperado() throws Exception {
		File lento = new File(System.getProperty("java.io.tmpdir"), "servico-lento");
		// The script still runs after the pause. Success means the command is waited for, not
		// dropped.
		Files.write(lento.toPath(), "#!/bin/sh\nsleep 6\n".getBytes());
		lento.setExecutable(true);
		try {
			assertTrue(new GerenteUpSelf(aPartirDeInitD(lento.getPath()), 1).desabilitaServico());
		} finally {
			lento.delete();
		}
	}

	@Test
	public void comandoDoServicoQueFalha() throws Exception {
		GerenteUpSelf gerente = new GerenteUpSelf(aPartirDeInitD("/bin/false"), 1);

		assertFalse(gerente.desabilitaServico());
		assertFalse(gerente.habilitaServico());
	}
}
