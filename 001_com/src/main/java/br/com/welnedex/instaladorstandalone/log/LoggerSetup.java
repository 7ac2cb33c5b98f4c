package br.com.welnedex.instaladorstandalone.log;

import org.apache.log4j.Logger;

/**
 * Log do instalador, sobre o log4j, com o nome da classe que registra.
 */
public class LoggerSetup {

	private Logger logger;

	/**
	 * Each instance logs under the log4j logger named after the given class, so every line shows
	 * which class wrote it.
	 */
	public LoggerSetup(Class<?> classe) {
		logger = Logger.getLogger(classe);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void error(String msg) {
		logger.error(msg);
	}
}
