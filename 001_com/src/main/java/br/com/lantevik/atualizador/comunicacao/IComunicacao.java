/*
 * Declares how the updater opens and closes its server communication; HTTP is the only transport
 * type.
 */
package br.com.lantevik.atualizador.comunicacao;

import br.com.lantevik.atualizador.transferencia.ITransferencia;

public abstract interface IComunicacao
{
  public abstract ITransferencia estabelecerConexao();

  public abstract void fecharConexao(String paramString);

  public static enum TipoComunicacao
  {
    HTTP;
  }
}
