package br.com.lantevik.atualizador.actions;

import br.com.lantevik.atualizador.GerenteAtualizacao;
import br.com.lantevik.atualizador.deploy.Arquivo;
import br.com.lantevik.atualizador.deploy.ArquivoDeploy;
import br.com.lantevik.atualizador.exception.AtualizadorException;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.lantevik.atualizador.utilitarios.XmlUtil;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionControleDeploy
{
	/**
	 * Zip entry name of the package manifest, and also its key in filesPacote.
	 */
	private static final String ARQUIVO_DEPLOY = "deploy.xml";
	/**
	 * Prefix in a file's diretorioDeploy that is replaced by the target application's installation
	 * directory.
	 */
	private static final String DIRETORIO_APLICACAO = "$aplic$";
	private File fileDeploy = null;
	/**
	 * Extracted files keyed by base name only. Entries with the same name in different zip folders
	 * replace one another, and the last one extracted wins.
	 */
	private Map<String, File> filesPacote = new HashMap<String, File>();
	private ArquivoDeploy arquivoDeploy;
	private static LoggerSetup logger = new LoggerSetup(ActionControleDeploy.class);
	private FrmSetup frame;

	public ActionControleDeploy(FrmSetup frame)
	{
		this.frame=frame;
	}
	/**
	 * Clears the extracted-file map and detaches each Arquivo from its File, then drops every
	 * reference this instance holds.
	 */
	public void inicializarVariaveis()
	{
		for (File arquivo : filesPacote.values())
		{
			arquivo = null;
		}
		filesPacote.clear();
		if (arquivoDeploy != null)
		{
			for (Arquivo arquivo : arquivoDeploy.getArquivos())
			{
				arquivo.setFile(null);
				arquivo = null;
			}
			arquivoDeploy.getArquivos().clear();
		}
		fileDeploy = null;
		filesPacote = null;
		arquivoDeploy = null;
	}

	public List<Arquivo> executarDeploy(String file) throws Exception
	{
		List<Arquivo> arquivos = new ArrayList<Arquivo>();
		if (!executar(file))
		{
			logger.error("N\u00e3o foi poss\u00edvel executar o deploy");
			throw new Exception("N\u00e3o foi poss\u00edvel executar o deploy");
		}
		else
		{
			Util.removeArquivoDiretorio(new File(ITransferencia.TEMP_DIR + File.separator + file));
		}
		return arquivos;
	}

	public boolean executar(String file) throws ZipException, IOException, AtualizadorException, Exception
	{
		String dir = ITransferencia.TEMP_DIR;
		File arquivoDeployOK = null;
		boolean ok = false;
		// Only the manifest is taken out here. A null result leaves ok false and skips every later
		// step.
		arquivoDeployOK = Util.descompactarArquivo(file + File.separator + ARQUIVO_DEPLOY, dir, new File(dir + File.separator + file + ".zip"));
		if (arquivoDeployOK != null)
		{
			filesPacote.put(ARQUIVO_DEPLOY, arquivoDeployOK);
			// Must run before descompactar, because setaFileArquivoDeploy walks arquivoDeploy's
			// file list while entries are extracted.
			arquivoDeploy = montaArquivoDeploy();
			descompactar(ITransferencia.TEMP_DIR, ITransferencia.TEMP_DIR, file);
			enviarArquivosDiretorio(arquivoDeploy);
			ok = true;
		}
		return ok;

	}

	public boolean calculaHashArquivos()
	{
		boolean hashOK = false;

		return hashOK;
	}

	public ArquivoDeploy montaArquivoDeploy() throws Exception
	{
		File arquivoDeploy = filesPacote.get(ARQUIVO_DEPLOY);
		fileDeploy = arquivoDeploy;
		ArquivoDeploy arquivo = new ArquivoDeploy();
		List<Arquivo> lista = null;
		try
		{
			Document doc = XmlUtil.parse(arquivoDeploy);
			// The LinkedHashMap keeps the arquivo elements in document order. With a repeated id
			// only one Arquivo survives, and it holds the later element's values.
			Object[] arquivos = getArquivos(doc.getChildNodes()).values().toArray();
			lista = new ArrayList<Arquivo>();
			for (Object arq : arquivos)
			{
				if (arq != null && arq instanceof Arquivo)
				{
					Arquivo ac = (Arquivo) arq;
					// adiciona todos os arquivos do XML na lista
					lista.add(ac);
				}
			}
			// Package attributes come from the document's first child node. A missing attribute
			// makes getNamedItem return null; that NullPointerException, like a non-numeric
			// tamanho, is logged and rethrown wrapped in an Exception.
			arquivo.setIdPacote(doc.getChildNodes().item(0).getAttributes().getNamedItem("id").getNodeValue());
			arquivo.setArquivos(lista);
			arquivo.setTamanhoPacote(Integer.parseInt(doc.getChildNodes().item(0).getAttributes().getNamedItem("tamanho").getNodeValue()));

			arquivo.setNomeAplicativo(doc.getChildNodes().item(0).getAttributes().getNamedItem("nomeAplicativo").getNodeValue());
			arquivo.setDataProducao(doc.getChildNodes().item(0).getAttributes().getNamedItem("dataProducao").getNodeValue());
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			throw new Exception(e);
		}
		return arquivo;
	}

	public boolean executaDeployArquivo(File arquivo)
	{
		boolean deployOK = false;
		return deployOK;
	}

	@SuppressWarnings("unchecked")
	private synchronized void descompactar(String dirDescompactar, String dirArqZip, String nomeArquivoZip) throws Exception, ZipException, IOException
	{
		File arq = new File(dirArqZip + File.separator + nomeArquivoZip + ".zip");
		File arquivo = null;
		ZipFile zipFile = null;
		InputStream is = null;
		OutputStream os = null;
		byte[] buffer = new byte[1024];
		String dirBase = new File(dirDescompactar).getCanonicalPath();
		// The base ends with a separator so that a sibling such as /tmp/abc is not taken as lying
		// inside /tmp/ab.
		String prefixoBase = dirBase.endsWith(File.separator) ? dirBase : dirBase + File.separator;
		zipFile = new ZipFile(arq);
		Enumeration<?> e = zipFile.entries();
		while (e.hasMoreElements())
		{
			ZipEntry ze = (ZipEntry) e.nextElement();
			arquivo = new File(dirDescompactar, ze.getName());
			String caminhoEntrada = arquivo.getCanonicalPath();
			// An entry such as ../x resolves outside the base path, and the whole extraction stops
			// with a ZipException.
			if (!caminhoEntrada.equals(dirBase) && !caminhoEntrada.startsWith(prefixoBase))
			{
				zipFile.close();
				throw new ZipException("Entrada inv\u00e1lida no zip: " + ze.getName());
			}
			if (ze.isDirectory())
			{
				if (!arquivo.exists())
				{
					arquivo.mkdirs();
				}
				continue;
			}
			// Parent folders are created here because a zip may list a file without a separate
			// directory entry for it.
			if (!arquivo.getParentFile().exists())
			{
				arquivo.getParentFile().mkdirs();
			}
			try
			{
				is = zipFile.getInputStream(ze);
				os = new FileOutputStream(arquivo);
				int bytesLidos = 0;
				// A null stream is reported as a ZipException. Being an IOException, it is caught
				// below, so the zip file is closed before it propagates.
				if (is == null)
				{
					throw new ZipException("Problemas na leitura do zip: " + ze.getName());
				}
				while ((bytesLidos = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, bytesLidos);
				}
				// Registers the file and links it to its manifest entry. Files not named in the
				// manifest stay only in filesPacote.
				filesPacote.put(arquivo.getName(), arquivo);
				setaFileArquivoDeploy(arquivo);
				logar("O arquivo " + arquivo.getName() + " foi extra\u00eddo para: " + arquivo.getCanonicalPath());
			}
			catch (IOException ex)
			{
				zipFile.close();
				throw ex;
			}
			finally
			{
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}
		}
		zipFile.close();
		arq = null;
		arquivo = null;
		zipFile = null;
		is = null;
		os = null;
	}

	/**
	 * Associa o File extraido ao Arquivo de mesmo nome no ArquivoDeploy.
	 * @param file arquivo descompactado do zip de atualizacao
	 */
	private void setaFileArquivoDeploy(File file)
	{
		// The break means only the first Arquivo with a matching name receives the File.
		for (Arquivo a : arquivoDeploy.getArquivos())
			if (a.getNome().equals(file.getName()))
			{
				a.setFile(file);
				break;
			}
	}

	private void enviarArquivosDiretorio(ArquivoDeploy deploy) throws ZipException, IOException, Exception
	{
		for (Arquivo arquivo : arquivoDeploy.getArquivos())
		{
			File arq = arquivo.getFile();
			String diretorioDeploy = arquivo.getDiretorioDeploy();
			// Example: "$aplic$/lib" keeps "$aplic$" up to its last '$', so the path becomes the
			// installation directory of the application named in the manifest plus "/lib". A path
			// with no '$' gives an empty prefix and is used as written.
			if (diretorioDeploy.substring(0, diretorioDeploy.lastIndexOf("$") + 1).equals(DIRETORIO_APLICACAO))
			{
				String dir = GerenteAtualizacao.getInstance(frame).getListaAplicativosAtualizaveis().get(deploy.getNomeAplicativo())
						.getDiretorioInstalacao()
						+ diretorioDeploy.replace(DIRETORIO_APLICACAO, "");
				diretorioDeploy = dir;
			}
			File dir = new File(diretorioDeploy);
			if (!dir.exists())
				dir.mkdirs();
			// An Arquivo with no extracted file is skipped after its directory has been created.
			if (diretorioDeploy != null && !diretorioDeploy.equals("") && arq != null)
			{
				// A missing extracted file ends the method, so no later entry in the list is
				// copied.
				if (!arq.exists())
				{
					logger.info("Arquivo n\u00e3o encontrado: " + arq.getAbsolutePath());
					return;
				}
				BufferedInputStream finParallel = new BufferedInputStream(new FileInputStream(arq));
				// The copy keeps the extracted name and replaces any file already at that path.
				File fileOut = new File(diretorioDeploy + File.separator + arq.getName());
				BufferedOutputStream foutParallel = new BufferedOutputStream(new FileOutputStream(fileOut));
				int caracterLido = 0;
				// Copies one byte at a time; the buffered streams batch the actual disk reads and
				// writes.
				while ((caracterLido = finParallel.read()) != -1)
				{
					foutParallel.write(caracterLido);
				}
				logar("O arquivo " + arq.getName() + " foi enviado para: " + fileOut.getCanonicalPath());
				finParallel.close();
				foutParallel.close();
				finParallel = null;
				foutParallel = null;
				fileOut = null;
			}
			arq = null;
			dir = null;
		}
	}

	/**
	 * Reads the children of the first node in the list and keeps only elements named arquivo. DOM
	 * getAttribute returns an empty string for an absent attribute, so a missing tamanho becomes
	 * 0.
	 */
	public Map<String, Arquivo> getArquivos(NodeList node)
	{
		Map<String, Arquivo> arquivos = new LinkedHashMap<String, Arquivo>();
		NodeList nd = node.item(0).getChildNodes();
		for (int i = 0; i < nd.getLength(); ++i)
		{
			if (nd.item(i).getNodeName().equals("arquivo"))
			{
				Element registro = (Element) nd.item(i);
				Arquivo ac = new Arquivo();
				ac.setId(registro.getAttribute("id"));
				ac.setDiretorioDeploy(registro.getAttribute("diretorioDeploy"));
				ac.setNome(registro.getAttribute("nome"));
				ac.setVersao(registro.getAttribute("versao"));
				String tam = registro.getAttribute("tamanho");
				ac.setTamanho(Integer.parseInt((tam != null && !tam.equals("")) ? tam : "0"));
				// When called from montaArquivoDeploy, only deploy.xml is in filesPacote yet. Most
				// files therefore get null here and are linked later by setaFileArquivoDeploy.
				ac.setFile(filesPacote.get(ac.getNome()));
				arquivos.put(ac.getId(), ac);
			}
		}
		return arquivos;
	}

	public ArquivoDeploy getArquivoDeploy()
	{
		return arquivoDeploy;
	}

	/**
	 * Sends each message both to the log and to the frame's status label.
	 */
	private void logar(String msg)
	{
		logger.info(msg);
		frame.setLblStatusAtualizacao( msg);
	}

}
