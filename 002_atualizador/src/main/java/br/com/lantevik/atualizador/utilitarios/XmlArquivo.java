/*
 * Keeps a control file of update records as XML under the application's control folder, always
 * stored through Crypter's encrypt and read back through its decrypt. Every reader decrypts and
 * parses the whole file on each call. getAtualizador finds one atualizador element by id and
 * returns it together with its node and document; getArquivos collects arquivo elements into a map
 * keyed by id. trataInclusaoAtualizacaoArquivosControle either edits that returned document or
 * appends a new record, and both paths strip text nodes and rewrite the whole file through
 * executarArquivo. Most methods are static synchronized, so they serialize on the class lock.
 * inicializarVariaveis must run before any error path, since logger starts null.
 */
package br.com.lantevik.atualizador.utilitarios;

import br.com.lantevik.atualizador.Atualizador;
import br.com.lantevik.atualizador.IAtualizadorEvent;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.welnedex.seguranca.Crypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.crimson.tree.ElementNode;
import org.apache.crimson.tree.TextNode;
import org.apache.crimson.tree.XmlDocument;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Classe responsável pela manipulação do arquivo XML que trata da alimentação
 * da tabela de controle.
 * 
 * 
 */
@SuppressWarnings(Constantes.TODOS)
public class XmlArquivo {

	static final String NOME_ARQUIVO_CONTROLE = "update.xml";

	static final String DIRETORIO_ARQUIVO_CONTROLE = "control";

	/**
	 * Prolog and root tags; a new file's whole content is these three concatenated, and every
	 * rewrite puts the prolog back in front of the serialized root.
	 */
	private static final String TAG_SUPERIOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String TAG_INICIO = "<atualizador>";

	private static final String TAG_FIM = "</atualizador>";

	private static Logger logger;

	/**
	 * Built once at class load from Util.dirAplicacao(); the other methods rebuild the same path
	 * with a new File on each call, while the writers use this shared instance.
	 */
	private static FileControle ARQUIVO = new FileControle(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);

	public static Boolean wait = false;

	public static Map<String, Thread> threadsContencao = new HashMap<String, Thread>();

	public static void inicializarVariaveis() {
		logger = Logger.getLogger(XmlArquivo.class);
	}

	/**
	 * Result is true only when a record with this id exists and its status is FINALIZADO; a
	 * missing file, an unknown id or a read failure all give false, because getAtualizador returns
	 * null then.
	 */
	public static boolean isArquivoAtualizado(String id) {
		boolean ok = false;
		Object[] atualizador = XmlArquivo.getAtualizador(id);
		Atualizador a = (atualizador != null) ? (Atualizador) atualizador[0] : null;
		if (a != null && a.getStatus() == IAtualizadorEvent.StatusAtualizacao.FINALIZADO)
			ok = true;

		return ok;
	}

	/**
	 * Creates the control file, encrypted as every reader expects, with an empty root element. An existing
	 * file is never overwritten. The success message is returned even when the write failed with
	 * an IOException, which is only logged.
	 */
	public static synchronized String criarArquivoXmlControle() {
		String msg = "Arquivo criado com sucesso.";
		File dir = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE);
		File arquivo = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);
		FileOutputStream fio = null;

		if (arquivo.exists())
			return "Arquivo já existe";

		// mkdir creates only the last level, so the application directory itself must already
		// exist.
		if (!dir.exists() && !dir.mkdir())
			return "Não pôde criar o diretório: " + dir.getAbsolutePath();

		try {
			arquivo.createNewFile();

			fio = new FileOutputStream(arquivo);
			String saida = TAG_SUPERIOR + TAG_INICIO + TAG_FIM;

			new Crypter().encrypt(Crypter.generateKey(), saida, fio);
		} catch (IOException e) {
			logger.error("Erro ao criar arquivo de controle." + e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("Erro ao criar arquivo de controle." + e);
		} finally {
			if (fio != null)
				try {
					fio.close();
					fio = null;
				} catch (IOException e1) {
					logger.error(e1);
				}
		}

		return msg;
	}

	/**
	 * A missing file gives null, while a read or parse failure gives an empty list, so callers
	 * must treat those two cases apart.
	 */
	public static synchronized List<ArquivoControle> consultarArquivosControle(ArquivoControle.StatusArquivo statusArquivo) {
		List<ArquivoControle> listaArquivos = new ArrayList<ArquivoControle>();
		File arquivo = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);
		if (!arquivo.exists())
			return null;

		try {
			InputStream arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
			Document doc = XmlUtil.parse(arquivoInputStream);

			// getArquivos returns a LinkedHashMap, so the list keeps document order; for a
			// duplicate id, the entry keeps the first record's position but holds the later
			// record's values.
			Object[] arquivos = getArquivos(doc.getChildNodes()).values().toArray();

			for (Object arq : arquivos) {
				if (arq != null && arq instanceof ArquivoControle) {
					ArquivoControle ac = (ArquivoControle) arq;
					if (ac.getStatusArquivo() == statusArquivo)
						listaArquivos.add(ac);
				}
			}

		} catch (Exception e) {
			logger.error("Erro ao consultar arquivos de controle." + e);
		}

		return listaArquivos;
	}

	/**
	 * Three outcomes: null when the file is absent, null when the id is not in the map, and an
	 * empty ArquivoControle when decrypting or parsing throws.
	 */
	public static synchronized ArquivoControle getArquivoControle(String id) {
		ArquivoControle ac = new ArquivoControle();
		File arquivo = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);
		if (!arquivo.exists())
			return null;

		try {
			InputStream arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
			Document doc = XmlUtil.parse(arquivoInputStream);

			ac = getArquivos(doc.getChildNodes()).get(id);
		} catch (Exception e) {
			logger.error("Erro ao obter arquivo de controle." + e);
		}

		return ac;
	}

	/**
	 * Returns an array of the filled Atualizador, its element node and the parsed document, in
	 * that order; atualizarArquivoControle depends on indices 1 and 2.
	 */
	public static synchronized Object[] getAtualizador(String id) {
		Atualizador at = new Atualizador();
		File arquivo = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);
		if (!arquivo.exists())
			return null;

		try {
			InputStream arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
			Document doc = XmlUtil.parse(arquivoInputStream);

			// Only direct children of the first top-level node, the root, are searched.
			NodeList nd = doc.getChildNodes().item(0).getChildNodes();

			for (int i = 0; i < nd.getLength(); i++) {
				if (nd.item(i).getNodeName().equals("atualizador")) {
					Element registro = (Element) nd.item(i);
					if (registro.getAttribute("id").equals(id)) {
						at.setId(registro.getAttribute("id"));
						// new Date(String) must be able to parse the stored dataDownload text; if
						// it cannot, the exception is caught and the method returns null.
						at.setDataDownload(new Date(registro.getAttribute("dataDownload")));
						at.setNomeAplicativo(registro.getAttribute("nomeAplicativo"));
						// An unknown status name makes valueOf throw, which also ends in null.
						at.setStatus(IAtualizadorEvent.StatusAtualizacao.valueOf(registro.getAttribute("status")));
						Object[] o = new Object[3];

						o[0] = at;
						o[1] = nd.item(i);
						o[2] = doc;

						return o;
					}
				}
			}
		} catch (Exception e) {
			logger.error("Erro ao obter Atualizador." + e);
		}

		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static synchronized String trataInclusaoAtualizacaoArquivosControle(Atualizador atualizador, ArquivoControle.StatusArquivo status) {
		String msg = "Arquivo incluído com sucesso";

		try {
			Object[] objetos = getAtualizador(atualizador.getId());

			if (isArquivoAtualizado(atualizador.getId()))
				return "Arquivo já atualizado: ID ==> " + atualizador.getId();

			if (objetos != null)
				atualizarArquivoControle(atualizador, status, objetos);
			else
				incluirArquivoControle(atualizador, status);

		} catch (Exception ex) {
			logger.error("Erro ao tratar inclusão atualização do arquivo de controle." + ex);
		}

		return msg;
	}

	/**
	 * Decryption or parse failures propagate to the caller instead of being logged.
	 */
	public static synchronized String incluirArquivoControle(Atualizador atualizador, ArquivoControle.StatusArquivo status) throws Exception {
		String msg = "Arquivo incluído com sucesso";

		if (!ARQUIVO.exists())
			return "O arquivo " + ARQUIVO.getAbsolutePath() + " não existe.";

		InputStream arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), ARQUIVO.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);

		Element nodoRaiz = doc.createElement("atualizador");
		nodoRaiz.setAttribute("id", atualizador.getId());
		nodoRaiz.setAttribute("nomeAplicativo", atualizador.getNomeAplicativo());
		// dataDownload comes from Util.getDataServidor(), not from the Atualizador passed in.
		nodoRaiz.setAttribute("dataDownload", Util.getDataServidor());
		nodoRaiz.setAttribute("status", status.name());

		doc.getChildNodes().item(0).appendChild(nodoRaiz);

		for (ArquivoControle ac : atualizador.getArquivoControle()) {
			Element elem = doc.createElement("arquivo");
			elem.setAttribute("id", ac.getId());
			elem.setAttribute("nomeArquivo", ac.getNomeArquivo());
			elem.setAttribute("versao", ac.getVersao());
			elem.setAttribute("versaoAnterior", ac.getVersaoAnterior());
			// Each arquivo gets the status given for the whole record, not its own statusArquivo.
			elem.setAttribute("statusArquivo", status.name());
			// toGMTString output is what getArquivos later hands to new Date(String).
			elem.setAttribute("dataInicio", ac.getDataInicio().toGMTString());

			// A shallow clone is enough because elem has attributes but no children.
			Node add = elem.cloneNode(false);
			nodoRaiz.appendChild(add);

			XmlDocument xmlDoc = (XmlDocument) doc;

			// Stripping and writing sit inside the loop, so the file is rewritten once per
			// arquivo; with an empty list nothing is written and the new record stays only in
			// memory.
			removeEspacosArquivo(xmlDoc);

			executarArquivo(xmlDoc);
		}

		return msg;
	}

	/**
	 * Grava o documento criptografado no arquivo de controle, repetindo a
	 * gravação em caso de erro até 10 vezes.
	 */
	private static synchronized void executarArquivo(XmlDocument xmlDoc) throws IOException, InterruptedException {
		int tentativas = 0;
		while (true) {
			// Post-increment lets attempts run while the counter reads 0 through 9; the check that
			// reads 10 throws, so at most ten writes are tried.
			if (tentativas++ == 10) {
				// Clears the in-use flag before giving up, so the file is not left marked as busy.
				ARQUIVO.setUsando(false);
				throw new IOException("Não foi possível gravar o arquivo de controle " + ARQUIVO.getAbsolutePath());
			}
			// The thread already holds this lock through the synchronized method, and Java locks
			// are reentrant, so this block never blocks.
			synchronized (XmlArquivo.class) {
				ARQUIVO.setUsando(true);

				try {
					FileOutputStream fou = new FileOutputStream(ARQUIVO);
					// The root element's toString serializes its subtree without a declaration,
					// which is why TAG_SUPERIOR is prepended.
					String xmlArq = TAG_SUPERIOR + xmlDoc.getChildNodes().item(0).toString();
					new Crypter().encrypt(Crypter.generateKey(), xmlArq, fou);

					Thread.sleep(100);

					fou.close();
					fou = null;

					ARQUIVO.setUsando(false);

					return;
				} catch (FileNotFoundException e) {
					logger.error(e);
					Thread.sleep(100);
					continue;
				} catch (IOException e) {
					logger.error(e);
					continue;
				} catch (InterruptedException e) {
					logger.error(e);
					continue;
				} catch (NoSuchAlgorithmException e) {
					logger.error(e);
					continue;
				}
			}
		}
	}

	public static boolean existeArquivoTmp(String file) {
		return new File(ITransferencia.TEMP_DIR + File.separator + file + ".zip").exists();
	}

	/**
	 * Método recursivo para remover todos os nós de texto (<code>TextNode</code>)
	 * do XML a partir do nodo informado.
	 * 
	 * @param nodoPrincipal
	 *            Nodo de referência.
	 */
	private static synchronized void removeEspacosArquivo(Node nodoPrincipal) {
		// Removing a child shifts later siblings left, so one scan can pass over a text node right
		// after a removed one; the outer loop repeats the scan before each recursive call into the
		// j-th child.
		for (int j = 0; j < nodoPrincipal.getChildNodes().getLength(); j++) {
			for (int i = 0; i < nodoPrincipal.getChildNodes().getLength(); i++) {
				Node e = nodoPrincipal.getChildNodes().item(i);
				if (e instanceof TextNode)
					nodoPrincipal.removeChild(e);

			}
			removeEspacosArquivo(nodoPrincipal.getChildNodes().item(j));
		}

	}

	/**
	 * This method reads and writes the file through the Crypter, as the other readers and
	 * writers in this class.
	 */
	public static synchronized String excluirArquivoControle(String id) {
		String msg = "Arquivo excluído com sucesso";
		File arquivo = new File(Util.dirAplicacao() + File.separator + DIRETORIO_ARQUIVO_CONTROLE + File.separator + NOME_ARQUIVO_CONTROLE);
		if (!arquivo.exists())
			return "O arquivo " + arquivo.getAbsolutePath() + " não existe.";

		try {
			Document doc = XmlUtil.parse(new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath()));

			XmlDocument xmlDoc = (XmlDocument) doc;

			// Scans the children of the second child of the first top-level node, then removes the
			// matching element from its own parent.
			for (int i = 0; i < xmlDoc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().getLength(); i++) {
				Node e = xmlDoc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().item(i);

				if (e instanceof ElementNode) {
					Element el = (Element) e;

					// Only the first element with a matching id is removed, then the scan stops.
					if (el.getAttribute("id").equals(id)) {
						el.getParentNode().removeChild(el);
						break;
					}
				}
			}

			// Text nodes are stripped before the rewrite, matching the layout the other writers
			// produce.
			removeEspacosArquivo(xmlDoc);

			executarArquivo(xmlDoc);

		} catch (Exception e) {
			logger.error(e);
		}

		return msg;
	}

	/**
	 * Edits the document that getAtualizador parsed; the node at index 1 belongs to that document,
	 * so changing it changes what executarArquivo serializes.
	 */
	public static synchronized String atualizarArquivoControle(Atualizador atualizador, ArquivoControle.StatusArquivo status, Object[] objetos) throws Exception {
		String msg = "Arquivo atualizado";

		if (!ARQUIVO.exists())
			return "O arquivo " + ARQUIVO.getAbsolutePath() + " não existe.";

		XmlDocument xmlDoc = (XmlDocument) objetos[2];
		Node nodoAtualizador = (Node) objetos[1];

		for (ArquivoControle ac : atualizador.getArquivoControle()) {
			for (int i = 0; i < nodoAtualizador.getChildNodes().getLength(); i++) {
				Node e = nodoAtualizador.getChildNodes().item(i);
				if (e instanceof ElementNode) {
					Element el = (Element) e;
					if (el.getAttribute("id").equals(ac.getId())) {
						el.setAttribute("statusArquivo", status.toString());
						// The stored versao moves to versaoAnterior before it is overwritten, for
						// example versao 1.2 with new 1.3 ends as versaoAnterior 1.2 and versao
						// 1.3.
						el.setAttribute("versaoAnterior", el.getAttribute("versao"));
						el.setAttribute("versao", ac.getVersao());
						break;
					}
				}
			}
			// Files in the Atualizador with no matching element are not added; the file is still
			// rewritten once for each of them.
			removeEspacosArquivo(xmlDoc);
			executarArquivo(xmlDoc);
		}

		xmlDoc = null;

		return msg;
	}

	/**
	 * Método responsável por instanciar um novo arquivo de controle.
	 * 
	 * @param id
	 *            Identificador único do arquivo.
	 * @param nomeAplic
	 *            Nome do aplicativo.
	 * @param nomeArq
	 *            Nome do arquivo.
	 * @param status
	 *            Status do arquivo.
	 * @param tipo
	 *            Tipo do arquivo.
	 * @param versao
	 *            Versão do arquivo baixado.
	 * @param versaoAnt
	 *            Versão anterior do arquivo baixado.
	 * @param bytesBaixados
	 *            Quantidade de bytes baixados.
	 * @return Instancia do arquivo de controle.
	 */
	public static synchronized ArquivoControle criarArquivoControle(String id, String nomeAplic, String nomeArq, ArquivoControle.StatusArquivo status, ArquivoControle.TipoArquivo tipo, String versao,
			String versaoAnt, int bytesBaixados, String tempoDownload) {

		// dataInicio is always the moment of this call.
		Date dataCriacao = new Date();

		ArquivoControle ac = new ArquivoControle();
		ac.setId(id);
		ac.setDataInicio(dataCriacao);
		ac.setNomeArquivo(nomeArq);
		ac.setStatusArquivo(status);
		ac.setVersao(versao);
		ac.setVersaoAnterior(versaoAnt);
		ac.setBytesBaixados(bytesBaixados);

		return ac;
	}

	/**
	 * Expects the document's own child list; item(0) is taken as the root element and its
	 * grandchildren are scanned for arquivo elements.
	 */
	public static synchronized Map<String, ArquivoControle> getArquivos(NodeList node) {

		Map<String, ArquivoControle> arquivos = new LinkedHashMap<String, ArquivoControle>();

		// Reads the records under every child node of the first top-level node, whatever the
		// whitespace layout of the file.
		for (int j = 0; j < node.item(0).getChildNodes().getLength(); j++) {
		NodeList nd = node.item(0).getChildNodes().item(j).getChildNodes();

		for (int i = 0; i < nd.getLength(); i++) {
			if (nd.item(i).getNodeName().equals("arquivo")) {
				Element registro = (Element) nd.item(i);

				ArquivoControle ac = new ArquivoControle();
				ac.setId(registro.getAttribute("id"));
				ac.setDataInicio(new Date(registro.getAttribute("dataInicio")));
				ac.setNomeArquivo(registro.getAttribute("nomeArquivo"));
				// Upper-casing lets lower-case stored names match the enum constants; any other
				// name makes valueOf throw, and the exception reaches the caller's catch.
				ac.setStatusArquivo(ArquivoControle.StatusArquivo.valueOf(registro.getAttribute("statusArquivo").toUpperCase()));
				ac.setVersao(registro.getAttribute("versao"));
				ac.setVersaoAnterior(registro.getAttribute("versaoAnterior"));

				// Keyed by id, so a later record with the same id replaces an earlier one.
				arquivos.put(ac.getId(), ac);
			}
		}
		}

		return arquivos;
	}

	/**
	 * Returns the shared instance that the writers also use, including its in-use flag.
	 */
	public static File getARQUIVO() {
		return ARQUIVO;
	}

}
