package br.com.welnedex.criptografia;

import br.com.welnedex.criptografia.excecao.WelnedexCriptografiaException;
import br.com.welnedex.criptografia.seguranca.ConfiguracaoPoliticaSeguranca;
import br.com.welnedex.criptografia.seguranca.CriptografiaAbstractFactory;
import br.com.welnedex.criptografia.seguranca.CriptografiaFactory;
import br.com.welnedex.criptografia.seguranca.ICriptografia;
import br.com.welnedex.criptografia.seguranca.ParametrosCriptografia;
import br.com.welnedex.criptografia.seguranca.ParametrosKeyStore;
import br.com.welnedex.criptografia.seguranca.PoliticaSeguranca;
import br.com.welnedex.criptografia.seguranca.RetornoCriptografia;
import br.com.welnedex.criptografia.util.TipoArmazenadorEnum;
import br.com.welnedex.criptografia.util.TipoEncriptadorEnum;
import br.com.welnedex.criptografia.util.TipoKeyStoreEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * Responsavel por criptografar documentos.
 */
public class ImgEncripter {

	private CriptografiaFactory factory = null;
	private Logger logger = null;
	/**
	 * This also becomes false when the constructor fails to create the factory, so callers should
	 * check isCriptografar after construction.
	 */
	private boolean criptografar = true;
	private String login = "";
	/**
	 * Holds the plaintext of every file encrypted since the last zeraMapaDeImagens call. It grows
	 * without limit until cleared.
	 */
	private HashMap<String,byte[]> mapaDeImagensSemCifra = new HashMap<String,byte[]>();  
			
	private static final String ALIAS_CHAVE_PUBLICA_COOPERATIVA = "cert-compe";
	
	/**
	 * Construtor com parametros
	 * @param setCriptografar indica se desejar criptografar
	 * @param cert certificado digital
	 * @param pass senha para desbloqueio do certificado digital
	 * @param user login gravado nos atributos do arquivo criptografado
	 */
	public ImgEncripter(boolean setCriptografar, byte[] cert, String pass,String user){
		
		logger = Logger.getLogger(ImgEncripter.class);
		this.criptografar = setCriptografar;
		login = user;
		
		if (criptografar){
			
			//criando parametros do Keystore			
			ParametrosKeyStore parametrosKeyStore = null;
			parametrosKeyStore = new ParametrosKeyStore(cert);
			parametrosKeyStore.setSenhaKeyStore(pass);
	
			//Setando parametros da politica de seguranca
			//criando a configuracao da politica de seguranca que chegara a classe de seguranca;
			ConfiguracaoPoliticaSeguranca confPolitica = null;
			
			confPolitica = new ConfiguracaoPoliticaSeguranca();
			confPolitica.setTipoKeyStore(TipoKeyStoreEnum.JKS.name());
			confPolitica.setUsaSenhaCriptografada("S");
			confPolitica.setSenhaKeyStore(pass);
			confPolitica.setTipoArmazenadorCertificados(TipoArmazenadorEnum.ARMAZENADOR_MEMORIA.name());
	
			//setandoCriptografia
			PoliticaSeguranca politica = null;
			
			politica = new PoliticaSeguranca();
			politica.setAlgoritmoHash("3DESede-CBC");
			politica.setClasseImplementacao("br.com.welnedex.criptografia.seguranca.CriptografiaCMS");
			
			// Key alias, target certificate alias and policy id all use the same name, which
			// encriptar later passes to getEncriptador.
			politica.setAlias(ALIAS_CHAVE_PUBLICA_COOPERATIVA);
			politica.setAliasCertificadoDestino(ALIAS_CHAVE_PUBLICA_COOPERATIVA);
			politica.setId(ALIAS_CHAVE_PUBLICA_COOPERATIVA);
			politica.setIgnorarSufixoAlias(true);
			confPolitica.addPolitica(politica);
			
			
			try{
				
				factory = CriptografiaAbstractFactory.getInstance().getCriptografiaFactory(parametrosKeyStore, confPolitica);	
		
			} catch(WelnedexCriptografiaException e){
				
				// When the factory cannot be built, encryption is switched off, so the public
				// encriptar only strips .tmpc and factory stays null.
				criptografar = false;
				logger.fatal(NAO_FOI_POSSIVEL_CRIAR_A_CRIPTOGRAFIA);
				logger.fatal(e.getCause());
				logger.fatal(e.getMessage());
				
			}
		}
	}
	
	/**
	 * Constante
	 */
	private static final String ARQUIVO_MAIOR_QUE_2_GB = "Arquivo maior que 2 GB.";
	private static final String NAO_FOI_POSSIVEL_CRIAR_A_CRIPTOGRAFIA = "Não foi possível criar a criptografia...";
	private static final int VALOR_16 = 16;
	private static final int VALOR_0X100 = 0x100;
	private static final int VALOR_0XFF = 0xff;
	private static final int VALOR_1024 = 1024;
	
	/**
	 * Transforma um arquivo em um array de bytes.
	 * 
	 * @param file Arquivo a ser lido
	 * @return byte array do arquivo
	 * @exception IOException Exception
	 */
	private static byte[] fileToByteArray(File file) throws IOException {

		byte[] data = null;
		RandomAccessFile rFile = new RandomAccessFile(file, "r");

		try {

			// resgata o tamanho do arquivo
			long longlength = rFile.length();
			// The cast keeps only the low 32 bits, so a length above Integer.MAX_VALUE (a 3 GB
			// file, for example) changes value and is refused below instead of allocating a
			// wrong-sized array.
			int length = (int) longlength;

			if (length != longlength) {
				throw new IOException(ARQUIVO_MAIOR_QUE_2_GB);
			}

			data = new byte[length];
			rFile.readFully(data);

		}

		finally {

			rFile.close();

		}

		return data;

	}

	/**
	 * Grava um array de bytes em um arquivo.
	 * 
	 * @param file Arquivo a receber o arrays de Bytes
	 * @param data Array de bytes a ser gravado
	 * @exception IOException Exception
	 */
	private static void saveFile(File file, byte[] data) throws IOException {

		// The file is opened for writing without truncation.
		RandomAccessFile rFile = new RandomAccessFile(file, "rws");
		try {
			rFile.write(data);
		}
		finally {
			rFile.close();
		}

	}

	/**
	 * Retorna o buffer de bytes sem cifra.
	 * @param fileName nome do arquivo
	 * @return bytes originais do arquivo, ou null se nao houver
	 */
	public byte[] getBufferSemCifra(String fileName){
		
		// The lookup collapses doubled extensions so "x.tif.tif" finds the entry stored as
		// "x.tif". A null fileName throws NullPointerException.
		return mapaDeImagensSemCifra.get(fileName.replace(".tif.tif", ".tif").replace(".jpg.jpg", ".jpg"));
		
	}
	
	/**
	 * Zera o HashMap de imagens
	 */
	public void zeraMapaDeImagens(){
		
		// Frees the cached plaintexts; getBufferSemCifra returns null for every name afterwards.
		mapaDeImagensSemCifra.clear();
		
	}
	
	/**
	 * Criptografa o arquivo
	 * 
	 * @param data Arquivo a ser encriptado
	 * @param serialNumber numero de serie gravado nos atributos
	 * @exception WelnedexCriptografiaException
	 * @exception IOException Exception
	 */
	private void encriptar(File data, String serialNumber) throws WelnedexCriptografiaException, IOException {

		// factory is non-null here only because the public encriptar returns early when
		// criptografar is false. The same alias set in the constructor's policy selects the
		// encryptor.
		ICriptografia icript = factory.getEncriptador(ALIAS_CHAVE_PUBLICA_COOPERATIVA, TipoEncriptadorEnum.ENCRIPTADOR_CMS);

		ParametrosCriptografia param = new ParametrosCriptografia();

		byte[] rawData = fileToByteArray(data);

		// The plaintext is cached before encryption under the name without .tmpc and .cms, e.g.
		// "x.tif.tmpc" is stored as "x.tif". It stays cached even if encryption later fails.
		mapaDeImagensSemCifra.put(data.getName().replace(TMPC, "").replace(CMS,""), rawData);

		param.setDados(rawData);

		// These unsigned attributes carry the current date, the local host address, the file name
		// without .tmpc, the serial number and the login.
		Map<String, Object> mapaAtributos = new HashMap<String, Object>();

		mapaAtributos.put("1.2.840.113549.1.9.6.3", new Date());
		
		mapaAtributos.put("1.2.840.113549.1.9.6.2", InetAddress.getLocalHost().getHostAddress());

		String nomeArquivo = data.getName().replace(TMPC, ""); 
		mapaAtributos.put("1.2.840.113549.1.9.6.5", nomeArquivo);
		
		mapaAtributos.put("1.2.840.113549.1.9.6.4", serialNumber);
		
		mapaAtributos.put("1.2.840.113549.1.9.6.1", login);

		param.setAtributosNaoAssinados(mapaAtributos);

		RetornoCriptografia retorno = icript.encriptar(param);

		// The ciphertext is written back into the same file before any rename. Mode "rws" writes
		// content and metadata to the device synchronously.
		saveFile(data, retorno.getDadosCriptografados());

		// The MD5 is taken after saving, so it describes the encrypted content on disk.
		logger.info( MD5_DO_ARQUIVO + nomeArquivo + ": " + checksum(data));
		
	}	
	
	private static final String NAO_FOI_POSSIVEL_RENOMEAR_O_ARQUIVO = "Não foi possível renomear o arquivo ";
	private static final String PARA_CMS = " para cms.";
	private static final String NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_DO_ARQUIVO = "Não foi possível remover a extensão do arquivo ";	
	private static final String NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_TMPC_DO_ARQUIVO = "Não foi possível remover a extensão .tmpc do arquivo ";
	private static final String CMS = ".cms";
	private static final String TMPC = ".tmpc";
	private static final String NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO = "Não foi possível apagar o arquivo antigo ";
	private static final String APAGANDO_ARQUIVO_ANTIGO = "Apagando arquivo antigo ";
	private static final String MD5_DO_ARQUIVO = "MD5 do arquivo ";
	
	/**
	 * Encriptografa o arquivo
	 * 
	 * @param path Caminho do arquivo a ser encriptografado
	 * @param serialNumber numero de serie gravado nos atributos
	 * @param isDocValido se FALSE, apenas remove a extensao .tmpc sem criptografar
	 */
	public void encriptar(String path,String serialNumber, boolean isDocValido) {

		if(criptografar == false){
			File img = new File(path);
			// replaceAll reads TMPC as a regex and works on the whole absolute path, so every
			// match anywhere in the path is rewritten, not only the final extension.
			String newFName = img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, ""); // trecho referente ao nome do arquivo que será substituido;
			File nFile = new File(newFName); //seta o novo nome do arquivo sem a extensao .tmpc
			if(nFile.exists()){
				logger.info(ImgEncripter.APAGANDO_ARQUIVO_ANTIGO + nFile.getName());
				if(!nFile.delete()){//apaga o arquivo antigo e renomeia o novo com o nome antigo para garantir que não terá colisão.
					logger.error(ImgEncripter.NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO + nFile.getName());
				}
			}
			if(!img.renameTo(nFile)){//remove a extensao .tmpc do arquivo
				logger.error(ImgEncripter.NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_TMPC_DO_ARQUIVO + img.getName());
			}
			
			return;
		}
		
		// se tem o factory
		if(isDocValido) {
			try {
				
				// An exception thrown before saveFile, such as from getLocalHost, leaves the file
				// in plain form. The catch blocks then give it the plain name without .cms.
				encriptar(new File(path),serialNumber);
				File img = new File(path);
				String newFName = img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, ImgEncripter.CMS); // trecho referente ao nome do arquivo que será substituido;
				File nFile = new File(newFName); //seta o novo nome do arquivo para criptografado
				if(nFile.exists()){
					logger.info(ImgEncripter.APAGANDO_ARQUIVO_ANTIGO + nFile.getName());
					if(!nFile.delete()){//apaga o arquivo antigo e renomeia o novo com o nome antigo para garantir que não terá colisão.
						logger.error(ImgEncripter.NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO + nFile.getName());
					}
				}
				if(!img.renameTo(nFile)){//troca a extensao .tmpc por .cms
					logger.error(ImgEncripter.NAO_FOI_POSSIVEL_RENOMEAR_O_ARQUIVO + img.getName() + PARA_CMS);
				}
				
			
			} catch (WelnedexCriptografiaException e) {
				
				// On failure the file is renamed without .tmpc and without .cms, the same as the
				// invalid-document branch.
				File img = new File(path);
				String newFName = img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, "");
				File nFile = new File(newFName);
				if(nFile.exists()){
					logger.info(ImgEncripter.APAGANDO_ARQUIVO_ANTIGO + nFile.getName());
					if(!nFile.delete()){//apaga o arquivo antigo e renomeia o novo com o nome antigo para garantir que não terá colisão.
						logger.error(ImgEncripter.NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO + nFile.getName());
					}
				}
				if(!img.renameTo(nFile)){
					logger.error(ImgEncripter.NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_DO_ARQUIVO + img.getName());
				}
				logger.error(NAO_FOI_POSSIVEL_CRIAR_A_CRIPTOGRAFIA);
				logger.error(e.getCause());
				logger.error(e.getMessage());
				
			} catch (IOException e) {
				File img = new File(path);
				String newFName = img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, "");
				File nFile = new File(newFName);
				if(nFile.exists()){
					logger.info(ImgEncripter.APAGANDO_ARQUIVO_ANTIGO + nFile.getName());
					if(!nFile.delete()){//apaga o arquivo antigo e renomeia o novo com o nome antigo para garantir que não terá colisão.
						logger.error(ImgEncripter.NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO + nFile.getName());
					}
				}
				if(!img.renameTo(nFile)){
					logger.error(ImgEncripter.NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_DO_ARQUIVO + img.getName());
				}
				logger.error(NAO_FOI_POSSIVEL_CRIAR_A_CRIPTOGRAFIA);
				logger.error(e.getCause());
				logger.error(e.getMessage());
			}
		} else {
			// Invalid documents are never encrypted. They only lose .tmpc, replacing any older
			// file with that name.
			File img = new File(path);
			String newFName = img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, "");
			File nFile = new File(newFName);
			if(nFile.exists()){
				logger.info(ImgEncripter.APAGANDO_ARQUIVO_ANTIGO + nFile.getName());
				if(!nFile.delete()){//apaga o arquivo antigo e renomeia o novo com o nome antigo para garantir que não terá colisão.
					logger.error(ImgEncripter.NAO_FOI_POSSIVEL_APAGAR_O_ARQUIVO_ANTIGO + nFile.getName());
				}
			}
			if(!img.renameTo(new File(img.getAbsolutePath().replaceAll(ImgEncripter.TMPC, "")))){
				logger.error(ImgEncripter.NAO_FOI_POSSIVEL_REMOVER_A_EXTENSAO_TMPC_DO_ARQUIVO + img.getName());
			}
			
		}	

	}	

	/**
	 * Se a criptografia esta ativa
	 * 
	 * @return TRUE se a criptografia esta ativa, FALSE caso contrario
	 */
	public boolean isCriptografar() {
		return this.criptografar;
	}
	
	/**
	 * Calcula o MD5 Hash de um arquivo
	 * 
	 * @param file Arquivo a ser lido
	 * @return MD5 em hexadecimal prefixado com "0x", ou null em caso de erro
	 */
	public String checksum(File file) {

		byte[] digest = null;
		byte[] buffer = null;
		
		InputStream fin = null;
		String md5 = "MD5";
		StringBuffer strDigest = new StringBuffer("0x");
		MessageDigest md5er = null;
		
		
		try {
			
			fin = new FileInputStream(file);
			md5er = MessageDigest.getInstance(md5);
			buffer = new byte[VALOR_1024];
			
			int read;
			
			do {
				
				read = fin.read(buffer);
				
				// read may return 0, so only positive counts update the digest. The loop ends only
				// at -1.
				if (read > 0) {
					md5er.update(buffer, 0, read);
				}
				
			} while (read != -1);

			digest = md5er.digest();

			if (digest == null){
				return null;
			}

			for (int i = 0; i < digest.length; i++){
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
				// small bytes keep their leading zero: 0x0A gives 10 + 256 = 266, "10a", then
				// "0A".
				strDigest.append(Integer.toString((digest[i] & VALOR_0XFF)
					+ VALOR_0X100, VALOR_16).substring(1).toUpperCase());
			}

		}
		
		catch (FileNotFoundException e) {
			
			strDigest = null;
			logger.error(e.getMessage());

		}
		
		catch (NoSuchAlgorithmException e) {

			strDigest = null;
			logger.error(e.getMessage());
			
		}
		
		catch (IOException e) {
			
			strDigest = null;
			logger.error(e.getMessage());
			
		}

		finally{

			if (digest != null){
				digest = null;
			}

			if (buffer != null) {
				buffer = null;
			}

			if (fin != null){

				try {
					
					fin.close();
					
				} catch (IOException e) {
					
					logger.error(e.getMessage());
					
				}

				fin = null;

			}

			if (md5 != null) {
				md5 = null;
			}

			if (md5er != null) {
				md5er = null;
			}
		}

		// Returns null on any read or algorithm error. Otherwise it returns "0x" followed by 32
		// uppercase hex digits.
		return strDigest == null ? null : strDigest.toString();

	}
	

}
