package br.com.lantevik.atualizador;

import br.com.lantevik.atualizador.exception.TransferenciaException;
import br.com.lantevik.atualizador.transferencia.ITransferencia;
import br.com.lantevik.atualizador.transferencia.TransferenciaHTTP;
import br.com.lantevik.atualizador.utilitarios.ArquivoControle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * 
 * Esta classe é um Frame dinâmico que possui um display com o tempo de download (tempo total para baixar o arquivo)  
 * e a quantidade de bytes já lidos. Ele possui 5 botões -> Baixar, Pause, Resume, Cancelar Download e Excluir Download.
 * 
 * 
 */
public class FrameAplicacao extends JFrame {

	private static final long serialVersionUID = -4092585957247520030L;
	
	private JPanel panelBotoes;
	
	private PainelDisplay panelDisplay;
	
	private JButton btnBaixar;       // download do arquivo
	
	private JButton btnResume;       // retoma o processo de download do arquivo que foi interrompido por algum motivo
	
	private JButton btnPause;        // pausa o download para posteriormente remume-lo
	
	private JButton btnCancelar;     // cancela o download
	
	private JButton btnExcluir;      // exclui o arquivo da máquina local
	
	private volatile boolean fimDownload;    // atualiza se o download terminou
	
	private volatile boolean stopDysplay;    // pausa o Display
	
	private int qtdeBytesLidos;     // atualiza o número de bytes lidos
	
	private ITransferencia transferencia;
	
	
	public FrameAplicacao(ITransferencia transf) {		
		transferencia = transf;		
		panelDisplay = new PainelDisplay();		
		init();		
	}
	
	public void init() {		
		setResizable(false);		
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().add(panelDisplay, BorderLayout.NORTH);
        getContentPane().add(getPanelBotoes(), BorderLayout.SOUTH);
        pack();
        // Listeners are attached after pack, once the button panel has been built by
        // getPanelBotoes.
        trataAction();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean b){		
	      // The frame is centred after it is made visible, so it may appear at its default
	      // position briefly before moving.
	      super.setVisible(b);
	      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	      // With a 1920x1080 screen and a 500x140 frame this places the window at (710, 470).
	      this.setLocation((screenSize.width / 2) - (this.getWidth() / 2), (screenSize.height / 2) - (this.getHeight() / 2));
	}
	
	public void trataAction() {
				
		getBtnBaixar().addActionListener(new ActionListener() {			
		
			public void actionPerformed(ActionEvent a) {				
				new Thread() {
					
					public void run() {
						try {
							// Resetting first clears the finished flag and the start flag, so
							// displayStart creates a new clock thread instead of reusing one whose
							// loop has already ended.
							panelDisplay.resetDisplay();
							panelDisplay.displayStart();
							desabilitaBotoes(false, false, true, true, false);
							// receberPacotes gets this frame so the transfer can report bytes read
							// and the end of the download back through setQtdeBytesLidos and
							// setFimDownload.
							transferencia.receberPacotes(FrameAplicacao.this);
						} catch (TransferenciaException e) {
							e.printStackTrace();
							// sem conexão: o relógio para (e não escreve mais o status), o status mostra a
							// falha e o Download volta
							fimDownload = true;
							try {
								panelDisplay.startThread.join();
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.EXCESSAO);
							desabilitaBotoes(true, false, false, false, false);
						} catch(IllegalArgumentException e){
							e.printStackTrace();
						}
					}					
				}.start();				
			}			
		});
		
		  
		getBtnResume().addActionListener(new ActionListener() {
                		
			public void actionPerformed(ActionEvent a) {
				new Thread() {		
					
					public void run() {
						
						try {
							// If the transfer is only paused, Resume acts like the second press of
							// Pause and releases the same transfer; otherwise it restarts an
							// interrupted transfer through resume.
							if(transferencia.isPaused()) {
								
								desabilitaBotoes(false, false, true, true, false);
								
								//após a pausa o download continua o status volta para "Baixando"
								panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.BAIXANDO);
								
								stopDysplay = false;
								
								panelDisplay.displayStart();
								transferencia.pause(false);
							}
							else {							
								desabilitaBotoes(false, false, true, true, false);
							
								panelDisplay.displayStart();
								
								transferencia.resume(FrameAplicacao.this);
								
								// Runs only after resume returns, leaving every button but Excluir
								// enabled.
								desabilitaBotoes(true, true, true, true, false);
							}							
							
						} catch (TransferenciaException e) {							
							e.printStackTrace();
						} catch(IllegalArgumentException e){
							e.printStackTrace();
						}
					}					
				}.start();
			}			
		});
		
		getBtnPause().addActionListener(new ActionListener() {		
		
			public void actionPerformed(ActionEvent a) {							
				
				new Thread() {
					
					public void run() {
						
						try {
							// O primeiro Pause segura o download; o segundo, como o Resume, o libera.
							if(!transferencia.isPaused()) {							
								
								panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.PAUSE);							
								
								desabilitaBotoes(false, true, true, true, false);
								
								// The transfer is paused before stopDysplay is set and the clock
								// frozen, so the transfer stops before the clock does.
								transferencia.pause(true);
								
								stopDysplay = true;
								panelDisplay.displayStart();
							}
							else {
								desabilitaBotoes(false, false, true, true, false);
								
								//após a pausa o download continua o status volta para "Baixando"
								panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.BAIXANDO);
								
								stopDysplay = false;
								
								panelDisplay.displayStart();
								// The clock is resumed before the transfer is released, the
								// reverse of the pause order.
								transferencia.pause(false);
							}
							
						} catch (TransferenciaException e) {							
							e.printStackTrace();
						} catch(IllegalArgumentException e){
							e.printStackTrace();
						}
					}					
				}.start();				
			}			
		});
		
		getBtnCancelar().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent a) {
				try {
					transferencia.fecharConexao();
					transferencia.pause(false);
				} catch (TransferenciaException e) {
					e.printStackTrace();
				}
				setFimDownload(true);
				panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.CANCELADO);
				desabilitaBotoes(true, true, false, false, true);
			}
		});

		getBtnExcluir().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent a) {
				transferencia.remove();
			}
		});
	}
	
	public boolean isFimDownload() {
		return fimDownload;
	}
	
	public void setFimDownload(boolean fimDownload) {
		this.fimDownload = fimDownload;
		panelDisplay.getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.FINALIZADO );
		
		// Once the download ends no action remains enabled.
		desabilitaBotoes(false, false, false, false, false);
	}
		
	public int getQtdeBytesLidos() {		
		return qtdeBytesLidos;
	}
	
	/**
	 * Atualiza o número de bytes lidos.
	 * 
	 * @param qtdeBytesLidos
	 */
	public void setQtdeBytesLidos(int qtdeBytesLidos) {		
		// The label calls the value Kbytes; the unit is whatever the transfer passes in.
		panelDisplay.getBaixado().setText("Download: " + qtdeBytesLidos + " Kbytes lidos.");		
		this.qtdeBytesLidos = qtdeBytesLidos;
	}
	
	public JButton getBtnBaixar() {
		if(btnBaixar ==  null) {
			btnBaixar = new JButton("Download");			
		}
		return btnBaixar;
	}
	
	public void setBtnBaixar(JButton btnBaixar) {
		this.btnBaixar = btnBaixar;
	}
	
	public JButton getBtnCancelar() {
		if(btnCancelar ==  null) {
			btnCancelar = new JButton("Cancelar");			
		}
		return btnCancelar;
	}
	
	public void setBtnCancelar(JButton btnCancelar) {
		this.btnCancelar = btnCancelar;
	}
	
	public JButton getBtnExcluir() {
		if(btnExcluir ==  null) {
			btnExcluir = new JButton("Excluir");			
		}
		return btnExcluir;
	}
	
	public void setBtnExcluir(JButton btnExcluir) {
		this.btnExcluir = btnExcluir;
	}
	
	public JButton getBtnPause() {
		if(btnPause ==  null) {
			btnPause = new JButton("Pause");			
		}
		return btnPause;
	}
	
	public void setBtnPause(JButton btnPause) {
		this.btnPause = btnPause;
	}
	
	public JButton getBtnResume() {
		if(btnResume ==  null) {
			btnResume = new JButton("Resume");			
		}
		return btnResume;
	}
	
	public void setBtnResume(JButton btnResume) {
		this.btnResume = btnResume;
	}
	
	/**
	 * Cria o Painel que ficará abaixo do Painel de informações.
	 */
	public JPanel getPanelBotoes() {
		// The panel is built once; the buttons added here are those the getters create, so
		// replacing a button with a setter afterwards leaves the old one on screen.
		if(panelBotoes == null) {
			panelBotoes = new JPanel();
			panelBotoes.setBorder(new TitledBorder(""));
			panelBotoes.setPreferredSize(new Dimension(500, 40));
			
			panelBotoes.add(getBtnBaixar());
			panelBotoes.add(getBtnResume());
			panelBotoes.add(getBtnPause());
			panelBotoes.add(getBtnCancelar());
			panelBotoes.add(getBtnExcluir());			
		}
		
		return panelBotoes;
	}
	
	public void setPanelBotoes(JPanel panelBotoes) {
		this.panelBotoes = panelBotoes;
	}		
	
	/**
	 * Classe auxiliar criar o Display. Aqui o display recebe o tempo de 
	 * transferência e o número de bytes lidos.
	 * 
	 *
	 */
	private class PainelDisplay extends JPanel implements Runnable {
		
		private static final long serialVersionUID = -8707962326995045501L;
		
		private JLabel tempo;
		
		private JLabel baixado;
		
		private JLabel statusDownload;
		
		private boolean start;
		
		private Thread startThread;
		
		private int hora;
		
		private int minuto;
		
		private int segundo;
		
		
		public PainelDisplay() {			
			setBorder(new TitledBorder(""));			
			setPreferredSize(new Dimension(500,100));	
			
			add(getTempo(), BorderLayout.NORTH);
			add(getBaixado(), BorderLayout.CENTER);
			add(getStatusDownload(), BorderLayout.SOUTH);
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {}		
		
		public void resetDisplay() {
			setSegundo(0);
			start = false;			
			// This calls the outer frame's setFimDownload, which also writes the FINALIZADO status
			// and disables every button; displayCarga then replaces the status text with BAIXANDO
			// once the clock thread starts.
			setFimDownload(false);			
		}
		
		/**
		 * Quando o processo de download se inicia os dados da quantidade de Kbytes do Arquivo já lida é
		 * exibido no Display.
		 * 
		 */
		private void displayCarga() {
			String h = "00";
			String m = "00";
			String s = "00";
			
			getStatusDownload().setText("Status do Download: " + ArquivoControle.StatusArquivo.BAIXANDO);			
			// The clock loop ends only when setFimDownload(true) is called; until then it ticks
			// once per second, and while stopDysplay is set (Pause) it holds without ticking.
			while(!isFimDownload()) {				
				if(stopDysplay) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// Seconds are shown before being incremented, so the label reads 00 through 59 and
				// the minute rolls over when the counter reaches 60.
				if(segundo == 60) {
					segundo = 0;					
					minuto++;

					m =  ((minuto < 10) ? ("0" + minuto) : ("" + minuto));
				}
				if(minuto == 60) {
					minuto = 0;				
					hora++;	
					
					// After the hour rollover the minute string is rebuilt because minuto went
					// back to 0, giving "01:00:00" at one hour.
					m =  ((minuto < 10) ? ("0" + minuto) : ("" + minuto));
					h = ((hora < 10) ? ("0" + hora) : ("" + hora));
				}
				s =  ((segundo < 10) ? ("0" + segundo) : ("" + segundo));				
				
				getTempo().setText("Tempo: " + h + ":" + m + ":" + s + " segundo(s).");
				segundo++;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}				
			}	
		}
		
		/**
		 * Método que inicia o Display.
		 * 
		 */
		public void displayStart() {
			if(!start) {
				// The display thread runs displayCarga once and is reused for the rest of the
				// download; start stays true until resetDisplay clears it.
				startThread = new Thread(this){
					
					public void run() {
						displayCarga();
					}
				};
				startThread.start();
				start = true;
			}
			// stopDysplay, read by the clock loop, decides whether the single display thread is
			// frozen or released; the Pause and Resume handlers set it around this call.
		}
		
		public JLabel getTempo() {
			if(tempo == null) {
				tempo = new JLabel();
				tempo.setPreferredSize(new Dimension(400,20));				
			}			
			return tempo;
		}
		
		public void setTempo(JLabel tempo) {			
			this.tempo = tempo;
		}
		
		public JLabel getBaixado() {
			if(baixado == null) {
				baixado = new JLabel();
				baixado.setPreferredSize(new Dimension(400,20));				
			}			
			return baixado;
		}
		
		public void setBaixado(JLabel baixado) {
			this.baixado = baixado;
		}
		
		public int getHora() {			
			return hora;
		}
		
		public void setHora(int hora) {
			this.hora = hora;
		}
		
		public int getMinuto() {			
			return minuto;
		}
		
		public void setMinuto(int minuto) {
			this.minuto = minuto;
		}
		
		public int getSegundo() {			
			return segundo;
		}
		
		public void setSegundo(int segundo) {			
			this.segundo = segundo;
		}
		
		public JLabel getStatusDownload() {
			if(statusDownload == null) {
				statusDownload = new JLabel();
				statusDownload.setPreferredSize(new Dimension(400,20));				
			}			
			return statusDownload;
		}
		
		public void setStatusDownload(JLabel statusDownload) {
			this.statusDownload = statusDownload;
		}
	}	
	
	public static void main(String[] args) throws IOException {		
		
		String urlOrigem = "/downloadCaixa/";	
		String id = "eclipse-jee-europa-winter-win32.zip";
		
		// Downloads the named file from /downloadCaixa/ on localhost port 80 over HTTP.
		TransferenciaHTTP transf = new TransferenciaHTTP(id, urlOrigem, 80, "localhost");		
		FrameAplicacao frame = new FrameAplicacao(transf);
		frame.setVisible(true);
	}

	/**
	 * The arguments map to the buttons in on-screen order: Download, Resume, Pause, Cancelar,
	 * Excluir; true enables a button.
	 */
	public void desabilitaBotoes(boolean baixar, boolean resume, boolean pause, boolean cancelar, boolean excluir) {
		getBtnBaixar().setEnabled(baixar);
		getBtnResume().setEnabled(resume);
		getBtnPause().setEnabled(pause);
		getBtnCancelar().setEnabled(cancelar);
		getBtnExcluir().setEnabled(excluir);
	}
}
