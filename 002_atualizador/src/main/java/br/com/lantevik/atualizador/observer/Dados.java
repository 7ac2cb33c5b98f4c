package br.com.lantevik.atualizador.observer;

import java.util.Observable;

/**
 * Instância única que guarda o último objeto informado pelo atualizador (tamanho do pacote,
 * mensagem para o terminal ou exceção) e o progresso do download, avisando seus observadores a
 * cada mudança. É por ela que o aplicativo do terminal acompanha a atualização.
 */
public class Dados extends Observable {

	private static Dados instance;

	private Object objeto;

	/**
	 * The value starts at 0, so getValue has a value before any setValue call.
	 */
	private Integer value = 0;

	private Dados() {
	}

	/**
	 * The method is synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized Dados getInstance() {
		if (instance == null) {
			instance = new Dados();
		}
		return instance;
	}

	public void setObjeto(Object objeto) {
		this.objeto = objeto;
		// Without setChanged, Observable's notifyObservers does nothing.
		setChanged();
		notifyObservers(this.objeto);
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
		setChanged();
		notifyObservers(this.value);
	}
}
