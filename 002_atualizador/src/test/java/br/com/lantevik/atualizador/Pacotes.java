/*
 * Writes update packages in the form the update code reads: an <id>.zip holding <id>/deploy.xml
 * and each file under <id>/, all deployed to $aplic$/lib. criar returns the zip, so tests can also
 * place it in .tmp or in a share folder.
 */
package br.com.lantevik.atualizador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Monta pacotes de atualização no formato que o atualizador lê: <id>.zip com <id>/deploy.xml e os
 * arquivos, cada um enviado para $aplic$/lib.
 */
public final class Pacotes {

	private Pacotes() {
	}

	/**
	 * @param nomesConteudos pares nome do arquivo, conteúdo
	 */
	public static File criar(File pasta, String id, String nomeAplicativo, Date dataProducao, String... nomesConteudos)
			throws IOException {
		// tamanho counts files, one per name and content pair: for "a.jar","x","b.txt","y" it is
		// 2. dataProducao is written with Date.toString.
		StringBuilder deploy = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pacote id=\"" + id
				+ "\" tamanho=\"" + nomesConteudos.length / 2 + "\" nomeAplicativo=\"" + nomeAplicativo
				+ "\" dataProducao=\"" + dataProducao + "\">\n");
		for (int i = 0; i < nomesConteudos.length; i += 2) {
			// Each id is the pair's index (0, 2, 4 and so on), and tamanho is the content's length
			// in characters; an odd number of arguments throws here.
			deploy.append("\t<arquivo id=\"" + i + "\" nome=\"" + nomesConteudos[i] + "\" versao=\"1.0\" tamanho=\""
					+ nomesConteudos[i + 1].length() + "\" diretorioDeploy=\"$aplic$/lib\"/>\n");
		}
		deploy.append("</pacote>\n");
		// Creates any missing folders so tests can target paths that do not exist yet.
		pasta.mkdirs();
		File zip = new File(pasta, id + ".zip");
		// try-with-resources closes the zip, so the archive is complete when criar returns.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			escrever(out, id + "/deploy.xml", deploy.toString());
			for (int i = 0; i < nomesConteudos.length; i += 2) {
				escrever(out, id + "/" + nomesConteudos[i], nomesConteudos[i + 1]);
			}
		}
		return zip;
	}

	private static void escrever(ZipOutputStream out, String nome, String conteudo) throws IOException {
		out.putNextEntry(new ZipEntry(nome));
		// Content is written as UTF-8 bytes.
		out.write(conteudo.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}
}
