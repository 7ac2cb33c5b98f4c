package br.com.lantevik.atualizador.upself;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Executa operação para o reinício do serviço que executa a aplicação responsável pela atualização.
 *
 */
public class GerenteUpSelf {

	enum StatusServico {
		Start, Stop
	}
	
	/**
	 * imprime mensagens de retorno no console.
	 */
	private Logger logger;
	
	/**
	 * Indica se o processo de atualização finalizou (TRUE) ou não (FALSE).
	 */
	private boolean updateFinish;
	
	/**
	 * Indica se imprimirá mensagens de logs (informação/erro).  
	 */
	private int habilitarLogger;
	
	/**
	 * Nome referente ao serviço que será  disponibilizado.
	 */
	private String nomeServico;

	/**
	 * Método construtor da classe
	 * 
	 * @param nomeServico
	 *            Nome do serviço que será executado.
	 *            {@link GerenteUpSelf#nomeServico}
	 * 
	 * @param habilitarLog
	 *            indica que mensagens de logs serão mostradas no console. {@link GerenteUpSelf#habilitarLogger}
	 */
	public GerenteUpSelf(String nomeServico, int habilitarLog) {
		this.nomeServico = nomeServico;
		this.habilitarLogger = habilitarLog;
		logger = Logger.getLogger(GerenteUpSelf.class);
	}

	/**
	 * Comando para iniciar um serviço, de acordo com o sistema operacional utilizado.
	 * 
	 * @return Comando para iniciar um serviço.
	 */
	private String getComandoStart() {
		String comando = null;
		// Any os.name starting with "Windows" uses sc; every other system runs the init.d script.
		// For "GerenteAtualizador" this gives "sc start GerenteAtualizador" or
		// "/etc/init.d/GerenteAtualizador start".
		if (sistemaOperacionalUtilizado().startsWith("Windows"))
			comando = "sc start " + nomeServico;
		else
			comando = "/etc/init.d/" + nomeServico + " start";
		return comando;
	}

	/**
	 * Comando para parar um serviço, de acordo com o sistema operacional utilizado.
	 * 
	 * @return Comando para parar um serviço.
	 */
	private String getComandoStop() {
		String comando = null;
		if (sistemaOperacionalUtilizado().startsWith("Windows"))
			comando = "sc stop " + nomeServico;
		else
			comando = "/etc/init.d/" + nomeServico + " stop";
		return comando;
	}



	/**
	 * Desabilita o serviço configurado em {@link GerenteUpSelf#nomeServico}.
	 * 
	 * @return Se o serviço foi desativado: <b>TRUE</b> senão: <b>FALSE</b>.
	 */
	public boolean desabilitaServico() {

		boolean service = false;
		try {
			// The command is split on single spaces, so a service name containing a space becomes
			// several arguments.
			logar("Desabilitando o serviço...");

			// Cria o processo para executar o comando para parar o serviço; a saída dele é descartada.
			Process run = new ProcessBuilder(getComandoStop().split(" ")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Discarding the output keeps the child from blocking on a full pipe. waitFor below
			// still blocks until the command exits, whatever this 5 s pause.
			criaSleep(5000L);

			// Armazena o código de saída do comando, esperando que ele termine.
			Integer saida = run.waitFor();
			run.destroy();

			// Exit codes 0 and 2 count as success. Any other code returns false without a log
			// line.
			switch (saida) {
				case 0:
					logar("O serviço " + nomeServico + " foi parado.");
					service = true; // indica que o serviço foi desabilitado com sucesso.
					break;
				case 2:
					logar("O serviço " + nomeServico + " já está parado.");
					service = true;
					break;
			}

		} catch (IOException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		}
		return service;
	}

	/**
	 * Habilita o serviço configurado em {@link GerenteUpSelf#nomeServico}.
	 * 
	 * @return Se o serviço foi habilitado: <b>TRUE</b> senão: <b>FALSE</b>.
	 */
	public boolean habilitaServico() {
		boolean service = false;
		try {
			Process run = new ProcessBuilder(getComandoStart().split(" ")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			criaSleep(5000L);

			Integer saida = run.waitFor();
			run.destroy();

			// Same rule as desabilitaServico: only 0 and 2 count as success.
			switch (saida) {
				case 0:
					logar("O serviço " + nomeServico + " foi iniciado.");
					service = true;
					break;
				case 2:
					logar("O serviço " + nomeServico + " já está iniciado.");
					service = true;
					break;
			}

		} catch (IOException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		}
		return service;
	}

	public static void main(String[] args) {

		// Stops and then starts the fixed service with logging on. The start is attempted even
		// when the stop reported false.
		String nomeProcesso = "GerenteAtualizador"; //Nome do serviço que o GerenteAtualizador irá atualizar.
		int habLogger = 1;
		
		GerenteUpSelf manager = new GerenteUpSelf(nomeProcesso, habLogger);

		manager.logar("Desabilitando o serviço: " + nomeProcesso + " - método main()");
		
		manager.desabilitaServico(); // Desabilita o serviço do GerenteAtualizador.
		// Adds another 5 s on top of the pause inside desabilitaServico.
		manager.criaSleep(5000L);
		manager.habilitaServico(); // Habilita o serviço do GerenteAtualizador.

		try {
			manager.logar("Finalizando o serviço de atualização do Atualizador");
			manager.finalize();
		} catch (Throwable e) {
			manager.logar(e.getCause());
			manager.logger.error(e);
		}
		manager = null;
	}

	/**
	 * Exibe mensagens no console.
	 * 
	 * @param msg
	 *            Mensagens que serão exibidas no console.
	 */
	private void logar(Object msg) {
		// Only the value 1 enables these messages. Errors sent through logger.error are logged
		// regardless.
		if (habilitarLogger == 1)
			logger.info(msg);
	}

	/**
	 * Recupera o valor booleano da variável {@link GerenteUpSelf#updateFinish}.
	 * 
	 * @return Se o processo de atualização foi finalizado com sucesso: <b>TRUE</b> senão: <b>FALSE</b>.
	 */
	public boolean isUpdateFinish() {
		return updateFinish;
	}

	/**
	 * Define o valor booleano para a variável {@link GerenteUpSelf#updateFinish}.
	 * 
	 * @param updateFinish
	 *            Atribuí o valor booleano para a variável da classe.
	 */
	public void setUpdateFinish(boolean updateFinish) {
		this.updateFinish = updateFinish;
	}

	/**
	 * Recupera os atributos do sistema operacional utilizado.
	 * 
	 * @return String com o nome do sistema.
	 */
	public String sistemaOperacionalUtilizado() {
		// Reads the standard os.name property, for example "Windows 10" or "Linux".
		return System.getProperties().get("os.name").toString();
	}

	/**
	 * Insere uma pausa no processo conforme especificado pelo parâmetro.
	 * 
	 * @param time
	 *            Tempo em milisegundos para a pausa no processo.
	 */
	public void criaSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			logger.error(e);
		}
	}
}
