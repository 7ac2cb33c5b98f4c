/*
 * Runs a Swing wizard that installs or uninstalls a terminal application. The user picks install
 * or uninstall, then a terminal type, then Cooperativa and PAC numbers, and for the TTE and
 * recycler types also a user name and a COM port or IP, before confirming on a summary screen.
 * panelAtivo holds the current step. avancar validates that step through validaPane, then either
 * moves on through controlaPaneAtivo, which swaps the frame's content pane between lazily built
 * panels, or starts startInstall on a new thread. Configuration properties are copied once into
 * the shared InstaladorEstrutura singleton and partly overwritten per terminal type just before
 * InstallManager runs; its return code picks the final panel, an error dialog or a cancel dialog.
 */
package br.com.welnedex.instaladorstandalone.form;

import br.com.lantevik.atualizador.utilitarios.ArquivoControle;
import br.com.lantevik.atualizador.utilitarios.Util;
import br.com.welnedex.instaladorstandalone.log.LoggerSetup;
import br.com.welnedex.instaladorstandalone.manger.InstallManager;
import br.com.welnedex.instaladorstandalone.util.InstaladorEstrutura;
import br.com.welnedex.instaladorstandalone.util.SysUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The KeyListener methods this frame implements are empty. The key handling that drives the wizard
 * lives in KeyAdapters attached to each text field, radio button and button.
 */
public class FrmSetup extends JFrame implements KeyListener {

	private static final long serialVersionUID = 1L;

	private JPanel jPaneInstallRepair;

	private JPanel jPaneTerminal;

	private JPanel jPaneCoop;

	private JPanel jPanelPortas;

	private JPanel jPaneDiretorio;

	private JPanel jPanelFinal;

	private JLabel lblTituloDiretorio;

	private JLabel lblImagemHeader;

	private JLabel pacLabel;

	private JLabel cooperativaLabel;

	private JLabel lblTitulo;

	private JLabel lblTituloCoop2;

	private JLabel lblResumo;

	private JLabel lblTituloTerminal;

	private JLabel cooperativaLabel_1;

	private JLabel pacLabel_1;

	private JLabel lblPacDir;

	private JLabel lblCoopDir;

	private JLabel lblProgresso;

	private JLabel lblTipoTerminalDir;

	private JLabel tipoDeTerminalLabel;

	private JLabel lblInformacao3;

	private JLabel lblInformacao2;

	private JLabel lblInformacao1;

	private JLabel lblStatusAtualizacao;
	
	private JLabel lblComLadoDireito;
	
	private JLabel lblComLadoEsquerdo;
	
	private JLabel lblUsuarioReciclador;

	private JProgressBar progressBar;

	private JTextField txtPac;

	private JTextField txtCooperativa;

	private JTextField txtDiretorio;
	
	private JTextField txtUsuarioReciclador;
	
	private JTextField txtComLadoDireito;
	
	private JTextField txtComLadoEsquerdo;
	
	private JTextField txtIPLadoEsquerdo;

	private JRadioButton rdTTE;
	
	private JRadioButton rdRecicladorPerto;
	
	private JRadioButton rdRecicladorGlory;
	
	private JRadioButton rdTerminalConsulta;

	private JRadioButton rdCorrespondente;

	private JRadioButton rdCaixa;

	private JRadioButton rdInstalacao;

	private JRadioButton rdDesinstalacao;

	private JCheckBox chkIsImpUSB;

	/**
	 * Assigned twice. getJPaneInstallRepair first builds a group for the install/uninstall pair,
	 * then getJPaneTerminal builds one for the six terminal types. The first group keeps working
	 * after the field is overwritten, because each button's model still refers to its own group.
	 */
	private ButtonGroup bg;

	private JButton btnVoltar;

	private JButton btnAvancar;

	private JButton btnFechar;

	/**
	 * Wizard step: 0 is the install/uninstall choice, 1 the terminal type, 2 Cooperativa and PAC.
	 * Step 3 is the ports panel for TTE and the recyclers, or the summary for the other types and
	 * for uninstall. Step 4 is the summary for TTE and the recyclers. It is written by the
	 * constructor, controlaPaneAtivo and startInstall, and read by validaPane and isControlaAcao.
	 */
	private int panelAtivo = 0;

	public static final String CAMINHO_IMAGEM_LOGIN = "/imagens/bg_caixa.jpg";

	public InstallManager installManager;
	
	/**
	 * Shared singleton. montarInstaladorEstrutura fills it at start-up, and startInstall
	 * overwrites the host, port, configuration file and application names for the chosen type
	 * before calling installManager.
	 */
	private InstaladorEstrutura instEstrutura = InstaladorEstrutura.getInstance();

	/**
	 * Set only by getInstance; a frame built directly through the public constructor does not
	 * become this instance.
	 */
	private static FrmSetup instance;
	
	static LoggerSetup logger = new LoggerSetup(FrmSetup.class);
	
	/**
	 * Filled through the public setters below; within this class they are read only by their own
	 * getters.
	 */
	private boolean fimDownload;
	
	private int qtdeBytesLidos;


	/**
	 * Lazily creates the frame on first call. Because the constructor calls initialize, which
	 * makes the frame visible, the first call also shows the window.
	 */
	public static FrmSetup getInstance() {
		if (instance == null) {
			instance = new FrmSetup();
		}
		return instance;
	}

	/**
	 * initialize builds and shows step 0 before installManager exists, so nothing on the first
	 * panel may touch installManager. The observer is attached before any install can start, which
	 * keeps progress updates from being missed.
	 */
	public FrmSetup() {
		initialize();
		installManager = new InstallManager();
		installManager.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // Progress arrives as an Integer and is set on a bar with the default 0 to 100
                // range; any other argument type would throw ClassCastException here.
                getProgressBar().setValue(((Integer) arg).intValue());
                // getBounds gives the bar's position in its parent, but paintImmediately expects
                // the bar's own coordinates. Moving the rectangle to 0,0 repaints the whole bar at
                // once, even while the notifying thread keeps working.
                Rectangle r = getProgressBar().getBounds();
                r.x = 0;
                r.y = 0;
                getProgressBar().paintImmediately(r);
            }
        });
		panelAtivo = 0;
		getBtnVoltar().setEnabled(false);
	}
	
	/**
	 * Background picture scaled to the 616x332 label. frameControler adds this label last, so it
	 * sits at the bottom of the z-order and is drawn behind every other control.
	 */
	protected JLabel getFundo() {
		if (lblImagemHeader == null) {
			lblImagemHeader = new JLabel();
			lblImagemHeader.setBounds(new Rectangle(0, 0, 616, 332));
			
			ImageIcon img = new ImageIcon(FrmSetup.class
					.getResource(CAMINHO_IMAGEM_LOGIN)); 
			img.setImage(img.getImage().getScaledInstance(
					lblImagemHeader.getWidth(), lblImagemHeader.getHeight(),
					100));
			lblImagemHeader.setIcon(img);
		}
		return lblImagemHeader;
	}
	
	/**
	 * The radio buttons sit at absolute positions under a null layout. The panel is made
	 * non-opaque so the background image shows through.
	 */
	public JPanel getJPaneInstallRepair() {
		if (jPaneInstallRepair == null) {
			jPaneInstallRepair = new JPanel();
			jPaneInstallRepair.setLayout(null);
			jPaneInstallRepair.setBounds(new Rectangle(12, 10, 448, 242));
			jPaneInstallRepair.add(getRdInstalacao());
			jPaneInstallRepair.add(getRdDesinstalacao());
			jPaneInstallRepair.add(getLblTitulo());
			jPaneInstallRepair.add(getLblTituloCoop2());
			// Makes Instalação and Desinstalação mutually exclusive; Instalação starts selected.
			bg = new ButtonGroup();
			bg.add(getRdInstalacao());
			bg.add(getRdDesinstalacao());
			jPaneInstallRepair.setVisible(true);
			jPaneInstallRepair.setOpaque(false);
			jPaneInstallRepair.setPreferredSize(new Dimension(448, 242));
			jPaneInstallRepair.repaint();
		}
		return jPaneInstallRepair;
	}

	/**
	 * Cooperativa and PAC step. lblTituloCoop2 is one label shared by several panels, and
	 * controlaPaneAtivo rewrites its text on each visit.
	 */
	protected JPanel getJPaneCoop() {
		if (jPaneCoop == null) {
			jPaneCoop = new JPanel();
			jPaneCoop.setLayout(null);
			jPaneCoop.setBounds(new Rectangle(12, 10, 448, 242));
			jPaneCoop.add(getCooperativaLabel(), null);
			jPaneCoop.add(getPacLabel(), null);
			jPaneCoop.add(getTxtCooperativa(), null);
			jPaneCoop.add(getTxtPac(), null);
			jPaneCoop.add(getLblTituloCoop2(), null);
			jPaneCoop.add(getChkIsImpUSB(), null);
			jPaneCoop.setVisible(true);
			jPaneCoop.setOpaque(false);
			jPaneCoop.setPreferredSize(new Dimension(448, 242));
			jPaneCoop.repaint();
		}
		return jPaneCoop;
	}
	
	
	/**
	 * Unlike the other panels, this one is rebuilt on every call, so its contents follow the
	 * current selection: the right COM field appears only for TTE, and the IP field only for
	 * Glory. The text fields themselves are cached, so values typed earlier survive rebuilding.
	 */
	protected JPanel getJPanelPortas() {
		
		jPanelPortas = new JPanel();
		jPanelPortas.setLayout(null);
		jPanelPortas.setBounds(new Rectangle(12, 10, 448, 242));
		if(getRdTTE().isSelected()){
			jPanelPortas.add(getLblComLadoDireito(), null);
			jPanelPortas.add(getTxtComLadoDireito(), null);
		}
		// The label's text is fixed when it is first created, from whichever type is selected at
		// that moment; later rebuilds reuse the same label.
		jPanelPortas.add(getLblComLadoEsquerdo(), null);
		jPanelPortas.add(getTxtComLadoEsquerdo(), null);
		if (getRdRecicladorGlory().isSelected()){
			jPanelPortas.add(getTxtIPLadoEsquerdo(), null);
		}
		getTxtComLadoDireito().requestFocus();
		jPanelPortas.add(getLblUsuarioReciclador(), null);
		jPanelPortas.add(getTxtUsuarioReciclador(), null);
		jPanelPortas.add(getLblTituloCoop2(), null);
		jPanelPortas.setVisible(true);
		jPanelPortas.setOpaque(false);
		jPanelPortas.setPreferredSize(new Dimension(448, 242));
		jPanelPortas.repaint();
		
		
		return jPanelPortas;
	}
	
	protected JLabel getCooperativaLabel() {
		if (cooperativaLabel == null) {
			cooperativaLabel = new JLabel();
			cooperativaLabel.setText("Cooperativa:");
			cooperativaLabel.setForeground(Color.WHITE);
			cooperativaLabel.setBounds(new Rectangle(10, 90, 91, 16));
		}
		return cooperativaLabel;
	}

	protected JLabel getPacLabel() {
		if (pacLabel == null) {
			pacLabel = new JLabel();
			pacLabel.setText("PAC:");
			pacLabel.setForeground(Color.WHITE);
			pacLabel.setBounds(new Rectangle(10, 146, 91, 16));
		}
		return pacLabel;
	}

	protected JTextField getTxtCooperativa() {
		if (txtCooperativa == null) {
			txtCooperativa = new JTextField();
			txtCooperativa.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					// Lets through only the characters '0' to '9' (codes 48 to 57); any other
					// typed character is consumed. For example, '7' (55) is kept and '-' (45) is
					// dropped.
					if ((code > 47) && (code < 58)) {
						return;
					}
					e.consume();
				}

				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						// Enter moves from Cooperativa to PAC. The PAC field already exists by
						// then, because getJPaneCoop creates both fields before the panel is
						// shown.
						txtPac.requestFocus();
						break;
					default:
						break;
					}
				}
			});
			txtCooperativa.setBounds(new Rectangle(10, 112, 87, 20));
			// Replacing the document limits the field to 4 characters through MaxLength. An
			// insertion that would pass the limit is rejected as a whole, not cut short.
			txtCooperativa.setDocument(new MaxLength(4));
		}
		return txtCooperativa;
	}

	protected JTextField getTxtPac() {
		if (txtPac == null) {
			txtPac = new JTextField();
			txtPac.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					if ((code > 47) && (code < 58)) {
						return;
					}
					e.consume();
				}

				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						getBtnAvancar().requestFocus();
						break;
					default:
						break;
					}
				}
			});
			txtPac.setBounds(new Rectangle(10, 168, 87, 20));
			// PAC is limited to 3 characters under the same all-or-nothing rule as Cooperativa.
			txtPac.setDocument(new MaxLength(3));
		}
		return txtPac;
	}

	protected JTextField getTxtDiretorio() {
		if (txtDiretorio == null) {
			txtDiretorio = new JTextField();
			// The field is read-only, so the user cannot change the directory; startInstall reads
			// this SysUtil default.
			txtDiretorio.setText(SysUtil.getDefaultInstallDir());
			txtDiretorio.setBounds(new Rectangle(10, 40, 425, 20));
			txtDiretorio.setEditable(false);
		}
		return txtDiretorio;
	}
	
	public JTextField getTxtUsuarioReciclador() {
		if (txtUsuarioReciclador == null) {
			txtUsuarioReciclador = new JTextField();
			txtUsuarioReciclador.setBounds(new Rectangle(10, 112, 173, 20));
		}
		return txtUsuarioReciclador;
	}

	
	public JTextField getTxtComLadoDireito() {
		if (txtComLadoDireito == null) {
			txtComLadoDireito = new JTextField();
			txtComLadoDireito.setBounds(new Rectangle(10, 220, 87, 20));
			txtComLadoDireito.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					if ((code > 47) && (code < 58)) {
						return;
					}
					e.consume();
				}

				public void keyPressed(KeyEvent e) {
					
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						getBtnAvancar().requestFocus();
						break;
					default:
						break;
					}
				}
			});
		}
		return txtComLadoDireito;
	}
	
	public JTextField getTxtComLadoEsquerdo() {
		if (txtComLadoEsquerdo == null) {
			txtComLadoEsquerdo = new JTextField();
			txtComLadoEsquerdo.setBounds(new Rectangle(10, 168, 87, 20));
			txtComLadoEsquerdo.addKeyListener(new KeyAdapter() {
				
				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					// Digits are always accepted here.
					if ((code > 47) && (code < 58)) {
						return;
					}
					// When Glory is selected, non-digit characters pass too, so an address with
					// dots can be typed; for every other type only digits are kept.
					if(!getRdRecicladorGlory().isSelected()){
						e.consume();
					}
				}

				public void keyPressed(KeyEvent e) {
					
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						// Enter follows the field order of the selected type: Perto has only this
						// port and goes to Avançar, Glory goes on to the IP field, and TTE goes to
						// the right COM field.
						if(getRdRecicladorPerto().isSelected()){
							getBtnAvancar().requestFocus();
						}else if(getRdRecicladorGlory().isSelected()){
							getTxtIPLadoEsquerdo().requestFocus();
						}else{
							getTxtComLadoDireito().requestFocus();
						}
						break;
					default:
						break;
					}
				}
			});
		}
		return txtComLadoEsquerdo;
	}
	
	
	public JTextField getTxtIPLadoEsquerdo() {
		if (txtIPLadoEsquerdo == null) {
			txtIPLadoEsquerdo = new JTextField();
			// Sits to the right of the left port field, on the same row at y 168.
			txtIPLadoEsquerdo.setBounds(new Rectangle(107, 168, 40, 20));
			txtIPLadoEsquerdo.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					if ((code > 47) && (code < 58)) {
						return;
					}
					e.consume();
				}

				public void keyPressed(KeyEvent e) {
					
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						// For Glory this is the last field, so Enter goes to Avançar; otherwise it
						// continues to the right COM port.
						if (getRdRecicladorGlory().isSelected()){
							getBtnAvancar().requestFocus();
						} else {
							getTxtComLadoDireito().requestFocus();
						}
						break;
					default:
						break;
					}
				}
			});
		}
		return txtIPLadoEsquerdo;
	}

	protected JLabel getLblTitulo() {
		if (lblTitulo == null) {
			lblTitulo = new JLabel();
			lblTitulo
					.setText("Bem vindo ao assistente de instalação de terminais da Plataforma de Caixa.");
			lblTitulo.setForeground(Color.WHITE);
			lblTitulo.setBounds(new Rectangle(10, 30, 435, 26));
		}
		return lblTitulo;
	}

	protected JLabel getLblTituloCoop2() {
		if (lblTituloCoop2 == null) {
			lblTituloCoop2 = new JLabel();
			lblTituloCoop2.setText("Selecione a opção desejada.");
			lblTituloCoop2.setForeground(Color.WHITE);
			lblTituloCoop2.setBounds(new Rectangle(10, 57, 580, 16));
		}
		return lblTituloCoop2;
	}

	protected JLabel getLblResumo() {
		if (lblResumo == null) {
			lblResumo = new JLabel();
			lblResumo.setForeground(new Color(255, 0, 0));
			lblResumo.setBounds(new Rectangle(12, 310, 194, 16));
		}
		return lblResumo;
	}

	/**
	 * Terminal-type step. getTipoTerminal maps the selected button to a type number from 1 to 6.
	 */
	protected JPanel getJPaneTerminal() {
		if (jPaneTerminal == null) {
			jPaneTerminal = new JPanel();
			jPaneTerminal.setLayout(null);
			jPaneTerminal.setBounds(new Rectangle(12, 10, 378, 242));
			jPaneTerminal.add(getLblTituloTerminal(), null);
			jPaneTerminal.add(getRdCaixa(), null);
			jPaneTerminal.add(getRdCorrespondente(), null);
			jPaneTerminal.add(getRdTerminalConsulta(), null);
			jPaneTerminal.add(getRdTTE(), null);
			jPaneTerminal.add(getRdRecicladorPerto(), null);
			jPaneTerminal.add(getRdRecicladorGlory(), null);
			getRdCaixa().requestFocus();
			// ButtonGroup.add keeps the first selected button it receives and unselects any
			// selected button added later. rdCaixa is added first, so TTE, Perto and Glory, which
			// were created selected, end up unselected.
			bg = new ButtonGroup();
			bg.add(getRdCaixa());
			bg.add(getRdCorrespondente());
			bg.add(getRdTerminalConsulta());
			bg.add(getRdTTE());
			bg.add(getRdRecicladorPerto());
			bg.add(getRdRecicladorGlory());
			// Outside Windows the two recycler types are hidden. They stay in the button group.
			if (! Util.isWidows()) {
				getRdRecicladorPerto().setVisible(false);
				getRdRecicladorGlory().setVisible(false);
			}
			jPaneTerminal.setVisible(true);
			jPaneTerminal.setOpaque(false);
			jPaneTerminal.setPreferredSize(new Dimension(448, 242));
			jPaneTerminal.repaint();
		}
		return jPaneTerminal;

	}

	protected JLabel getLblTituloTerminal() {
		if (lblTituloTerminal == null) {
			lblTituloTerminal = new JLabel();
			lblTituloTerminal.setText("Selecione o tipo do terminal:");
			lblTituloTerminal.setForeground(Color.WHITE);
			lblTituloTerminal.setBounds(new Rectangle(10, 57, 358, 16));
		}
		return lblTituloTerminal;
	}

	protected JRadioButton getRdCaixa() {
		if (rdCaixa == null) {
			rdCaixa = new JRadioButton();
			rdCaixa.setText("Caixa");
			rdCaixa.setBounds(new Rectangle(10, 80, 350, 24));
			rdCaixa.setOpaque(false);
			rdCaixa.setForeground(Color.WHITE);
			rdCaixa.setSelected(true);
			rdCaixa.requestFocus();
			rdCaixa.addKeyListener(new KeyAdapter() {
				// Enter only moves focus to Avançar and does not advance the wizard. The arrow
				// keys go to navegar, which selects and focuses the neighbouring option. The other
				// radio buttons follow the same pattern.
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdCaixa, KeyEvent.VK_UP);						
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdCaixa, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdCaixa;
	}
	
	protected JRadioButton getRdTTE() {
		if (rdTTE == null) {
			rdTTE = new JRadioButton();
			rdTTE.setText("Tesoureiro Eletrônico");
			rdTTE.setBounds(new Rectangle(10, 170, 350, 24));
			rdTTE.setOpaque(false);
			rdTTE.setForeground(Color.WHITE);
			rdTTE.setSelected(true);
			rdTTE.requestFocus();
			rdTTE.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdTTE, KeyEvent.VK_UP);						
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdTTE, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdTTE;
	}
	
	public JRadioButton getRdRecicladorPerto() {
		if (rdRecicladorPerto == null) {
			rdRecicladorPerto = new JRadioButton();
			rdRecicladorPerto.setText("Tesoureiro Reciclador(Perto)");
			rdRecicladorPerto.setBounds(new Rectangle(10, 200, 350, 24));
			rdRecicladorPerto.setOpaque(false);
			rdRecicladorPerto.setForeground(Color.WHITE);
			rdRecicladorPerto.setSelected(true);
			rdRecicladorPerto.requestFocus();
			rdRecicladorPerto.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdRecicladorPerto, KeyEvent.VK_UP);						
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdRecicladorPerto, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdRecicladorPerto;
	}
	
	public JRadioButton getRdRecicladorGlory() {
		if (rdRecicladorGlory == null) {
			rdRecicladorGlory = new JRadioButton();
			rdRecicladorGlory.setText("Tesoureiro Reciclador(Glory)");
			rdRecicladorGlory.setBounds(new Rectangle(10, 230, 350, 24));
			rdRecicladorGlory.setOpaque(false);
			rdRecicladorGlory.setForeground(Color.WHITE);
			rdRecicladorGlory.setSelected(true);
			rdRecicladorGlory.requestFocus();
			rdRecicladorGlory.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdRecicladorGlory, KeyEvent.VK_UP);						
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdRecicladorGlory, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdRecicladorGlory;
	}
		
	protected JRadioButton getRdCorrespondente() {
		if (rdCorrespondente == null) {
			rdCorrespondente = new JRadioButton();
			rdCorrespondente.setText("Correspondente Welnedex");
			rdCorrespondente.setOpaque(false);
			rdCorrespondente.setForeground(Color.WHITE);
			rdCorrespondente.setBounds(new Rectangle(10, 110, 350, 24));
			rdCorrespondente.setSelected(false);
			rdCorrespondente.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdCorrespondente, KeyEvent.VK_UP);						
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdCorrespondente, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdCorrespondente;
	}

	protected JRadioButton getRdTerminalConsulta() {
		if (rdTerminalConsulta == null) {
			rdTerminalConsulta = new JRadioButton();
			rdTerminalConsulta.setText("Terminal de Consulta");
			rdTerminalConsulta.setOpaque(false);
			rdTerminalConsulta.setBounds(new Rectangle(10, 140, 350, 24));
			rdTerminalConsulta.setForeground(Color.WHITE);
			rdTerminalConsulta.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdTerminalConsulta, KeyEvent.VK_UP);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdTerminalConsulta, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdTerminalConsulta;
	}
	
	protected JRadioButton getRdInstalacao() {
		if (rdInstalacao == null) {
			rdInstalacao = new JRadioButton();
			rdInstalacao
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (rdInstalacao.isSelected()) {
							}
						}
					});
			rdInstalacao.setBorder(new TitledBorder(""));
			rdInstalacao.setText("Instalação");
			rdInstalacao.setBounds(new Rectangle(10, 80, 200, 40));
			rdInstalacao.setSelected(true);
			rdInstalacao.setOpaque(false);
			rdInstalacao.setForeground(Color.WHITE);
			rdInstalacao.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						btnAvancar.requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdInstalacao, KeyEvent.VK_UP);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdInstalacao, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdInstalacao;
	}

	protected JRadioButton getRdDesinstalacao() {
		if (rdDesinstalacao == null) {
			rdDesinstalacao = new JRadioButton();
			rdDesinstalacao.setText("Desinstalação");
			rdDesinstalacao.setBounds(new Rectangle(10, 110, 150, 40));
			rdDesinstalacao.setOpaque(false);
			rdDesinstalacao.setForeground(Color.WHITE);
			rdDesinstalacao.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						getBtnAvancar().requestFocus();
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						navegar(rdDesinstalacao, KeyEvent.VK_UP);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						navegar(rdDesinstalacao, KeyEvent.VK_DOWN);
					}
				}
			});
		}
		return rdDesinstalacao;
	}

	public JCheckBox getChkIsImpUSB() {
		if (chkIsImpUSB == null) {
			chkIsImpUSB = new JCheckBox();
			chkIsImpUSB.setOpaque(false);
			// The same digit filter as the text fields; Enter moves on to Avançar.
			chkIsImpUSB.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {

					int code = e.getKeyChar();

					if ((code > 47) && (code < 58)) {
						return;
					}
					e.consume();
				}

				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						getBtnAvancar().requestFocus();
						break;
					default:
						break;
					}
				}
			});
			chkIsImpUSB.setText("Impressora USB");
			chkIsImpUSB.setForeground(Color.WHITE);
			chkIsImpUSB.setBounds(new Rectangle(8, 197, 600, 16));
		}
		return chkIsImpUSB;
	}

	/**
	 * Summary and progress step. setDadosResumo fills the copy labels, the installManager observer
	 * drives the progress bar, and setLblStatusAtualizacao and setFimDownload write the status
	 * label.
	 */
	protected JPanel getJPaneDiretorio() {
		if (jPaneDiretorio == null) {
			jPaneDiretorio = new JPanel();
			jPaneDiretorio.setLayout(null);
			jPaneDiretorio.setBounds(new Rectangle(12, 10, 378, 242));
			jPaneDiretorio.add(getLblTituloDiretorio(), null);
			jPaneDiretorio.add(getTxtDiretorio(), null);
			jPaneDiretorio.add(getCooperativaLabel_1(), null);
			jPaneDiretorio.add(getLblCoopDir(), null);
			jPaneDiretorio.add(getLblPacDir(), null);
			jPaneDiretorio.add(getPacLabel_1(), null);
			jPaneDiretorio.add(getTipoDeTerminalLabel(), null);
			jPaneDiretorio.add(getLblTipoTerminalDir(), null);
			jPaneDiretorio.add(getProgressBar(), null);
			jPaneDiretorio.add(getLblProgresso(), null);
			jPaneDiretorio.add(getLblStatusAtualizacao(), null);
		}
		return jPaneDiretorio;
	}

	protected JLabel getLblTituloDiretorio() {
		if (lblTituloDiretorio == null) {
			lblTituloDiretorio = new JLabel();
			lblTituloDiretorio
					.setText("Diretório de instalação:");
			lblTituloDiretorio.setForeground(Color.WHITE);
			lblTituloDiretorio.setBounds(new Rectangle(10, 20, 358, 16));
		}
		return lblTituloDiretorio;
	}

	protected JLabel getCooperativaLabel_1() {
		if (cooperativaLabel_1 == null) {
			cooperativaLabel_1 = new JLabel();
			cooperativaLabel_1.setText("Cooperativa:");
			cooperativaLabel_1.setForeground(Color.WHITE);
			cooperativaLabel_1.setBounds(new Rectangle(10, 75, 86, 16));
		}
		return cooperativaLabel_1;
	}

	protected JLabel getLblCoopDir() {
		if (lblCoopDir == null) {
			lblCoopDir = new JLabel();
			lblCoopDir.setForeground(Color.WHITE);
			lblCoopDir.setBounds(new Rectangle(116, 75, 66, 16));
		}
		return lblCoopDir;
	}

	protected JLabel getLblPacDir() {
		if (lblPacDir == null) {
			lblPacDir = new JLabel();
			lblPacDir.setForeground(Color.WHITE);
			lblPacDir.setBounds(new Rectangle(116, 108, 66, 16));
		}
		return lblPacDir;
	}

	protected JLabel getPacLabel_1() {
		if (pacLabel_1 == null) {
			pacLabel_1 = new JLabel();
			pacLabel_1.setText("PAC:");
			pacLabel_1.setForeground(Color.WHITE);
			pacLabel_1.setBounds(new Rectangle(10, 108, 66, 16));
		}
		return pacLabel_1;
	}

	protected JLabel getTipoDeTerminalLabel() {
		if (tipoDeTerminalLabel == null) {
			tipoDeTerminalLabel = new JLabel();
			tipoDeTerminalLabel.setText("Tipo de Terminal:");
			tipoDeTerminalLabel.setForeground(Color.WHITE);
			tipoDeTerminalLabel.setBounds(new Rectangle(10, 141, 108, 16));
		}
		return tipoDeTerminalLabel;
	}

	protected JLabel getLblTipoTerminalDir() {
		if (lblTipoTerminalDir == null) {
			lblTipoTerminalDir = new JLabel();
			lblTipoTerminalDir.setForeground(Color.WHITE);
			lblTipoTerminalDir.setBounds(new Rectangle(116, 141, 252, 16));
		}
		return lblTipoTerminalDir;
	}

	protected JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setBounds(new Rectangle(10, 195, 585, 14));
		}
		return progressBar;
	}

	protected JLabel getLblProgresso() {
		if (lblProgresso == null) {
			lblProgresso = new JLabel();
			lblProgresso.setText("Progresso da instalação:");
			lblProgresso.setForeground(Color.WHITE);
			lblProgresso.setBounds(new Rectangle(10, 176, 189, 16));
		}
		return lblProgresso;
	}

	/**
	 * Final screen. Fechar uses the same bounds as Avançar, and startInstall hides Avançar and
	 * Voltar after switching to this panel.
	 */
	protected JPanel getJPanelFinal() {
		if (jPanelFinal == null) {
			jPanelFinal = new JPanel();
			jPanelFinal.setLayout(null);
			jPanelFinal.setBounds(new Rectangle(10, 12, 378, 242));
			jPanelFinal.add(getLblInformacao1(), null);
			jPanelFinal.add(getLblInformacao2(), null);
			jPanelFinal.add(getLblInformacao3(), null);
			jPanelFinal.setBackground(Color.WHITE);
			jPanelFinal.add(getBtnFechar(), null);
		}
		return jPanelFinal;
	}

	protected JLabel getLblInformacao1() {
		if (lblInformacao1 == null) {
			lblInformacao1 = new JLabel();
			lblInformacao1.setText("Aplicativo instalado com sucesso.");
			lblInformacao1.setForeground(Color.WHITE);
			lblInformacao1.setBounds(new Rectangle(10, 58, 358, 16));
		}
		return lblInformacao1;
	}

	protected JLabel getLblInformacao2() {
		if (lblInformacao2 == null) {
			lblInformacao2 = new JLabel();
			lblInformacao2
					.setText("Feche esta janela e execute o atalho para o aplicativo");
			lblInformacao2.setForeground(Color.WHITE);
			lblInformacao2.setBounds(new Rectangle(10, 95, 390, 16));
		}
		return lblInformacao2;
	}

	protected JLabel getLblInformacao3() {
		if (lblInformacao3 == null) {
			lblInformacao3 = new JLabel();
			// The closing hint points to the Windows desktop, or to the start panel on other
			// systems.
			if (Util.isWidows()) {
				lblInformacao3.setText("que encontra-se na sua área de trabalho.");
			} else {
				lblInformacao3.setText("que encontra-se no painel inicial.");
			}
			lblInformacao3.setForeground(Color.WHITE);
			lblInformacao3.setBounds(new Rectangle(10, 117, 358, 16));

		}
		return lblInformacao3;
	}
	
	/**
	 * The text is refreshed on every call, because the TTE selection can change between visits to
	 * the ports step.
	 */
	public JLabel getLblUsuarioReciclador() {
		
		if (lblUsuarioReciclador == null) {
			lblUsuarioReciclador = new JLabel();
			lblUsuarioReciclador.setText(getNomeLabelReciclador());
			lblUsuarioReciclador.setForeground(Color.WHITE);
			lblUsuarioReciclador.setBounds(new Rectangle(10, 90, 173, 20));
		}else{
			lblUsuarioReciclador.setText(getNomeLabelReciclador());
		}
		return lblUsuarioReciclador;
	}
	
	/**
	 * Any type other than TTE gets the recycler label.
	 */
	public String getNomeLabelReciclador(){
		return (getRdTTE().isSelected() ? "Usuário Tesoureiro Eletrônico" : "Usuário Tesoureiro Reciclador");
	}
	
	protected JLabel getLblComLadoDireito() {
		if (lblComLadoDireito == null) {
			lblComLadoDireito = new JLabel("Porta COM lado Direito:");
			lblComLadoDireito.setForeground(Color.WHITE);
			lblComLadoDireito.setBounds(new Rectangle(10, 200, 150, 16));
		}
		return lblComLadoDireito;
	}
	
	protected JLabel getLblComLadoEsquerdo() {
		
		if (lblComLadoEsquerdo == null) {
			
			if (getRdRecicladorPerto().isSelected()){
				lblComLadoEsquerdo = new JLabel("Porta COM");	
			}else if (getRdRecicladorGlory().isSelected()){
				lblComLadoEsquerdo = new JLabel("Endereço IP e Porta do serviço Glory:");	
			}else {
				lblComLadoEsquerdo = new JLabel("Porta COM lado Esquerdo:");
			}
			lblComLadoEsquerdo.setForeground(Color.WHITE);
			lblComLadoEsquerdo.setBounds(new Rectangle(10, 146, 400, 16));
		}
		return lblComLadoEsquerdo;
	}

	protected JButton getBtnAvancar() {
		if (btnAvancar == null) {
			btnAvancar = new JButton();
			// Enter on the focused button also advances. The action listener covers mouse clicks
			// and the Alt+A mnemonic.
			btnAvancar.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						avancar();
					}
				}
			});
			btnAvancar.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					avancar();
				}
			});
			btnAvancar.setText("Avançar");
			btnAvancar.setBounds(new Rectangle(488, 295, 106, 26));
			btnAvancar.setMnemonic(KeyEvent.VK_A);
		}
		return btnAvancar;
	}

	protected JButton getBtnVoltar() {
		if (btnVoltar == null) {
			btnVoltar = new JButton();
			btnVoltar.addActionListener(new java.awt.event.ActionListener() {

				// Clears the validation message so it does not carry over, then steps back one
				// screen.
				public void actionPerformed(ActionEvent e) {
					lblResumo.setText("");
					controlaPaneAtivo(0);
				}
			});
			btnVoltar.setText("Voltar");
			btnVoltar.setBounds(new Rectangle(376, 295, 106, 26));
			btnVoltar.setMnemonic(KeyEvent.VK_V);
		}
		return btnVoltar;
	}

	public JButton getBtnFechar() {
		if (btnFechar == null) {
			btnFechar = new JButton();
			btnFechar.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						// Enter or a click ends the whole JVM.
						System.exit(0);
					}
				}
			});
			btnFechar.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(0);
				}
			});
			btnFechar.setText("Fechar");
			btnFechar.setBounds(new Rectangle(488, 295, 106, 26));
			btnFechar.setMnemonic(KeyEvent.VK_F);
		}
		return btnFechar;
	}

	/**
	 * The configuration is loaded into the singleton before any panel is built, so the list of
	 * active terminal types is ready for validaPane. Any exception here is printed and logged and
	 * then swallowed, and the constructor carries on.
	 */
	private void initialize() {
		try {
			logger.info("Iniciando aplicativo de instalação.");
			logger.info("Versão do Instalador: " + SysUtil.obterVersao());
			montarInstaladorEstrutura();
			this.setBounds(100, 100, 526, 338);
			this.setTitle("Assistente de instalação da Plataforma de Caixa. (Versão: " + SysUtil.obterVersao() + ")");
			this.setIconImage(new ImageIcon(new URL(FrmSetup.class
					.getResource("/imagens/caixa.png").toURI().toURL()
					.toString())).getImage());
			this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Shows step 0, the install/uninstall choice.
			frameControler(getJPaneInstallRepair());
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.getMessage());
		}
	}

	/**
	 * The panel becomes the content pane, and the shared buttons, message label and background are
	 * added again. Swing removes a component from its previous parent when it is added elsewhere,
	 * so these controls move from panel to panel.
	 */
	private void frameControler(JPanel panel) {
		this.setContentPane(panel);
		this.getContentPane().add(getBtnAvancar());
		this.getContentPane().add(getBtnVoltar());
		this.getContentPane().add(getLblResumo());
		this.getContentPane().add(getFundo());
		this.setVisible(true);
		
		this.setResizable(false);
		this.setPreferredSize(new Dimension(610, 360));
		this.repaint();
		// Centres the frame using the background label's size; pack then sizes the window to the
		// 610x360 preferred size.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// getFundo has already run two lines above, so the field is set.
		Dimension d2 = this.lblImagemHeader.getPreferredSize();
		this.setLocation(d.width / 2 - d2.width / 2, d.height / 2 - d2.height
				/ 2);
		pack();
	}

	/**
	 * If validation fails, the step stays put and validaPane has already written the reason into
	 * lblResumo. Otherwise the last step launches the install and any earlier step moves forward.
	 */
	private void avancar() {
		lblResumo.setText("");
		if (validaPane(panelAtivo)) {
			if (isControlaAcao()) {
				this.threadInstall();
			} else {
				controlaPaneAtivo(1);
			}
		}
	}

	/**
	 * Decides whether Avançar on the current step starts the install. The first two terms together
	 * reduce to panelAtivo == 4 for any type. The result is true at step 4, at step 3 for
	 * uninstall, and at step 3 for Caixa, Correspondente or Terminal de Consulta. For example, TTE
	 * at step 3 gives false and moves to step 4.
	 */
	private boolean isControlaAcao() {
		boolean result = false;
		if (getRdDesinstalacao().isSelected() && panelAtivo == 3){
			result = true;
		} else {
			result = (panelAtivo == 4 && getRdTTE().isSelected() == false
					|| panelAtivo == 4 && getRdTTE().isSelected()
					|| panelAtivo == 3 && getRdCaixa().isSelected()
					|| panelAtivo == 3 && getRdCorrespondente().isSelected()
					|| panelAtivo == 3 && getRdTerminalConsulta().isSelected());
		}
		return result;
	}

	/**
	 * startInstall runs off the event dispatch thread, so the window can repaint and answer the
	 * observer while InstallManager works.
	 */
	private void threadInstall() {
		Thread t = new Thread() {
			public void run() {
				startInstall();
			}
		};
		t.start();
	}

	/**
	 * The first matching rule wins and returns. The terminal buttons form a ring: Caixa,
	 * Correspondente, Consulta, TTE, Perto, Glory and back to Caixa. Up walks the ring backwards,
	 * and Up on Caixa goes to Glory. Instalação and Desinstalação only move down and up between
	 * each other, without wrapping.
	 */
	private void navegar(final JRadioButton rd, final int vk) {
		if (rd.equals(getRdCaixa()) && vk == KeyEvent.VK_DOWN) {
			getRdCorrespondente().setSelected(true);
			getRdCorrespondente().requestFocus();
			return;
		}

		if (rd.equals(getRdCorrespondente()) && vk == KeyEvent.VK_DOWN) {
			getRdTerminalConsulta().setSelected(true);
			getRdTerminalConsulta().requestFocus();
			return;
		}

		if (rd.equals(getRdCorrespondente()) && vk == KeyEvent.VK_UP) {
			getRdCaixa().setSelected(true);
			getRdCaixa().requestFocus();
			return;
		}

		if (rd.equals(getRdTerminalConsulta()) && vk == KeyEvent.VK_UP) {
			getRdCorrespondente().setSelected(true);
			getRdCorrespondente().requestFocus();
			return;
		}

		if (rd.equals(getRdTerminalConsulta()) && vk == KeyEvent.VK_DOWN) {
			getRdTTE().setSelected(true);
			getRdTTE().requestFocus();
			return;
		}
		
		if (rd.equals(getRdTTE()) && vk == KeyEvent.VK_UP) {
			getRdTerminalConsulta().setSelected(true);
			getRdTerminalConsulta().requestFocus();
			return;
		}

		if (rd.equals(getRdTTE()) && vk == KeyEvent.VK_DOWN) {
			getRdRecicladorPerto().setSelected(true);
			getRdRecicladorPerto().requestFocus();
			return;
		}
		
		if (rd.equals(getRdRecicladorPerto()) && vk == KeyEvent.VK_UP) {
			getRdTTE().setSelected(true);
			getRdTTE().requestFocus();
			return;
		}
		
		if (rd.equals(getRdRecicladorPerto()) && vk == KeyEvent.VK_DOWN) {
			getRdRecicladorGlory().setSelected(true);
			getRdRecicladorGlory().requestFocus();
			return;
		}
		
		if (rd.equals(getRdRecicladorGlory()) && vk == KeyEvent.VK_UP) {
			getRdRecicladorPerto().setSelected(true);
			getRdRecicladorPerto().requestFocus();
			return;
		}
		
		if (rd.equals(getRdRecicladorGlory()) && vk == KeyEvent.VK_DOWN) {
			getRdCaixa().setSelected(true);
			getRdCaixa().requestFocus();
			return;
		}
		
		if (rd.equals(getRdCaixa()) && vk == KeyEvent.VK_UP) {
			getRdRecicladorGlory().setSelected(true);
			getRdRecicladorGlory().requestFocus();
			return;
		}

		if (rd.equals(getRdCaixa()) && vk == KeyEvent.VK_DOWN) {
			getRdCorrespondente().setSelected(true);
			getRdCorrespondente().requestFocus();
			return;
		}

		if (rd.equals(getRdInstalacao()) && vk == KeyEvent.VK_DOWN) {
			getRdDesinstalacao().setSelected(true);
			getRdDesinstalacao().requestFocus();
			return;
		}

		if (rd.equals(getRdDesinstalacao()) && vk == KeyEvent.VK_UP) {
			getRdInstalacao().setSelected(true);
			getRdInstalacao().requestFocus();
		}
	}

	/**
	 * direcao 1 moves forward and any other value moves back. The uninstall branches are checked
	 * first, and each branch sets panelAtivo and returns.
	 */
	private void controlaPaneAtivo(int direcao) {
		if (direcao == 1) {
			// Uninstall goes 0 to 1 to 3, skipping Cooperativa, PAC and ports, and relabels the
			// button "Remover".
			if (getRdDesinstalacao().isSelected()) {
				if (this.panelAtivo == 0) {
					frameControler(getJPaneTerminal());
					getRdCaixa().setSelected(true);
					getRdCaixa().requestFocus();
					getBtnVoltar().setEnabled(true);
					this.panelAtivo = 1;
					return;
				} else if (this.panelAtivo == 1) {
					frameControler(getJPaneDiretorio());
					getBtnAvancar().setText("Remover");
					getBtnAvancar().setMnemonic(KeyEvent.VK_R);
					getBtnAvancar().requestFocus();
					this.panelAtivo = 3;
					setDadosResumo();
					return;
				}
			}
			// Install flow: 0 to 1 to 2, then 3, then 4 for TTE and the recyclers.
			if (this.panelAtivo == 0) {
				frameControler(getJPaneTerminal());
				getRdCaixa().setSelected(true);
				getRdCaixa().requestFocus();
				getBtnVoltar().setEnabled(true);
				this.panelAtivo = 1;
				return;
			} else if (this.panelAtivo == 1) {
				frameControler(getJPaneCoop());
				getTxtCooperativa().requestFocus();
				getLblTituloCoop2().setText(
						"Selecione a Cooperativa e o PAC.");
				// The USB printer option is shown only for Terminal de Consulta.
				if (rdTerminalConsulta.isSelected()) {
					getChkIsImpUSB().setVisible(true);
				} else {
					getChkIsImpUSB().setVisible(false);
				}
				getBtnVoltar().setEnabled(true);
				this.panelAtivo = 2;
				return;
			} else if (this.panelAtivo == 2) {
				// TTE, Perto and Glory go to the ports panel at step 3. Every other type goes
				// straight to the summary, which then also counts as step 3.
				if (getRdTTE().isSelected()) {
					frameControler(getJPanelPortas());
					getTxtUsuarioReciclador().requestFocus();
					getRdRecicladorPerto().setSelected(false);
					getLblTituloCoop2()
					.setText("Portas para comunicação entre o Terminal e o TE.");
					
				} else if(getRdRecicladorPerto().isSelected()){
					frameControler(getJPanelPortas());
					getTxtUsuarioReciclador().requestFocus();
					getRdTTE().setSelected(false);
					getLblTituloCoop2()
							.setText("Insira o número do terminal tesoureiro reciclador cadastrado:");
				}else if(getRdRecicladorGlory().isSelected()){
					frameControler(getJPanelPortas());
					getTxtUsuarioReciclador().requestFocus();
					getRdRecicladorPerto().setSelected(false);
					getLblTituloCoop2()
					.setText("Insira o número do terminal tesoureiro reciclador cadastrado:");
				}else {
					this.frameControler(getJPaneDiretorio());
					this.getBtnAvancar().setText("Instalar");
					this.getBtnAvancar().setMnemonic(KeyEvent.VK_I);
					this.getBtnAvancar().requestFocus();
					this.setDadosResumo();
					this.getProgressBar().setValue(0);
				}
				this.panelAtivo = 3;
				return;
			} else if (panelAtivo == 3
					&& getRdTTE().isSelected()) {
				
				// Moves from the ports panel to the summary at step 4. The three branches for TTE,
				// Perto and Glory do the same thing.
				this.frameControler(getJPaneDiretorio());
				this.btnAvancar.setText("Instalar");
				this.btnAvancar.setMnemonic(KeyEvent.VK_I);
				this.btnAvancar.requestFocus();
				this.setDadosResumo();
				this.getProgressBar().setValue(0);
				this.panelAtivo = 4;
				return;
			} else if (panelAtivo == 3
					&& getRdRecicladorPerto().isSelected()) {
				
				this.frameControler(getJPaneDiretorio());
				this.btnAvancar.setText("Instalar");
				this.btnAvancar.setMnemonic(KeyEvent.VK_I);
				this.btnAvancar.requestFocus();
				this.setDadosResumo();
				this.getProgressBar().setValue(0);
				this.panelAtivo = 4;
				return;
			} else if (panelAtivo == 3
					&& getRdRecicladorGlory().isSelected()) {
				
				this.frameControler(getJPaneDiretorio());
				this.btnAvancar.setText("Instalar");
				this.btnAvancar.setMnemonic(KeyEvent.VK_I);
				this.btnAvancar.requestFocus();
				this.setDadosResumo();
				this.getProgressBar().setValue(0);
				this.panelAtivo = 4;
				return;
			}
		} else {
			// Going back in uninstall runs 3 to 1 to 0 and restores the Avançar label and
			// mnemonic.
			if (getRdDesinstalacao().isSelected()) {
				if (this.panelAtivo == 3) {
					frameControler(getJPaneTerminal());
					this.panelAtivo = 1;
					return;
				} else if (this.panelAtivo == 1) {
					frameControler(getJPaneInstallRepair());
					getBtnAvancar().setText("Avançar");
					getBtnAvancar().setMnemonic(KeyEvent.VK_A);
					getRdInstalacao().setSelected(true);
					getRdInstalacao().requestFocus();
					this.panelAtivo = 0;
					return;
				}
			}
			// Going back in install follows the forward steps in reverse. Step 4 returns to a
			// freshly rebuilt ports panel.
			if (this.panelAtivo == 1) {
				frameControler(this.getJPaneInstallRepair());
				this.btnVoltar.setEnabled(false);
				this.panelAtivo = 0;
				return;
			} else if (this.panelAtivo == 2) {
				frameControler(this.getJPaneTerminal());
				this.panelAtivo = 1;
				return;
			} else if (this.panelAtivo == 3) {
				frameControler(this.getJPaneCoop());
				this.getBtnVoltar().setEnabled(true);
				this.getBtnAvancar().setText("Avançar");
				this.getBtnAvancar().setMnemonic(KeyEvent.VK_A);
				this.panelAtivo = 2;
				return;
			} else if (this.panelAtivo == 4) {
				frameControler(this.getJPanelPortas());
				this.btnVoltar.setEnabled(true);
				this.btnAvancar.setText("Avançar");
				getLblTituloCoop2()
				.setText("Portas para comunicação entre o Terminal e o TE.");
				this.btnAvancar.setMnemonic(KeyEvent.VK_A);
				this.panelAtivo = 3;
				return;
			}
		}
	}

	/**
	 * Runs on the worker thread started by threadInstall. Voltar and Avançar are disabled so the
	 * step cannot change while the install runs.
	 */
	final void startInstall() {
		int i = 0;
		String dir = this.txtDiretorio.getText();
		String tipoTerminal = getTipoTerminal();
		btnVoltar.setEnabled(false);
		btnAvancar.setEnabled(false);
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Correspondente overrides the host and port that montarInstaladorEstrutura set from
			// "hostAt" and "portaAt"; the other types take those back.
			if(getRdCorrespondente().isSelected()) {
				this.instEstrutura.setHostAt(SysUtil.getProperty("hostAtCor"));
				this.instEstrutura.setPortaAt(SysUtil.getProperty("portaAtCor"));
			} else {
				this.instEstrutura.setHostAt(SysUtil.getProperty("hostAt"));
				this.instEstrutura.setPortaAt(SysUtil.getProperty("portaAt"));
			}
			
			
			
			// Picks the configuration properties for the type: the recycler file for Perto and
			// Glory, the TTE file for TTE, and the general file for the rest.
			if (getRdRecicladorPerto().isSelected() || getRdRecicladorGlory().isSelected()) {
				instEstrutura
						.setPropertyConfiguracaoFile(SysUtil
								.getProperty("PROPERTY_CONFIGURACAO_FILE_RECICLADOR"));
				instEstrutura.setNomeArquivoReciclador(SysUtil.getProperty("NOME_ARQUIVO_RECICLADOR"));
			}else{
				if (getRdTTE().isSelected()) {
					instEstrutura
					.setPropertyConfiguracaoFile(SysUtil
							.getProperty("PROPERTY_CONFIGURACAO_FILE_TTE"));
					instEstrutura.setNomeArquivoTTE(SysUtil.getProperty("NOME_ARQUIVO_TTE"));
				} else {
					instEstrutura
							.setPropertyConfiguracaoFile(SysUtil
									.getProperty("PROPERTY_CONFIGURACAO_FILE"));
					
				}
			}
			
			// tipoTerminal is not empty here, because validaPane at step 1 rejects an empty type
			// before any install can start.
			instEstrutura.setAppTerminal(SysUtil.TipoTerminal.getAppTerminal(Integer
					.parseInt(tipoTerminal)));
			instEstrutura.setNomeArquivoZip(SysUtil.TipoTerminal.getPastaAplicativo(Integer
					.parseInt(tipoTerminal)));
			// The second argument is false in the Perto and Glory branches, since each negates its
			// own selected button. In the last branch it is the negation of TTE. It is therefore
			// true only for Caixa, Correspondente and Terminal de Consulta; for example, Caixa
			// passes true and TTE passes false.
			if (getRdInstalacao().isSelected()) {
				if (getRdRecicladorPerto().isSelected()) {
					i = installManager.installApplication(dir, !getRdRecicladorPerto()
							.isSelected(), this.txtCooperativa.getText(),
							this.txtPac.getText(), tipoTerminal, this);
				} else if (getRdRecicladorGlory().isSelected()) {
					i = installManager.installApplication(dir, !getRdRecicladorGlory()
							.isSelected(), this.txtCooperativa.getText(),
							this.txtPac.getText(), tipoTerminal, this);
				}else{
					i = installManager.installApplication(dir, !getRdTTE().isSelected(), this.txtCooperativa.getText(), 
							this.txtPac.getText(),  tipoTerminal, this);
				
				}
			} else {
				// Uninstall uses only the directory and the type.
				i = installManager.removerApplication(dir, tipoTerminal, this);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Return codes: 0 shows the final panel, 1 shows a failure dialog and 2 a cancel
			// dialog, and both of those return to step 0. Any other value matches no case, so the
			// cursor is reset but Avançar and Voltar stay disabled.
			switch (i) {
			case 0:
				String msg = "Aplicativo instalado com sucesso.";
				// The final panel is shown first; for an uninstall its labels are then rewritten
				// to the removal message.
				frameControler(getJPanelFinal());
				if (getRdDesinstalacao().isSelected()) {
					msg = "Aplicativo desinstalado com sucesso.";
					getLblInformacao1().setText(msg);
					getLblInformacao2().setVisible(false);
					getLblInformacao3().setVisible(false);
				}
				// After a successful install with a recycler type, the application folder is
				// registered to start with Windows; an uninstall removes that registration.
				if (getRdRecicladorPerto().isSelected() || getRdRecicladorGlory().isSelected()) {
					if (getRdDesinstalacao().isSelected()) {
						SysUtil.removeProcessoIniciarWin(SysUtil.TipoTerminal.getPastaAplicativo(Integer
						.parseInt(tipoTerminal)));
					} else {
						SysUtil.addProcessoIniciarWin(SysUtil.TipoTerminal.getPastaAplicativo(Integer
						.parseInt(tipoTerminal)));
					}
				}
				Util.exibeAlerta(msg, 2);
				btnAvancar.setVisible(false);
				btnVoltar.setVisible(false);
			break;
			case 1:
				msg = "Houve um problema com a instalação. Contacte o Suporte.";
				if (getRdDesinstalacao().isSelected()) 
					msg = "Houve um problema com a desinstalação. Contacte o Suporte.";
				
				getLblStatusAtualizacao().setText("");
				JOptionPane.showMessageDialog(null, msg);
				btnAvancar.setVisible(true);
				btnAvancar.setEnabled(true);
				btnAvancar.setText("Avançar");
				btnAvancar.setMnemonic(KeyEvent.VK_A);
				btnVoltar.setVisible(true);
				// Returns to step 0 with the earlier entries kept in their fields, so the user can
				// retry.
				frameControler(getJPaneInstallRepair());
				lblStatusAtualizacao.setText("");
				panelAtivo = 0;
				break;
			case 2:
				msg = "Instalação cancelada.";
				if (getRdDesinstalacao().isSelected()) 
					msg = "Desinstalação cancelada.";

				getLblStatusAtualizacao().setText("");
				JOptionPane.showMessageDialog(null, msg);
				btnAvancar.setVisible(true);
				btnAvancar.setEnabled(true);
				btnAvancar.setText("Avançar");
				btnAvancar.setMnemonic(KeyEvent.VK_A);
				btnVoltar.setVisible(true);
				frameControler(getJPaneInstallRepair());
				this.panelAtivo = 0;
				break;
			}
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			e.printStackTrace();
			String msg = "Houve um problema com a instalação. Contacte o Suporte.";
			if (getRdDesinstalacao().isSelected())
				msg = "Houve um problema com a desinstalação. Contacte o Suporte.";

			// Only these four exact messages are appended to the dialog text; any other exception
			// message, or none, is hidden behind the generic text.
			if ("Não existe instalação".equals(e.getMessage()) ||
					"Não foi possível baixar o pacote".equals(e.getMessage())  || 
					"Não foi possível abrir conexão com o servidor".equals(e.getMessage()) || 
					"Conexão recusada. \nServidor temporariamente indisponível.".equals(e.getMessage())) {
				msg += "\n" + e.getMessage();
			}
			// Any exception resets the progress bar, shows the dialog and returns to step 0 with
			// the buttons restored.
			getProgressBar().setValue(0);
			JOptionPane.showMessageDialog(null, msg);
			getLblStatusAtualizacao().setText("");
			btnAvancar.setVisible(true);
			btnAvancar.setEnabled(true);
			btnVoltar.setVisible(true);
			btnAvancar.setText("Avançar");
			btnAvancar.setMnemonic(KeyEvent.VK_A);
			frameControler(getJPaneInstallRepair());
			this.panelAtivo = 0;
		}
	}

	/**
	 * getTipoTerminal must return a number here, or parseInt throws. This holds because the
	 * summary is reached only after step 1 has been validated.
	 */
	private void setDadosResumo() {
		this.getLblCoopDir().setText(
				(this.getTxtCooperativa().getText() != null ? this
						.getTxtCooperativa().getText() : ""));
		this.getLblPacDir().setText(
				(this.getTxtPac().getText() != null ? this.getTxtPac()
						.getText() : ""));
		this.getLblTipoTerminalDir().setText(
				SysUtil.TipoTerminal.getDescricaoTerminal(Integer.parseInt(getTipoTerminal())));
		if (getRdDesinstalacao().isSelected())
			this.getLblProgresso().setText("Progresso da desinstalação:");
		else
			this.getLblProgresso().setText("Progresso da instalação:");
	}

	/**
	 * Step 0 has no case and always passes. Step 1 requires a selected type that appears in the
	 * TIPO_TERMINAL_ATIVO list. Step 2 rejects an empty Cooperativa or exactly "0" (so "0001"
	 * passes), and an empty PAC.
	 */
	private boolean validaPane(int indice) {
		boolean result = true;
		switch (indice) {
		case 1:
			String tipoTerminal = getTipoTerminal();
			if (tipoTerminal.equals("")) {
				this.lblResumo.setText("Tipo de Terminal inválido.");
				result = false;
			} else if (!getTipoTerminalAtivo(instEstrutura.getTipoTerminalAtivo(), tipoTerminal)) {
				this.lblResumo.setText("Tipo de Terminal não disponível.");
				result = false;
			}
			break;
		case 2:
			if (this.getTxtCooperativa().getText().isEmpty()
					|| this.getTxtCooperativa().getText().equals("0")) {
				this.getLblResumo().setText("Cooperativa inválida.");
				this.getTxtCooperativa().requestFocus();
				result = false;

			} else if (this.getTxtPac().getText().isEmpty()) {
				this.getLblResumo().setText("PAC inválido.");
				this.getTxtPac().requestFocus();
				result = false;
			}
			break;

		// For a TTE install this checks the user name, then the left COM port, then the right one.
		// With no break, it then continues into case 4.
		case 3:
			
			if (this.getRdTTE().isSelected() && rdInstalacao.isSelected()) {
				
				
				if(!isUsuarioRecicladorValido(false)){
					this.getLblResumo().setText("Informe o nome do Usuário Reciclador apresentado na Plataforma de Caixa.");
					this.getTxtUsuarioReciclador().requestFocus();
					result = false;
				}else if (this.getTxtComLadoEsquerdo().getText().isEmpty()) {
					this.getLblResumo().setText("Porta COM inválido.");
					this.getTxtComLadoEsquerdo().requestFocus();
					result = false;
				} else if (this.getTxtComLadoDireito().getText().isEmpty()) {
					this.getLblResumo().setText("Porta COM inválido.");
					this.getTxtComLadoDireito().requestFocus();
					result = false;
				}
			}
		case 4:
			
			// Reached from step 3 or step 4. This checks the user name for Perto and Glory
			// installs; at step 4 a TTE install has no further checks.
			if ((this.getRdRecicladorPerto().isSelected() || 
					this.getRdRecicladorGlory().isSelected()) &&
					rdInstalacao.isSelected()) {
				
				if(!isUsuarioRecicladorValido(true)){
					this.getLblResumo().setText("Informe o nome do Usuário Reciclador apresentado na Plataforma de Caixa.");
					this.getTxtUsuarioReciclador().requestFocus();
					result = false;
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Each failure shows its own alert before returning false, and validaPane then adds its
	 * message. A valid name contains the Cooperativa text and an underscore that is not the last
	 * character, and must not have the Cooperativa text at index 5. It must also contain "usrre"
	 * for recyclers or "usrte" for TTE, in any case. With Cooperativa 3001, "usrte_3001_12"
	 * passes, while "usrte3001_7" has 3001 at index 5 and is rejected.
	 */
	private boolean isUsuarioRecicladorValido(boolean isRecicladorPertoGlory){
		if(getTxtUsuarioReciclador().getText().isEmpty()){
			Util.exibeAlerta((!isRecicladorPertoGlory ? "Informe o nome de Usuário do Tesoureiro Eletrônico" : "Informe o nome de Usuário do Tesoureiro Reciclador"), 2);
			return false;
		}else if(getTxtUsuarioReciclador().getText().contains(this.getTxtCooperativa().getText()) 
				&& getTxtUsuarioReciclador().getText().contains("_")
				&& getTxtUsuarioReciclador().getText().indexOf("_") != getTxtUsuarioReciclador().getText().length()-1){
			
			if(getTxtUsuarioReciclador().getText().indexOf(this.getTxtCooperativa().getText()) == 5){
				
				Util.exibeAlerta("Número do Terminal não identificado.", 2);
				return false;
				
			}else if((isRecicladorPertoGlory) && (!getTxtUsuarioReciclador().getText().toLowerCase().contains("usrre"))){
				
				Util.exibeAlerta("Informe o nome de Usuário do Tesoureiro Reciclador", 2);
				return false;
				
			}else if((!isRecicladorPertoGlory) && (!getTxtUsuarioReciclador().getText().toLowerCase().contains("usrte"))){
				
				Util.exibeAlerta("Informe o nome de Usuário do Tesoureiro Eletrônico", 2);
				return false;
				
			}
			
		}else {
			
			Util.exibeAlerta("Nome do Usuário do Tesoureiro fora da nomenclacutura padrão", 2);
			return false;
			
		}
		
		return true;
	
	}

	/**
	 * Linear membership test; an empty list makes every type unavailable.
	 */
	private boolean getTipoTerminalAtivo(String[] list, String tipoTerminal) {
		boolean result = false;
		for (int i = 0; i < list.length; i++) {
			if (tipoTerminal.equals(list[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Copies start-up properties into the shared singleton once, from initialize. startInstall
	 * later replaces hostAt, portaAt, the configuration file and the application names for the
	 * chosen type.
	 */
	private void montarInstaladorEstrutura() {
		instEstrutura
				.setDefaultFolder(SysUtil.getProperty("DEFAULT_FOLDER"));
		instEstrutura.setPastaBobina(SysUtil.getProperty("PASTA_BOBINA"));
		instEstrutura
				.setPropertyConfiguracaoFile(SysUtil
						.getProperty("PROPERTY_CONFIGURACAO_FILE"));
		instEstrutura.setPropertyAtualizacaoFile(SysUtil
				.getProperty("PROPERTY_ATUALIZACAO_FILE"));
		instEstrutura.setPropertyAtualizacaoConfFile(SysUtil
				.getProperty("PROPERTY_ATUALIZACAO_CONF_FILE"));
		instEstrutura.setAppTerminal(SysUtil.getProperty("APP_TERMINAL"));
		instEstrutura.setAppAtualizacao(SysUtil
				.getProperty("APP_ATUALIZACAO"));
		instEstrutura.setAppServico(SysUtil.getProperty("APP_SERVICO"));
		instEstrutura.setNomeArquivoZip(SysUtil.getProperty("NOME_ARQUIVO_ZIP"));
		instEstrutura.setNomeArquivoTTE(SysUtil
		.getProperty("NOME_ARQUIVO_TTE"));
		instEstrutura
				.setNomeArquivoAtualizadorZip(SysUtil
						.getProperty("NOME_ARQUIVO_ATUALIZADOR_ZIP"));
		instEstrutura.setTargetPath(SysUtil.getProperty("TARGET_PATH"));
		instEstrutura.setCaminhoArquivoZip(SysUtil.getProperty("CAMINHO_ARQUIVO_ZIP"));
		instEstrutura.setUrlServidor(SysUtil.getProperty("URL_SERVIDOR"));
		instEstrutura.setDirCompartilhado(SysUtil.getProperty("DIR_COMPARTILHADO"));
		instEstrutura.setNomeArquivoWrapper(SysUtil.getProperty("NOME_ARQUIVO_WRAPPER"));
		instEstrutura.setTab(SysUtil.getProperty("TAB"));
		instEstrutura.setQuebra(SysUtil.getProperty("QUEBRA"));
		instEstrutura.setExtensaoZip(SysUtil.getProperty("EXTENSAO_ZIP"));
		
		
		instEstrutura.setUrlAt(SysUtil.getProperty("urlAt"));
		instEstrutura.setHostAt(SysUtil.getProperty("hostAt"));
		instEstrutura.setPortaAt(SysUtil.getProperty("portaAt"));
		instEstrutura.setTipoComunicacaoAt(SysUtil.getProperty("tipoComunicacaoAt"));
		instEstrutura.setIntegAt(SysUtil.getProperty("integAt"));
		// Both values are comma-separated in the properties and are split into arrays.
		instEstrutura.setTipoTerminalAtivo(SysUtil.montarLista(SysUtil.getProperty("TIPO_TERMINAL_ATIVO"), ","));
		instEstrutura.setPastaBackUp(SysUtil.montarLista(SysUtil.getProperty("PASTA_BACKUP"), ","));
	}

	/**
	 * Maps the selected button to "1" for Caixa through "6" for Glory, or "" if none is selected.
	 * It reads the fields directly, so the terminal panel's buttons must already exist.
	 */
	public String getTipoTerminal() {
		String tipoTerminal = "";
		if (rdCaixa.isSelected()) { 
			tipoTerminal = "1";
		} else if (rdCorrespondente.isSelected()) {
			tipoTerminal = "2";
		} else if (rdTerminalConsulta.isSelected()) {
			tipoTerminal = "3";
		} else if (rdTTE.isSelected()) {
			tipoTerminal = "4";
		} else if (rdRecicladorPerto.isSelected()) {
			tipoTerminal = "5";
		} else if (rdRecicladorGlory.isSelected()) {
			tipoTerminal = "6";
		}

		return tipoTerminal;
	}

	/**
	 * Document that caps a text field's length; a limit of zero or less means no cap.
	 */
	class MaxLength extends PlainDocument {

		private static final long serialVersionUID = -1032181229388061710L;
		
		private int iMaxLength;

		public MaxLength(int maxlen) {
			iMaxLength = maxlen;
		}

		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {

			// A null insertion is ignored.
			if (str == null)
				return;

			if (iMaxLength <= 0) {
				super.insertString(offset, str, attr);
				return;
			}

			// A whole insertion is rejected if the result would be too long. With a limit of 4 and
			// "12" present, pasting "345" gives 5 and nothing is inserted, while "34" gives 4 and
			// is accepted.
			int ilen = (getLength() + str.length());
			if (ilen <= iMaxLength) {
				super.insertString(offset, str, attr);
			}
		}
	}

	/**
	 * Required by KeyListener and left empty.
	 */
	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {
	}

	public JLabel getLblStatusAtualizacao() {
		if (lblStatusAtualizacao == null) {
			lblStatusAtualizacao = new JLabel();
			lblStatusAtualizacao.setText("");
			lblStatusAtualizacao.setForeground(Color.WHITE);
			lblStatusAtualizacao.setBackground(Color.BLUE);
			lblStatusAtualizacao.setBounds(new Rectangle(10, 230, 600, 36));
		}
		return lblStatusAtualizacao;
	}
	
	/**
	 * Wraps long status text into two HTML lines at 85 characters. A 100-character text becomes
	 * its first 85 characters, a break, then the remaining 15; anything past 170 characters still
	 * stays on the second line. txt must not be null, and the label must already exist through
	 * getJPaneDiretorio.
	 */
	public void setLblStatusAtualizacao(String txt) {
		int largura = 85;
		StringBuilder txtFormatado = new StringBuilder();
		
		if (txt.length() > largura) {
			txtFormatado
				.append("<html>")
				.append(txt.substring(0, largura))
				.append("<br/>")
				.append(txt.substring(largura, txt.length()))
				.append("</html>");
		} else {
			txtFormatado.append(txt);
		}
		lblStatusAtualizacao.setText(txtFormatado.toString());
	}

	public boolean isFimDownload() {
		return fimDownload;
	}

	/**
	 * Whatever flag is passed, the status label shows the finished download state.
	 */
	public void setFimDownload(boolean fimDownload) {

		this.fimDownload = fimDownload;
		lblStatusAtualizacao.setText("Status do Download: " + ArquivoControle.StatusArquivo.FINALIZADO);
	}
	
	public int getQtdeBytesLidos() {
		return qtdeBytesLidos;
	}
	
	/**
	 * Stores the value only; nothing in this class reacts to it.
	 */
	public void setQtdeBytesLidos(int qtdeBytesLidos) {
		this.qtdeBytesLidos = qtdeBytesLidos;
	}

}
