/*
 * Holds the control data for one update file: id, name, current and previous version, start and
 * last-access dates, bytes downloaded and status. It is a plain data holder with getters and
 * setters, and toString renders every field as an attribute on an XML-like arquivo element.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.util.Date;

public class ArquivoControle
{

	/**
	 * The possible states of a file in the update flow; statusArquivo holds one of them.
	 */
	public enum StatusArquivo { PRONTO, BAIXANDO, CANCELADO, PAUSE, EXCESSAO, FINALIZADO, AGUARDANDO};
	/**
	 * Declared here, but no field of this class uses it.
	 */
	public enum TipoArquivo { DEPLOY, UNICO, AGRUPADO};
	
	private String id;
	private String nomeArquivo;
	private String versao;
	private String versaoAnterior;
	private Date dataInicio;
	private Date dataUltimoAcesso;
	/**
	 * A count of bytes; toString prints it under the name qtdeBytesBaixados.
	 */
	private int bytesBaixados;
	private StatusArquivo statusArquivo;
	
	/**
	 * Leaves every reference field null and the byte count at 0.
	 */
	public ArquivoControle ()
	{
	}
	public ArquivoControle (String idArquivo,
			                String nmArquivo, 
							String versaoArq, 
							String versaoAnteriorArq,
							Date dataInicio, 
							Date dataUltimoAcesso,
							StatusArquivo statusArquivo,
							int bytesB)
	{
		this.id = idArquivo;
		this.nomeArquivo = nmArquivo;
		this.versao =  versaoArq;
		this.versaoAnterior = versaoAnteriorArq;
		this.dataInicio = dataInicio;
		this.dataUltimoAcesso = dataUltimoAcesso;
		this.statusArquivo = statusArquivo;
		this.bytesBaixados = bytesB; 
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
public  String getVersao()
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
   
   /**
    * Each attribute is written as name="value" followed by two spaces, and null fields print as
    * the text null. Example: id "42" and name "a.zip" start the text as <arquivo  id="42"
    * nomeArquivo="a.zip".
    */
   public String toString ()
   {
	  
	  StringBuffer srt = new StringBuffer ();
	  srt.append("<arquivo  ");
	  srt.append("id=\"" + this.getId() + "\"  ");
	  srt.append("nomeArquivo=\"" + this.getNomeArquivo() + "\"  "); 
	  srt.append("versao=\"" + this.getVersao() + "\"  ");
	  srt.append("versaoAnterior=\"" + this.getVersaoAnterior() + "\"  ");
	  srt.append("dataInicio=\"" + this.getDataInicio() + "\"  "); 
	  srt.append("dataUltimoAcesso=\"" + this.getDataUltimoAcesso() + "\"  ");
	  srt.append("statusArquivo=\"" + this.getStatusArquivo() + "\"  ");
	  srt.append("qtdeBytesBaixados=\"" + this.getBytesBaixados()+ "\"  ");
	  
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
