/*
 * Unpacks a downloaded update package from the temporary directory and copies its files to the
 * directories named in its deploy.xml descriptor. executar drives the flow. It checks the zip,
 * obtains deploy.xml, and builds an ArquivoDeploy through montaArquivoDeploy and getArquivos. It
 * then acts only once the production date has been reached. Extraction by descompactar fills
 * filesPacote and links each extracted file to its descriptor entry, and enviarArquivosDiretorio
 * then copies those entries. Because filesPacote and arquivoDeploy are shared between these steps,
 * the descriptor must be parsed before extraction so that files can be linked to entries.
 */
package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.GerenteAtualizacao;
import br.com.lantevik.atualizador.deploy.Arquivo;
import br.com.lantevik.atualizador.deploy.ArquivoDeploy;
import br.com.lantevik.atualizador.exception.AtualizadorException;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.lantevik.atualizador.utilitarios.XmlUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActionControleDeploy {
	private static final String	ARQUIVO_DEPLOY		= "deploy.xml";
	private static final String	DIRETORIO_APLICACAO	= "$aplic$";
	/**
	 * Extracted files keyed by bare file name, plus deploy.xml under its own name; zip entries
	 * with the same name in different folders overwrite each other here.
	 */
	private Map<String, File>	filesPacote;
	private ArquivoDeploy		arquivoDeploy;
	private Logger				logger;
	private boolean				atualizacaoContingencia;
	private String				nomeAplicativo;
	private boolean				reiniciar;
	private String				versaoApp;
	private String				versaoAppAtualizador;
	private String 				hashVersaoContingencia;

	public ActionControleDeploy() {
		filesPacote = new HashMap<>();
		logger = Logger.getLogger(ActionControleDeploy.class);
	}

	/**
	 * Clears the links between descriptor entries and files and then nulls both fields; executar
	 * uses filesPacote without a null check, so call this only when the instance will not run
	 * again.
	 */
	public void inicializarVariaveis() {
		filesPacote.clear();
		if (arquivoDeploy != null) {
			if (arquivoDeploy.getArquivos() != null) {
				for (Arquivo obj : arquivoDeploy.getArquivos()) {
					obj.setFile(null);
					obj = null;
				}
				arquivoDeploy.getArquivos().clear();
			}
		}
		filesPacote = null;
		arquivoDeploy = null;
	}

	/**
	 * Returns true when the package was deployed or registered for contingency. Returns false when
	 * the zip fails its CRC check, deploy.xml is not obtained, or the production date is still
	 * ahead. For file "123", the zip is TEMP_DIR/123.zip and deploy.xml is requested at entry path
	 * 123/deploy.xml.
	 */
	public boolean executar(String file) throws ZipException, IOException, AtualizadorException {
		File arquivoDeployOK;
		String dir = ITransferencia.TEMP_DIR;
		File fAquivo = new File(dir + File.separator + file + ".zip");
		boolean ok = false;
		if(Util.isValidCRCZip(fAquivo)) {
			arquivoDeployOK = Util.descompactarArquivo(file + File.separator + ARQUIVO_DEPLOY, dir, fAquivo);
			if (arquivoDeployOK != null) {
				filesPacote.put(ARQUIVO_DEPLOY, arquivoDeployOK);
				arquivoDeployOK = null;
				arquivoDeploy = montaArquivoDeploy();
				Date dataProducao = new Date(arquivoDeploy.getDataProducao());
				String dataAtual = Util.getDataServidor();
				// When the server date string carries the local-time suffix, the local clock is
				// used instead of parsing that string.
				Date dataServidor = dataAtual.endsWith(" - Data/Hora Local") ? new Date() : new Date(dataAtual);
				// Equal times count as reached, so a package dated exactly at the current time is
				// acted on.
				if (dataProducao.getTime() <= dataServidor.getTime()) {
					// Em contingência sem reinício, apenas registra o pacote no gerente de atualização.
					if (isAtualizacaoContingencia() && !isReiniciar()) {
						// The key joins package id and application name, e.g. "123|app".
						GerenteAtualizacao.getInstance().setHashVersaoContingencia(file + "|" + getNomeAplicativo());
						ok = true;
						dir = null;
						fAquivo = null;
					} else {
						// param is TEMP_DIR/123: descompactar appends ".zip" to find the package
						// and extracts into TEMP_DIR, and param is removed only after the copy
						// step finished without throwing.
						final String param = ITransferencia.TEMP_DIR + File.separator + file;
						descompactar(ITransferencia.TEMP_DIR, param);
						enviarArquivosDiretorio(arquivoDeploy);
						dir = null;
						fAquivo = null;
						logger.info("=====================================================================");
						Util.removeArquivoDiretorio(new File(param));
						logger.info("=====================================================================");
						ok = true;
					}
				} else {
					if (dataProducao.getTime() > dataServidor.getTime()){
						logger.info("Pacote de atualização: " + file + " aguardando data de produção.");
					}
				}
			}
		} else {
			// On a failed CRC check, the package is passed to both cleanup helpers and false is
			// returned.
			Util.removeArquivoZIPDeploy(file);
			Util.removeArquivoDiretorio(fAquivo);
		}
		return ok;
	}

	public boolean calculaHashArquivos() {
		boolean hashOK = false;
		return hashOK;
	}

	/**
	 * Reads the root element's id, tamanho, nomeAplicativo and dataProducao attributes. A parse or
	 * read failure is logged and an unfilled ArquivoDeploy is returned. A missing attribute or a
	 * non-numeric tamanho throws at runtime instead.
	 */
	public ArquivoDeploy montaArquivoDeploy() {
		Document doc;
		ArquivoDeploy arquivo = new ArquivoDeploy();
		List<Arquivo> lista = null;
		Arquivo ac;
		try {
			doc = XmlUtil.parse(filesPacote.get(ARQUIVO_DEPLOY));
			// Only Arquivo values are kept; they stay in document order because getArquivos
			// returns a LinkedHashMap.
			Object[] arquivos = getArquivos(doc.getChildNodes()).values().toArray();
			lista = new ArrayList<>();
			for (Object arq : arquivos) {
				if (arq instanceof Arquivo) {
					ac = (Arquivo) arq;
					lista.add(ac);
				}
			}
			arquivo.setIdPacote(doc.getChildNodes().item(0).getAttributes().getNamedItem("id").getNodeValue());
			arquivo.setArquivos(lista);
			arquivo.setTamanhoPacote(
					Integer.parseInt(doc.getChildNodes().item(0).getAttributes().getNamedItem("tamanho").getNodeValue()));
			arquivo.setNomeAplicativo(
					doc.getChildNodes().item(0).getAttributes().getNamedItem("nomeAplicativo").getNodeValue());
			arquivo.setDataProducao(
					doc.getChildNodes().item(0).getAttributes().getNamedItem("dataProducao").getNodeValue());
		} catch (ParserConfigurationException e) {
			logger.error(e);
		} catch (SAXException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
		return arquivo;
	}

	public boolean executaDeployArquivo(File arquivo) {
		boolean deployOK = false;
		return deployOK;
	}

	/**
	 * Extracts every entry of dirArqZip + ".zip" under dirDescompactar and records each written
	 * file in filesPacote and on its matching descriptor entry. Any IOException is logged and
	 * rethrown, so executar fails with it. The method is synchronized on this instance.
	 */
	private synchronized void descompactar(String dirDescompactar, String dirArqZip) throws ZipException, IOException {
		File arq = new File(dirArqZip + ".zip");
		File arquivo = null;
		byte[] buffer = new byte[1024]; // Tamanho do buffer de leitura
		ZipFile zipFile = null;
		InputStream is = null;
		OutputStream os = null;
		int bytesLidos = 0;
		try {
			zipFile = new ZipFile(arq);
			@SuppressWarnings("rawtypes")
			Enumeration e = zipFile.entries();
			ZipEntry ze = null;
			while (e.hasMoreElements()) {
				ze = (ZipEntry) e.nextElement();
				// Backslashes in entry names become slashes so Windows-style entry paths map to
				// subfolders.
				arquivo = new File(dirDescompactar, ze.getName().replace('\\', '/'));
				// For example, base /tmp and entry "../x" resolve to /x, which lies outside the
				// base and aborts the whole extraction.
				if (!dentroDoDiretorio(new File(dirDescompactar), arquivo)) {
					throw new ZipException("Entrada fora do diretório de extração: " + ze.getName());
				}
				// Directory entries are only created; content is written for file entries alone.
				if (criaDiretorios(ze, arquivo)) {
					is = zipFile.getInputStream(ze);
					os = new FileOutputStream(arquivo);
					bytesLidos = 0;
					if (is == null) {
						zipFile.close();
						throw new ZipException("Problemas na leitura do zip: " + ze.getName());
					}
					// Descompacta o arquivo
					while ((bytesLidos = is.read(buffer)) > 0)
						os.write(buffer, 0, bytesLidos);
					is.close();
					os.close();
					filesPacote.put(arquivo.getName(), arquivo);
					// Needs arquivoDeploy already built, which executar ensures by parsing
					// deploy.xml first.
					setaFileArquivoDeploy(arquivo);
					logger.info("O arquivo " + arquivo.getName() + " foi extraído para: " + arquivo.getCanonicalPath());
				}
			}
		} catch (IOException ioe) {
			logger.info("Falha ao obter a versão: " + ioe.getMessage());
			// a entrada não extraída faz o deploy falhar
			throw ioe;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException ioe) {
				logger.info("Falha ao obter a versão: " + ioe.getMessage());
			}
		}
		arq = null;
		arquivo = null;
		zipFile = null;
		is = null;
		os = null;
	}

	/**
	 * Compares canonical paths. Appending the separator keeps /tmp/ab from passing as inside
	 * /tmp/a, and the base directory itself counts as inside.
	 */
	private boolean dentroDoDiretorio(File base, File arquivo) throws IOException {
		String dirBase = base.getCanonicalPath();
		String caminho = arquivo.getCanonicalPath();
		String prefixo = dirBase.endsWith(File.separator) ? dirBase : dirBase + File.separator;
		return caminho.equals(dirBase) || caminho.startsWith(prefixo);
	}

	/**
	 * Returns false for directory entries after creating them, and true for file entries once
	 * their parent folders exist. A failed mkdirs is not reported, so the later write throws
	 * instead.
	 */
	private boolean criaDiretorios(ZipEntry ze, File arquivo) {
		// Se for diretório, então cria
		if (ze.isDirectory()) {
			if (!arquivo.exists()) {
				if (arquivo.mkdirs()) {
					logger.info("Criado o diretório para manipulação do arquivo");
				}
			}
			return false;
		} else {
			if (!arquivo.getParentFile().exists()) {
				if (arquivo.getParentFile().mkdirs()) {
					logger.info("Criado a estrutura de diretórios.");
				}
			}
			return true;
		}
	}

	/**
	 * Links the file to the first descriptor entry whose nome equals its bare name; files with no
	 * matching entry stay only in filesPacote.
	 */
	private void setaFileArquivoDeploy(File file) {
		for (Arquivo a : arquivoDeploy.getArquivos()) {
			if (a.getNome().equals(file.getName())) {
				a.setFile(file);
				break;
			}
		}
	}

	/**
	 * Iterates the entries of this.arquivoDeploy but looks up the application by deploy's
	 * nomeAplicativo. Each linked file is copied into its target directory, replacing a file of
	 * the same name. Entries with no linked file are skipped, and the loop stops at the first
	 * linked file missing on disk.
	 */
	private void enviarArquivosDiretorio(ArquivoDeploy deploy) throws ZipException, IOException {
		for (Arquivo arquivo : this.arquivoDeploy.getArquivos()) {
			File arq = arquivo.getFile();
			String diretorioDeploy = arquivo.getDiretorioDeploy();
			// The prefix up to the last '$' selects application-relative paths: "$aplic$/lib"
			// becomes the application's install directory plus "/lib". A path without '$' gives an
			// empty prefix and is used as written.
			if (diretorioDeploy.substring(0, diretorioDeploy.lastIndexOf('$') + 1).equals(DIRETORIO_APLICACAO)) {
				String dir = GerenteAtualizacao.getInstance().getListaAplicativosAtualizaveis()
						.get(deploy.getNomeAplicativo()).getDiretorioInstalacao()
						+ diretorioDeploy.replace(DIRETORIO_APLICACAO, "");
				diretorioDeploy = dir;
				dir = null;
			}
			File dir = new File(diretorioDeploy);
			// A directory that cannot be created is only logged; opening the output file below
			// then throws.
			if (!dir.exists() && !dir.mkdirs()) {
				logger.info("Arquivo não encontrado.");
			}
			if (diretorioDeploy != null && !diretorioDeploy.equals("") && arq != null) {
				if (arq.exists()) {
					BufferedInputStream finParallel = new BufferedInputStream(new FileInputStream(arq));
					File fileOut = new File(diretorioDeploy + File.separator + arq.getName());
					BufferedOutputStream foutParallel = new BufferedOutputStream(new FileOutputStream(fileOut));
					int caracterLido = 0;
					// Copies one byte per call; the buffered streams keep this from touching the
					// disk on every byte.
					while ((caracterLido = finParallel.read()) != -1) {
						foutParallel.write(caracterLido);
					}
					logger.info("O arquivo " + arq.getName() + " foi enviado para: " + fileOut.getCanonicalPath());
					finParallel.close();
					foutParallel.close();
					finParallel = null;
					foutParallel = null;
					fileOut = null;
				} else {
					logger.info("Arquivo não encontrado: " + arq.getAbsolutePath());
					return;
				}
			}
			arq = null;
			dir = null;
		}
	}

	/**
	 * Retorna o Map com os itens do tag arquivo que estiver no arquivo XML
	 *
	 * @param node
	 * @return
	 */
	public Map<String, Arquivo> getArquivos(NodeList node) {
		Arquivo ac;
		Element registro;
		Map<String, Arquivo> arquivos = new LinkedHashMap<>();
		NodeList nd;
		// item(0) is taken as the root element, and only its direct "arquivo" children are read.
		nd = node.item(0).getChildNodes();
		for (int i = 0; i < nd.getLength(); i++) {
			if (nd.item(i).getNodeName().equals("arquivo")) {
				registro = (Element) nd.item(i);
				ac = new Arquivo();
				ac.setId(registro.getAttribute("id"));
				ac.setDiretorioDeploy(registro.getAttribute("diretorioDeploy"));
				ac.setNome(registro.getAttribute("nome"));
				ac.setVersao(registro.getAttribute("versao"));
				String tam = registro.getAttribute("tamanho");
				// An empty tamanho attribute counts as 0.
				ac.setTamanho(Integer.parseInt(tam != null && !tam.equals("") ? tam : "0"));
				// During executar, filesPacote holds only deploy.xml at this point, so file links
				// are normally set later by descompactar.
				ac.setFile(filesPacote.get(ac.getNome()));
				// Entries are keyed by id, so a repeated id replaces the earlier entry's value.
				arquivos.put(ac.getId(), ac);
			}
		}
		return arquivos;
	}

	public ArquivoDeploy getArquivoDeploy() {
		return this.arquivoDeploy;
	}

	public void setAtualizacaoContingencia(boolean atualizacaoContingencia) {
		this.atualizacaoContingencia = atualizacaoContingencia;
	}

	public boolean isAtualizacaoContingencia() {
		return this.atualizacaoContingencia;
	}

	public void setNomeAplicativo(String nomeAplicativo) {
		this.nomeAplicativo = nomeAplicativo;
	}

	public String getNomeAplicativo() {
		return this.nomeAplicativo;
	}

	public void setReiniciar(boolean b) {
		this.reiniciar = b;
	}

	public boolean isReiniciar() {
		return this.reiniciar;
	}

	public void setVersaoApp(String vesao) {
		this.versaoApp = vesao;
	}

	public String getVersaoApp() {
		return this.versaoApp;
	}

	public void setVersaoAppAtualizadorp(String vesao) {
		this.versaoAppAtualizador = vesao;
	}

	public String getVersaoAppAtualizador() {
		return this.versaoAppAtualizador;
	}

	public String getHashVersaoContingencia(){
		return this.hashVersaoContingencia;
	}

	public void setHashVersaoContingencia (String hash){
		this.hashVersaoContingencia = hash;
	}
}
