package br.com.welnedex.instaladorstandalone.manger;

import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.SysUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Holds the shortcut fields and writes them out as a VBS-made .lnk on Windows or as a .desktop
 * file on any other system. Fields left null are left out of the output.
 */
public class DesktopIcon {
	
	private String name;
	private String description;
	private String command;
	private String arguments;
	private String workingDir;
	private String iconPath;
	static LoggerSetup logger = new LoggerSetup(DesktopIcon.class);
	

	/**
	 * Construtor padrão.
	 */
	public DesktopIcon() {
	}

	/**
	 * @return the name
	 */
	public  String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public  void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @return the arguments
	 */
	public String getArguments() {
		return arguments;
	}

	/**
	 * @param arguments the arguments to set
	 */
	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	/**
	 * @return the workingDir
	 */
	public String getWorkingDir() {
		return workingDir;
	}

	/**
	 * @param workingDir the workingDir to set
	 */
	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}
	
	/**
	 * @return the iconPath
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * @param iconPath the iconPath to set
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
	/**
	 * Esse método cria o atalho na área de trabalho para o Windows e o Linux.
	 * 
	 * @return void
	 * @throws IOException
	 */
	public void createDesktopIcon() throws IOException {		
		// Every system that is not Windows takes the Linux path.
		if (SysUtil.isWindows()) {
			createWindowsDesktopIcon();
		} else {			
			createLinuxDesktopIcon();
		}
	}
	
	/**
	 * Esse método cria o atalho na área de trabalho para o Windows
	 * seguindo o padrão dos atalhos do sistema.
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void createWindowsDesktopIcon() throws IOException {
		final String SCRIPT_FILE_NAME = "createShortcut.vbs";
		String fileScriptName = SysUtil.appendPath(SysUtil.getTempDir(), SCRIPT_FILE_NAME);
		logger.info(fileScriptName);
		// The script is written to the temp dir and run with cscript. Because the run is inside
		// the try, the finally deletes the file whether cscript ran, failed to start or was
		// interrupted.
		createWindowsScriptFile(fileScriptName);
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "cscript", fileScriptName });
			// Blocks until cscript exits, so the script is not deleted while it still runs.
			process.waitFor();			
		} catch (InterruptedException ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			File arquivoVbs = new File(fileScriptName);
			arquivoVbs.delete();
		}
	}
	
	/**
	 * Esse método cria o arquivo VBS que cria o atalho no desktop do usuário
	 * logado.
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void createWindowsScriptFile(String fileScriptName) throws IOException {
		PrintWriter out = new PrintWriter(fileScriptName);
		out.println("set shell=WScript.CreateObject(\"WScript.Shell\")");
		out.println("path=shell.SpecialFolders(\"Desktop\")");
		// The name has no null check: translateQuotes dereferences it, so a name must be set
		// before this runs.
		out.println("Set link=shell.CreateShortcut(path & \"\\" + translateQuotes(getName()) + ".lnk\")");
		if (getDescription() != null) {
			out.println("link.Description=\"" + translateQuotes(getDescription()) + "\"");
		}
		if (getCommand() != null) {
			out.println("link.TargetPath=\"" + translateQuotes(getCommand()) + "\"");
		}
		if (getArguments() != null) {
			out.println("link.Arguments=\"" + translateQuotes(getArguments()) + "\"");
		}
		if (getWorkingDir() != null) {
			out.println("link.WorkingDirectory=\"" + translateQuotes(getWorkingDir()) + "\"");
		}
		if (getIconPath() != null) {
			// .ico is appended here, so iconPath is given without the extension.
			out.println("link.IconLocation=\"" + translateQuotes(getIconPath()) + ".ico\"");
		}
		out.println("link.WindowStyle=1");
		out.println("link.Save");
		out.close();
	}
	
	/**
	 * Ends the VBS string literal at each double quote and splices in chr(34). For example, a"b
	 * becomes a" & chr(34) & "b, which inside the surrounding quotes evaluates back to a"b.
	 */
	private String translateQuotes(String text) {
		String res = text;
		res = res.replace("\"", "\" & chr(34) & \"");
		return res;
	}	
	
	/**
	 * Esse método cria o arquivo de atalho para o Linux
	 * no diretório padrão de instalação.
	 * 
	 * @return void
	 * @throws IOException
	 */	
	private void createLinuxDesktopIcon() throws IOException {
		final String DESKTOP_FILE_NAME = "terminal.desktop";
		// The .desktop file goes under the default install dir, with a separator added in front,
		// and not straight into a desktop folder.
		String fileDesktopName = SysUtil.appendPath(File.separator + SysUtil.getDefaultInstallDir(), DESKTOP_FILE_NAME);
		logger.info("Caminho do desktop: " + fileDesktopName);
		createLinuxDeskFile(new File(fileDesktopName));
	}
	
	
	/**
	 * Esse método cria o arquivo desktop para Linux (Gnome).
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void createLinuxDeskFile(File file) throws IOException {
		PrintWriter out = new PrintWriter(file);
		try {
			out.println("[Desktop Entry]");
			out.println("Version=1.0");
			out.println("Name=" + getName());
			// Exec is written only when a command is set. Arguments are joined with one space and
			// are not quoted.
			if (getCommand() != null) {
				String command = getCommand();
				if (getArguments() != null) {
					command = command + " " + getArguments();
				}
				out.println("Exec=" + command);
			}
			if (getWorkingDir() != null) {
				out.println("Path=" + getWorkingDir());
			}
			if (getDescription() != null) {
				out.println("Comment=" + getDescription());
			}
			if (getIconPath() != null) {
				// .ico is appended here too, as on Windows.
				out.println("Icon=" + getIconPath() + ".ico");
			}
			out.println("Type=Application");
			out.println("Categories=Terminal");
		} finally {
			out.close();
		}
	}		

	/**
	 * Esse método exclui o atalho na área de trabalho para o Windows e o Linux
	 *
	 * @return boolean
	 * @throws IOException
	 */
	public boolean deleteDesktopIcon() throws IOException {
		// Always returns true. Failures on the Windows path are only logged.
		if (SysUtil.isWindows()) {
			deleteWindowsDesktopIcon();
		} else {
			deleteLinuxDesktopIcon();
		}
		return true;
	}

	
	/**
	 * Esse método exclui o atalho na área de trabalho para o Windows
	 * seguindo o padrão dos atalhos do sistema.
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void deleteWindowsDesktopIcon() throws IOException {
		final String SCRIPT_FILE_NAME = "deleteShortcut.vbs";
		String fileScriptName = SysUtil.appendPath(SysUtil.getTempDir(), SCRIPT_FILE_NAME);
		try {
			// One script runs per terminal type, each reusing the same temp file name. Each block
			// deletes the file before the next one writes it. A failure in one block is logged and
			// does not stop the others.
			deleteWindowsScriptFile(fileScriptName, SysUtil.TipoTerminal.Caixa.valor());
			Process process = Runtime.getRuntime().exec(new String[] { "cscript", fileScriptName });
			process.waitFor();			
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			File arquivoVbs = new File(fileScriptName);
			arquivoVbs.delete();
		}
		
		try {
			deleteWindowsScriptFile(fileScriptName, SysUtil.TipoTerminal.CorrespondenteWelnedex.valor());
			Process process = Runtime.getRuntime().exec(new String[] { "cscript", fileScriptName });
			process.waitFor();			
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			File arquivoVbs = new File(fileScriptName);
			arquivoVbs.delete();
		}
		
		try {
			deleteWindowsScriptFile(fileScriptName, SysUtil.TipoTerminal.TerminalConsulta.valor());
			Process process = Runtime.getRuntime().exec(new String[] { "cscript", fileScriptName });
			process.waitFor();			
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			File arquivoVbs = new File(fileScriptName);
			arquivoVbs.delete();
		}		
	}	
	
	/**
	 * Esse método cria o arquivo VBS que remove o atalho no desktop do usuário
	 * logado.
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void deleteWindowsScriptFile(String fileScriptName, int tipoTerminal) throws IOException {
		PrintWriter out = new PrintWriter(fileScriptName);
		out.println("Set Shell = CreateObject(\"WScript.Shell\")");
		out.println("Set FSO = CreateObject(\"Scripting.FileSystemObject\")");
		out.println("DesktopPath = Shell.SpecialFolders(\"Desktop\")");
		// The shortcut name comes from the terminal description, with quotes escaped the same way
		// as in the create script.
		out.println("FSO.DeleteFile DesktopPath & \"\\" + translateQuotes(SysUtil.TipoTerminal.getDescricaoTerminal(tipoTerminal)) + ".lnk\"");
		out.close();
	}	

	/**
	 * Esse método exclui o arquivo de atalho para o Linux
	 * que a instalação moveu para /usr/share/applications.
	 * 
	 * @return void
	 * @throws IOException
	 */
	private void deleteLinuxDesktopIcon() throws IOException {
		final String DESKTOP_FILE_NAME = "terminal.desktop";
		// Deletes from /usr/share/applications, where the comment above says the install moved the
		// file. The result of delete is ignored, so a missing file is not an error.
		String fileDesktopName = SysUtil.appendPath(File.separator + "usr" + File.separator + "share" + File.separator
				+ "applications", DESKTOP_FILE_NAME);
		new File(fileDesktopName).delete();
	}
	
}
