/*
 * Installs and removes a terminal application under a target directory. It reports progress to
 * observers as integer percentages and status text to the setup frame. Installation runs in a
 * fixed order: stop services, park chosen folders in the temp dir, clear the old application, copy
 * two zip resources out of the classpath, put the parked folders back, unpack both zips, write the
 * configuration files, run the update download and register services. The public entry points
 * store targetPath, tipoTerminal and frame in fields that the helpers read, so helpers must not
 * run before one of them has set these. Removal reuses the service-stopping and folder-deleting
 * steps, and deletes the whole root once no other terminal folder remains.
 */
package br.com.welnedex.instaladorstandalone.manger;

import br.com.lantevik.atualizador.GerenteAtualizacao;
import br.com.welnedex.instaladorstandalone.form.FrmSetup;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.util.Crypter;
import br.com.welnedex.instaladorstandalone.util.InstaladorEstrutura;
import br.com.welnedex.instaladorstandalone.util.SysUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extends Observable so the setup form can follow progress; each notification carries an Integer
 * from 0 to 100, sent through notificarProgressBar.
 */
public class InstallManager extends Observable {

	private URL codeBase;

	private String targetPath;

	private Crypter crypter;

	private String tipoTerminal;

	/**
	 * Path of the unpacked updater folder under targetPath. moverArquDoJarToRaiz sets it and
	 * baixarArquivos hands it to the update manager; it stays empty until an install has copied
	 * the zips.
	 */
	private String updaterDir = "";

	private InstaladorEstrutura instEstrutura = InstaladorEstrutura.getInstance();

	private FrmSetup frame;

	/**
	 * Set to null at the end of each install; iconeApp creates a new one when it finds null.
	 */
	private DesktopIcon desktopIcon = new DesktopIcon();

	/**
	 * Root install directory as a File, set by criarEstruturaDir or removerApplication. The
	 * unpacking, setConfigCom, controlarProperties and the USB read step all read it, and
	 * installApplication's finally clears it.
	 */
	private File diretorio = null;

	/**
	 * Result reported to the caller: 0 for success, 1 for failure. criarEstruturaDir and both
	 * entry points write it.
	 */
	private int returnCode = 0;

	/**
	 * Diretorio pai do terminal específico que está sendo instalado
	 */
	private File fdirTerminal;

	/**
	 * The two zip files written out of the classpath into targetPath. They are kept as fields so
	 * installApplication's finally can delete them after unpacking.
	 */
	private File arquivoZipTerminal = null;

	private File arquivoZipUpdater = null;

	private ZipFile zip = null;

	/**
	 * Streams opened by moverArquDoJarToRaiz. They are fields rather than locals so
	 * installApplication's finally can close whichever are still open, including the updater
	 * output, which moverArquDoJarToRaiz only flushes.
	 */
	private InputStream inTerminal = null;

	private InputStream inUpdater = null;

	private OutputStream os = null;

	static LoggerSetup logger = new LoggerSetup(InstallManager.class);

	public InstallManager(URL codeBase) {
		this.codeBase = codeBase;
		this.crypter = new Crypter();
	}

	public InstallManager() {
		this.crypter = new Crypter();
	}

	/**
	 * Removes the installed terminal of the given type and returns 0 on success or 1 on failure.
	 * The fields are stored first because logar, iconeApp and removeServico read them. Stopping
	 * the services runs outside the try, so an exception there reaches the caller instead of
	 * becoming code 1. Failures inside the try reset the progress bar and give 1, and progress
	 * ends at 100 either way.
	 */
	public int removerApplication(String targetPath, String tipoTerminal, FrmSetup frame) throws Exception {
		this.targetPath = targetPath;
		this.tipoTerminal = tipoTerminal;
		this.frame = frame;
		Boolean aplicacaoRemovida = false;
		this.notificarProgressBar(0);
		// Fills desktopIcon's name, command and paths from targetPath and tipoTerminal before
		// deleteDesktopIcon is called further down.
		iconeApp();
		this.notificarProgressBar(40);
		removeServico();

		try {
			diretorio = new File(targetPath);

			// Parks the backup folders in the temp dir, then deletes the application folder. A
			// false result means some file under it could not be deleted; it is turned into an
			// exception so the catch below sets code 1.
			aplicacaoRemovida = this.removeAplicacao(diretorio, SysUtil.TipoTerminal
				.getPastaAplicativo(Integer.parseInt(tipoTerminal)));
			if (!aplicacaoRemovida) {
				logar("APLICATIVO ANTIGO NÃO PODE SER EXCLUIDO");
				throw new Exception("APLICATIVO ANTIGO NÃO PODE SER EXCLUIDO");
			}
			logar("APLICATIVO REMOVIDO COM SUCESSO");
			// The root itself is deleted only when removeUpdater finds no subdirectory except ones
			// whose names contain "updater". For example, a root holding just an updater folder is
			// removed, while one that still holds another terminal's folder is kept.
			if (removeUpdater(diretorio)) {
				this.deleteDir(diretorio);
			}
			returnCode = 0;
			this.desktopIcon.deleteDesktopIcon();
			logar("REMOVENDO ÍCONE");
		} catch (Exception ex) {
			this.notificarProgressBar(0);
			returnCode = 1;
		}
		this.notificarProgressBar(100);
		return returnCode;
	}

	/**
	 * Método que recebe o diretorio base e verificar se existe diretorios de
	 * outros terminais e caso não tenha remove o updater caso contrário
	 * mantem-o.
	 * 
	 * @param dir
	 *            - diretorio base
	 * @return boolean
	 */
	public boolean removeUpdater(File dir) {
		// listFiles returns plain files too, but only directories count. A root with loose files
		// and an updater folder therefore returns true.
		File[] diretorios = dir.listFiles();

		for (File file : diretorios) {
			if (file.isDirectory() && !file.getName().contains("updater")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the whole installation and returns 0, or 1 when the update download failed; most other
	 * failures are thrown to the caller after the finally block has run. coop and pac end up in
	 * the configuration files. tipoTerminal is a numeric string that the helpers parse with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	public int installApplication(String targetPath, boolean withDesktopIcon, String coop, String pac,
			String tipoTerminal, FrmSetup frame) throws Exception {
		try {
			this.targetPath = targetPath;
			this.tipoTerminal = tipoTerminal;
			this.frame = frame;

			this.notificarProgressBar(0);
			// Must come first: it sets diretorio and fdirTerminal, which the copy, backup restore
			// and unpack steps use.
			this.criarEstruturaDir(!withDesktopIcon);

			// Writes both zips into targetPath and restores the parked folders into the terminal
			// folder before unpacking. Files from the zips therefore overwrite restored files that
			// have the same name.
			moverArquDoJarToRaiz();
			this.notificarProgressBar(5);

			try {
				logar("DESCOMPACTANDO ARQVIVOS DO TERMINAL: "
					+ SysUtil.TipoTerminal.getNomeTerminal(Integer.parseInt(tipoTerminal)));
				// The terminal zip is unpacked before the updater zip. Both go into the root
				// directory, so each zip's entry paths decide which folder its files land in.
				this.descompactaArquivo(diretorio, arquivoZipTerminal);
				logar("DESCOMPACTANDO ARQVIVOS DE ATUALIZAÇÃO AUTOMÁTICA");
				this.descompactaArquivo(diretorio, arquivoZipUpdater);
			} catch (Exception e) {
				this.notificarProgressBar(0);
				throw e;
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (Exception e) {
						logger.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}

			// Writes the configuration, update and recycler files; recycler.properties takes its
			// COM number from the frame's left COM field.
			this.setConfigProperties(coop, pac, tipoTerminal);

			// Types 4, 5 and 6 get a second configuration written to the same path that
			// setConfigProperties used. These are also the only types for which
			// setConfigPropertiesRecTTe fills key 00184, which setPropertyRecTTe requires.
			if (tipoTerminal.equals("6") || tipoTerminal.equals("5") || tipoTerminal.equals("4")) {
				this.setConfigPropertiesRecTTe(coop, tipoTerminal);
			}

			this.notificarProgressBar(80);

			// A result of 1 means the update manager failed. Services are then not registered, but
			// the install still reports progress 100 and returns 1 instead of throwing.
			returnCode = this.baixarArquivos(withDesktopIcon);
			if (returnCode != 1) {

				callServico(tipoTerminal);
			}
			this.notificarProgressBar(100);
		} finally {
			desktopIcon = null;
			fdirTerminal = null;
			// The USB read flag is applied to the root only when its checkbox is shown on the
			// form; the checkbox's selected state is passed as the flag.
			if (frame.getChkIsImpUSB().isVisible()) {
				SysUtil.setRead(diretorio.getPath(), frame.getChkIsImpUSB().isSelected());
			}
			if (zip != null) {
				try {
					zip.close();
					zip = null;
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}
			if (inTerminal != null) {
				try {
					inTerminal.close();
					inTerminal = null;
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}

			if (inUpdater != null) {
				try {
					inUpdater.close();
					inUpdater = null;
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}

			if (os != null) {

				try {
					os.close();
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}

			logger.info("Removento arquivos...");
			try {

				logar("Deletando arquivo " + arquivoZipTerminal.getCanonicalPath());
				logar(Boolean.valueOf(this.arquivoZipTerminal.delete()).toString());

				logar("Deletando arquivo " + arquivoZipUpdater.getCanonicalPath());

				logar(Boolean.valueOf(this.arquivoZipUpdater.delete()).toString());

				// Runs after the zips are deleted and before diretorio is cleared, since it builds
				// its paths from diretorio.
				this.controlarProperties();
				arquivoZipTerminal = null;
				arquivoZipUpdater = null;
				diretorio = null;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}

		}

		return returnCode;
	}

	/**
	 * setChanged must be called before each notifyObservers; otherwise Observable skips the
	 * notification.
	 */
	private void notificarProgressBar(int progress) {
		setChanged();
		notifyObservers(progress);
	}

	/**
	 * Copies the terminal and updater zips from the classpath root into targetPath in 8 KB chunks.
	 * Between the two copies it moves the parked backup folders from the temp dir into
	 * fdirTerminal. If a resource is not found, getResourceAsStream returns null and the first
	 * read throws NullPointerException.
	 */
	private void moverArquDoJarToRaiz() throws Exception {

		byte[] buffer = new byte[8 * 1024];
		inTerminal = getClass().getResourceAsStream(
			"/" + instEstrutura.getNomeArquivoZip() + instEstrutura.getExtensaoZip());
		inUpdater = getClass().getResourceAsStream("/" + instEstrutura.getNomeArquivoAtualizadorZip()
			+ instEstrutura.getExtensaoZip());
		arquivoZipTerminal = new File(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()
			+ instEstrutura.getExtensaoZip()));
		// Opening a new FileOutputStream truncates any zip file left by an earlier run.
		os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(arquivoZipTerminal)));
		for (int l; (l = inTerminal.read(buffer)) != -1;) {
			os.write(buffer, 0, l);
		}
		// The terminal zip is closed here so its buffered bytes reach the file before unpacking;
		// os is then reused for the updater zip.
		os.close();

		this.updaterDir = SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip());
		// Restores what removeAplicacao moved into the temp dir. efetuarBackup looks under tempDir
		// for the folder named after the zip and moves matching subfolders into fdirTerminal,
		// which criarEstruturaDir created.
		efetuarBackup(new File(SysUtil.getTempDir()), this.fdirTerminal, instEstrutura.getPastaBackUp());
		arquivoZipUpdater = new File(SysUtil.appendPath(this.targetPath,
			instEstrutura.getNomeArquivoAtualizadorZip() + instEstrutura.getExtensaoZip()));
		os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(arquivoZipUpdater)));
		for (int l; (l = inUpdater.read(buffer)) != -1;) {
			os.write(buffer, 0, l);
		}

		// The updater stream is only flushed, which pushes buffered bytes to the file. It stays
		// open until installApplication's finally closes os.
		os.flush();
	}

	/**
	 * Prepares the root. It stops running services, then either creates a missing root or, for an
	 * existing one, parks backup folders and deletes the current application folder. It ends by
	 * making sure the terminal folder named after the zip exists, and stores it in fdirTerminal. A
	 * failed deletion sets returnCode to 1 and throws; a root that is still not a directory
	 * afterwards throws IOException.
	 */
	private void criarEstruturaDir(boolean isTTE) throws Exception {

		diretorio = new File(this.targetPath);
		// Runs the service uninstall scripts from the current tree before any folder below is
		// removed.
		this.removeServico();
		if (!diretorio.exists()) {
			logar("CRIANDO DIRETÓRIO RAÍZ : " + this.targetPath);
			diretorio.mkdirs();
			desktopIcon.deleteDesktopIcon();
		} else {
			logar("DIRETÓRIO JÁ EXISTENTE :  " + this.targetPath);
			if (!this.removeAplicacao(this.diretorio,
				SysUtil.TipoTerminal.getPastaAplicativo(Integer.parseInt(tipoTerminal)))) {
				logar("DIRETÓRIO ANTIGO NÃO PODE SER EXCLUIDO");
				this.notificarProgressBar(0);
				returnCode = 1;
				throw new Exception("DIRETÓRIO ANTIGO NÃO PODE SER EXCLUIDO");
			}
			logar("DIRETÓRIO ANTIGO REMOVIDO COM SUCESSO");
			returnCode = 0;

			if (desktopIcon != null)
				desktopIcon.deleteDesktopIcon();
			logar("REMOVENDO ÍCONE");

			// The root is checked again after the removal; mkdirs runs only if it is gone at this
			// point.
			diretorio = new File(this.targetPath);
			if (!diretorio.exists()) {

				logar("NOVO DIRETÓRIO CRIADO: " + diretorio.mkdirs());
			}

		}

		// fdirTerminal is the folder named after the terminal zip under targetPath. It is created
		// here if absent so the backup restore in moverArquDoJarToRaiz has a destination.
		if (diretorio.exists() && diretorio.isDirectory()) {
			String dirTerminal = SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip());
			fdirTerminal = new File(dirTerminal);

			if (!fdirTerminal.exists()) {
				fdirTerminal.mkdirs();
			}
			this.notificarProgressBar(10);
		} else {
			logger.error("Erro ao criar diretorio!");
			throw new IOException("Erro ao criar diretorio!");
		}
	}

	/**
	 * Fills desktopIcon with name, description, command, working directory and icon path for the
	 * selected terminal type, and logs them as one block; it neither creates nor deletes the icon.
	 * On Windows the command is the application file inside the terminal folder; elsewhere it is a
	 * jar start line built by SysUtil.
	 */
	private void iconeApp() throws Exception {
		String dados;
		if (desktopIcon == null) {
			desktopIcon = new DesktopIcon();
		}
		String commandLine;
		if (SysUtil.isWindows()) {
			commandLine = SysUtil.appendPath(
				SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()),
				SysUtil.TipoTerminal.getAppTerminal(Integer.parseInt(tipoTerminal)));
		} else {
			commandLine = SysUtil.getStartJarCommandLine(
				SysUtil.TipoTerminal.getAppTerminal(Integer.parseInt(tipoTerminal)), null);
		}

		// Name and description both use the terminal description. baixarArquivos sets the name
		// again, with the same value, before creating the icon.
		desktopIcon.setName(SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(tipoTerminal)));

		desktopIcon.setDescription(SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(tipoTerminal)));

		desktopIcon.setCommand(commandLine);

		desktopIcon.setWorkingDir(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()));

		desktopIcon.setIconPath(SysUtil.appendPath(
			SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()),
			instEstrutura.getDefaultFolder()));

		StringBuilder dados2 = new StringBuilder();
		dados2.append("DADOS DO APLICATIVO \n");

		dados2.append(instEstrutura.getTab());
		dados2.append("Nome: ");
		dados2.append(desktopIcon.getName());
		dados2.append(instEstrutura.getQuebra());

		dados2.append(instEstrutura.getTab());
		dados2.append("Descrição: ");
		dados2.append(desktopIcon.getDescription());
		dados2.append(instEstrutura.getQuebra());

		dados2.append(instEstrutura.getTab());
		dados2.append("Comando: ");
		dados2.append(desktopIcon.getCommand());
		dados2.append(instEstrutura.getQuebra());

		dados2.append(instEstrutura.getTab());
		dados2.append("Diretório: ");
		dados2.append(desktopIcon.getWorkingDir());
		dados2.append(instEstrutura.getQuebra());

		dados2.append(instEstrutura.getTab());
		dados2.append("Ícone: ");
		dados2.append(desktopIcon.getIconPath());

		dados = dados2.toString();

		logger.info(dados);
		this.notificarProgressBar(5);
	}

	/**
	 * Exibe os componentes de download e inicia o mesmo
	 * 
	 * @param withDesktopIco
	 *            boolean
	 * @return returnCode int
	 * @throws Exception
	 */
	private int baixarArquivos(boolean withDesktopIco) throws Exception {

		// Hands the terminal's installer name and the updater folder to the update manager and
		// starts its check. Any exception from that block is logged, resets progress, marks the
		// download as finished on the frame and gives 1. On success the icon data is filled, a
		// desktop icon is created if requested, and the result is 0. This local returnCode shadows
		// the field; the caller stores the result in the field.
		int returnCode = 0;
		frame.setFimDownload(false);
		logar("Iniciando Download...");
		// The manager comes from getInstance with the frame, and this installer is set as its
		// parent listener before any work starts.
		GerenteAtualizacao gerente = GerenteAtualizacao.getInstance(frame);
		gerente.setPaiListener(this);
		try {
			gerente.setNomeAplicativo(SysUtil.TipoTerminal.getNomeTerminal(Integer.parseInt(tipoTerminal)));

			List<String> listaApp = new ArrayList<String>();
			listaApp.add(SysUtil.TipoTerminal.getInstalador(Integer.parseInt(tipoTerminal)));
			// Define o diretório do atualizador.
			gerente.setUpdaterDir(this.updaterDir);
			gerente.setListaAplicativo(listaApp);
			gerente.verificaAtualizacao();

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			this.notificarProgressBar(0);
			frame.setFimDownload(true);
			returnCode = 1;
			return returnCode;
		} catch (IOException e) {
			logger.error(e.getMessage());
			this.notificarProgressBar(0);
			frame.setFimDownload(true);
			returnCode = 1;
			return returnCode;
		} catch (Exception e) {
			logger.error(e.getMessage());
			this.notificarProgressBar(0);
			frame.setFimDownload(true);
			returnCode = 1;
			return returnCode;
		}
		// Every return path sets setFimDownload(true) first, so the frame is not left in the
		// downloading state after a normal return.
		frame.setFimDownload(true);
		// The install path has not called iconeApp before this point, so the icon data is filled
		// here, creating desktopIcon if it is null.
		this.iconeApp();
		if (withDesktopIco) {
			desktopIcon.setName(SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(tipoTerminal)));
			desktopIcon.createDesktopIcon();
		}
		return returnCode;
	}

	/**
	 * Método que descompacta arquivos .zip
	 * 
	 * @param diretorio
	 *            File - diretório em que será descompactado o arquivo .zip
	 * @param arquivoZip
	 *            File - arquivo .zip a ser descompactado
	 * 
	 * @throws Exception
	 */
	private void descompactaArquivo(File diretorio, File arquivoZip) throws Exception {

		// Extracts every entry of arquivoZip below diretorio with an 8 KB buffer, creating
		// directory entries and missing parent folders as it goes. Existing files are overwritten,
		// because each file entry is opened with a new FileOutputStream. The first failure stops
		// the extraction and propagates; the finally blocks still close the streams and the zip.
		ZipFile zip = null;
		ZipEntry entrada = null;
		File arquivo = null;
		InputStream is = null;
		OutputStream os = null;

		try {
			byte[] buffer = new byte[8 * 1024];
			int bytesLidos = 0;

			zip = new ZipFile(arquivoZip);
			for (Enumeration<?> e = zip.entries(); e.hasMoreElements();) {
				entrada = (ZipEntry) e.nextElement();
				logar(entrada.getName());
				arquivo = new File(diretorio, entrada.getName());

				// A directory entry is never copied: it is skipped when present and created with
				// mkdirs when absent.
				if (entrada.isDirectory() && arquivo.exists()) {
					continue;
				}

				if (entrada.isDirectory() && !arquivo.exists()) {
					arquivo.mkdirs();
					continue;
				}

				// Zips that list files without separate directory entries still extract, because
				// the parent folder is created here.
				if (!arquivo.getParentFile().exists()) {
					arquivo.getParentFile().mkdirs();
				}

				try {
					is = zip.getInputStream(entrada);
					os = new FileOutputStream(arquivo);
					bytesLidos = 0;
					// A null stream for the entry is logged and turned into IOException; the
					// finally blocks below still run.
					if (is == null) {
						logger.error("Erro ao ler a entrada do zip: " + entrada.getName());
						throw new IOException("Erro ao ler a entrada do zip: " + entrada.getName());
					}
					// read on a non-empty buffer returns at least one byte or -1, so the > 0 test
					// stops only at the end of the entry.
					while ((bytesLidos = is.read(buffer)) > 0) {
						os.write(buffer, 0, bytesLidos);
					}

				} finally {

					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
							logger.error(ex.getMessage());
							ex.printStackTrace();
						}
					}

					if (os != null) {
						try {
							os.close();
						} catch (Exception ex) {
							logger.error(ex.getMessage());
							ex.printStackTrace();
						}

					}
					if (entrada != null) {
						try {
							entrada = null;
						} catch (Exception ex) {
							logger.error(ex.getMessage());
							ex.printStackTrace();
						}
					}
				}
			}

		} finally {

			// Closes the zip even when an entry failed. is and os still point at the last entry's
			// streams, which the inner finally already closed, and closing them again is harmless
			// for these stream types.
			if (zip != null)
				zip.close();
			zip = null;
			entrada = null;
			arquivo = null;
			if (is != null)
				is.close();
			is = null;
			if (os != null)
				os.close();
			os = null;

		}
	}

	/**
	 * Método que realiza o backup de uma instalação existente e faz a remoção
	 * do aplicativo instalado e seus temporários.
	 * 
	 * @param diretorio
	 *            , diretório em que instalações são removidas
	 * @param aplicativo
	 *            , pasta do aplicativo a ser removido
	 * 
	 * @return boolean, retorno ao método superior chamador
	 * @throws Exception
	 */
	private boolean removeAplicacao(File diretorio, String aplicativo) throws Exception {
		// Moves the backup folders out of diretorio's zip-named folder into the temp dir, then
		// deletes diretorio/aplicativo recursively. It returns false when deleteDir hits an entry
		// it cannot delete; any exception is logged and rethrown wrapped.
		logar("EXCLUINDO INSTALAÇÃO EXISTENTE");
		try {

			efetuarBackup(diretorio, new File(SysUtil.getTempDir(), instEstrutura.getNomeArquivoZip()),
				instEstrutura.getPastaBackUp());
			// The parameter is reused to hold the full path of the application folder.
			aplicativo = diretorio.getAbsolutePath() + File.separator + aplicativo;
			if (!deleteDir(new File(aplicativo))) {
				return false;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
		return true;
	}

	/**
	 * Método que realiza o backup e transferência de pastas
	 * 
	 * e arquivos para os diretórios determinados.
	 * 
	 * @param fOrigem
	 *            , File, diretório de origem dos arquivos
	 * 
	 * @param fDestino
	 *            , File, diretório em que os arquivos são copiados.
	 * 
	 * @param listPasta
	 *            , String[], lista das pastas que serão efetuados o backup
	 * 
	 * @return result, boolean
	 * 
	 * @throws Exception
	 */
	private boolean efetuarBackup(File fOrigem, File fDestino, String[] listPasta) throws Exception {
		// Looks inside the zip-named folder under fOrigem for subfolders whose names match an
		// entry of listPasta, ignoring case, and moves the items directly inside each into
		// fDestino under that subfolder's name. For example, with listPasta {logs}, fOrigem A and
		// zip name T, the file A/T/LOGS/x.txt goes to fDestino/LOGS/x.txt. Each move either
		// succeeds or throws, so the result is true once anything was moved and false when nothing
		// matched or the source is missing.
		boolean result = false;
		File dir = new File(fOrigem, instEstrutura.getNomeArquivoZip());
		// Creates only the last level of fDestino; when its parent is missing, mkdir returns false
		// and the later moves throw.
		if (fDestino != null && !fDestino.exists()) {
			fDestino.mkdir();
		}
		logar("Efetuando BackUp");
		logar("Diretorio de origem: " + dir.getPath());
		logar("Diretorio de destino: " + fDestino.getPath());
		try {
			if (dir.exists()) {
				if (dir.isDirectory()) {
					String[] children = dir.list();
					// Each listed name is checked against all children. A child that matches two
					// listed names has its items moved on the first match, so the second pass
					// finds it empty.
					for (String pasta : listPasta) {
						for (int i = 0; i < children.length; i++) {
							if (children[i].equalsIgnoreCase(pasta)) {
								File f1 = new File(dir.getPath() + File.separator + children[i]);
								if (f1.isDirectory()) {
									String[] subArq = f1.list();
									for (int j = 0; j < subArq.length; j++) {
										result = this.transferirArquivo(
											f1.getPath() + File.separator + subArq[j],
											fDestino.getPath() + File.separator + children[i], subArq[j]);
										if (result) {
											logar("O backup da pasta " + children[i]
												+ " foi realizado com sucesso! ");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new Exception(
				"Não foi possivel efetuar das pastas "
					+ instEstrutura.getPastaBackUp().toString()
					+ "\n" + e);
		}
		dir = null;
		return result;
	}

	/**
	 * Método que cria a nova estrutura de diretórios e transfere arquivos para
	 * os devidos diretórios.
	 * 
	 * @param sOrigemArq
	 *            , String, diretório de origem
	 * @param sNomeDir
	 *            , String, nome do diretório onde o arquivo será copiado
	 * @param sNomeArquivo
	 *            , String, nome do arquivo
	 * @return result, boolean
	 * @throws Exception
	 */
	private boolean transferirArquivo(String sOrigemArq, String sNomeDir, String sNomeArquivo) throws Exception {
		// Moves one file or folder into sNomeDir under the name sNomeArquivo, replacing an
		// existing target of that name. It creates sNomeDir with a single mkdir if needed. It
		// returns true when the move completes; any failure is wrapped and rethrown, so false is
		// never returned.
		boolean result = false;
		File fOrigem = new File(sOrigemArq);
		File fDestino = new File(sNomeDir);
		try {
			if (!fDestino.exists()) {
				fDestino.mkdir();
			}
			File fTransf = new File(fDestino.getPath() + File.separator + sNomeArquivo);
			// move também para outro sistema de arquivos; se não puder, falha em vez de perder o backup
			Files.move(fOrigem.toPath(), fTransf.toPath(), StandardCopyOption.REPLACE_EXISTING);
			logar(fTransf.getPath());
			result = true;
		} catch (Exception e) {
			throw new Exception(e);
		}
		return result;
	}

	/**
	 * Remover diretório
	 * 
	 * @param dir
	 *            - File
	 * @return boolean
	 * @throws Exception
	 */
	private boolean deleteDir(File dir) throws Exception {

		// Deletes a file or a folder tree depth first, deleting children before the folder itself.
		// It stops at the first child it cannot delete and returns false, leaving the remaining
		// entries in place. A null or missing path counts as already deleted and returns true.
		// Plain files are accepted too, which controlarProperties relies on.
		try {

			if (dir != null && dir.exists()) {
				if (dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						boolean success = deleteDir(new File(dir, children[i]));
						if (!success) {
							return false;
						}
					}
				}

			}
			// For a folder A holding only a file b: the loop's deleteDir(A/b) deletes b and
			// returns true, then this line deletes the now empty A.
			return dir != null && dir.exists() ? dir.delete() : true;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex);

		}
	}

	/**
	 * Builds the key set for terminal types 4, 5 and 6 from the cooperative, the recycler user
	 * text on the form and the form's COM and IP fields, then writes it through setPropertyRecTTe.
	 */
	private void setConfigPropertiesRecTTe(String cooperativa, String tipoTerminal) throws Exception {
		String terminal = getTerminal(cooperativa);
		String pac = getPAC();

		// Key 00202 gets pac before the padding below, while 00184 and 00251 get the padded
		// values. For pac 4, the file gets 00202=4 but 04 inside 00184.
		Map<String, String> mapa = new HashMap<String, String>();
		mapa.put("00023", cooperativa);
		mapa.put("00202", pac);
		mapa.put("pastabobina", instEstrutura.getPastaBobina());
		mapa.put("canal", SysUtil.TipoTerminal.getCanal(Integer.parseInt(tipoTerminal)));
		// Pads pac to two digits and terminal to three, so terminal 7 becomes 007 and 12 becomes
		// 012; longer values are left unchanged.
		if (pac.length() == 1) {
			pac = "0" + pac;
		}
		if (terminal.length() == 1) {
			terminal = "00" + terminal;
		} else if (terminal.length() == 2) {
			terminal = "0" + terminal;
		}

		// With terminal 007, cooperativa 3001 and pac 04, types 5 and 6 get usrRE0073001_04 and
		// type 4 gets usrte0073001_04.
		if (tipoTerminal.equals("6") || tipoTerminal.equals("5")) {
			mapa.put("00184", "usrRE" + terminal + cooperativa + "_" + pac);
		} else if (tipoTerminal.equals("4")) {
			mapa.put("00184", "usrte" + terminal + cooperativa + "_" + pac);
		}

		mapa.put("08073", "servicoTesoureiro");
		mapa.put("08043", "123");
		mapa.put("00251", terminal);
		mapa.put("com_d", frame.getTxtComLadoDireito().getText());
		mapa.put("com_e", frame.getTxtComLadoEsquerdo().getText());

		// Only type 6 gets a device manager class, server and port, and its port takes the text of
		// the left COM field. Other types write a single space for deviceManager and empty server
		// and port.
		if (tipoTerminal.equals("6")) {
			mapa.put("deviceManager", "com.jxfs.forum.communication.rmi.SpecificDeviceManagerRMI");
			mapa.put("server", frame.getTxtIPLadoEsquerdo().getText());
			mapa.put("port", frame.getTxtComLadoEsquerdo().getText());
		} else {
			mapa.put("deviceManager", " ");
			mapa.put("server", "");
			mapa.put("port", "");
		}

		this.setPropertyRecTTe(mapa);
	}

	/**
	 * Método que retorna o código do PAC
	 * 
	 * @return String
	 */
	private String getPAC() {
		// Returns everything after the first underscore in the recycler user field; for
		// usrRE73001_4 that is 4. With no underscore, indexOf gives -1, the start becomes 0 and
		// the whole text is returned.
		int indexPAC = frame.getTxtUsuarioReciclador().getText().indexOf("_") + 1;
		return frame.getTxtUsuarioReciclador().getText().substring(indexPAC,
			frame.getTxtUsuarioReciclador().getText().length());
	}

	/**
	 * Método que retorna o número do terminal do reciclador
	 * 
	 * @param cooperativa
	 * @return
	 */
	private String getTerminal(String cooperativa) {
		// Returns the text between position 5 and the first occurrence of cooperativa in the
		// recycler user field. For usrRE73001_4 and cooperativa 3001, the occurrence is at 6 and
		// the result is 7. If cooperativa does not occur, or first occurs before position 5,
		// substring throws StringIndexOutOfBoundsException.
		int indexCooperativa = frame.getTxtUsuarioReciclador().getText().indexOf(cooperativa);
		String terminal = frame.getTxtUsuarioReciclador().getText().substring(5, indexCooperativa);
		return terminal;
	}

	/**
	 * @param mapa
	 * @throws Exception
	 */
	private void setPropertyRecTTe(Map<String, String> mapa) throws Exception {
		// Serialises the thirteen keys as key=value lines in a fixed order and passes the text to
		// crypter.encriptar, using the configuration path that setProperty also writes. Every key
		// must be in the map: for a missing one, get returns null and toString throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		String caminho = "";

		caminho = SysUtil.appendPath(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()),
			instEstrutura.getPropertyConfiguracaoFile());

		sb.append("00023=" + mapa.get("00023").toString() + "\n");
		sb.append("00184=" + mapa.get("00184").toString() + "\n");
		sb.append("08073=" + mapa.get("08073").toString() + "\n");
		sb.append("00202=" + mapa.get("00202").toString() + "\n");
		sb.append("pastabobina=" + mapa.get("pastabobina").toString() + "\n");
		sb.append("08043=" + mapa.get("08043").toString() + "\n");
		sb.append("canal=" + mapa.get("canal").toString() + "\n");
		sb.append("00251=" + mapa.get("00251").toString() + "\n");
		sb.append("com_d=" + mapa.get("com_d").toString() + "\n");
		sb.append("com_e=" + mapa.get("com_e").toString() + "\n");
		sb.append("deviceManager=" + mapa.get("deviceManager").toString() + "\n");
		sb.append("server=" + mapa.get("server").toString() + "\n");
		sb.append("port=" + mapa.get("port").toString() + "\n");

		crypter.encriptar(caminho, sb.toString());
	}

	/**
	 * Collects cooperative, pac, channel and fixed folder names into a map for setProperty;
	 * ultimousuariologado starts empty.
	 */
	private void setConfigProperties(String cooperativa, String pac, String tipoTerminal) throws Exception {
		Map<String, String> mapa = new HashMap<String, String>();
		mapa.put("cooperativa", cooperativa);
		mapa.put("pac", pac);
		mapa.put("ultimousuariologado", "");
		mapa.put("pastabobina", instEstrutura.getPastaBobina());
		mapa.put("canal", SysUtil.TipoTerminal.getCanal(Integer.parseInt(tipoTerminal)));
		mapa.put("pastaImagensAuxiliar", "ImagensAuxiliar");
		mapa.put("pastaImagensCheques", "ChequesDigitalizados");
		this.setProperty(mapa);

	}

	/**
	 * Método que cria o arquivo Configuracao.properties de acordo com a cooperativa
	 * escolhida, constrói caminho do atualizador.properties de acordo com a cooperativa e pac.
	 * 
	 * @throws Exception
	 */
	private void setProperty(Map<String, String> mapa) throws Exception {
		// Writes four files through crypter.encriptar: the configuration file in the terminal
		// folder, one update settings text into both the terminal folder and the updater folder,
		// and the XML from getArquivoConf into the updater's control folder. It then writes
		// recycler.properties through setConfigCom, using the left COM field. The terminal key of
		// the update settings is written with no value.
		StringBuffer sb = new StringBuffer();
		String caminho = "";

		caminho = SysUtil.appendPath(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()),
			instEstrutura.getPropertyConfiguracaoFile());

		sb.append("cooperativa=" + mapa.get("cooperativa").toString() + "\n");
		sb.append("pac=" + mapa.get("pac").toString() + "\n");
		sb.append("ultimousuariologado=" + mapa.get("ultimousuariologado").toString() + "\n");
		sb.append("pastabobina=" + mapa.get("pastabobina").toString() + "\n");
		sb.append("canal=" + mapa.get("canal").toString() + "\n");
		sb.append("pastaImagensAuxiliar=" + mapa.get("pastaImagensAuxiliar").toString() + "\n");
		sb.append("pastaImagensCheques=" + mapa.get("pastaImagensCheques").toString() + "\n");
		crypter.encriptar(caminho, sb.toString());

		caminho = SysUtil.appendPath(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()),
			instEstrutura.getPropertyAtualizacaoFile());

		sb = new StringBuffer();

		sb.append("cooperativa=" + mapa.get("cooperativa").toString() + "\n");
		sb.append("pac=" + mapa.get("pac").toString() + "\n");
		sb.append("terminal=" + "\n");
		sb.append("url=" + instEstrutura.getUrlAt() + "\n");
		sb.append("host=" + instEstrutura.getHostAt() + "\n");
		sb.append("porta=" + instEstrutura.getPortaAt() + "\n");
		sb.append("tipoComunicacao=" + instEstrutura.getTipoComunicacaoAt() + "\n");
		sb.append("integ=" + instEstrutura.getIntegAt() + "\n");

		crypter.encriptar(caminho, sb.toString());

		// Reuses sb unchanged, so the updater's copy of the update settings is built from the same
		// text as the terminal's.
		caminho = SysUtil.appendPath(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip()),
			instEstrutura.getPropertyAtualizacaoFile());

		crypter.encriptar(caminho, sb.toString());

		caminho = SysUtil.appendPath(
			SysUtil.appendPath(SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip()),
				"control"), instEstrutura.getPropertyAtualizacaoConfFile());

		String conf = getArquivoConf();

		crypter.encriptar(caminho, conf);

		// setConfigCom builds its path from diretorio, so this must run while diretorio still
		// holds the root set by criarEstruturaDir.
		this.setConfigCom(frame.getTxtComLadoEsquerdo().getText());
	}

	/**
	 * Registers and starts the services for the installed terminal. On Windows it writes the batch
	 * files and runs the updater's gerenteIns.bat, plus tteIns.bat from the TTE folder when the
	 * terminal name is TTE. Elsewhere it gives the default install folder to nobody.nogroup, sets
	 * its mode recursively, moves terminal.desktop into /usr/share/applications and marks it
	 * executable. Commands are passed as argument arrays; only the Windows ones go through a
	 * shell, via cmd /c.
	 */
	private void callServico(String tipoTerminal) throws Exception {
		StringBuilder comando = new StringBuilder();

		if (SysUtil.isWindows()) {
			criaArquivoBatch(tipoTerminal);

			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append("gerenteIns.bat");
			iniciaServico("cmd", "/c", comando.toString());
			// On Windows each iniciaServico call also runs net share, so with TTE the share
			// command is issued twice.
			if (SysUtil.TipoTerminal.getNomeTerminal(Integer.parseInt(tipoTerminal)).equals("TTE")) {
				comando = null;
				comando = new StringBuilder();
				comando.append(targetPath);
				comando.append(File.separator);
				comando.append(instEstrutura.getNomeArquivoTTE());
				comando.append(File.separator);
				comando.append("tteIns.bat");
				iniciaServico("cmd", "/c", comando.toString());

			}
		} else {
			// criando execução automatica
			comando.append("nobody");
			comando.append(".");
			comando.append("nogroup");
			iniciaServico("chown", "-R", comando.toString(), SysUtil.getDefaultInstallDir());

			comando = null;

			comando = new StringBuilder();
			// só o dono grava na pasta do serviço e dos seus scripts
			comando.append(SysUtil.getDefaultInstallDir());
			iniciaServico("chmod", "755", "-R", comando.toString());

			comando = null;

			comando = new StringBuilder();
			comando.append(SysUtil.getDefaultInstallDir());
			comando.append(File.separator);
			comando.append("terminal.desktop");
			String origem = comando.toString();
			comando = new StringBuilder();
			comando.append(File.separator);
			comando.append("usr");
			comando.append(File.separator);
			comando.append("share");
			comando.append(File.separator);
			comando.append("applications");
			comando.append(File.separator);
			// The destination ends with a separator, so mv places terminal.desktop inside the
			// applications folder under its own name; the next command relies on that name.
			iniciaServico("mv", origem, comando.toString());

			comando = null;
			comando = new StringBuilder();
			comando.append(File.separator);
			comando.append("usr");
			comando.append(File.separator);
			comando.append("share");
			comando.append(File.separator);
			comando.append("applications");
			comando.append(File.separator);
			comando.append("terminal.desktop");
			iniciaServico("chmod", "+x", comando.toString());

			comando = null;
			comando = new StringBuilder();

		}

	}

	/**
	 * Writes the install and uninstall batch files for the updater service. It then writes a
	 * second pair, for either the recycler service or the file transfer service, chosen by the
	 * recycler radio button on the form; the recycler choice also gets iniciaReciclador.bat. Write
	 * errors are logged, not thrown, so callServico goes on to run gerenteIns.bat even when
	 * writing failed. Text is encoded with the platform default charset via getBytes.
	 */
	private void criaArquivoBatch(String tipoTerminal) {
		File batInstall = null;
		File batUninstall = null;
		File batIniciaRec = null;
		batInstall = new File(SysUtil.appendPath(
			SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip()), "gerenteIns.bat"));
		batUninstall = new File(SysUtil.appendPath(
			SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip()), "gerenteUnis.bat"));
		FileOutputStream fosInstall = null;

		FileOutputStream fosUnInstall = null;
		FileOutputStream fosInstIniciaBat = null;
		String texto = null;
		String textoBatInicia = null;
		try {
			// This first pair of streams is closed explicitly before the variables are reused
			// below; the finally only sees the second pair.
			fosInstall = new FileOutputStream(batInstall);
			fosUnInstall = new FileOutputStream(batUninstall);

			texto = this.getBatchInstall(instEstrutura.getNomeArquivoAtualizadorZip(), "GerenteAtualizador",
				"gerente.jar", "br.com.lantevik.atualizador.GerenteAtualizacao",
				"Serviço de Atualização Welnedex");

			fosInstall.write(texto.getBytes());

			fosInstall.close();

			texto = this.getBatchUnInstall(instEstrutura.getNomeArquivoAtualizadorZip(), "GerenteAtualizador");
			fosUnInstall.write(texto.getBytes());
			fosUnInstall.close();

			if (frame.getRdRecicladorPerto().isSelected()) {

				batInstall = new File(SysUtil.appendPath(
					SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()), "RecicladorIns.bat"));
				batUninstall = new File(SysUtil.appendPath(
					SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()), "RecicladorUnis.bat"));
				batIniciaRec = new File(SysUtil.appendPath(
					SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()), "iniciaReciclador.bat"));

				texto = this.getBatchInstall(instEstrutura.getNomeArquivoZip(), "Reciclador", "TerminalRec.jar",
					"br.com.welnedex.instaladorstandalone.inicializar.Instalador",
					"Serviço Inicialização do Servidor Reciclador");

				// Builds three lines: change into the terminal folder, switch to the drive given
				// by the first two characters of targetPath, and start TerminalRec.jar. For
				// targetPath C:\App and zip name T, this gives cd C:\App\T, then C:, then java
				// -jar TerminalRec.jar. A targetPath shorter than two characters makes substring
				// throw.
				textoBatInicia = new StringBuilder().append("cd ").append(this.targetPath).append(File.separator)
					.append(instEstrutura.getNomeArquivoZip()).append(" \n").append(targetPath.substring(0, 2))
					.append(" \n").append("java -jar ").append("TerminalRec.jar").toString();

			} else {

				batInstall = new File(SysUtil.appendPath(
					SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()), "JWelnedexSFTPIns.bat"));
				batUninstall = new File(SysUtil.appendPath(
					SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip()), "JWelnedexSFTPUnis.bat"));

				texto = this.getBatchInstall(instEstrutura.getNomeArquivoZip(), "WelnedexSFTP", "lib/JWelnedexSFTP.jar",
					"br.com.lantevik.jsicoobsftp.FormInicio",
					"Serviço de Transferência de Arquivos do Welnedex");
			}

			// The earlier pair was closed above, so reassigning these variables drops no open
			// stream.
			fosInstall = new FileOutputStream(batInstall);
			fosUnInstall = new FileOutputStream(batUninstall);

			if (batIniciaRec != null) {
				fosInstIniciaBat = new FileOutputStream(batIniciaRec);
			}

			fosInstall.write(texto.getBytes());

			if (frame.getRdRecicladorPerto().isSelected()) {
				texto = this.getBatchUnInstall(instEstrutura.getNomeArquivoZip(), "Reciclador");
			} else {
				texto = this.getBatchUnInstall(instEstrutura.getNomeArquivoZip(), "WelnedexSFTP");

			}
			fosUnInstall.write(texto.getBytes());

			// fosInstIniciaBat is non-null exactly when textoBatInicia is set, since both are set
			// only in the recycler branch.
			if (textoBatInicia != null) {
				fosInstIniciaBat.write(textoBatInicia.getBytes());
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			if (batInstall != null) {
				batInstall = null;
			}
			if (batUninstall != null) {
				batUninstall = null;
			}
			if (batIniciaRec != null) {
				batIniciaRec = null;
			}
			// Closes whichever of the second-pair streams and the start script stream were opened;
			// each close error is logged separately.
			if (fosInstall != null) {
				try {
					fosInstall.close();
					fosInstall = null;
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			if (fosInstIniciaBat != null) {
				try {
					fosInstIniciaBat.close();
					fosInstIniciaBat = null;
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			if (fosUnInstall != null) {
				try {
					fosUnInstall.close();
					fosUnInstall = null;
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			if (texto != null) {
				texto = null;
			}
			if (textoBatInicia != null) {
				textoBatInicia = null;
			}
		}
	}

	/**
	 * @param dir
	 * @param nomeServico
	 * @param nomeJar
	 * @param dominioMain
	 * @param descricaoServico
	 * @return
	 */
	private String getBatchInstall(String dir, String nomeServico, String nomeJar, String dominioMain,
			String descricaoServico) {
		// Produces a batch script that sets JSBINDIR to the folder dir under targetPath. It then
		// installs nomeServico through the service wrapper executable in that folder, using the
		// client jvm.dll under SysUtil.getJavaDir(), with nomeJar on the class path and
		// dominioMain as the start class. Finally it starts the service with net start; for
		// service S the last line is net start S.
		StringBuffer sb = new StringBuffer();
		String caminho = SysUtil.appendPath(this.targetPath, dir);

		sb.append("setlocal" + "\n");
		sb.append("set JSBINDIR=" + caminho + "\n");
		sb.append("set JSEXE=" + "\"" + "%JSBINDIR%" + "\\" + "JavaServiceDebug.exe" + "\"" + "\n");
		sb.append("set SSBINDIR=%JSBINDIR%" + "\n");
		// Quotes wrap the jvm.dll path, the class path, the working folder and the description, so
		// spaces inside them stay within one argument.
		sb.append("%JSEXE% -install " + nomeServico + " " + "\"" + "" + SysUtil.getJavaDir() + "\\"
			+ "bin\\client\\jvm.dll\" " + "-Djava.class.path=" + "\"" + "%SSBINDIR%" + "\\" + nomeJar + "\" "
			+ "-start " + dominioMain + " -params start memory  -current \"%JSBINDIR%\"  "
			+ "-description \"" + descricaoServico + "\" " + "\n");
		sb.append("net start " + nomeServico + "\n");
		return sb.toString();
	}

	/**
	 * Counterpart of getBatchInstall: it stops nomeServico with net stop before running the
	 * wrapper's -uninstall, and logs the script. The last line has no trailing newline.
	 */
	private String getBatchUnInstall(String dir, String nomeServico) {
		StringBuffer sb = new StringBuffer();
		String caminho = SysUtil.appendPath(this.targetPath, dir);
		sb.append("setlocal" + "\n");
		sb.append("set JSBINDIR=" + caminho + "\n");
		sb.append("set JSEXE=" + "\"" + "%JSBINDIR%" + "\\JavaServiceDebug.exe\"" + "\n");
		sb.append("set SSBINDIR=%JSBINDIR%" + "\n");
		sb.append("net stop " + nomeServico + "\n");
		sb.append("%JSEXE% -uninstall " + nomeServico);
		logger.info(sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the XML list of three applications for the updater: the updater folder, and the
	 * terminal folder twice, once under the terminal name and once under the installer name. Each
	 * entry has an empty dataUltimaAtualizacao.
	 */
	private String getArquivoConf() {
		StringBuffer sb = new StringBuffer();
		String caminhoUpdater = SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoAtualizadorZip());
		String caminhoTerminal = SysUtil.appendPath(this.targetPath, instEstrutura.getNomeArquivoZip());
		String tag = SysUtil.TipoTerminal.getNomeTerminal(Integer.parseInt(tipoTerminal));
		String instalador = SysUtil.TipoTerminal.getInstalador(Integer.parseInt(tipoTerminal));

		sb.append("<?xml version=" + "\"1.0\"" + " encoding=" + "\"UTF-8\"" + "?>" + "\n");
		sb.append("  <principal>" + "\n");
		sb.append("    <aplicativos>" + "\n");
		sb.append("      <aplicativo " + "nome=" + "\"Atualizador\""
			+ " diretorioInstalacao=" + "\"" + caminhoUpdater + "\""
			+ " dataUltimaAtualizacao=\"\" />" + "\n");
		sb.append("      <aplicativo " + "nome=" + "\"" + tag + "\""
			+ " diretorioInstalacao=" + "\"" + caminhoTerminal + "\""
			+ " dataUltimaAtualizacao=\"\" />" + "\n");
		sb.append("      <aplicativo " + "nome=" + "\"" + instalador + "\""
			+ " diretorioInstalacao=" + "\"" + caminhoTerminal + "\""
			+ " dataUltimaAtualizacao=\"\" />" + "\n");
		sb.append("    </aplicativos>" + "\n");
		sb.append("  </principal>" + "\n");

		logar(sb.toString());

		return sb.toString();

	}

	/**
	 * Runs the given command and logs each line of its standard output until the process closes
	 * it; the standard error of that command is not read. On Windows it then runs net share for
	 * the shared folder inside the updater folder and logs both of that command's output streams.
	 * Exit codes are not checked, so a failing command shows only in the log.
	 */
	private void iniciaServico(String... comando) throws Exception {
		BufferedReader br1 = null;
		String sLinha = "";

		if (SysUtil.isWindows()) {
			logar("INICIANDO SERVIÇO DE ATUALIZAÇÃO AUTOMÁTICA");
		} else {
			logar("EXECUTANDO O COMANDO");
		}

		logar(String.join(" ", comando));

		Process p = Runtime.getRuntime().exec(comando);

		br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));

		while ((sLinha = br1.readLine()) != null) {
			logar(sLinha);
		}

		if (SysUtil.isWindows()) {

			String[] parametros = new String[3];
			StringBuilder com = new StringBuilder();

			// The share argument has the form name=path, with the shared folder under the updater
			// folder. The path comes from instEstrutura.getTargetPath(), not from the targetPath
			// field.
			com.append(instEstrutura.getDirCompartilhado());
			com.append("=");
			com.append(instEstrutura.getTargetPath());
			com.append(File.separator);
			com.append(instEstrutura.getNomeArquivoAtualizadorZip());
			com.append(File.separator);
			com.append(instEstrutura.getDirCompartilhado());

			parametros[0] = "net";
			parametros[1] = "share";
			parametros[2] = com.toString();

			p = null;
			p = Runtime.getRuntime().exec(parametros);

			br1 = null;
			br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader berr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			sLinha = null;
			sLinha = "";
			while ((sLinha = br1.readLine()) != null) {
				logar(sLinha);
			}
			sLinha = "";
			while ((sLinha = berr.readLine()) != null) {
				logar(sLinha);
			}
		}

	}

	/**
	 * Logs the command's standard output like the first step of iniciaServico, without net share.
	 * A missing script does not make exec throw, because the program started is cmd or sh.
	 */
	private void callRemoverSevico(String... comando) throws Exception {
		BufferedReader br1 = null;
		String sLinha = "";

		logar(String.join(" ", comando));

		Process p = Runtime.getRuntime().exec(comando);

		br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));

		while ((sLinha = br1.readLine()) != null) {
			logar(sLinha);
		}
	}

	/**
	 * Uninstalls the services by running their scripts from the current tree. On Windows these are
	 * the updater's and the file transfer service's uninstall batch files. Elsewhere they are the
	 * wrapper's two service scripts, each run first with stop and then with remove. Both entry
	 * points call this before any folder is deleted.
	 */
	private void removeServico() throws Exception {
		StringBuilder comando = new StringBuilder();

		String msgSFTP = "REMOVENDO SERVIÇO DE TRANSFERÊNCIA DE ARQUIVOS DO WELNEDEX.";
		String msgTransf = "REMOVENDO SERVIÇO DE ATUALIZAÇÃO.";

		if (SysUtil.isWindows()) {

			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append("gerenteUnis.bat");

			logar(msgTransf);
			this.callRemoverSevico("cmd", "/c", comando.toString());

			comando = null;
			comando = new StringBuilder();

			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoZip());
			comando.append(File.separator);
			comando.append("JWelnedexSFTPUnis.bat");

			logar(msgSFTP);
			this.callRemoverSevico("cmd", "/c", comando.toString());

		} else {

			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoWrapper());
			comando.append(File.separator);
			comando.append("bin");
			comando.append(File.separator);
			comando.append("gerenciador");

			logar(msgTransf);
			this.callRemoverSevico("sh", comando.toString(), "stop");

			comando = null;
			comando = new StringBuilder();
			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoWrapper());
			comando.append(File.separator);
			comando.append("bin");
			comando.append(File.separator);
			comando.append("gerenciador");

			logar(msgTransf);
			this.callRemoverSevico("sh", comando.toString(), "remove");

			comando = null;
			comando = new StringBuilder();
			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoWrapper());
			comando.append(File.separator);
			comando.append("bin");
			comando.append(File.separator);
			comando.append("JWelnedexSFTP");

			logar(msgTransf);
			this.callRemoverSevico("sh", comando.toString(), "stop");

			comando = null;
			comando = new StringBuilder();
			comando.append(targetPath);
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoAtualizadorZip());
			comando.append(File.separator);
			comando.append(instEstrutura.getNomeArquivoWrapper());
			comando.append(File.separator);
			comando.append("bin");
			comando.append(File.separator);
			comando.append("JWelnedexSFTP");

			logar(msgTransf);
			this.callRemoverSevico("sh", comando.toString(), "remove");

		}

	}

	/**
	 * Sends each message to the log and to the frame's status label, so frame must be set before
	 * the first call; both entry points set it first.
	 */
	private void logar(String msg) {
		logger.info(msg);
		this.frame.setLblStatusAtualizacao(msg);
	}

	/**
	 * Método que velifica os arquivos referentes as instalações de diferentes
	 * canais.
	 */
	private void controlarProperties() throws IOException, Exception {
		// Tidies the properties files in the terminal folder after install. Any terminal type
		// whose description is not Terminal de Consulta loses TerminalConsulta.properties. When
		// the type has a channel, the correspondent file replaces SRTB.properties for the channel
		// noted below and is deleted for any other channel; with no channel, both SRTB files are
		// left as they are.
		boolean result = false;

		String correspondente = "SRTB_correspondente.properties";
		String tc = "TerminalConsulta.properties";
		String descTC = "Terminal de Consulta";

		String canal = SysUtil.TipoTerminal.getCanal(Integer.parseInt(tipoTerminal));

		if (!SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(tipoTerminal)).equals(descTC)) {
			boolean sucesso = false;
			try {
				File fTC = new File(SysUtil.appendPath(diretorio.getCanonicalPath(), instEstrutura.getNomeArquivoZip()
					+ File.separator + tc));
				sucesso = deleteDir(fTC);
				logger.info("Removendo arquivo " + tc + " desnecessário: " + (sucesso ? "Sim" : "Não"));
				fTC = null;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		File fOldSRTB = new File(SysUtil.appendPath(diretorio.getCanonicalPath(), instEstrutura.getNomeArquivoZip()
			+ File.separator + "SRTB.properties"));
		File fNewSRTB = new File(SysUtil.appendPath(diretorio.getCanonicalPath(), instEstrutura.getNomeArquivoZip()
			+ File.separator + correspondente));
		if (canal == null) {
			return;
		}
		logger.info("Canal selecionado: " + SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(tipoTerminal)));

		if (canal.equals("12")) {// 12 Terminal Correspondente
			fOldSRTB.delete();
			fOldSRTB = null;
			fOldSRTB = new File(SysUtil.appendPath(diretorio.getCanonicalPath(), instEstrutura.getNomeArquivoZip()
				+ File.separator + "SRTB.properties"));
			// result records whether renameTo succeeded and stays false in the other branch, so
			// the log line below shows false for every other channel.
			result = fNewSRTB.renameTo(fOldSRTB);

		} else {
			deleteDir(fNewSRTB);
		}

		logger.info("Renomeado: " + result);
		fOldSRTB = null;
		fNewSRTB = null;

	}

	public String getTipoTerminal() {
		return this.tipoTerminal;
	}

	/**
	 * Método que cria o arquivo recycler.properties com a porta COM informada
	 * e os parâmetros de comunicação do reciclador.
	 * 
	 * @param portaCom
	 *            - número da porta COM
	 */
	public void setConfigCom(String portaCom) {
		// Writes recycler.properties in the config folder of the terminal folder, with the given
		// COM number and fixed line settings, through SysUtil.setPropertySemCryp. For portaCom 3
		// the first line is port=COM3, and the last line, parity=0, has no trailing newline. An
		// IOException is logged, not thrown; diretorio must be non-null when this runs.
		StringBuilder mapa = new StringBuilder();
		String caminho = null;
		try {
			caminho = diretorio.getCanonicalPath() + File.separator + instEstrutura.getNomeArquivoZip()
				+ File.separator + "config" + File.separator + "recycler.properties";

			mapa.append("port=COM" + portaCom);
			mapa.append("\n");
			mapa.append("baudrate=9600");
			mapa.append("\n");
			mapa.append("timeout=2000");
			mapa.append("\n");
			mapa.append("stop_bits=1");
			mapa.append("\n");
			mapa.append("data_bits=8");
			mapa.append("\n");
			mapa.append("parity=0");

			SysUtil.setPropertySemCryp(mapa, caminho);

		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			if (caminho != null) {
				caminho = null;
			}
			if (mapa != null) {
				mapa = null;
			}
		}
	}

}
