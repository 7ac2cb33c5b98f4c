/*
 * Stops and uninstalls Windows services named GerenteAtualizador1 through GerenteAtualizador149
 * from main, building each net or JavaServiceDebug command as text and running it through cmd /c.
 * The private helpers build batch scripts, an XML list of applications and properties text for an
 * updater and terminal layout. Other helpers launch external commands and echo their console
 * output to standard output. Every path comes from targetPath through appendPath, so all generated
 * locations depend on that one field.
 */
package br.com.lantevik.atualizador;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TesteStress {
	private String targetPath = "";

	private String getArquivoConf(String tipoTerminal) {
		StringBuffer sb = new StringBuffer();
		String caminhoUpdater = appendPath(targetPath, "updater");
		String caminhoTerminal = appendPath(targetPath, "Terminal");
		String tag = "";
		// A tipoTerminal of "2" selects the Correspondente entry, any other value selects Caixa,
		// and null throws NullPointerException.
		if (tipoTerminal.equals("2")) {
			tag = "Correspondente";
		} else {
			tag = "Caixa";
		}
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ "\n");
		sb.append("  <principal>"+ "\n");
		sb.append("    <aplicativos>"+ "\n");
		// Both entries leave dataUltimaAtualizacao empty, and the directory strings are
		// concatenated into the attribute exactly as built.
		sb.append("      <aplicativo nome=\"Atualizador\" diretorioInstalacao=\"" + caminhoUpdater	+ "\" dataUltimaAtualizacao=\"\" />"+ "\n");
		sb.append("      <aplicativo nome=\""+ tag + "\" diretorioInstalacao=\"" + caminhoTerminal	+ "\" dataUltimaAtualizacao=\"\" />"+ "\n");
		sb.append("    </aplicativos>"+ "\n");
		sb.append("  </principal>"+ "\n");
		return sb.toString();

	}
	
	/**
	 * Runs net share to publish the fixed .tmp folder; all of standard output is read before
	 * standard error, and exceptions are printed rather than thrown.
	 */
	private void iniciaServico(){
		try {			
			String[] parametros = new String[3];			
			parametros[0] = "net";
			parametros[1] = "share";
			parametros[2] = ".tmp=C:\\WelnedexTerminal\\updater\\.tmp";
			Process p = Runtime.getRuntime().exec(parametros);
			BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader berr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String sLinha = "";
			while ((sLinha = br1.readLine()) != null) {
				System.out.println(sLinha);
			}
			sLinha = "";
			while ((sLinha = berr.readLine()) != null) {
				System.out.println(sLinha);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Runs the gerenteUnis.bat that criaArquivoBatch writes; only standard output is echoed, and
	 * any failure propagates to the caller.
	 */
	private void removeServico() throws Exception {		
		String comando = "cmd /c " + targetPath + "\\" +"updater" +"\\gerenteUnis.bat";
		Process p = Runtime.getRuntime().exec(comando);
		BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String sLinha = "";
		while ((sLinha = br1.readLine()) != null) {
			System.out.println(sLinha);
		}
	}
	
	private void criaArquivoBatch(){
		// Both scripts go into targetPath/updater: gerenteIns.bat gets install(0) and
		// gerenteUnis.bat gets desinstalarProcesso(0, "").
		File batInstall = new File(appendPath(appendPath(targetPath, "updater"), "gerenteIns.bat"));
		File batUninstall = new File(appendPath(appendPath(targetPath, "updater"), "gerenteUnis.bat"));
		
		try {
			FileOutputStream fosInstall = new FileOutputStream(batInstall);
			FileOutputStream fosUnInstall = new FileOutputStream(batUninstall);

			String texto = install(0);
			fosInstall.write(texto.getBytes());
			fosInstall.close();
			// With an empty directory the script line becomes "\JavaServiceDebug.exe -uninstall
			// GerenteAtualizador0".
			texto = desinstalarProcesso(0, "");
			fosUnInstall.write(texto.getBytes());
			fosUnInstall.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only cooperativa and pac come from the caller; pastabobina and canal are fixed and
	 * ultimousuariologado starts empty.
	 */
	private void setConfigProperties(String cooperativa, String pac,String tipoTerminal, Integer numTerminal){
		Map<String, String> mapa = new HashMap<String, String>();
		mapa.put("cooperativa", cooperativa);
		mapa.put("pac", pac);
		mapa.put("ultimousuariologado", "");
		mapa.put("pastabobina", "Bobina");
		mapa.put("canal", "2");						
		setProperty(mapa,numTerminal);			
	}
	
	private void setProperty(Map<String, String> mapa, Integer numTerminal) {

		StringBuffer sb = new StringBuffer();
		String caminho = "";
		try {

			caminho = appendPath(appendPath(targetPath, "Terminal"), "configuracoes.properties");
			// Each toString() on a map lookup throws NullPointerException if that key is absent,
			// and the catch below only prints it.
			sb.append("cooperativa=" + mapa.get("cooperativa").toString() + "\n");
			sb.append("pac=" + mapa.get("pac").toString() + "\n");
			sb.append("ultimousuariologado="+ mapa.get("ultimousuariologado").toString() + "\n");
			sb.append("pastabobina=" + mapa.get("pastabobina").toString() + "\n");			
			sb.append("canal=" + mapa.get("canal").toString() + "\n");						

			caminho = appendPath(appendPath(targetPath, "Terminal"), "up.properties");
			// A fresh buffer starts the second block; pac is fixed at 0 and terminal takes
			// numTerminal, so 7 gives "terminal=7".
			sb = new StringBuffer();
			sb.append("cooperativa=" + mapa.get("cooperativa").toString() + "\n");			
			sb.append("pac=0\n");
			sb.append("terminal="+numTerminal+"\n");
			sb.append("url=/ServidorIntegracaoAtualizacao/loginTerm \n");
			sb.append("host=servidor-atualizacao.example \n");
			sb.append("porta=8080\n");
			sb.append("tipoComunicacao=1\n");
			sb.append("integ=1\n");

			caminho = appendPath(appendPath(targetPath, "updater"), "up.properties");

			caminho = appendPath(appendPath(appendPath(targetPath, "updater"), "control"), "update.xml");
			// Passing "2" selects the Correspondente entry in the XML text.
			getArquivoConf("2");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * setlocal keeps the script's variables local to it. The install line registers
	 * GerenteAtualizador plus i with the client jvm.dll under java.home, gerente.jar as class path
	 * and log files in the updater folder, and net start then launches it; i = 0 yields
	 * GerenteAtualizador0.
	 */
	private String install(Integer i) {
		StringBuffer sb = new StringBuffer();
		String caminho = appendPath(targetPath, "updater");
		sb.append("setlocal"+ "\n");
		sb.append("set JSBINDIR=" + caminho+ "\n");
		sb.append("set JSEXE=\"%JSBINDIR%\\JavaServiceDebug.exe\""+ "\n");
		sb.append("set SSBINDIR=%JSBINDIR%"+ "\n");
		sb.append("%JSEXE% -install GerenteAtualizador" + i + " \"" + getJavaDir() + "\\bin\\client\\jvm.dll\" -Djava.class.path=\"%SSBINDIR%\\gerente.jar\" -start br.com.lantevik.atualizador.GerenteAtualizacao -params start memory -out  \"%JSBINDIR%\\stdout.log\" -err  \"%JSBINDIR%\\stderr.log\" -current \"%JSBINDIR%\"  -description \"Servi"+ (char) 231 + "o de Atualiza"+ (char) 231 + (char) 227 + "o Welnedex\" "+ "\n");
		sb.append("net start GerenteAtualizador" + i + "\n");
		return sb.toString();
	}

	/**
	 * Returns the same install command as install(), but as one line with the directory written in
	 * directly and no start step.
	 */
	private String instalarProcesso(Integer i, String caminho) {

		String JSBINDIR = caminho;
		String JSEXE = "\\" + JSBINDIR + "\\JavaServiceDebug.exe\\";
		String SSBINDIR = JSBINDIR;
		System.out.println("Tentando Instalar o servi"+ (char) 231 + "o: GerenteAtualizador" + i);
		return JSEXE + " -install GerenteAtualizador" + i + " \"" + getJavaDir()
				+ "\\bin\\client\\jvm.dll\" -Djava.class.path=\"" + SSBINDIR
				+ "\\gerente.jar\" -start br.com.lantevik.atualizador.GerenteAtualizacao"
				+ " -params start memory -out  \"" + JSBINDIR + "\\stdout.log\" -err  \"" + JSBINDIR
				+ "\\stderr.log\" -current \"" + JSBINDIR + "\"  -description \"Servi" + (char) 231 + "o de Atualiza" + (char) 231 + (char) 227
				+ "o Welnedex\"";
	}

	private String iniciarProcesso(Integer i) {
		System.out.println("\n\nTentando Iniciar o servi"+ (char) 231 + "o:  GerenteAtualizador" + i);
		// Only returns the command text; executarComando runs it.
		return "net start GerenteAtualizador" + i;
	}

	private String pararProcesso(Integer i) {
		System.out.println("\n\nTentando Parar o servi"+ (char) 231 + "o:  GerenteAtualizador" + i);
		// For i = 3 this returns "net stop GerenteAtualizador3".
		return "net stop GerenteAtualizador" + i;
	}

	private String desinstalarProcesso(Integer i, String caminho) {
		System.out.println("Tentando Desinstalar o servi"+ (char) 231 + "o: GerenteAtualizador" + i);
		return caminho + "\\JavaServiceDebug.exe -uninstall GerenteAtualizador" + i;
	}
	
	private void executarComando(String comando) {
		try {
			// Each reader below stops at end of stream or at its first empty line, and standard
			// error is read only after standard output.
			Process p = Runtime.getRuntime().exec("cmd /c " + comando);
			BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader berr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String sLinha = "";
			while ((sLinha = br1.readLine()) != null) {
				if(sLinha.equals(""))
					break;
				System.out.println(sLinha);
			}
			sLinha = "";

			while ((sLinha = berr.readLine()) != null) {
				if(sLinha.equals(""))
					break;
				System.out.println(sLinha);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		TesteStress teste = new TesteStress();
		String caminho = appendPath(teste.targetPath, "updater");
		// Covers service numbers 1 to 149; each is sent net stop before its uninstall command.
		for(int i = 1 ; i < 150 ; i++){			
			teste.executarComando(teste.pararProcesso(i));			
			teste.executarComando(teste.desinstalarProcesso(i, caminho));
		}

	}

	/**
	 * @return O diretório atual da aplicação
	 */
	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * @return O diretório temporário do sistema
	 */
	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * @return o Diretório base do JAVA
	 */
	public static String getJavaDir() {
		return System.getProperty("java.home");
	}

	/**
	 * @return o Nome do sistema operacional
	 */
	public static String getOSName() {
		return System.getProperty("os.name");
	}

	/**
	 * @return O caracter de quebra-de-linha
	 */
	public static String getLineBreak() {
		return System.getProperty("line.separator");
	}

	/**
	 * 
	 * @return Verdadeiro, caso o sistema operacional atual seja o Windows.
	 *         Falso, caso o sistema operacional seja outro
	 */
	public static boolean isWindows() {
		// Case-insensitive substring match, so "Windows 10" returns true.
		return getOSName().toLowerCase().indexOf("windows") >= 0;
	}

	/**
	 * Concatena o <code>path</code> ao final do <code>parentPath</code>, acrescentando o separador
	 * somente quando o <code>parentPath</code> ainda não termina com ele
	 */
	public static String appendPath(String parentPath, String path) {
		// appendPath("C:\dir\", "x") keeps the existing separator and gives "C:\dir\x";
		// appendPath("C:\dir", "x") adds one.
		if (!parentPath.endsWith(File.separator)) {
			parentPath += File.separator;
		}
		return parentPath + path;
	}	
	
}
