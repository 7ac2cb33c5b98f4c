/*
 * Holds shared string constants; the private constructor blocks instances.
 */
package br.com.lantevik.atualizador.utilitarios;

public final class Constantes {

	public static final String TODOS = "all";

	private Constantes() {
	}
}
