/*
 * Holds the state of one file during an update session: its identifier, name, current and previous
 * version, start and last-access dates, bytes downloaded so far and a status. Every field is set
 * through the constructor or the setters, and toString renders the whole record as XML-style
 * attribute text.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.util.Date;

/**
 * Classe responsável por ser o objeto para contolode arquivos durate uma
 * sessão
 * 
 */
public class ArquivoControle
{
	
	private String id;
	private String nomeArquivo;
	private String versao;
	private String versaoAnterior;
    private Date   dataInicio;
    private Date   dataUltimoAcesso;	
	/**
	 * Held as an int, so the count can only range up to Integer.MAX_VALUE bytes.
	 */
	private int bytesBaixados;
	private StatusArquivo statusArquivo;	
	/**
	 * Closes each attribute value in toString with a double quote, followed by two spaces that
	 * separate it from the next attribute.
	 */
	public static final String BARRA  = "\"  ";	
	/**
	 * Nothing in this class restricts changes between statuses; any value can be set at any time.
	 */
	public static enum StatusArquivo {PRONTO,BAIXANDO,CANCELADO,PAUSE,EXCESSAO,FINALIZADO,AGUARDANDO,ATUALIZADO};
	public static enum TipoArquivo {DEPLOY,UNICO,AGRUPADO};	
	
	
	/**
	 * Leaves every reference field null and bytesBaixados at 0, so the setters must fill the
	 * record.
	 */
	public ArquivoControle()
	{
		super();
	}


	/**
	 * Assigns each argument as given, with no validation; the Date objects are kept by reference.
	 */
	public ArquivoControle(String idArquivo, String nmArquivo, String versao, String versaoAnterior, Date dtIni, Date dtUltAcesso,StatusArquivo statusArquivo, int byteBaixado)
	{
		super();
		this.id = idArquivo;
		this.nomeArquivo = nmArquivo;
		this.versao = versao;
		this.versaoAnterior = versaoAnterior;
		this.dataInicio = dtIni;
		this.dataUltimoAcesso = dtUltAcesso;
		this.statusArquivo = statusArquivo;
		this.bytesBaixados = byteBaixado;
	}

	
		
	public String getId()
	{
		return id;
	}


	public void setId(String id)
	{
		this.id = id;
	}


	public Date getDataInicio()
	{
		return dataInicio;
	}


	public void setDataInicio(Date dataInicio)
	{
		this.dataInicio = dataInicio;
	}


	public Date getDataUltimoAcesso()
	{
		return dataUltimoAcesso;
	}


	public void setDataUltimoAcesso(Date dataUltimoAcesso)
	{
		this.dataUltimoAcesso = dataUltimoAcesso;
	}


	public String getNomeArquivo()
	{	
		return nomeArquivo;
	}
	
	public void setNomeArquivo(String nomeArquivo)
	{
		this.nomeArquivo = nomeArquivo;
	}
	
		

	public StatusArquivo getStatusArquivo()
	{
		return statusArquivo;
	}

	public void setStatusArquivo(StatusArquivo statusArquivo)
	{
		this.statusArquivo = statusArquivo;
	}
	
	

	public String getVersao()
	{
		return versao;
	}


	public void setVersao(String versao)
	{
		this.versao = versao;
	}


	public String getVersaoAnterior()
	{
		return versaoAnterior;
	}


	public void setVersaoAnterior(String versaoAnterior)
	{
		this.versaoAnterior = versaoAnterior;
	}


	@Override
	public String toString()
	{
		// For id "7" and nomeArquivo "a.jar" the text begins <arquivo  id="7"  nomeArquivo="a.jar"
		// and so on; null fields print as "null".
		StringBuffer srt = new StringBuffer();
		srt.append("<arquivo  ");		
		srt.append("id=\""             + getId()                + BARRA);
		srt.append("nomeArquivo=\""     + getNomeArquivo()       + BARRA);
		srt.append("versao=\""          + getVersao()            + BARRA);
		srt.append("versaoAnterior=\""  + getVersaoAnterior()    + BARRA);		
		srt.append("dataInicio=\""      + getDataInicio()        + BARRA);
		srt.append("dataUltimoAcesso=\"" + getDataUltimoAcesso() + BARRA);
		srt.append("statusArquivo=\""   + getStatusArquivo()     + BARRA);
		srt.append("qtdeBytesBaixados=\""    + getBytesBaixados()   + BARRA);
		return srt.toString();
	}


	public int getBytesBaixados()
	{
		return bytesBaixados;
	}


	public void setBytesBaixados(int bytesBaixados)
	{
		this.bytesBaixados = bytesBaixados;
	}
	
}
