package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.actions.ActionControleDeploy;
import br.com.lantevik.atualizador.actions.ActionPacoteServidorInterno;
import br.com.lantevik.atualizador.comunicacao.Comunicacao;
import br.com.lantevik.atualizador.deploy.Arquivo;
import br.com.lantevik.atualizador.deploy.ArquivoDeploy;
import br.com.lantevik.atualizador.exception.AtualizadorException;
import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.integracao.IIntegracao;
import br.com.lantevik.atualizador.observer.Dados;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.ITransferenciaListener;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.InfoHardwareComputador;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.lantevik.atualizador.utilitarios.XmlArquivo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipException;

import org.apache.log4j.Logger;

/**
 * A classe <code>Atualizador<code> é responsável pela cópia do <code>pacote de deploy<code> para o terminal, fazendo, para isso, todo o tratamento necessário para a transferência do <code>pacote<code> no terminal (cliente),
 * que envolve a notificação no status de cada transferência e a leitura da lista de objetos para efetuar o deploy, de acordo com o contexto em questão e as possíveis ações que podemos executar sobre cada objeto.
 * <p>
 * Uma <code>atualização</code> de um aplicativo pode ser composta por diversos objetos. 
 * No final da transferência é informado ao sistema central que o terminal está com a versão atualizada do <code>objeto</code>.
 * <p>
 * Sempre que ocorrer uma transferência, é notificado para todos os observadores está ocorrendo uma cópia. <code>Lembrando que somente fará a cópia do objeto para o terminal se houver arquivo para a mesma<code>.
 * <p>
 * Além de ter objetos, toda atualização tem uma informação importante que é o <code> status de autenticação do terminal </code>, que é a liberação do mesmo para fazer a cópia dos arquivos.
 */
public class Atualizador implements Runnable, IAtualizadorEvent, ITransferenciaListener{
	
	private static final String ERRO_UPDATE_ATUALIZADOR = "Erro ao updateAtualizador";

	/**
	 * Define a situação de uma atualização<p>
	 * <i>ATUALIZADO:<i> Quando já foi baixado o objeto no terminal<br>
	 * <i>BAIXANDO:<i> Status de quando o objeto já iniciou o download mas ainda não terminou o mesmo<br>
	 * <i>PRONTO:<i> Quando o objeto já terminou o download  para poder executar a troca de arquivo<br>
	 * @see      IAtualizadorEvent
	 */
	public enum StatusTerminal{
		BAIXANDO(1),PRONTO(2),ATUALIZADO(3);

		private int codigo;
		
		StatusTerminal(int codigo){
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}
		
	}
	
	/**
	 * Guarda o id de atualização
	 */
	private String id;
	/**
	 * Nome da aplicação que está sendo executada
	 */
	private String nomeAplicativo;
	/**
	 * Data que foi feita a cópia do objeto
	 */
	private Date dataDownload;
	/**
	 * Guarda o nome do aplicativo de atualização
	 */
	private String nomeAplicativoUpdater;
	/**
	 * Estado do objeto no terminal
	 */
	private StatusAtualizacao status;
	
	private int voltarVersao;
	/**
	 * Classe com a lógica para transferencia dos arquivos disponiveis
	 */
	private Comunicacao comunicacao;
	/**
	 * Define a forma com como será baixado os arquivos
	 */
	private int tipoComunicacao;
	/**
	 * Origem de todos os arquivos
	 */
	private String urlOrigem;
	/**
	 * Instancia do controle de download do Servidor de Arquivos e o Terminal Servidor Local (Se houver)
	 */
	private ITransferencia transferencia;
	/**
	 * Host de download do arquivo Servidor de Arquivos
	 */
	private String host;
	/**
	 * Porta de download do arquivo Servidor de Arquivos
	 */
	private int portaCom;
	/**
	 * Guarda as informações do nome e valor de cada arquivo a ser atualizado
	 */
	private List<ArquivoControle> arquivoControle;
	
	private Boolean monitor = false;
	/**
	 * Flag que informa que o terminal está sendo liberado para atualização
	 */
	private boolean statusLogin;
	/**
	 * Conexão com o autenticador para uma parametrização de todos os dados do terminal
	 */
	private HttpURLConnection conexao;
	/**
	 * Classes ouvintes que são notificadas do estado da atualização
	 */
	private List<IAtualizadorListener> lista = new ArrayList<IAtualizadorListener>();
	/**
	 * Propriedades do terminal
	 */
	private Properties propriedadesTerminal;
	/**
	 * hash utilizado para autenticar a transferencia.
	 */
	private String hashTerminal;
	
	/**
	 * Armazena o nome do terminal_servidor do terminal que baixou o pacote.
	 */
	private String nomeTerminalServidor;
	/**
	 * Armazena a lista de terminais que estão atualizados e contem um pacote para baixar de acordo com a cooperativa e PAC.
	 */
	private List<String> listaTerminaisAtualizadosCoopPac;
	
	/**
	 * Número do terminal lido das propriedades do terminal
	 */
	private String numeroTerminal;
	
	/**
	 * Serve para armazenar o n. de tentativas de baixar o arquivo do terminal servidor local
	 */
	private int tentativas;
	/**
	 * Instancia responsavel pela integração do gerenteAtualizador para o Aplicativo
	 */
	private IIntegracao integrador;
	/**
	 * Classe que monta as informaçoes do computador e gera o Hash
	 */
	private InfoHardwareComputador identificadorComputador;
	/**
	 * Indica que a atualização está sendo feita em contingência
	 */
	private boolean atualizacaoContingencia = false;
	/**
	 * Versão do aplicativo
	 */
	private String versaoApp;
	/**
	 * Indica se o aplicativo deve ser reiniciado no deploy
	 */
	private boolean reiniciar;
	/**
	 * Versão do aplicativo atualizador
	 */
	private String versaoAppAtualizador;
	/*
	 * Guarda os hash das versões usadas na atualização em contingência, no formato hash|aplicativo
	 */
	private List<String> hashVersaoContingencia;
	/**
	 * Faz o gerenciamento de todos os arquivos que serão baixados
	 */
	private ArquivoControle ac = new ArquivoControle();
	/**
	 * Logger da classe
	 */
	private Logger logger;
	
	/**
	 * Contrutor vazio
	 */
	public Atualizador() {
		logger = Logger.getLogger(Atualizador.class);
	}
	
	/**
	 * Carrega as propriedades do terminal
	 * e tambem carrega a url de conexão e o tipo de protocolo usado para a mesma. 
	 * @param properties é o arquivo de configurações do terminal
	 */
	public Atualizador(Properties properties,IIntegracao integracao,String idArquivoAtualizar,InfoHardwareComputador identifyComputer) {
		// parseInt throws NumberFormatException when "tipoComunicacao" or "porta" is missing or
		// not numeric. init() runs last because it reads the fields set here.
		this.tipoComunicacao = Integer.parseInt(properties.getProperty("tipoComunicacao"));
		this.id = idArquivoAtualizar;
		this.host = properties.getProperty("host");
		this.urlOrigem = properties.getProperty("url");
		this.portaCom = Integer.parseInt(properties.getProperty("porta"));
		this.propriedadesTerminal = properties;
		this.integrador = integracao;
		this.identificadorComputador = identifyComputer;
		this.logger = Logger.getLogger(Atualizador.class);
		init();
	}

	/**
	 * Monta a comunicação e gera o hash do terminal a partir da cooperativa e do PAC.
	 */
	private void init() {
		try {
			// init runs from the constructor before setNomeAplicativo can be called, so
			// nomeAplicativo is still null here. It is passed to comunicacao again in
			// autenticarServidor.
			this.comunicacao = new Comunicacao(portaCom,identificadorComputador.getHashTerminal(),this.nomeAplicativo);
			this.comunicacao.montaComunicacao(tipoComunicacao, id, urlOrigem, host);
		} catch (SocketException e) {
			logger.error(e.getMessage());
		}
		this.arquivoControle = new ArrayList<ArquivoControle>();
		String cooperativa = Util.removeCaracter(propriedadesTerminal.getProperty("cooperativa"),"0",0);
		String pac = propriedadesTerminal.getProperty("pac");
		// The "pac" property must be present, or this throws NullPointerException. "00" and "0"
		// both become "0", so either spelling gives the same hash.
		if (!(pac.equals("00") || pac.equals("0"))) {
			pac = Util.removeCaracter(pac,"0",0);
		}else{
			pac = "0";
		}
		// The hash is SHA-256 over the plain concatenation, rendered as hex. For example,
		// cooperativa "12" and pac "3" hash the text "123".
		this.hashTerminal = Util.stringHexa(Util.gerarHashTexto(cooperativa+pac,Util.SHA256));
		
		logger.info("Gerando hash com Cooperativa e Pac");
		logger.info("Cooperativa               : "+cooperativa);
		logger.info("Pac                       : "+pac);
		logger.info("Hash                      : "+this.hashTerminal);
		this.numeroTerminal = propriedadesTerminal.getProperty("terminal");
	}
	

	/**
	 * Verifica se tem atualizações a serem baixadas, liberando os dados.
	 * Se o login redirecionou para um aplicativo que não era o aplicativo solicitado,
	 * a conexão é fechada e refeita novamente
	 * @throws IOException
	 */
	public void autenticarServidor() throws IOException{
		boolean excessao = true;
		Properties camposServidor;
		String nomeAppResposta = "";
		logger.info("######################################");
		logger.info("Verificando existência de atualização.");
		try {
			conexao = integrador.abrirConexaoURL(hashTerminal,nomeAplicativo,identificadorComputador.getHashTerminal());
			camposServidor = integrador.recuperaCamposServidor();
			String hashServidor = camposServidor.getProperty("hash");
			// The package id from the server must name a zip directly inside TEMP_DIR. An absent
			// or empty hash skips this check and leads to statusLogin being false below.
			if(hashServidor != null && !hashServidor.isEmpty() && !isIdDentroDiretorioTemp(hashServidor)){
				statusLogin = false;
				throw new IOException("Identificador de atualização inválido: "+hashServidor);
			}
			this.id = hashServidor;
			nomeTerminalServidor = camposServidor.getProperty("servidor");
			listaTerminaisAtualizadosCoopPac = montaListaTerminaisAtualizados(camposServidor.getProperty("listaServidores"));
			// If voltarVersao is absent it becomes 0. A non-numeric value throws
			// NumberFormatException, which is not caught here, and finally still sends EXCESSAO
			// because excessao is still true.
			setVoltarVersao((camposServidor.getProperty("voltarVersao") != null)?Integer.parseInt(camposServidor.getProperty("voltarVersao")):0);
			nomeAppResposta = camposServidor.getProperty("app");
			setNomeAplicativoUpdater(camposServidor.getProperty("appUpdater"));
			Util.setDataServidor(camposServidor.getProperty("data"));
			comunicacao.setConexao(conexao);
			comunicacao.setId(id);
			comunicacao.setIntegracao(integrador);
			comunicacao.setNomeAplicativo(nomeAplicativo);
			if(nomeAppResposta !=null && !nomeAppResposta.isEmpty()){
				// The recursive call overwrites id, server name, list and flags. This call then
				// continues and sets statusLogin from the id the recursive call stored.
				if(!nomeAppResposta.equals((this.nomeAplicativo))){//Serve para verificar se o login redirecionou para um aplicativo que não era o aplicativo solicitado
					logger.info("Existe uma sessão aberta e será fechada.");
					fecharConexaoStream(ArquivoControle.StatusArquivo.PRONTO);
					autenticarServidor();//Abre a comunicação novamente
				}
			}
			if (id != null && !id.equals("")) {
				statusLogin = true;
				logger.info("Exite atualização para o aplicativo");
			}else{
				statusLogin = false;
				logger.info("Não existe atualização.");
			}
			logger.info("######################################");
			excessao = false;
		} catch (IOException e) {
			String msg = "A conexão foi recusada. \n"+e.getMessage();
			logger.error(msg, e);
			return;
		}finally{
			if(excessao){
				notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
			}
		}
	}
	
	/**
	 * Verifica se o pacote identificado pelo id fica diretamente no diretório temporário.
	 * @param idArquivo id do pacote
	 * @return true se o pacote fica no diretório temporário
	 * @throws IOException
	 */
	private boolean isIdDentroDiretorioTemp(String idArquivo) throws IOException{
		// Canonical paths resolve "..", "." and links before comparing. For example, id "../x"
		// resolves to TEMP_DIR's parent and id "a/b" to TEMP_DIR/a, so both return false.
		File base = new File(ITransferencia.TEMP_DIR).getCanonicalFile();
		File arquivo = new File(base, idArquivo + ".zip").getCanonicalFile();
		return base.equals(arquivo.getParentFile());
	}
	
	/**
	 * Abrir comunicacao para troca de dados
	 */
	public void conectarStream(){
		transferencia = comunicacao.estabelecerConexao();
		transferencia.setHashTerminal(hashTerminal);
		transferencia.setId(id);
		logger.info("Conexão realizada com sucesso.");
	} 
	
	/**
	 * Encerra a conexao entre o servidor e terminal, enviando
	 * seu status dela
	 */
	public void fecharConexaoStream(ArquivoControle.StatusArquivo status){
		comunicacao.fecharConexao(hashTerminal);
		logger.info("Conexão foi fechada com sucesso. Status da atualização: "+status);
	} 
	
	/**
	 * Inicia os serviços do atualiza. Sempre que for iniciar o tratamento de algum objeto, deve-se primeiramente notificar se o status está pronto para download, depois é que se tato fazer
	 * a cópia de dados do objeto para o repositório local.
	 */
	public void executar() throws AtualizadorException{
		// statusLogin comes from autenticarServidor, which must run first. Without it, only zips
		// already in TEMP_DIR are deployed, and not at all in contingency mode.
		if(statusLogin){
			/**
			 * Realiza a cópia dos arquivos para o repositório local 
			 */
			if(realizaTransferencia()){
				notificaStatusAtualizacao(ArquivoControle.StatusArquivo.PRONTO);
				try {
					if(realizarAtualizacao()){
						notificaStatusAtualizacao(ArquivoControle.StatusArquivo.FINALIZADO);
					}
				} catch (AtualizadorException e) {
					logger.error(e.getMessage());
					// The zip is removed after a failed deploy so the next run downloads it again
					// instead of redeploying the same file.
					Util.removeArquivoZIPDeploy(id);
					notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
					Dados dados = Dados.getInstance();
					dados.setObjeto(e);
				}catch (IOException e) {
					logger.error("Erro ao realizaTransferencia "+id+".\n"+e);
					// This branch removes the zip and hands the error to Dados but sends no
					// EXCESSAO notification.
					Util.removeArquivoZIPDeploy(id);
					Dados dados = Dados.getInstance();
					dados.setObjeto(e);
				}
			}else{
				notificaStatusAtualizacao(ArquivoControle.StatusArquivo.EXCESSAO);
			}
		}else{
			/*
			 * Faz a atualização dos pacotes pendentes que estiverem na pasta dos zips do
			 * gerente atualizador.
			 */
			if(!isAtualizacaoContingencia()){
				try {
					realizarAtualizacaoPendente();
				} catch (ZipException e) {
					logger.error(e.getMessage());
				} catch (IOException e) {
					logger.error(e.getMessage());
					
				}
			}
			logger.info("Finalizando atualização pendente...");
		}
	}
	
	/**
	 * Desativa a trava e libera quem aguarda pelo monitor.
	 */
	private void desativaMonitor(){
		synchronized (monitor) {
			monitor.notifyAll();
		}
		monitor = false;
		monitor();
	}
	
	/**
	 * Aguarda enquanto o monitor estiver ativo.
	 */
	private void monitor(){
		if(monitor){
			try {
				while(monitor){
					wait();
					monitor = false;
				}
			} catch (InterruptedException e) {
				logger.error(e);
			}
		}
	}
	
	/**
	 * Verifica se o arquivo precisa ser baixado do servidor remoto ou servidor local (terminal servidor)
	 * e receber resultado se o download foi ou não realizado
	 * @return status do download
	 * @throws AtualizadorException 
	 */
	public boolean realizaTransferencia() throws AtualizadorException{
		boolean pacotesOK = false;
		// A zip already in TEMP_DIR is reused only if its CRC is valid. A corrupt one is deleted,
		// and this pass then goes straight to the remote server without trying local servers.
		if(XmlArquivo.existeArquivoTmp(id)){
			if (Util.isValidCRCZip(new File(ITransferencia.TEMP_DIR + File.separator + id + ".zip"))) {
				logger.info("O Arquivo " + id + "  já foi baixado");
				pacotesOK = true;
			} else {
				Util.removeArquivoZIPDeploy(id);
			}
		}else{
			pacotesOK = baixandoServidorLocal(pacotesOK);
		}
		if(pacotesOK){
			return pacotesOK;
		}
		try {
			logger.info("Baixando do servidor remoto");
			conectarStream();
			try {
				pacotesOK = transferencia.receberPacotes();
			} catch (FileNotFoundException e) {
				logger.error(e);
			} catch (IOException e) {
				logger.error(e);
			}
		} catch (TransferenciaException e) {
			logger.error(e);
			// só tenta de novo enquanto resta um terminal servidor local a tentar
			if((listaTerminaisAtualizadosCoopPac == null && nomeTerminalServidor == null) || pacotesOK){
				return pacotesOK;
			}else{
				// Each retry passes through baixandoServidorLocal again. That method nulls the
				// list after one pass, and nulls nomeTerminalServidor when the package is absent
				// or after the retry counter passes 3.
				return realizaTransferencia();
			}
		}
			
		return pacotesOK;
	}
	/**
	 * Tenta baixar o pacote dos terminais servidores locais.
	 * @param pacotesOK
	 * @return se o pacote foi baixado de um terminal servidor local
	 */
	public boolean baixandoServidorLocal(boolean pacotesOK){
		/**
		 * Fazer download do terminal servidor local da cooperativa e o Pac caso exista
		 * Faz um for para tentar baixar de todos os pacotes ja atualizados de acordo com cooperativa e PAC
		 */
		if(listaTerminaisAtualizadosCoopPac !=null && !listaTerminaisAtualizadosCoopPac.isEmpty()){
			ActionPacoteServidorInterno act;
			for (String terminalServerAtualizado : listaTerminaisAtualizadosCoopPac) {
				// A terminal never tries to download from itself.
				if(terminalServerAtualizado.equals(Util.recuperaNomeComputador())){
					continue;
				}
				try {
					logger.info("Tentando baixar do servidor local ==> "+terminalServerAtualizado);
					act = new ActionPacoteServidorInterno(id, terminalServerAtualizado);
					if(act.verificarExistenciaPacote()){
						pacotesOK = act.baixarPacote();
						
						if(!pacotesOK){
							logger.info("Pacote "+id+" não existe no terminal servidor ==> "+terminalServerAtualizado);
						} else {
							break;
						}
					}
				} catch (IOException e) {
					logger.error(e);
				}
			}
			// The list is walked only once. Nulling it sends the next call, such as the retry in
			// realizaTransferencia, to nomeTerminalServidor instead.
			listaTerminaisAtualizadosCoopPac = null;
		}else if(nomeTerminalServidor != null && !nomeTerminalServidor.equals(Util.recuperaNomeComputador())){
			try {
				logger.info("Tentando baixar do servidor local ==> "+nomeTerminalServidor);
				ActionPacoteServidorInterno act = new ActionPacoteServidorInterno(id, nomeTerminalServidor);
				if(!act.verificarExistenciaPacote()){
					logger.info("Pacote "+id+" não existe no terminal servidor ==> "+nomeTerminalServidor);
					nomeTerminalServidor = null;
				}else{
					pacotesOK = act.baixarPacote();
					if(!pacotesOK){
						/**
						 * Esgotadas as tentativas de download, limpa o campo para usar o servidor remoto;
						 */
						if(tentativas > 3){
							nomeTerminalServidor = null;
							tentativas = 0;
						}else{
							tentativas++;
							logger.info("Tentando baixar do servidor local pela "+tentativas+"º vez");
						}
					}
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
		return pacotesOK;
	}
	
	/**
	 * É feio o realização do deploy do pacote transferido.
	 * return status da atualização
	 * @throws ZipException
	 * @throws IOException
	 * @throws AtualizadorException 
	 */
	public synchronized boolean realizarAtualizacao() throws ZipException, IOException, AtualizadorException{
		boolean result = false;
		// A non-zero voltarVersao skips the already-updated check, so a package marked as updated
		// is deployed again. Contingency mode also skips it.
		if(getVoltarVersao()==0){
			if(XmlArquivo.isArquivoAtualizado(id) && !isAtualizacaoContingencia()){
				logger.info("Arquivo já atualizado: ID ==> "+id);
				return result;
			}
		}
		result =realizarDeploy(id);
		/**
		 * reinicia o atualizador quando o aplicativo atualizado é o próprio atualizador
		 */
		if(result && this.nomeAplicativo.equals(getNomeAplicativoUpdater())){
			updateAtualizador();
			return result;
		}
		return result;
	}
	
	/**
	 * É feio o realização do deploy do pacote transferido.
	 * return status da atualização
	 * @throws ZipException
	 * @throws IOException
	 * @throws AtualizadorException 
	 */
	public synchronized boolean realizarAtualizacaoPendente() throws ZipException, IOException, AtualizadorException{
		boolean result = false;
		File listaArquivoZip = new File(ITransferencia.TEMP_DIR+File.separator);
		logger.info("Verificando se existe atualização pendente...");
		if(listaArquivoZip != null){
			File[] arquivos = listaArquivoZip.listFiles();
			if(arquivos == null){
				return result;
			}
			for (File f : arquivos) {
				if(f.isFile()){
					// The id is the file name up to the first dot: "abc.zip" gives "abc". Every
					// file in TEMP_DIR must contain a dot, or substring throws.
					String idFile = f.getName().substring(0, f.getName().indexOf("."));
					if(getVoltarVersao() == 0){
						if(XmlArquivo.isArquivoAtualizado(idFile)){
							logger.info("Arquivo já atualizado: ID ==> "+idFile);
							continue;
						}
					}
					result = realizarDeploy(idFile);
					logger.info("Atualização pendente realizada com sucesso.");
					// id is set to the last deployed package, so later notifications refer to it.
					// result reflects only the last file deployed.
					this.id = idFile;
					/**
					 * reinicia o atualizador quando o aplicativo atualizado é o próprio atualizador
					 */
					if(this.nomeAplicativo.equals(getNomeAplicativoUpdater())){
						updateAtualizador();
						// The loop stops here because updateAtualizador has started a process to
						// restart the updater.
						return result;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * É feio o realização do deploy do pacote transferido.
	 * return status da atualização
	 * @throws ZipException
	 * @throws IOException
	 * @throws AtualizadorException 
	 */
	public synchronized boolean realizarAtualizacaoPendenteContingencia() throws ZipException, IOException, AtualizadorException{
		boolean result = false;
		File listaArquivoZip = new File(ITransferencia.TEMP_DIR+File.separator);
		logger.info("Verificando se existe atualização pendente em contingência...");
		if(listaArquivoZip != null){
			// A null hash list counts as success with nothing to deploy.
			if (getHashVersaoContingencia() == null)
				return true;
			File[] arquivos = listaArquivoZip.listFiles();
			if(arquivos == null){
				return result;
			}
			for (String idVersao : getHashVersaoContingencia()) {
				// Each entry must contain '|', or substring throws. For example, "ab12|App" gives
				// hash "ab12" and app "App".
				String hash = idVersao.substring(0,idVersao.indexOf('|')); 
				String nApp = idVersao.substring(idVersao.indexOf('|')+1,idVersao.length()); 
				for (File f : arquivos) {
					//se conteudo no hash (hash tipo0 vs tipo1)
					//se o nome do aplicativo do versoes for o mesmo nome do arquivo
					if(f.isFile() && f.getName().contains(hash) && getNomeAplicativo().equalsIgnoreCase(nApp)){
						String idFile = f.getName().substring(0, f.getName().indexOf("."));
						result = realizarDeploy(idFile);
						logger.info("Atualização pendente realizada com sucesso.");
						this.id = idFile;
						/**
						 * reinicia o atualizador quando o aplicativo atualizado é o próprio atualizador
						 */
						if(this.nomeAplicativo.equals(getNomeAplicativoUpdater())){
							updateAtualizador();
							return result;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Notifica o sistema central se o terminal está atualizado ou não.
	 * @param statusTerminal status do terminal
	 */
	public synchronized boolean notificaAtualizacaoCliente(StatusTerminal statusTerminal){
		return comunicacao.updateTerminal(hashTerminal,statusTerminal,id,numeroTerminal);
	}
	
	
	/**
	 * Este metodo é usado na geração do arquivo de controle da atualização que após a leitura dos pacotes de deploy, onde eles serão ordenados e preparados para serem copiados as suas respectivas pastas.
	 * <code>Assim que o pacote estiver pronto é feito o deploy de todos
	 * @param arquivoDeploy <code> lista que carregará todos os pacotes que serão copiados<code>
	 */
	private void gerarArquivoControle(ArquivoDeploy arquivoDeploy){
		for (Arquivo a : arquivoDeploy.getArquivos()) {
			// One entry is appended per file in the package. The list is never cleared here, so it
			// accumulates across deploys, and the field ac ends up holding the last entry.
			ac = new ArquivoControle();
			ac.setBytesBaixados(a.getTamanho());
			ac.setDataInicio(new Date());
			ac.setDataUltimoAcesso(new Date());
			ac.setId(a.getId());
			ac.setNomeArquivo(a.getNome());
			ac.setStatusArquivo(null);
			ac.setVersao(a.getVersao());
			ac.setVersaoAnterior("");
			getArquivoControle().add(ac);
		}
	}

	/**
	 * Desativa o monitor quando a transferencia estiver pronta
	 */
	public void notificaTransferencia(String idArquivo, ArquivoControle.StatusArquivo statusArquivo) {
		// Only PRONTO releases the monitor. Every other status is ignored.
		if(statusArquivo==ArquivoControle.StatusArquivo.PRONTO){
			desativaMonitor();
		}
		
	}
	
	/**
	 * É o run da class thread onde dele chamará o metodo executar.
	 */
	public void run() {
		try {
			executar();
		} catch (AtualizadorException e) {
			logger.error(e);
		}
		
	}
	
	/**
	 * Para de partir notificações ao listener.
	 */
	public void deregister(IAtualizadorListener listener) {
		lista.remove(listener);
		
	}
	
	/**
	 * Notifica todos os observers.
	 */
	public void notificaStatusAtualizacao(ArquivoControle.StatusArquivo status) {
			// Listeners are iterated directly. Registering or deregistering from inside a callback
			// throws ConcurrentModificationException.
			for (IAtualizadorListener l : lista) {
				l.notificaListenersAtualizacao(status, this);
			}
		}
	
	/**
	 * Faz referencia a um objeto listener
	 */
	public void register(IAtualizadorListener listener) {
		lista.add(listener);
		
	}

	/**
	 * @return the arquivoControle
	 */
	public List<ArquivoControle> getArquivoControle() {
		return arquivoControle;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @return the dataDownload
	 */
	public Date getDataDownload() {
		return dataDownload;
	}

	/**
	 * @param dataDownload the dataDownload to set
	 */
	public void setDataDownload(Date dataDownload) {
		this.dataDownload = dataDownload;
	}

	/**
	 * @return the nomeAplicativo
	 */
	public String getNomeAplicativo() {
		return nomeAplicativo;
	}

	/**
	 * @param nomeAplicativo the nomeAplicativo to set
	 */
	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the conexao
	 */
	public URLConnection getConexao() {
		return conexao;
	}

	/**
	 * @return the integrador
	 */
	public IIntegracao getIntegrador() {
		return integrador;
	}

	/**
	 * @return the status
	 */
	public StatusAtualizacao getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(StatusAtualizacao status) {
		this.status = status;
	}
	
	/**
	 * Monta a lista que contem os terminais servidores atualizados do cliente de um PAC especifico
	 * @param listaServidores nomes dos servidores separados por virgula
	 * @return lista de servidores ou null se nao houver lista
	 */
	private List<String> montaListaTerminaisAtualizados(String listaServidores){
		List<String> retorno = null;
		if(listaServidores!=null){
			retorno = new ArrayList<String>();
			// The split does not trim. For example, "a, b" gives "a" and " b", and an empty string
			// gives one empty name.
			for (String s : listaServidores.split(",")) {
				retorno.add(s);
			}
		}
		return retorno;
	}


	/**
	 * Realiza o deploy usando o ActionControleDeploy
	 * @param idFile
	 * @throws ZipException
	 * @throws IOException
	 * @throws AtualizadorException
	 */
	private boolean realizarDeploy(String idFile)
			throws ZipException, IOException, AtualizadorException {
		boolean result = false;
		ActionControleDeploy actionControleDeploy = new ActionControleDeploy();
		actionControleDeploy.setAtualizacaoContingencia(isAtualizacaoContingencia());
		actionControleDeploy.setReiniciar(isReiniciar());
		actionControleDeploy.setNomeAplicativo(this.nomeAplicativo);
		actionControleDeploy.setVersaoApp(getVersaoApp());
		actionControleDeploy.setVersaoAppAtualizadorp(getVersaoAppAtualizador());
		result = actionControleDeploy.executar(idFile);
		if(result){
			// Control entries are generated only after a successful deploy.
			finalizarDeploy(actionControleDeploy);
		}
		return result;
	}

	/**
	 * @param actionControleDeploy
	 */
	private void finalizarDeploy(ActionControleDeploy actionControleDeploy) {
		ArquivoDeploy arquivoDeploy = null;
		/**
		 * Só gera o controle se não for contingencia ou se tiver que reiniciar o aplicativo
		 */
		if(!isAtualizacaoContingencia() || isReiniciar()){
			// Besides generating the control entries, this replaces nomeAplicativo with the
			// package's application name.
			arquivoDeploy = actionControleDeploy.getArquivoDeploy();
			this.setNomeAplicativo(arquivoDeploy.getNomeAplicativo());
			gerarArquivoControle(arquivoDeploy);
			actionControleDeploy.inicializarVariaveis();
			logger.info("Atualização realizada com sucesso.");
		}
	}

	/**
	 * Executa o gerupself.jar para parar e reiniciar o Atualizador.
	 */
	private void updateAtualizador() {
		try {
			String caminhoGerenteJar = Util.dirAplicacao()+File.separator+"lib"+File.separator+"gerupself.jar";
			logger.info("Tentando parar o Atualizador.");
			// The child JVM is started and not waited for. "java" is resolved from the PATH, and
			// only a failure to launch is caught.
			Runtime.getRuntime().exec(new String[] { "java", "-jar", caminhoGerenteJar, "GerenteAtualizador" });
			logger.info("Tentando reiniciar o Atualizador.");
		} catch (IOException e) {
			logger.error(ERRO_UPDATE_ATUALIZADOR+e);
		}
	}

	/**
	 * Progress counts are ignored; only the status callback above has an effect.
	 */
	public void notificaTransferencia(int tamArquivo, int arquivoAtual) {
		
	}

	/**
	 * @return the atualizacaoContingencia
	 */
	public boolean isAtualizacaoContingencia() {
		return atualizacaoContingencia;
	}

	/**
	 * @param atualizacaoContingencia the atualizacaoContingencia to set
	 */
	public void setAtualizacaoContingencia(boolean atualizacaoContingencia) {
		this.atualizacaoContingencia = atualizacaoContingencia;
	}

	/**
	 * @param b the reiniciar to set
	 */
	public void setReiniciar(boolean b) {
		this.reiniciar = b;
	}

	/**
	 * @return the reiniciar
	 */
	public boolean isReiniciar() {
		return reiniciar;
	}

	/**
	 * @param versao the versaoApp to set
	 */
	public void setVersaoApp(String versao) {
		this.versaoApp = versao;
	}

	/**
	 * @return the versaoApp
	 */
	public String getVersaoApp() {
		return versaoApp;
	}

	/**
	 * @param vesao the versaoAppAtualizador to set
	 */
	public void setVersaoAppAtualizadorp(String vesao) {
		this.versaoAppAtualizador = vesao;
	}

	/**
	 * @return the versaoAppAtualizador
	 */
	public String getVersaoAppAtualizador() {
		return versaoAppAtualizador;
	}

	/**
	 * @return the hashVersaoContingencia
	 */
	public List<String>  getHashVersaoContingencia() {
		return hashVersaoContingencia;
	}

	/**
	 * @param hash the hashVersaoContingencia to set
	 */
	public void setHashVersaoContingencia(List<String> hash) {
		this.hashVersaoContingencia = hash;
	}

	/**
	 * @return the voltarVersao
	 */
	public int getVoltarVersao() {
		return voltarVersao;
	}

	/**
	 * @param voltarVersao the voltarVersao to set
	 */
	public void setVoltarVersao(int voltarVersao) {
		this.voltarVersao = voltarVersao;
	}

	/**
	 * @return the nomeAplicativoUpdater
	 */
	public String getNomeAplicativoUpdater() {
		return nomeAplicativoUpdater;
	}

	/**
	 * @param nomeAplicativoUpdater the nomeAplicativoUpdater to set
	 */
	public void setNomeAplicativoUpdater(String nomeAplicativoUpdater) {
		this.nomeAplicativoUpdater = nomeAplicativoUpdater;
	}
}
