/*
 * Static helpers for an updater: loading properties, deleting files and downloaded zips, hashing
 * text or files, turning digests into hex, pulling one entry out of a zip, reading host details
 * from ipconfig output, and showing Swing alerts. Most methods stand alone. The shared state is a
 * lazily built singleton holding a lock object, plus a static server date string that
 * setDataServidor stores and getDataServidor reads. Digest bytes from gerarHashTexto or
 * getHashFile are meant to go through stringHexa to become text.
 */
package br.com.lantevik.atualizador.utilitarios;

import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class Util {
	
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller of getMonitor
	 * gets the same lock object.
	 */
	private static Util instance;
	private Object monitor;
	
	public static final String SHA256 = "SHA-256";
	
	public static final String SHA1   = "SHA-1";
	
	public static final String MD5    = "MD5";
	
	private static String dataServidor;
	
	private static LoggerSetup logger = new LoggerSetup(Util.class);

	private Util()
	{
	}
	
	/**
	 * The check and the assignment are not synchronized, so callers are expected to reach this
	 * before threads share it.
	 */
	public static Util getInstance()
	{
		if (instance == null)
		{
			instance = new Util();
		}
		
		return instance;
	}

	public static String dirAplicacao() {
		return System.getProperty("user.dir");
	}

	public static String arquivoRegistro() {
		return "";
	}
	
	/**
	 * The caller keeps ownership of the stream; it is read to the end but not closed here.
	 */
	public static Properties recuperaArquivoPropriedades(InputStream in) throws IOException
	{
		Properties p = new Properties();
		p.load(in);
		
		
		return p;
	}
	/**
	 * A missing path raises FileNotFoundException instead of returning null. The stream opened for
	 * an existing file is closed by try-with-resources even if load fails.
	 */
	public static Properties recuperaArquivoPropriedades(String file) throws FileNotFoundException, IOException
	{
		File f = new File(file);
		Properties p = null;
		if(f.exists())
		{
			p = new Properties();
			
				try (FileInputStream fis = new FileInputStream(f)) {
					p.load(fis);
				}
			
		}
		else
		{
			throw new FileNotFoundException("O arquivo " + f.getPath() + " n\u00e3o foi encontrado");
		}
		
		return p;
	}
	
	/**
	 * Only the direct children of a directory are deleted, and a child subdirectory that still has
	 * content stays. For a directory the result is true whatever the delete calls return, and each
	 * success message is logged without checking delete.
	 */
	public static boolean removeArquivoDiretorio(File arquivo) {
		
		boolean b = false;
		
		if (arquivo.isDirectory())
		{
			String[] arquivos = arquivo.list();
			
			for (int i = 0; i < arquivos.length; i++)
			{
				File f = new File(arquivo.getAbsolutePath() + File.separator + arquivos[i]);
				
				if (f.exists())
				{
					f.delete();
					
					logger.info("O arquivo " + f.getName() + " foi exclu\u00eddo com sucesso.");
				}
			}
			
			b = true;
			
			arquivo.delete();
			
			logger.info("O diret\u00f3rio " + arquivo.getAbsolutePath() + " foi exclu\u00eddo com sucesso.");
		}
		else
		{
			b = arquivo.delete();
			
			logger.info("O arquivo " + arquivo.getName() + " foi exclu\u00eddo com sucesso.");
		}
		
		return b;
	}
	
	/**
	 * Targets TEMP_DIR/<hash>.zip. The result is exactly what File.delete reports, so a file that
	 * does not exist yields false.
	 */
	public static boolean removeArquivoZIPDeploy(String hashIdentificador) {
		logger.info("Removendo arquivo corrompido ==> "+ hashIdentificador);

		boolean removido = false;
		
		File file = new File(ITransferencia.TEMP_DIR + File.separator + hashIdentificador +".zip");
		
		if(file.delete()){
			removido = true;
			logger.info("Arquivo removido com sucesso ==> " + file.getAbsolutePath());
		}
		else
			logger.info("N\u00e3o foi poss\u00edvel remover o arquivo ==> " + file.getAbsolutePath());
		
		return removido;
	}
	
	/**
	 * Lazily creates the lock object on the singleton, so each caller after the first receives the
	 * same instance to synchronize on.
	 */
	public Object getMonitor()
	{
		if (monitor == null)
		{
			monitor = new Object();
		}
		
		return monitor;
	}

	/**
	 * The text is encoded with the platform default charset, so the same string can hash
	 * differently on machines with different defaults.
	 */
	public static byte[] gerarHashTexto(String text, String alg)
	{
		MessageDigest md = null;
		
		try 
		{ 
			 md = MessageDigest.getInstance(alg); 
			 md.update(text.getBytes()); 
		} 
		catch (NoSuchAlgorithmException e)
		{
			logger.error(e.getMessage());
		}

		return md.digest(); 
	} 
	
	/**
	 * The read buffer is sized to the whole file, so most files are digested in one pass; each
	 * chunk is copied to an exact-length array before update. An empty file gives a zero-length
	 * buffer, read returns 0 and the digest of empty input comes back. Read errors are logged, and
	 * the digest of whatever was read is returned.
	 */
	public static byte[] getHashFile(File file, String alg) 
	{ 
		BufferedInputStream bis = null;
		FileInputStream fis     = null;
		MessageDigest md        = null;
		
		try{
			 md = MessageDigest.getInstance(alg); 
			 
			 fis = new FileInputStream(file);
			 bis = new BufferedInputStream(fis);
			 
			 int len;
			 
			  byte[] block = new byte[(int)file.length()]; 
			  
			  while((len = bis.read(block)) > 0) 
			  {
			       byte[] buff = new byte[len];
			       System.arraycopy(block, 0, buff, 0, len);
			       
			       md.update(buff);
			  } 
			  
		}
		catch(Exception e){
			logger.error(e.getMessage());
		}
		finally
		{
			try {
				if(bis != null){
					bis.close();
					bis = null;
				}
				
				if(fis != null){
					fis.close();
					fis = null;
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
			
		}
		
		return md.digest(); 
	} 

	/**
	 * Each byte becomes exactly two lowercase hex digits. For 0x0A the high nibble is 0, so '0' is
	 * added before "a", giving "0a". For -1 the masked nibbles rebuild 255, giving "ff" and not a
	 * sign-extended value.
	 */
	public static String stringHexa(byte []b) 
	{ 
	    StringBuilder s = new StringBuilder(); 
	 
	    for (int i = 0; i < b.length; i++) 
	    { 
	        int parteAlta = ((b[i] >> 4) & 0xf) << 4; 
	        int parteBaixa = b[i] & 0xf; 
	        
	        if (parteAlta == 0)
	            s.append('0'); 
	        
	        s.append(Integer.toHexString(parteAlta | parteBaixa)); 
	    } 
	    
	    return s.toString(); 
	} 

	/**
	 * The ipconfig output is only logged. The returned value is the "ip" system property, which is
	 * null unless it was set at startup.
	 */
	public static String ipTerminal() 
	{
		
		try {

            String[] cmd = new String[3];
            cmd[0] = "cmd.exe"; 
            cmd[1] = "/C"; 
            cmd[2] = "ipconfig"; 
            
            Process p = Runtime.getRuntime().exec(cmd);
            
            InputStream is = p.getInputStream(); 
            
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            
            byte[] buff = new byte[1024]; 
            
            int lido; 
            
            while((lido = is.read(buff)) != -1){ 
                saida.write(buff, 0, lido); 
            }
            
            logger.info(new String(saida.toByteArray()));
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return System.getProperty("ip");
	}

	/**
	 * A name starting with "null" or an empty archive returns null before the zip is opened.
	 * Backslashes in both the requested name and the entry names are turned into '/', so
	 * "dir\\a.txt" matches an entry stored as "dir/a.txt".
	 */
	public static File descompactarArquivo(String nomeArquivo, String dirDescompactar, File arquivoZip) throws ZipException, IOException
	{
		File arquivo           = null;
		ZipFile zipFile         = null;
        InputStream is          = null;
        OutputStream os         = null;
        
        if(nomeArquivo.startsWith("null") || arquivoZip.length() == 0 ) return null;
        
        byte[] buffer = new byte[1024];

        zipFile = new ZipFile(arquivoZip);

        Enumeration<?> e = zipFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) e.nextElement();
            
            nomeArquivo = nomeArquivo.replace('\\', '/');
            
            if (ze.getName().replace('\\', '/').equals(nomeArquivo)) 
            {
                arquivo = new File(dirDescompactar, ze.getName().replace('\\', '/'));

                // Rejects entries such as "../x" that resolve outside the target directory. The
                // archive is closed before throwing.
                if (!estaDentroDoDiretorio(new File(dirDescompactar, ""), arquivo))
                {
                    zipFile.close();
                    throw new ZipException("Entrada do zip fora do diret\u00f3rio de destino: " + ze.getName());
                }

                // A matching directory entry is only created and the scan goes on, so a later
                // entry with the same name can still match.
                if (ze.isDirectory()) 
                {
                    if(!arquivo.exists()) arquivo.mkdirs();
                }
                else 
                {
                		if(!arquivo.getParentFile().exists()) arquivo.getParentFile().mkdirs();
                    
                    try {
                    
                           is = zipFile.getInputStream(ze); 
                    	   
                           os = new FileOutputStream(arquivo);
	                       
	                       int bytesLidos = 0;
	                       if (is == null) 
	                       {
	                           throw new ZipException("Problemas na leitura do zip: " + ze.getName());
	                       }
	                       while ((bytesLidos = is.read(buffer)) > 0) 
	                       {
	                           	 os.write(buffer, 0, bytesLidos);
	                       }
	                       logger.info("O arquivo "+ arquivo.getName() + " foi extra\u00eddo para: " + arquivo.getCanonicalPath());
                    } finally {
                        try {
                            if(is != null){is.close();is = null;}
                            
                            if(os != null){os.close();os = null;}
                            
                            zipFile.close();
                            
                        } catch (IOException ex) {
                            logger.error(ex.getMessage());
                        }
                    }
                    // Only the first matching file entry is extracted. The archive was already
                    // closed in finally, so the loop must stop here rather than read more entries.
                    break;
                }
            }
        }
		// When nothing matches, or only a directory entry matches, the last matched path, or null,
		// is returned; closing an archive already closed above does nothing.
		zipFile.close();
		return arquivo;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
	 * separator in the prefix keeps "/tmp/dest2/a" from passing for base "/tmp/dest", while
	 * "/tmp/dest/a" passes.
	 */
	private static boolean estaDentroDoDiretorio(File diretorio, File arquivo) throws IOException
	{
		String base = diretorio.getCanonicalPath();
		String destino = arquivo.getCanonicalPath();
		String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
		return destino.equals(base) || destino.startsWith(prefixo);
	}

	public static String formataData(Date dt, String formato) {
		
		SimpleDateFormat formatacao = new SimpleDateFormat(formato);
		
		return formatacao.format(dt);
	}

	/**
	 * Until setDataServidor stores a value, this returns the current local time in the default
	 * format with a suffix marking it as local.
	 */
	public static String getDataServidor() {
		
		if(dataServidor == null){
			return DateFormat.getInstance().format(new Date()) + " - Data/Hora Local";
		}
		else{
			return dataServidor;
		}
		
	}

	public static void setDataServidor(String dataServidor) {
		Util.dataServidor = dataServidor;
	}

	
	/**
	 * Sleeps for time milliseconds. An interrupt is logged and swallowed, and the thread's
	 * interrupt flag stays cleared.
	 */
	public static void criaSleep(long time, int tentativa)
	{	
		try {
			
			logger.info("Aguardando 1 minuto ap\u00f3s a " + tentativa + "a tentativa.");
			
			Thread.sleep(time);
			
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
	
	}

	/**
	 * Returns null when the local host cannot be resolved, since the exception is only logged.
	 */
	public static String recuperaNomeComputador() {
		String nomecomputador = null;
		try {
			InetAddress localMachine = InetAddress.getLocalHost();
			nomecomputador = localMachine.getHostName();
		} catch (Exception e) {
		    logger.error("Exception caught = "+e.getMessage());
		}
		return nomecomputador;
	}
	
	
	@SuppressWarnings("deprecation")
	public static String recuperaMacAddress() {
	       BufferedReader in = null;
	       String mac = null;
	       try {

	           Runtime r = Runtime.getRuntime();
	           Process p = r.exec ("ipconfig /all" );
	           in = new BufferedReader(new InputStreamReader( p.getInputStream() ) );
	           String line;
	           // Every matching line overwrites mac, so the last matching line wins. The result is
	           // null when no line matches or the command fails.
	           while ((line = in.readLine()) != null) {
	               // The text after ": " of a line containing "Endere" but not "IP" is the address.
	               if (line.indexOf("Endere") != -1 ) {
	            	   if(line.indexOf("IP") == -1){
	            		   mac = line.substring(line.indexOf(":") + 2);
	            		   logger.info(mac);
	            	   }	           
               }
	           }
	       } catch (IOException e) {
	           logger.error(e.getMessage());
	       } finally {
	           try {
	               if( in != null ) {
	                   in.close();
	                   in = null;
	               }
	           } catch( Exception e2 ) {
	               logger.error(e2.getMessage());
	           }
	       }
	       return mac;
	} 
	
	@SuppressWarnings("deprecation")
	public static String recuperaHashTerminal() {
	       BufferedReader in = null;
	       String hash = null;
	       try {
	           Runtime r = Runtime.getRuntime();
	           Process p = r.exec ("ipconfig /all" );
	           in = new BufferedReader(new InputStreamReader( p.getInputStream() ) );
	           String line;
	           while ((line = in.readLine()) != null) {
	               // Same scan as recuperaMacAddress.
	               if (line.indexOf("Endere") != -1 ) {
	            	   if(line.indexOf("IP") == -1){
	            		   hash = line.substring(line.indexOf(":") + 2);
	            		   logger.info(hash);
	            	   }	           
	               }
	           }
	       } catch (IOException e) {
	           logger.error(e.getMessage());
	       } finally {
	           try {
	               if( in != null ) {
	                   in.close();
	                   in = null;
	               }
	           } catch( Exception e2 ) {
	               logger.error(e2.getMessage());
	           }
	       }
	       // Gives the same value recuperaMacAddress would return for the same ipconfig output.
	       return hash;
	}

	/**
	 * Being static synchronized, this locks on Util.class.
	 */
	public synchronized static String sistemaOperacionalUtilizado() {
		
		return System.getProperties().get("os.name").toString();
		
	}
	
	public static String caminhoRedeSO(String terminal){
		
		String result = terminal;
		
		if( !sistemaOperacionalUtilizado().contains("Windows") )
			result = "smb:/"+terminal;
			
		return result;
	}
	
	/**
	 * True only when os.name starts with "Windows". Linux and every other system give false.
	 */
	public static boolean isWidows(){
		String osName = (String) System.getProperties().get("os.name");
		
		if(osName.startsWith("Windows")){
			return true;
		} else if(osName.startsWith("Linux")){
			return false;
		}
		
		return false;	
	}
	
	public static String padLeft(String original, int size, char caracter){
		
		
		StringBuffer temp = new StringBuffer();
		
		// With size 5 and "42", three fill characters are added, giving "00042". An original
		// already at or over size gets no padding and is not cut. An empty original gets exactly
		// size fill characters.
		for ( int i = 0;i < ( original.length() > 0 ? ( size - original.length() ) : size );i++ ){
			
			temp.append(caracter);
			
		}
		
		String valor = temp.append(original).toString();
		
		return valor;
	}
	
	/**
	 * type is passed straight to JOptionPane as the message type. The warning icon is loaded
	 * through carregaIcon.
	 */
	public static void exibeAlerta(String msg, int type){
		JOptionPane.showMessageDialog(null, msg, "Aten\u00e7\u00e3o", type, Util.carregaIcon("imagens/icones/warning.png", ""));
	}

	public static Icon carregaIcon(String imagem, String altText) {
		URL imageURL = null;
		try {
			// The resource path is lowercased before the classpath lookup, so resources must be
			// stored under lowercase names.
			String imgLocation = Util.class.getClassLoader().getResource(imagem.toLowerCase()).toURI().toURL().toString();
			imageURL = new URL(imgLocation);
		} catch (MalformedURLException e) {
			logger.error(e.getMessage());
		} catch (URISyntaxException e) {
			logger.error(e.getMessage());
		}

		return new ImageIcon(imageURL, altText);
	}

}
