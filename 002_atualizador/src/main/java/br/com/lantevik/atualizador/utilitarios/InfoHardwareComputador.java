/*
 * Builds a terminal identifier from the MAC bytes given by Util: they are written as hyphenated
 * hex, hashed with Util.SHA256, hex-encoded and cached.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.net.SocketException;

import org.apache.log4j.Logger;

public class InfoHardwareComputador {
	private String hashEVersao;

	private Logger logger = Logger.getLogger(InfoHardwareComputador.class);

	public String getHashTerminal() throws SocketException {
		try {
			if (hashEVersao == null) {
				logger.info("Capturando hash do terminal...");
				byte[] mac = Util.recuperaMacAddress();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
	                    // Each byte becomes two uppercase hex digits, with a hyphen between bytes,
	                    // so 0x0A and 0xFF give "0A-FF".
	                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
	            }
				hashEVersao = Util.stringHexa(Util.gerarHashTexto(sb.toString(), Util.SHA256));
				logger.info("Hash do terminal capturado -> " + hashEVersao);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Erro ao capturar hash do terminal.");
			// Every failure reaches callers as this SocketException. A failure before the hash is
			// stored leaves the field null, so the next call tries again.
			throw new SocketException("Erro ao capturar hash do terminal.");
		}
		return hashEVersao;
	}
}
