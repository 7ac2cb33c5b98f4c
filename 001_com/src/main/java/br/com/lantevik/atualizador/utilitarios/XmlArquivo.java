/*
 * Keeps the updater's control file, update.xml inside a control directory, as an encrypted XML
 * document, and reads and edits the entries in it. Each reader decrypts the whole file with
 * Crypter and parses it through XmlUtil. It then walks the DOM below the root, where atualizador
 * elements carry id, nomeAplicativo, dataDownload and status and hold arquivo children, and
 * aplicativo elements are read the same way. Writers change nodes in a parsed document, strip its
 * text nodes and encrypt the XML declaration plus the root's serialization back over the file.
 * Base paths differ by method: Util.dirAplicacao(), the default install dir's updater folder
 * (ARQUIVO), the installer target path plus the updater zip name, or a caller-given directory.
 * Most methods are static synchronized, so they serialize on the class lock.
 */
package br.com.lantevik.atualizador.utilitarios;

import br.com.lantevik.atualizador.Aplicativos;
import br.com.lantevik.atualizador.Atualizador;
import br.com.lantevik.atualizador.IAtualizadorEvent;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle.StatusArquivo;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle.TipoArquivo;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.InstaladorEstrutura;
import br.com.welnedex.instaladorstandalone.util.SysUtil;
import br.com.welnedex.seguranca.Crypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.crimson.tree.ElementNode;
import org.apache.crimson.tree.TextNode;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlArquivo {
	
	static final String NOME_ARQUIVO_CONTROLE = "update.xml";
	static final String DIRETORIO_ARQUIVO_CONTROLE = "control";

	private static final String TAG_SUPERIOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String TAG_INICIO = "<atualizador>";
	private static final String TAG_FIM = "</atualizador>";
	
	private static LoggerSetup logger = new LoggerSetup(XmlArquivo.class);
	
	private static InstaladorEstrutura instEstrutura = InstaladorEstrutura.getInstance();
	
	/**
	 * Target of incluirArquivoControle, atualizarArquivoControle and executarArquivo; its usando
	 * flag is set around each encrypted write. Its base path is built from SysUtil's install dir,
	 * not from Util.dirAplicacao() as in the other methods.
	 */
	private static FileControle ARQUIVO = new FileControle(
			SysUtil.getDefaultInstallDir() + File.separator 
				+ "updater" + File.separator 
					+ DIRETORIO_ARQUIVO_CONTROLE + File.separator 
						+ NOME_ARQUIVO_CONTROLE);
	
    public static Boolean wait = new Boolean(false);

	public static Map<String, Thread> threadsContencao = new HashMap<String, Thread>();
	

	public static void inicializarVariaveis() {
	}
	
	/**
	 * True only when an atualizador with this exact id is found and its status is FINALIZADO; a
	 * missing file or an unknown id gives false.
	 */
	public static boolean isArquivoAtualizado(String id) throws Exception {
		boolean ok = false;
		Object[] atualizador = getAtualizador(id);
		Atualizador a = atualizador != null ? (Atualizador) atualizador[0] : null;
		if(a != null && a.getStatus() == IAtualizadorEvent.StatusAtualizacao.FINALIZADO) {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Writes only the bare skeleton "<?xml ...?><atualizador></atualizador>", encrypted as the readers expect. If
	 * the file already exists it is left untouched and a message is returned instead of an
	 * exception.
	 */
	public static synchronized String criarArquivoXmlControle() throws Exception {
		
		String msg = "Arquivo criado com sucesso.";
		
		File diretorioinfo = new File(Util.dirAplicacao() 
    			+ File.separator 
    			+ XmlArquivo.DIRETORIO_ARQUIVO_CONTROLE);
		
		File infoFile = new File(Util.dirAplicacao() 
    			+ File.separator 
    			+ XmlArquivo.DIRETORIO_ARQUIVO_CONTROLE 
    			+ File.separator 
    			+ NOME_ARQUIVO_CONTROLE);
        
		if(infoFile.exists()){
        	return "Arquivo já existe";
        }
		
		if(!diretorioinfo.exists()){
            // mkdir creates only the last level, so the application directory itself must already
            // exist or this branch returns the message.
            if(!diretorioinfo.mkdir()){
                  return "Não pôde criar o diretório: "+ diretorioinfo.getAbsolutePath();
            }
        }
		
		infoFile.createNewFile();
	    
		FileOutputStream fio = new FileOutputStream (infoFile);
		
		String saida = XmlArquivo.TAG_SUPERIOR
					+ XmlArquivo.TAG_INICIO
				+ XmlArquivo.TAG_FIM;
		
	    // The key comes from Crypter.generateKey() here and in every reader, so files written here
	    // decrypt with the same call.
	    new Crypter().encrypt(Crypter.generateKey(), saida, fio);
	    fio.close();
	    
	    return msg;
	}

	@SuppressWarnings("deprecation")
	public static synchronized List<ArquivoControle> consultarArquivosControle(StatusArquivo statusArquivo) throws Exception {
		
		List<ArquivoControle> listaArquivos = new ArrayList<ArquivoControle>();
		File arquivo = new File(Util.dirAplicacao() 
				+ File.separator 
				+ DIRETORIO_ARQUIVO_CONTROLE 
				+ File.separator 
				+ NOME_ARQUIVO_CONTROLE);
		
		if(!arquivo.exists()) {
			return null;
		}
		
		InputStream arquivoInputStream = null;
        arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);
		
	    // Entries come from every atualizador in document order; an id repeated under two
	    // atualizadores keeps only the later entry's data.
	    Object[] arquivos = getArquivos(doc.getChildNodes()).values().toArray();
	    
	    for(Object arq : arquivos) {
	    	if(arq != null && arq instanceof ArquivoControle) {
	    		ArquivoControle ac = (ArquivoControle) arq;
	    		if(ac.getStatusArquivo() == statusArquivo) {
		    		listaArquivos.add(ac);
	    		}
	    	}
	    }
	    return listaArquivos;
	}
	
	@SuppressWarnings("deprecation")
	public static synchronized ArquivoControle getArquivoControle(String id) throws Exception {
		
		ArquivoControle ac = new ArquivoControle();
		File arquivo = new File(Util.dirAplicacao() 
				+ File.separator 
				+ DIRETORIO_ARQUIVO_CONTROLE 
				+ File.separator 
				+ NOME_ARQUIVO_CONTROLE);
		
		if(!arquivo.exists()) {
			return null;
		}
		
		InputStream arquivoInputStream = null;
        arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);
		
	    ac = getArquivos(doc.getChildNodes()).get(id);
	    return ac;
	}
	
	@SuppressWarnings("deprecation")
	public static synchronized Map<String, Aplicativos> listarAplicativos(String updaterDir) throws Exception {
		
		Map<String, Aplicativos> listaAplicativos = new HashMap<String, Aplicativos>();
		File arquivo = new File(updaterDir 
				+ File.separator 
				+ DIRETORIO_ARQUIVO_CONTROLE 
				+ File.separator 
				+ NOME_ARQUIVO_CONTROLE);
		
		if(!arquivo.exists()) {
			logger.info("Arquivo UP ==> " + arquivo);
			return null;
		}

		InputStream arquivoInputStream = null;
        arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);

	    Object[] arquivos = getAplicativos(doc.getChildNodes()).values().toArray();
	    
	    for(Object arq : arquivos) {
	    	if(arq != null && arq instanceof Aplicativos) {
	    		Aplicativos ap = (Aplicativos) arq;
		    	listaAplicativos.put(ap.getNome(), ap);
	    	}
	    }
	    return listaAplicativos;
	}
	
	@SuppressWarnings("deprecation")
	public static synchronized Object[] getAtualizador(String id) throws Exception {
		
		Atualizador at = new Atualizador();
        Object[] o = null;
		File arquivo = new File(instEstrutura.getTargetPath() + File.separator 
				+ instEstrutura.getNomeArquivoAtualizadorZip()
				+ File.separator 
				+ DIRETORIO_ARQUIVO_CONTROLE 
				+ File.separator 
				+ NOME_ARQUIVO_CONTROLE);
		
		if(!arquivo.exists()) {
			return null;
		}
		
		InputStream arquivoInputStream = null;
        arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);
		
	    // item(0) is taken as the root atualizador element; only its direct children named
	    // atualizador are compared, and the first exact id match is returned.
	    NodeList nd = doc.getChildNodes().item(0).getChildNodes();
	    
	    for(int i = 0; i < nd.getLength(); i++){
	    	
	        if(nd.item(i).getNodeName().equals("atualizador")){
		        Element registro = (Element)nd.item(i);
		        if(registro.getAttribute("id").equals(id)) {
	        		at.setId(registro.getAttribute("id"));
	        		// The stored dataDownload string is parsed with the deprecated Date(String)
	        		// constructor, so it must be in a form that constructor accepts or this
	        		// throws.
	        		at.setDataDownload(new java.util.Date(registro.getAttribute("dataDownload")));
	        		at.setNomeAplicativo(registro.getAttribute("nomeAplicativo"));
	        		// The stored status must be a constant name of StatusAtualizacao; valueOf
	        		// throws IllegalArgumentException otherwise, and no case change is applied
	        		// here.
	        		at.setStatus(IAtualizadorEvent.StatusAtualizacao.valueOf(registro.getAttribute("status")));
	        		o = new Object[3];
	        		o[0] = at;
	        		o[1] = nd.item(i);
	        		o[2] = doc;
	        		return o;
		        }
	        }
	    }
	    return null;
	}

	public static synchronized String trataInclusaoAtualizacaoArquivosControle(Atualizador atualizador, StatusArquivo status ) 
			throws Exception {
		
		String msg = "Arquivo incluído com sucesso";
		// Looked up before the finalized check, so the file is decrypted and parsed twice on this
		// path.
		Object[] objetos = getAtualizador(atualizador.getId());

		if(isArquivoAtualizado(atualizador.getId())) {
			logger.info("Arquivo já atualizado: ID ==> " + atualizador.getId());
			return "Arquivo já atualizado: ID ==> " + atualizador.getId();
		}

		// An existing id is updated in place; otherwise a new atualizador element with its arquivo
		// children is appended.
		if(objetos != null) {
			atualizarArquivoControle(atualizador, status, objetos);
		} else {
			incluirArquivoControle(atualizador, status);
		}
		
		return msg;
	}
	
	@SuppressWarnings("deprecation")
	public static synchronized String incluirArquivoControle(Atualizador atualizador, StatusArquivo status) throws Exception {
		
		String msg = "Arquivo incluído com sucesso";

		if(!ARQUIVO.exists()){
        	return "O arquivo " + ARQUIVO.getAbsolutePath() + " não existe.";
        }
		
		InputStream arquivoInputStream = null;
        arquivoInputStream = new Crypter().decrypt(Crypter.generateKey(), ARQUIVO.getAbsolutePath());
		Document doc = XmlUtil.parse(arquivoInputStream);
		

	    Element nodoRaiz = doc.createElement("atualizador");
	    nodoRaiz.setAttribute("id", atualizador.getId());
	    nodoRaiz.setAttribute("nomeAplicativo", atualizador.getNomeAplicativo());
	    nodoRaiz.setAttribute("dataDownload", Util.getDataServidor());
	    // The StatusArquivo name is stored in the same attribute that getAtualizador later reads
	    // as a StatusAtualizacao, so the two enums must share that name.
	    nodoRaiz.setAttribute("status", status.name());
	    
	    doc.getChildNodes().item(0).appendChild(nodoRaiz);

	    for (ArquivoControle ac : atualizador.getArquivoControle()) {
	    	Element elem = doc.createElement("arquivo");
	    	elem.setAttribute("id", ac.getId());
	    	elem.setAttribute("nomeArquivo", ac.getNomeArquivo());
	    	elem.setAttribute("versao", ac.getVersao());
	    	elem.setAttribute("versaoAnterior", ac.getVersaoAnterior());
	    	elem.setAttribute("statusArquivo", status.name());
	    	// Written with toGMTString so that getArquivos can read it back through new
	    	// Date(String).
	    	elem.setAttribute("dataInicio", ac.getDataInicio().toGMTString());
			
			//method: cloneNode(deep);
			Node add = elem.cloneNode(false);
			
			nodoRaiz.appendChild(add);

			XmlDocument xmlDoc = (XmlDocument) doc;
			
			// Text nodes are stripped before each save, and the whole document is rewritten once
			// per arquivo entry, each write going through the retry loop.
			removeEspacosArquivo(xmlDoc);
			
			executarArquivo(xmlDoc);
	    }
		
		return msg;
	}

	/**
	 * Holds the class lock while writing and flags ARQUIVO as in use for the whole write. The
	 * output is the XML declaration followed by the root's own serialization, then encrypted. If
	 * the file cannot be opened, the write is retried every 100 ms, up to 10 times, then fails.
	 */
	private static synchronized void executarArquivo(XmlDocument xmlDoc) throws Exception {
		
		FileOutputStream fou;
		int tentativas = 0;
		
		while (true) {
			
			synchronized (XmlArquivo.class) {
				
				ARQUIVO.setUsando(true);
				
				try {
					fou = new FileOutputStream(ARQUIVO);
					String xmlArq = XmlArquivo.TAG_SUPERIOR + xmlDoc.getChildNodes().item(0).toString();
					new Crypter().encrypt(Crypter.generateKey(), xmlArq, fou);
					// The stream is closed only after this pause, still holding the lock. With ten
					// failed opens there are ten attempts and nine 100 ms waits, about 0.9 s,
					// before the exception is rethrown.
					Thread.sleep(100L);
					fou.close();
					fou = null;
					ARQUIVO.setUsando(false);
					break;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (++tentativas == 10) {
						ARQUIVO.setUsando(false);
						throw e;
					}
					Thread.sleep(100L);
				}
			}
		}
	}
	
	public static boolean existeArquivoTmp(String file) {
		// Checks the transfer temp directory for the name plus the installer's zip extension; for
		// "app" it looks for TEMP_DIR/app followed by that extension.
		return new File(ITransferencia.TEMP_DIR + File.separator + file + instEstrutura.getExtensaoZip()).exists();
	}
	
	// Remove recursivamente os nós de texto (espaços) da árvore
	private static synchronized void removeEspacosArquivo(Node nodoPrincipal) {

		// The outer loop moves to child j only after the inner loop has dropped every TextNode at
		// this level, so recursion descends only into the element children that remain.
		for (int j = 0; j < nodoPrincipal.getChildNodes().getLength(); j++) {
			
			for (int i = 0; i < nodoPrincipal.getChildNodes().getLength(); i++) {
				
				Node e = nodoPrincipal.getChildNodes().item(i);
				
				if (e instanceof TextNode) {
					nodoPrincipal.removeChild(e);
				}
			}
			removeEspacosArquivo(nodoPrincipal.getChildNodes().item(j));
		}
	}
	
   // Método para excluir atualizador
	public static synchronized String excluirArquivoControle(String id) throws Exception {
		
		String msg = "Arquivo excluído com sucesso";

		File arquivo = new File(Util.dirAplicacao()
				+ File.separator 
    			+ XmlArquivo.DIRETORIO_ARQUIVO_CONTROLE 
    			+ File.separator 
    			+ NOME_ARQUIVO_CONTROLE);
		
		if(!arquivo.exists()){
        	return "O arquivo " + arquivo.getAbsolutePath() + " não existe.";
        }
		
		// Unlike the include and update paths, this read uses the Util.dirAplicacao() path, and
		// the write below goes straight to a new stream, without the retry loop or the usando
		// flag.
		Document doc = XmlUtil.parse(new Crypter().decrypt(Crypter.generateKey(), arquivo.getAbsolutePath()));
		
        XmlDocument xmlDoc = (XmlDocument)doc;
		
		// The id is searched among the children of the root's second child, item(1), and removed
		// from its own parent. The file is read and written encrypted, as elsewhere.
		for (int i = 0; i < xmlDoc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().getLength(); i++) {
			
			Node e = xmlDoc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().item(i);

			if (e instanceof ElementNode) {
			
            	Element el = (Element)e;
            
            	if(el.getAttribute("id").equals(id)) {
            		// Only the first element with this id is removed; the break stops the scan so
            		// indexes do not shift under the loop.
            		el.getParentNode().removeChild(el);
                    break;
            	}
			}
		}
		
		removeEspacosArquivo(xmlDoc);
		new Crypter().encrypt(Crypter.generateKey(), TAG_SUPERIOR + xmlDoc.getChildNodes().item(0).toString(), new FileOutputStream(arquivo));
		
	    return msg;
	}
	
	public static synchronized String atualizarArquivoControle(Atualizador atualizador, StatusArquivo status
  				 	, Object[] objetos) throws Exception {
		
		String msg = "Arquivo atualizado";
	    
		// Only ARQUIVO's existence is checked; the document actually edited and saved comes from
		// objetos, as returned by getAtualizador.
		if(!ARQUIVO.exists()){
        	return "O arquivo " + ARQUIVO.getAbsolutePath() + " não existe.";
        }
		
	    XmlDocument xmlDoc = (XmlDocument) objetos[2];
	    Node nodoAtualizador = (Node)objetos[1];
	    
	    for (ArquivoControle ac : atualizador.getArquivoControle()) {
	    	
	    	// Among the atualizador's element children, the first whose id equals the entry's id
	    	// is changed; if none match, the document is left as it was but is still saved below.
	    	for(int i = 0; i < nodoAtualizador.getChildNodes().getLength(); i++) {

		    	Node e = nodoAtualizador.getChildNodes().item(i);
		    	
		    	if (e instanceof ElementNode) {
	    		
		    		Element el = (Element)e;
		            
		    		if(el.getAttribute("id").equals(ac.getId())) {
			    		el.setAttribute("statusArquivo", status.toString());
		    			// The version is shifted before it is overwritten. An element with versao
		    			// "1.2" updated to "1.3" ends with versaoAnterior "1.2" and versao "1.3".
		    			el.setAttribute("versaoAnterior", el.getAttribute("versao"));
				    	el.setAttribute("versao", ac.getVersao());
				    	break;
		    		}
		    	}
	    	}
			
			removeEspacosArquivo(xmlDoc);
			executarArquivo(xmlDoc);
			
	    }
		
		xmlDoc = null;
		return msg;
	}
	
	public static synchronized ArquivoControle criarArquivoControle(String id, String nomeAplic, String nomeArq, StatusArquivo status
			, TipoArquivo tipo, String versao, String versaoAnt, int bytesBaixados, String tempoDownload) {
		
		// Builds the entry only in memory, stamped with the current time as dataInicio; nothing is
		// read from or written to the control file.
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
	
	@SuppressWarnings("deprecation")
	public static synchronized Map<String, ArquivoControle> getArquivos(NodeList node){
		
		Map<String, ArquivoControle> arquivos = new LinkedHashMap<String, ArquivoControle>();
		 // The file entries are read under every child of the first node, whatever the whitespace.
		 for(int j = 0; j < node.item(0).getChildNodes().getLength(); j++) {
		 NodeList nd =  node.item(0).getChildNodes().item(j).getChildNodes();
		 
		    // Only children named arquivo are mapped; the LinkedHashMap keeps first-seen order,
		    // and a repeated id replaces the value but keeps its first position.
		    for(int i = 0; i < nd.getLength(); i++){
		        if (nd.item(i).getNodeName().equals("arquivo")){
		          Element registro = (Element)nd.item(i);
		          ArquivoControle ac = new ArquivoControle();
		          ac.setId(registro.getAttribute("id"));
		          ac.setDataInicio(new Date(registro.getAttribute("dataInicio")));
		          ac.setNomeArquivo(registro.getAttribute("nomeArquivo"));
		          // The stored status is upper-cased before valueOf, so "baixado" and "BAIXADO"
		          // map to the same constant; a name not in StatusArquivo throws
		          // IllegalArgumentException.
		          ac.setStatusArquivo(StatusArquivo.valueOf(registro.getAttribute("statusArquivo").toUpperCase()));
		          ac.setVersao(registro.getAttribute("versao"));
		          ac.setVersaoAnterior(registro.getAttribute("versaoAnterior"));
		          arquivos.put(ac.getId(), ac);
		        }
		    }
		 }
		    return arquivos;
	}
	
	public static synchronized Map<String, Aplicativos> getAplicativos(NodeList node){
		
		Map<String, Aplicativos> arquivos = new LinkedHashMap<String, Aplicativos>();
		
		 // Uses the same two-level walk as getArquivos, matching children named aplicativo and
		 // keying them by nome, so a repeated name keeps only its last attributes.
		 for(int j = 0; j < node.item(0).getChildNodes().getLength(); j++) {
		 NodeList nd =  node.item(0).getChildNodes().item(j).getChildNodes();
		 
		    for(int i = 0; i < nd.getLength(); i++){
		        if (nd.item(i).getNodeName().equals("aplicativo")){
		          Element registro = (Element)nd.item(i);
		          Aplicativos ap = new Aplicativos();
		          ap.setNome(registro.getAttribute("nome"));
		          ap.setDataUltimaAtualizacao(registro.getAttribute("dataUltimaAtualizacao"));
		          ap.setDiretorioInstalacao(registro.getAttribute("diretorioInstalacao"));
		          arquivos.put(ap.getNome(), ap);
		        }
		    }
		 }
		 return arquivos;
	}

	public static File getARQUIVO() {
		return ARQUIVO;
	}
	
}
