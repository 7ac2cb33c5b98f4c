/*
 * Static helpers for an installer: constants naming services, jars and main classes; an enum that
 * maps numeric terminal codes to names, installer names, jars, channel codes and folders; and
 * helpers that read system properties, build install paths and java command lines, load images,
 * copy bundled jars into lib, read the Setup.jar manifest version, write a device repository file,
 * and add or remove a Windows startup registry value through cmd. No mutable state is shared
 * beyond the logger, and the properties resource and system properties are read again on every
 * call. getDefaultInstallDir needs DEFAULT_FOLDER from getProperty, and addProcessoIniciarWin
 * always runs removeProcessoIniciarWin before adding.
 */
package br.com.welnedex.instaladorstandalone.util;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class SysUtil {

	/**
	 * Written to only by the registry helpers and processar; every other method reports errors
	 * through printStackTrace or System.out.
	 */
	private static Logger logger = Logger.getLogger(SysUtil.class);
	
    /**
     * Service names, grouped with the jar names, main class names and descriptions below that
     * belong to the same service.
     */
    public static final String NOME_SERVICO_ATUALIZADOR  = "GerenteAtualizador";
    public static final String NOME_SERVICO_SFTP         = "WelnedexSFTP";
    public static final String NOME_SERVICO_RECICLADOR 	 = "Reciclador";
    
    /**
     * Jar paths are relative; NOME_JAR_SFTP includes the lib folder with a forward slash.
     */
    public static final String NOME_JAR_RECICLADOR 	 		= "TerminalRec.jar";
    public static final String NOME_JAR_RECICLADOR_GLORY = "TerminalRecGlory.jar";
    public static final String NOME_JAR_ATUALIZADOR  		= "gerente.jar";
    public static final String NOME_JAR_SFTP = "lib/JWelnedexSFTP.jar";
    
    public static final String DOMINIO_MAIN_RECICLADOR       = "br.com.welnedex.instaladorstandalone.inicializar.Instalador";
    public static final String DESCRICAO_SERVICO_RECICLADOR  = "Serviço Inicialização do Servidor Reciclador";
    
    public static final String DOMINIO_MAIN_ATUALIZADOR      = "br.com.lantevik.atualizador.GerenteAtualizacao";
    public static final String DOMINIO_MAIN_SFTP             = "br.com.lantevik.jsicoobsftp.FormInicio";
    
    public static final String DESCRICAO_SERVICO_ATUALIZADOR = "Serviço de Atualização Welnedex";
    public static final String DESCRICAO_SERVICO_SFTP        = "Serviço de Transferência de Arquivos do Welnedex";

    /**
     * The enum constants cover codes 1 to 4 only, while every static lookup below also accepts 5
     * and 6, so callers pass plain ints rather than constants. Any code outside 1 to 6 makes each
     * lookup return null.
     */
    public static enum TipoTerminal {
		Caixa(1), CorrespondenteWelnedex(2), TerminalConsulta(3),TTE(4);

		private final int valor;

		TipoTerminal(int valor) {
			this.valor = valor;
		}

		public int valor() {
			return valor;
		}
		
		/**
		 * Human-readable label for a terminal code; code 4, whose constant is TTE, gets a longer
		 * label here.
		 */
		public static String getDescricaoTerminal(int valor){
			
			switch (valor) {
			case 1: return "Caixa";
			case 2: return "Correspondente Welnedex";
			case 3: return "Terminal de Consulta";
			case 4: return "Tesoureiro Eletrônico";
			case 5: return "Tesoureiro Reciclador Perto";
			case 6: return "Tesoureiro Reciclador Glory";
			default: return null;
			}		
			
		}

		/**
		 * Name of the installer for a code, built from an underscore-joined form of the terminal
		 * name.
		 */
		public static String getInstalador(int valor){
			
			switch (valor) {
			case 1: return "Instalador";
			case 2: return "Instalador_Correspondente";
			case 3: return "Instalador_Terminal_Consulta";
			case 4: return "Instalador_TTE";
			case 5: return "Instalador_Reciclador";
			case 6: return "Instalador_Reciclador_Glory";
			
			default: return null;
			}		
			
		}
		
		/**
		 * Short terminal name; codes 1 to 4 use no spaces, while 5 and 6 contain spaces.
		 */
		public static String getNomeTerminal(int valor){
			
			switch (valor) {
			case 1: return "Caixa";
			case 2: return "Correspondente";
			case 3: return "Terminal_Consulta";
			case 4: return "TTE";
			case 5: return "Tesoureiro Reciclador";
			case 6: return "Tesoureiro Reciclador Glory";
			default: return null;
			}		
			
		}
		
		/**
		 * Jar of the terminal application; note these names are lower-case and differ in case from
		 * NOME_JAR_RECICLADOR and NOME_JAR_RECICLADOR_GLORY.
		 */
		public static String getAppTerminal(int valor){
			
			switch (valor) {
			case 1: return "terminal.jar";
			case 2: return "terminalCor.jar";
			case 3: return "terminalConsulta.jar";
			case 4: return "tte.jar";
			case 5: return "terminalRec.jar";
			case 6: return "terminalRecGlory.jar";
		
			
			default: return null;
			}		
			
		}
		
		
		/**
		 * Channel code as a string: "12" only for code 2, "2" for codes 1 and 3 to 6.
		 */
		public static String getCanal(int valor){
			
			switch (valor) {
			case 1: return "2";
			case 2: return "12";
			case 3: return "2";
			case 4: return "2";
			case 5: return "2";
			case 6: return "2";
			default: return null;
			}
						
			
		}
		
		/**
		 * Application folder: codes 1 to 3 share "Terminal", while 4, 5 and 6 each get their own
		 * folder.
		 */
		public static String getPastaAplicativo(int valor){
			
			switch (valor) {
			case 1: return "Terminal";
			case 2: return "Terminal";
			case 3: return "Terminal";
			case 4: return "tte";
			case 5: return "reciclador";
			case 6: return "recicladorGlory";			
			default: return null;
			}	
			
			
		}

	}
	
    /**
     * On Windows the result is the drive of the working directory plus DEFAULT_FOLDER; elsewhere
     * it is /opt plus DEFAULT_FOLDER. Example: user.dir "C:\Apps\Setup" is cut at the first
     * separator to "C:", then appendPath gives "C:\" followed by the folder name.
     */
    public static String getDefaultInstallDir()
    {
        String installDir = null;
        if(isWindows())
        	installDir = getUserDir();
        else      
        	installDir = File.separator + "opt" + File.separator;
        // The cut only runs on Windows, so the "/opt/" prefix built above is kept whole;
        // appendPath then adds nothing since it already ends in a separator.
        int ix = installDir.indexOf(File.separator);
        if(ix >= 0 && isWindows())
            installDir = installDir.substring(0, ix);
        
        return appendPath(installDir, getProperty("DEFAULT_FOLDER"));
        
        
    }

    public static String getUserDir()
    {
        return System.getProperty("user.dir");
    }
    
    
    /**
     * Dumps all system properties, which shows the values the getters below read.
     */
    public static void main(String ... args){
    	
    	System.out.println(System.getProperties());
    	
    }

    public static String getUserName()
    {
        return System.getProperty("user.name");
    }

    public static String getTempDir()
    {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getJavaDir()
    {
        return System.getProperty("java.home");
    }

    public static String getOSName()
    {
        return System.getProperty("os.name");
    }

    public static String getLineBreak()
    {
        return System.getProperty("line.separator");
    }

    /**
     * Case-insensitive substring test, so any os.name containing "windows" matches.
     */
    public static boolean isWindows()
    {
        return getOSName().toLowerCase().indexOf("windows") >= 0;
    }

    /**
     * Adds a separator only when parentPath lacks a trailing one: ("C:", "x") gives "C:\x" on
     * Windows and ("/opt/", "x") gives "/opt/x". A leading separator on path is kept, so ("/opt/",
     * "/x") gives "/opt//x".
     */
    public static String appendPath(String parentPath, String path)
    {
        if(!parentPath.endsWith(File.separator))
            parentPath = parentPath + File.separator;
        
        return parentPath + path;
    }

    
    /**
     * Returns null when the host lookup throws, after printing the message.
     */
    public static String recuperaNomeComputador() {
	       String nomecomputador = null;
	       try {
	           nomecomputador = InetAddress.getLocalHost().getHostName();
	       } catch (Exception e) {
	           System.out.println("Exception caught = " + e.getMessage());
	       }

	       return nomecomputador;
   }
    
    /**
     * Quotes only the java binary, with double quotes on Windows and single quotes elsewhere;
     * appName and args go in as given. Example on Windows with java.home C:\jre, appName a.jar and
     * args "-x": "C:\jre\bin\java" -jar a.jar -x, in double quotes around the binary. Empty or
     * null args add nothing.
     */
    public static String getStartJarCommandLine(String appName, String args)
    {
        String cmd;
        String javaBin = "";
        if(isWindows())
            javaBin = javaBin + "\"";
        else
            javaBin = javaBin + "'";
        javaBin = javaBin + getJavaDir();
        javaBin = javaBin + File.separator + "bin" + File.separator + "java";
        if(isWindows())
        	cmd = javaBin + "\" -jar " + appName;
        else
        	cmd = javaBin + "' -jar " + appName;
        if(args != null && args.length() > 0)
            cmd = cmd + " " + args;
        
        return cmd;
    }
    
    public static String getBarraSeparadora() {
    	return System.getProperty("file.separator");
    }
    
    /**
     * Reloads resources/applet.properties through the context class loader on each call. If
     * loading throws an IOException, the stack trace is printed and the empty Properties makes the
     * result null, as it is for any missing key.
     */
    public static String getProperty(String propiedade) {
    	InputStream in;
    	Properties props = new Properties();
    	try {
    		in = Thread.currentThread().getContextClassLoader().getResourceAsStream("resources/applet.properties");
			props.load(in);
			in.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return props.getProperty(propiedade);
    }
    
    /**
     * The resource name is lower-cased before lookup, so images must be stored under lower-case
     * names. The class loader URL is passed through a URI and back before building the ImageIcon
     * and taking its Image.
     */
    public static Image carregaImagem(String imagem, String altText) {
    	URL imageURL=null;
    	try {
			String imgLocation = SysUtil.class.getClassLoader().getResource(imagem.toLowerCase()).toURI().toURL().toString();
			imageURL = new URL(imgLocation);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    	return new ImageIcon(imageURL, altText).getImage();
    }
    
    /**
     * Same lookup as carregaImagem, but returns the ImageIcon itself for use where Swing expects
     * an Icon.
     */
    public static Icon carregaIcon(String imagem, String altText) {
		URL imageURL = null;
		try {
			String imgLocation = SysUtil.class.getClassLoader().getResource(imagem.toLowerCase()).toURI().toURL().toString();
			imageURL = new URL(imgLocation);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}		
		return new ImageIcon(imageURL, altText);
	}
    
    /**
     * String.split treats separador as a regular expression, so "." or "|" must be escaped, and
     * trailing empty entries are dropped.
     */
    public static String[] montarLista(String lista, String separador){
    	String[] list = lista.split(separador);
    	return list;
    }
    
    
    /**
     * Copies crimson.jar, seguranca.jar and log4j.jar from the classpath root into the lib folder
     * under the working directory, overwriting existing copies. Jars not found on the classpath
     * are skipped.
     */
    public static void  copiarArquivosJar(){
    	
    	OutputStream os = null;
        InputStream is ;        
        byte[] buffer = new byte[8192];
        int l;
        
        String[] listaJar = {"crimson.jar","seguranca.jar","log4j.jar"};
        
        for (String sJar :listaJar){
        
        os = null;
        is = SysUtil.class.getResourceAsStream("/"+sJar);
        File fJar = new File(appendPath(getUserDir(), "lib"));
        
        	if (is != null && fJar !=null){
	        	
	        	
	        	// mkdir creates only the last level, which is enough since the working directory
	        	// already exists.
	        	if (!fJar.exists()){
	        		fJar.mkdir();
	        	}
	            
	        	fJar = new File(appendPath(fJar.getPath(),"/"+sJar) );
	        	
	            try {
					os = new DataOutputStream(
					        new BufferedOutputStream(new FileOutputStream(fJar))
					);
					
					// Copies in 8 KB chunks until read returns -1, writing only the l bytes
					// actually read in each pass.
					while(true){
	            		l = is.read(buffer);
	            		if (l == -1){
	            			break;
	            		}
	            		os.write(buffer, 0, l);
	            	}
            		os.flush();
            		os.close();
            		is.close();
	            	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	            
        	}else{
        		new Exception("Setup corrompido. Contate o suporte.");
        	}
        
        }
        
    }
    
    /**
     * Joins items with no separator, so callers must include separators in the items; an empty
     * list gives "".
     */
    public static String montarCaminho(List<String> lista){
    	String result = "";
    	for (String item : lista) {
    		result += item;
		}
    	
    	return result;
    	
    }


    /**
     * Strips repeated caracRemover from the start when posicao is 0, and from the end for any
     * other value. Example: ("//a/b//", "/", 0) gives "a/b//" and with 1 gives "//a/b". Each
     * character is compared as a one-character string, so caracRemover should be one character. An
     * empty original, or one made only of caracRemover, gives "".
     */
    public static String  removeCaracter(String original,String caracRemover,int posicao){
    	
    	String novaString = "";
    	
    	
    	if (posicao == 0){  //INICIO
    		
    		for (int i=0;i<original.length();i++){
    			if(!caracRemover.equals(Character.toString(original.charAt(i)))){
    				novaString = original.substring(i, original.length());
    				break;
    			}
    		}
    	}else{
    		  //FINAL
    		
    		for (int i=original.length();i>0;i--){
    			if(!caracRemover.equals(Character.toString(original.charAt(i - 1)))){
    				novaString = original.substring(0, i);
    				break;
    			}
    		}
    		
    	}
    	
    	
    	
    	return novaString;
    }
    
    
    
    /**
     * Reads Implementation-Version from the main attributes of Setup.jar in the working directory.
     * Returns "" if the jar cannot be opened, and null if the attribute is absent.
     */
    public static String obterVersao() {
        String result = "";
        try {
        	
        	String jarFile = getUserDir()+File.separator+"Setup.jar";    	
        	JarFile jar = new JarFile(new File(jarFile));
    		Manifest manifest = jar.getManifest();
			String version = manifest.getMainAttributes().getValue("Implementation-Version");
			result = version;
			jar.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return result;
    }
    
    
    
    /**
     * Builds the device repository text and writes it to
     * <path>/Terminal/repositorio/Read.repository, replacing any existing file. isUsb only sets
     * the isptrusb flag; every other value is fixed.
     */
    public static void  setRead(String path, boolean isUsb){
    	
    	StringBuilder mapa = new StringBuilder();
    	
    	// concat always adds a separator, so a path that already ends in one produces a doubled
    	// separator.
    	String caminho = path.concat(File.separator) + "Terminal" + File.separator + "repositorio" + File.separator + "Read.repository";
    	
    	
    	try {
    		
	    	
	    	// Entries follow a key|device|property(type)=value layout, with sections in bracketed
	    	// headers. The device names in the [APPLICATION] devices line match the device keys
	    	// defined in [DEVICE_SPECIFIC], so a new device block needs its name there as well.
	    	mapa
	    	.append("# J/XFS repository file: KNOW EXACTLY WHAT YOU ARE DOING WHEN EDITING IT!!")
	    	.append("\n")
	    	.append("\n")
	    	.append("[DEVICE_SPECIFIC]")
	    	.append("\n")
	    	.append("#====================================== Impressora Bematech ==============================================")
	    	.append("\n")
			.append("PerifericosWS|PTR|serviceName(String)=br.com.lantevik.perifericos.deviceservice.impressora.bematech.BematechDS")
			.append("\n")
			.append("PerifericosWS|PTR|controlName(String)=com.jxfs.control.ptr.JxfsReceiptPrinter")
			.append("\n")
			.append("PerifericosWS|PTR|deviceName(String)=MP-20")
			.append("\n")
			.append("PerifericosWS|PTR|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|PTR|description(String)=Document printer")
			.append("\n")
	    	.append("#----------------------------------------------------------")
	    	.append("\n")
			.append("PerifericosWS|PTR2|serviceName(String)=br.com.lantevik.perifericos.deviceservice.impressora.bematech.BematechMP20CBDS")
			.append("\n")
			.append("PerifericosWS|PTR2|controlName(String)=com.jxfs.control.ptr.JxfsReceiptPrinter")
			.append("\n")
			.append("PerifericosWS|PTR2|deviceName(String)=MP-20 CB")
			.append("\n")
			.append("PerifericosWS|PTR2|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|PTR2|description(String)=Document printer")
			.append("\n")
	    	.append("#----------------------------------------------------------")
	    	.append("\n")
			.append("PerifericosWS|PTR3|serviceName(String)=br.com.lantevik.perifericos.deviceservice.impressora.bematech.BematechMP20THDS")
			.append("\n")
			.append("PerifericosWS|PTR3|controlName(String)=com.jxfs.control.ptr.JxfsReceiptPrinter")
			.append("\n")
			.append("PerifericosWS|PTR3|deviceName(String)=MP-20 TH")
			.append("\n")
			.append("PerifericosWS|PTR3|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|PTR3|description(String)=Document printer")
			.append("\n")
	    	.append("#----------------------------------------------------------")
	    	.append("\n")
	    	.append("#====================================== Impressora Mecaf ==============================================")
	    	.append("\n")
			.append("PerifericosWS|PTR4|serviceName(String)=br.com.lantevik.perifericos.deviceservice.impressora.mecaf.MecafDS")
			.append("\n")
			.append("PerifericosWS|PTR4|controlName(String)=com.jxfs.control.ptr.JxfsReceiptPrinter")
			.append("\n")
			.append("PerifericosWS|PTR4|deviceName(String)=COMPACT")
			.append("\n")
			.append("PerifericosWS|PTR4|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|PTR4|description(String)=Document printer")
			.append("\n")
	    	.append("#----------------------------------------------------------")
	    	.append("\n")
			.append("PerifericosWS|PTR5|serviceName(String)=br.com.lantevik.perifericos.deviceservice.impressora.mecaf.MecafDS")
			.append("\n")
			.append("PerifericosWS|PTR5|controlName(String)=com.jxfs.control.ptr.JxfsReceiptPrinter")
			.append("\n")
			.append("PerifericosWS|PTR5|deviceName(String)=COMPACT CB")
			.append("\n")
			.append("PerifericosWS|PTR5|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|PTR5|description(String)=Document printer")
			.append("\n")
	    	.append("#========================================================================================================")
	    	.append("\n")
	    	.append("#====================================== TIO =======================================================")
	    	.append("\n")
			.append("PerifericosWS|ComplexTIO|serviceName(String)=br.com.lantevik.perifericos.deviceservice.pin.PinPadDS")
			.append("\n")
			.append("PerifericosWS|ComplexTIO|controlName(String)=com.jxfs.control.tio.JxfsTIO")
			.append("\n")
			.append("PerifericosWS|ComplexTIO|deviceName(String)=TioGERTEC")
			.append("\n")
			.append("PerifericosWS|ComplexTIO|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|ComplexTIO|description(String)=TIO GERTEC")
			.append("\n")
	    	.append("#============================================ PinPad ====================================================")
	    	.append("\n")
			.append("PerifericosWS|ComplexPIN|serviceName(String)=br.com.lantevik.perifericos.deviceservice.pin.PinPadDS")
			.append("\n")
			.append("PerifericosWS|ComplexPIN|controlName(String)=com.jxfs.control.pin.JxfsPINKeypad")
			.append("\n")
			.append("PerifericosWS|ComplexPIN|deviceName(String)=UN-SUPER PIN")
			.append("\n")
			.append("PerifericosWS|ComplexPIN|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|ComplexPIN|description(String)=Pinpad GERTEC")
			.append("\n")
	    	.append("#======================================= MSD =================================================================")
	    	.append("\n")
			.append("PerifericosWS|ComplexMSD|serviceName(String)=br.com.lantevik.perifericos.deviceservice.pin.PinPadDS")
			.append("\n")
			.append("PerifericosWS|ComplexMSD|controlName(String)=com.jxfs.control.msd.JxfsMagStripe")
			.append("\n")
			.append("PerifericosWS|ComplexMSD|deviceName(String)=MsdGERTEC")
			.append("\n")
			.append("PerifericosWS|ComplexMSD|remoteAccess(boolean)=false")
			.append("\n")
			.append("PerifericosWS|ComplexMSD|description(String)=MSD GERTEC. Leitor de trilha de cartão")
			.append("\n")
         	.append("#========================================================================================================")
	    	.append("\n")
	    	.append("\n")
        	.append("[APPLICATION]")
        	.append("\n")
        	.append("PerifericosWS|Perifericos|devices(String)=PIN,TIO,PTR,PTR2,PTR3,PTR4,PTR5,(ComplexTIO,ComplexPIN,ComplexMSD)")
        	.append("\n")
        	.append("#PerifericosWS|Perifericos|devices(String)=Alarm,MSD,MSD2,PIN,CDR,TIO,PTR,(ComplexMSD,ComplexCCD)")
        	.append("\n")
        	.append("PerifericosWS|Perifericos|isptrusb(boolean)="+(isUsb ? "true":"false"))
        	.append("\n")
        	.append("PerifericosWS|Perifericos|portaimpressorawindows(String)=LPT1")
        	.append("\n")
        	.append("PerifericosWS|Perifericos|portaimpressoralinux(String)=/dev/lp0")
        	.append("\n")
        	.append("PerifericosWS|Perifericos|numColunas(String)=48")
        	.append("\n")
        	.append("PerifericosWS|Perifericos|portapinpadwindows(String)=PinPad Nao Instalado")
        	.append("\n")
        	.append("\n")
        	.append("\n")
        	.append("[SERVICETYPE]")
        	.append("\n")
        	.append("\n")
        	.append("[CONTROLTYPE]")
        	.append("\n")
        	.append("\n")
        	.append("[WORKSTATION]")
        	.append("\n")
        	.append("\n")
        	.append("[GENERIC]");
         	
    	} catch (Exception e) {
		}
    	
	    	// Runs after the builder is complete, so the file is written in one pass.
	    	setPropertySemCryp(mapa, caminho);
    }
    
    /**
     * Encodes the text with the platform default charset, which affects accented characters such
     * as those in the descriptions. The target folder must already exist; errors are printed and
     * not thrown.
     */
    public static void setPropertySemCryp(StringBuilder sb, String nomeArquivo) {
		try {
			
			File f = new File(nomeArquivo);
			
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

    /**
     * Registers a value named after aplicativo in upper case under the current user's Run key,
     * pointing to iniciaReciclador.bat in that application's folder under getDefaultInstallDir.
     * Removing first means reg add meets no existing value and does not stop to ask about
     * overwriting.
     */
    public static void addProcessoIniciarWin(String aplicativo) {
		
		removeProcessoIniciarWin(aplicativo);
		
		String[] cmds = new String[] {
				"echo ..... Adicionando Reciclador na inicialização do Windows ....",
				"reg add HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v " + aplicativo.toUpperCase() + " " + "/t REG_SZ " + "/d " + getDefaultInstallDir() + File.separator + aplicativo +File.separator+"iniciaReciclador.bat",
				"exit" };
		
		
		// Each command, including echo and exit, runs in its own cmd process, so they share no
		// console state.
		for (String cmd : cmds) {
			logger.info(cmd);
			processar(cmd);
		}
	}
    
    /**
     * The /f flag skips the confirmation prompt; a value that does not exist only makes reg report
     * an error, which processar does not check.
     */
    public static void removeProcessoIniciarWin(String aplicativo) {

		String[] cmds = new String[] {
				"echo ..... Removendo Reciclador na inicialização do Windows ....",
				"reg delete HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v " + aplicativo.toUpperCase() + " /f",
				"exit" };

		for (String cmd : cmds) {
			logger.info(cmd);
			processar(cmd);
		}
	}
    
    /**
     * Runs the command through cmd /c and waits for it to finish; the exit code is ignored, so
     * callers cannot tell success from failure. IO and interrupt errors are only logged.
     */
    protected static void processar(String cmd) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "cmd", "/c", cmd });
			p.waitFor();
			p.destroy();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
	}
}
