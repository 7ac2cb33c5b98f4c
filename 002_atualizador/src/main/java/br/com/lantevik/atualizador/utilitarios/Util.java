package br.com.lantevik.atualizador.utilitarios;

import br.com.lantevik.atualizador.Aplicativos;
import br.com.lantevik.atualizador.transferencia.ITransferencia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public final class Util {

	private static final String LINUX = "Linux";
	private static final String WINDOWS = "Windows";
	private static final String TERMINAL = "Terminal";
	
	public static final String CAIXA = "Caixa";
	public static final String CORRESPONDENTE = "Correspondente";
	public static final String ATUALIZADOR = "Atualizador";
	public static final String TERMINAL_CONSULTA = "Terminal_Consulta";
	public static final String RECICLADOR_GLORY = "Reciclador_Glory";
	private static final String RECICLADOR = "Reciclador";
	public static final String INSTALADOR = "Instalador";
	
	private static Util instance;

	private Object monitor;
	
	public final static String SHA256 = "SHA-256";
	public final static String SHA1 = "SHA-1";
	public final static String MD5 = "MD5";
	private static Logger logger = Logger.getLogger(Util.class);
	
	public static final String FILE = "O arquivo ";
	
	public static final String FALHA = "Falha ao extrair o arquivo: ";

	private static String caminhoDir;
	
	private static String dataServidor;

	private Util() {

	}

	/**
	 * Retorna a instância do objeto Util
	 * 
	 * @return instância
	 */
	public static Util getInstance() {
		// The lock makes creation happen once even when several threads call this at the same
		// time.
		synchronized(Util.class)
		{
			if (instance == null) {
				instance = new Util();
			}
		}
		return instance;
	}

	/**
	 * Define o caminho do diretório da aplicação
	 * 
	 * @param caminho
	 */
	public static void setCaminhoDir(String caminho) {
		Util.caminhoDir = caminho;
	}
	
	/**
	 * Obtém o nome do diretorio da aplicacao.
	 * 
	 * @return caminho
	 */
	public static String dirAplicacao() {
		String result = "";
		// A null or empty configured path falls back to the process working directory.
		if (caminhoDir != null && !caminhoDir.equals("")) {
			result = caminhoDir;
		}
		else {
			result = System.getProperty("user.dir");
		}
		return result;
	}

	/**
	 * Obtém o local do arquivo de registro de versão da aplicação
	 * 
	 * @return string
	 */
	public static String arquivoRegistro() {
		
		String arqReg = "";
		
		return arqReg;
	}

	/**
	 * Recupera o arquivo de propriedades da aplicação
	 * 
	 * @param in
	 *            - InputStream
	 * @return - Properties
	 * @throws IOException
	 */
	public static Properties recuperaArquivoPropriedades(InputStream in)
			throws IOException {

		Properties p = new Properties();
		p.load(in);

		return p;
	}

	/**
	 * Recupera a String em properties do arquivo
	 * 
	 * @param file
	 *            - String
	 * @return Properties
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Properties recuperaArquivoPropriedades(String file)
			throws FileNotFoundException, IOException {

		File f = null;
		Properties p = null;
		InputStream fileInput = null;

		try {

			f = new File(file);
			fileInput = new FileInputStream(f);

			p = new Properties();
			p.load(fileInput);

		} catch (FileNotFoundException fnfe) {
			logger.error("O arquivo " + file + " não foi excluído.");
		} finally {
			try {
				if(fileInput != null) {
					fileInput.close();
				}
			} catch (IOException e) {
				logger.error("Não foi possível fechar o stream.", e);
			}
		}

		// A missing file is only logged by the catch above; this check then throws, so the caller
		// never receives a null Properties for a nonexistent path.
		if (!f.exists()) {
			throw new FileNotFoundException("O arquivo " + f.getPath() + " não foi encontrado");
		}

		return p;
	}

	/**
	 * Remove um arquivo ou um diretório com os arquivos que contém.
	 * 
	 * @param arquivo
	 *            - File
	 * @return boolean
	 */
	public static boolean removeArquivoDiretorio(File arquivo) {
		boolean b = false;
		if (arquivo.isDirectory()) {
			String[] arquivos = arquivo.list();
			for (int i = 0; i < arquivos.length; i++) {
				// Only direct children are deleted; a non-empty subdirectory fails to delete and
				// is just logged.
				File f = new File(arquivo.getAbsolutePath() + File.separator + arquivos[i]);
				if (f.exists()) {
					if (f.delete()) {
						logger.info("O arquivo " + f.getName() + " foi excluído com sucesso.");
					} else {
						logger.error("O arquivo " + f.getName() + " não foi excluído.");
					}
				}
			}
			// For a directory, the result is true even when some children or the directory itself
			// could not be removed.
			b = true;
			if (arquivo.delete()) {
				logger.info("O diretório " + arquivo.getAbsolutePath() + " foi excluído com sucesso.");
			}
		} else {
			b = arquivo.delete();
			logger.info("O arquivo " + arquivo.getName() + " foi excluído com sucesso.");
		}
		return b;
	}

	/**
	 * Apaga o arquivo ZIP do diretorio de transferência.
	 * 
	 * @param hashIdentificador
	 *            - String
	 * @return boolean
	 */
	public static boolean removeArquivoZIPDeploy(String hashIdentificador) {
		logger.info("Removendo arquivo corrompido ==> " + hashIdentificador);
		boolean removido = false;
		// The zip is looked up as TEMP_DIR/<hashIdentificador>.zip.
		File file = new File(ITransferencia.TEMP_DIR+File.separator+hashIdentificador+".zip");
		if (file.delete()) {
			removido = true;
			logger.info("Arquivo removido com sucesso ==> " + file.getAbsolutePath());
		} else {
			logger.info("Não foi possível remover o arquivo ==> " + file.getAbsolutePath());
		}
		return removido;
	}

	/**
	 * Obtém o monitor para sincronização de objetos
	 * 
	 * @return monitor
	 */
	public Object getMonitor() {
		// The monitor is created on first use and the same object is returned afterwards.
		if (monitor == null) {
			monitor = new Object();
		}
		return monitor;
	}

	/**
	 * Gera o hash de um texto
	 * 
	 * @param text
	 *            texto
	 * @param alg
	 *            algoritmo (sha-256, sha-1, md5)
	 * @return valor hash
	 */
	public static byte[] gerarHashTexto(String text, String alg) {
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			// The text is encoded with the platform default charset, so the hash of non-ASCII text
			// depends on that setting.
			md.update(text.getBytes());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name yields null instead of an exception.
			return null;
		}
	}

	/**
	 * Gera o hash de um arquivo
	 * 
	 * @param file
	 *            arquivo
	 * @param alg
	 *            Algoritmo de geração
	 * @return hash
	 */
	public static byte[] getHashFile(File file, String alg) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance(alg);

			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);

			// Only the len bytes actually read are copied and hashed, so a short last read never
			// feeds stale data from the previous block.
			byte[] block = new byte[3024];
			int len;

			while ((len = bis.read(block)) > 0) {
				byte[] buff = new byte[len];
				System.arraycopy(block, 0, buff, 0, len);
				md.update(buff);
			}
			// Returns null on a read failure or an unknown algorithm name; callers must handle
			// null.
			return md.digest();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Obtém o valor hexadecimal de um valor byte
	 * 
	 * @param b
	 *            bytes
	 * @return valor hexadecimal
	 */
	public static String stringHexa(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length; i++) {

			// Masking with 0xf drops the sign extension of negative bytes. For example, byte -1
			// (0xFF) gives 0xf0 | 0xf = "ff", and byte 0x0A gives high part 0, so "0" + "a" =
			// "0a", always two digits per byte.
			int parteAlta = ((b[i] >> 4) & 0xf) << 4;
			int parteBaixa = b[i] & 0xf;

			if (parteAlta == 0)
				s.append('0');
			s.append(Integer.toHexString(parteAlta | parteBaixa));
		}
		return s.toString();
	}

	/**
	 * Obtém o número de IP do terminal ou servidor
	 * 
	 * @return ip
	 */
	public static String ipTerminal() {
		try {
			String[] cmd = new String[3];
			cmd[0] = "cmd.exe";
			cmd[1] = "/C";
			cmd[2] = "ipconfig";
			Process p = Runtime.getRuntime().exec(cmd);
			InputStream is = p.getInputStream();
			// The buffer is sized from what is available at this moment; the ipconfig output is
			// only logged.
			byte[] buff = new byte[is.available()];
			while (true) {
				int lido = is.read(buff);
				// com buffer vazio a leitura retorna 0 indefinidamente
				if (lido <= 0)
					break;
			}
			logger.info(new String(buff));
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		// The returned address comes from the "ip" system property, not from the command output.
		return System.getProperty("ip");
	}

	/**
	 * Descompacta o arquivo e recupera um File pelo nome
	 * 
	 * @param nomeArquivo
	 *            nome
	 * @param dirDescompactar
	 *            diretório do arquivo descompactado
	 * @param arquivoZip
	 *            path absoluto
	 * @throws ZipException
	 * @throws IOException
	 * @return arquivo
	 */
	public static File descompactarArquivo(String nomeArquivo, String dirDescompactar, File arquivoZip)
			throws ZipException, IOException {
		ZipFile zipFile = null;

		// A name beginning with "null" or an empty zip file is rejected before ZipFile is opened.
		if (nomeArquivo.startsWith("null") || arquivoZip.length() == 0) {
			throw new ZipException("Problemas na leitura do zip: " + arquivoZip.getName());
		}
		zipFile = new ZipFile(arquivoZip);

		return extrairArquivo(nomeArquivo, dirDescompactar, zipFile);
	}

	/**
	 * Extrai o arquivo zipado
	 * 
	 * @param nomeArquivo
	 *            nome
	 * @param dirDescompactar
	 *            diretório
	 * @param zipFile
	 *            zip
	 * @return arquivo descompactado
	 */
	private static File extrairArquivo(String nomeArquivo, String dirDescompactar, ZipFile zipFile) {
		InputStream is = null;
		OutputStream os = null;
		File arquivo = null;
		byte[] buffer = new byte[1024];
		Enumeration<?> e = (zipFile != null) ? zipFile.entries() : null;

		if (e != null) {

			while (e.hasMoreElements()) {

				ZipEntry ze = (ZipEntry) e.nextElement();

				// Both names are compared with forward slashes, so "pasta\\a.txt" and
				// "pasta/a.txt" select the same entry.
				String nome = nomeArquivo.replace('\\', '/');

				if (ze.getName().replace('\\', '/').equals(nome)) {

					arquivo = new File(dirDescompactar, ze.getName().replace('\\', '/'));
					// Entries that would be written outside dirDescompactar are skipped and leave
					// arquivo null, so a caller sees the same result as "not found".
					if (!estaDentroDoDiretorio(dirDescompactar, arquivo)) {
						logger.info(FALHA + ze.getName());
						arquivo = null;
						continue;
					}
					// Directory entries are only created on disk and never opened as a stream; the
					// loop moves on to the next entry.
					if (!criaDiretorios(ze, arquivo)) {
						continue;
					}
					try {
						is = zipFile.getInputStream(ze);
						os = new FileOutputStream(arquivo);

						int bytesLidos = 0;
						if (is == null) {
							throw new ZipException("Problemas na leitura do zip: " + ze.getName());
						}
						while ((bytesLidos = is.read(buffer)) > 0) {
							os.write(buffer, 0, bytesLidos);
						}
						logger.info("O arquivo " + arquivo.getName() + " foi extraído para: "
								+ arquivo.getCanonicalPath());
						// The first successfully extracted match is returned; the finally block
						// still runs and closes the zip and both streams.
						return arquivo;
					} catch (ZipException ez) {
						logger.info(FALHA + ez.getMessage());
						// o finally fecha o zip: a entrada não foi extraída e a busca termina aqui
						arquivo = null;
						break;
					} catch (IOException e1) {
						logger.info(FALHA + e1.getMessage());
						arquivo = null;
						break;
					} finally {
						try {
							if (zipFile != null) {
								zipFile.close();
							}
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (IOException ioe) {
							logger.info(FALHA + ioe.getMessage());
						}
					}
				}
			}
			// sem entrada extraída o zip segue aberto; fechar de novo um zip já fechado não faz nada
			try {
				zipFile.close();
			} catch (IOException ioe) {
				logger.info(FALHA + ioe.getMessage());
			}
		}
		return arquivo;
	}

	/**
	 * Verifica se o arquivo está dentro do diretório de descompactação.
	 * 
	 * @param dir
	 *            diretório
	 * @param arquivo
	 *            arquivo
	 * @return boolean
	 */
	private static boolean estaDentroDoDiretorio(String dir, File arquivo) {
		try {
			// Canonical paths resolve ".." and symbolic links, so an entry like "../x" is compared
			// by where it really lands, not by its raw name.
			String base = new File(dir, ".").getCanonicalPath();
			// The trailing separator keeps a sibling such as "/dados/destino2" from passing as
			// inside "/dados/destino".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return arquivo.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			logger.info(FALHA + e.getMessage());
			return false;
		}
	}

	/**
	 * Cria a estrutura de diretórios em disco, caso o arquivo zip possua
	 * arquivos dentro de estrutura de diretórios.
	 * 
	 * @param ze
	 *            - ZipEntry
	 * @param arquivo
	 *            - File
	 * @return criou (boolean)
	 */
	private static boolean criaDiretorios(ZipEntry ze, File arquivo) {
		if (ze.isDirectory()) {
			if (!arquivo.exists()) {
				if (arquivo.mkdirs()) {
					logger.info("Criado o diretório para manipulação do arquivo");
				}
			}
			return false;
		} else {
			// Parent directories are created for files nested in folders inside the zip.
			if (!arquivo.getParentFile().exists() && arquivo.getParentFile().mkdirs()) {
				logger.info("Criado a estrutura de diretórios.");
			}
			return true;
		}
	}

	/**
	 * Formata data a partir de uma String
	 * 
	 * @param dt
	 *            - data
	 * @param formato
	 *            - String
	 * @return data formatada
	 */
	public static String formataData(Date dt, String formato) {
		SimpleDateFormat formatacao = new SimpleDateFormat(formato);
		String data = formatacao.format(dt);
		return data;
	}

	/**
	 * Obtém a data do relógio do servidor.
	 * 
	 * @return data e hora
	 */
	public static String getDataServidor() {

		if (dataServidor == null) {
			// When no server time was set, the local clock is used and marked with a suffix.
			return DateFormat.getInstance().format(new Date()) + " - Data/Hora Local";
		} else {
			return dataServidor;
		}

	}

	/**
	 * Define a data do relógio do servidor.
	 * 
	 * @param dataServidor
	 *            - relógio do servidor
	 */
	public static void setDataServidor(String dataServidor) {
		Util.dataServidor = dataServidor;
	}

	/**
	 * Obtém o nome do computador.
	 * 
	 * @return - nome do computador.
	 */
	public static String recuperaNomeComputador() {
		String nomecomputador = null;
		try {
			nomecomputador = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.error("Exception caught = " + e.getMessage());
		}
		return nomecomputador;
	}

	/**
	 * Obtém o buffer reader do terminal.
	 * 
	 * @return - buffer reader do terminal.
	 */
	public static BufferedReader getBufferIn() {
		Process p;
		BufferedReader in = null;
		try {
			Runtime r = Runtime.getRuntime();
			p = r.exec("ipconfig /all");
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

		} catch (IOException e) {
			logger.error("Erro: " + e);
		}
		return in;
	}

	/**
	 * Obtém o endereço MAC do terminal.
	 * 
	 * @return - endereço MAC.
	 */
	public static byte[] recuperaMacAddress() {
		byte[] mac = null;
		try {
			if (Util.isWidows()) {
				InetAddress ip = InetAddress.getLocalHost();
				mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
			} else {
				// Outside Windows, the MAC is taken from the first interface the system
				// enumerates that has one (the loopback has none).
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (mac == null && interfaces.hasMoreElements()) {
					mac = interfaces.nextElement().getHardwareAddress();
				}
			}
		} catch (Exception e) {
			// Any failure, including a host with no matching interface, leaves the result null.
			logger.error("Erro: " + e);
		}
		return mac;
	}

	/**
	 * Registra os endereços listados pelo ipconfig e retorna o hash do
	 * terminal.
	 * 
	 * @return hash do terminal.
	 */
	public static String recuperaHashTerminal() {
		String hash = null;
		try {
			BufferedReader in = getBufferIn();
			// sem o ipconfig (fora do Windows) não há endereços a ler
			if (in == null) {
				return hash;
			}

			String line;
			while ((line = in.readLine()) != null) {
				// The text after ": " of a line containing "Endere" but not "IP" is the address.
				if (line.indexOf("Endere") != -1 && line.indexOf("IP") == -1) {
					hash = line.substring(line.indexOf(':') + 2);
					logger.info(hash);
				}
			}
			in.close();

		} catch (IOException e) {
			logger.error("Erro: " + e);
		}
		return hash;
	}

	/**
	 * Obtém o sistema operacional utilizado pela máquina
	 * 
	 * @return - o nome do sistema Operacional
	 */
	public synchronized static String sistemaOperacionalUtilizado() {
		return System.getProperties().get("os.name").toString();
	}

	/**
	 * 
	 * Método destinado a retornar o caminho de rede caso o app esteja rodando
	 * em um sistema operacional diferente de windows
	 * 
	 * @param terminal
	 * @return string com o caminho de rede
	 * 
	 */
	public static String caminhoRedeSO(String terminal) {

		String result = terminal;
		if (!sistemaOperacionalUtilizado().contains(WINDOWS)){
			result = "smb:/" + terminal;
		}
		return result;
	}

	/**
	 * Obtém a versão da aplicação a partir do arquivo jar gerado
	 * 
	 * @return versão da aplicação
	 */
	public static String obterVersao() {
		String version = "";
		JarFile jar = null;
		try {
			// The version is read from the Implementation-Version attribute of gerente.jar in the
			// application directory.
			String jarFile = dirAplicacao() + File.separator + "gerente.jar";
			jar = new JarFile(new File(jarFile));
			Manifest manifest = jar.getManifest();
			version = manifest.getMainAttributes().getValue("Implementation-Version");
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ioe) {
					logger.info("Falha ao obter a versão: " + ioe.getMessage());
				}
			}
		}
		return version;
	}

	/**
	 * Obtém a versão do aplicativo a partir do nome do arquivo .jar fornecido.
	 * 
	 * @param nomeJar
	 *            - String
	 * @return - Versão do aplicativo
	 */
	public static String obterVersaoApp(String nomeJar, String idArquivo) {

		String result = "";
		JarFile jar = null;
		try {
			String jarFile = idArquivo + File.separator + nomeJar + ".jar";
			jar = new JarFile(new File(jarFile));
			Manifest manifest = jar.getManifest();
			String version = manifest.getMainAttributes().getValue("Implementation-Version");
			// A jar without the attribute yields "" rather than null.
			result = (version != null) ? version : "";
		} catch (FileNotFoundException e) {
			// jar inexistente: retorna versão vazia
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ioe) {
					logger.info("Falha ao obter a versãoApp: " + ioe.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Remove os caracteres indesejados de uma string.
	 * 
	 * @param original
	 *            - String
	 * @param caracRemover
	 *            - String
	 * @param posicao
	 *            - int
	 * @return - String
	 */
	public static String removeCaracter(String original, String caracRemover, int posicao) {

		String novaString = "";

		// With posicao 0, leading occurrences are stripped. For example, ("00123", "0", 0) gives
		// "123"; a string made only of that character gives "".
		if (posicao == 0) {
			for (int i = 0; i < original.length(); i++) {
				if (!caracRemover.equals(Character.toString(original.charAt(i)))) {
					novaString = original.substring(i, original.length());
					break;
				}
			}
		} else {
			for (int i = original.length(); i > 0; i--) {
				if (!caracRemover.equals(Character.toString(original.charAt(i - 1)))) {
					novaString = original.substring(0, i);
					break;
				}
			}
		}
		return novaString;

	}

	/***
	 * Valida um arquivo ZIP pelo percorrimento completo de um arquivo
	 * 
	 * @param file
	 *            - arquivo a ser validado
	 * @return boolean
	 */
	public static boolean isValidCRCZip(File file) {

		ZipFile zipfile = null;
		ZipInputStream zis = null;
		try {

			zipfile = new ZipFile(file);
			zis = new ZipInputStream(new FileInputStream(file));

			// A zip with no entries is treated as invalid.
			ZipEntry ze = zis.getNextEntry();

			if (ze == null) {
				return false;
			}

			// Every local header is walked through ZipInputStream and every entry is opened
			// through ZipFile; an IOException from either marks the file invalid.
			while (ze != null) {

				zipfile.getInputStream(ze);
				ze.getCrc();
				ze.getCompressedSize();
				ze.getName();

				ze = zis.getNextEntry();

			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (zipfile != null) {
					zipfile.close();
					zipfile = null;
				}
			} catch (IOException e) {
				return false;
			}
			try {
				if (zis != null) {
					zis.close();
					zis = null;
				}
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Método que verifica se o sistema operacional corrente é o Windows.
	 * @return - true or false
	 */
	public static boolean isWidows() {

		String osName = (String) System.getProperties().get("os.name");

		// Any OS name not starting with "Windows" is reported as false.
		if(osName.startsWith(WINDOWS)) {
			return true;
		} else if (osName.startsWith(LINUX)) {
			return false;
		}
		return false;
	}
	
	public static Map<String,Aplicativos> getListaAplicativosLinux() {
		HashMap<String,Aplicativos> listaApps = new HashMap<>();
		listaApps.put(ATUALIZADOR, new Aplicativos(ATUALIZADOR, Util.dirAplicacao()));
		// Caixa and Instalador live in the sibling "Terminal" directory next to the application
		// directory.
		listaApps.put(CAIXA,new Aplicativos(CAIXA, Util.dirAplicacao()+File.separator+".."+File.separator+TERMINAL));
		listaApps.put(INSTALADOR,new Aplicativos(INSTALADOR, Util.dirAplicacao()+File.separator+".."+File.separator+TERMINAL));
		return listaApps;
	}
	
	public static HashMap<String,Aplicativos> getListaAplicativosWindows(){
		HashMap<String,Aplicativos> listaApps = new HashMap<>();
		listaApps.put(CAIXA,new Aplicativos(CAIXA, getDirInstalacaoCaixa()));
		listaApps.put(ATUALIZADOR,new Aplicativos(ATUALIZADOR, getDirInstalacaoAtualizador()));
		listaApps.put(CORRESPONDENTE,new Aplicativos(CORRESPONDENTE, getDirInstalacaoCaixa()));
		listaApps.put(TERMINAL_CONSULTA,new Aplicativos(TERMINAL_CONSULTA, getDirInstalacaoCaixa()));
		listaApps.put(RECICLADOR_GLORY,new Aplicativos(RECICLADOR_GLORY, getDirInstalacaoReciclador(RECICLADOR_GLORY)));
		listaApps.put(RECICLADOR,new Aplicativos(RECICLADOR, getDirInstalacaoReciclador(RECICLADOR)));
		return listaApps;
	}
	
	private static String getDirInstalacaoCaixa() {
		// Every occurrence of "updater" in the path is replaced, not just the last directory name.
		return dirAplicacao().replace("updater", "Terminal");
	}
	
	private static String getDirInstalacaoAtualizador() {
		return dirAplicacao();
	}
	
	private static String getDirInstalacaoReciclador(String reciclador) {

		if (reciclador.equals(RECICLADOR_GLORY)) {
			// The Glory recycler uses "recicladorGlory"; any other name maps to "reciclador".
			return dirAplicacao().replace("updater", "recicladorGlory");
		}
		return dirAplicacao().replace("updater", "reciclador");
	}
}
