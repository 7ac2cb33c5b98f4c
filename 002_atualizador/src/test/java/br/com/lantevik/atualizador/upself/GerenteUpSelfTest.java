package br.com.lantevik.atualizador.upself;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * O comando de serviço é /etc/init.d/<nomeServico>; o nome aponta, a partir de lá, para o script
 * substituto do serviço em stubs/init.d e para um comando que falha.
 */
public class GerenteUpSelfTest {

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
	public void comandoDoServicoQueFalha() throws Exception {
		GerenteUpSelf gerente = new GerenteUpSelf(aPartirDeInitD("/bin/false"), 1);

		assertFalse(gerente.desabilitaServico());
		assertFalse(gerente.habilitaServico());
	}
}
