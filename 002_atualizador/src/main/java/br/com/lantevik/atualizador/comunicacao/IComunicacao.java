package br.com.lantevik.atualizador.comunicacao;

import br.com.lantevik.atualizador.transferencia.ITransferencia;

public interface IComunicacao {

    /**
     * Declaration order differs from the numeric codes in Comunicacao.montaComunicacao, so
     * ordinal() must not be used as the code.
     */
    public enum TipoComunicacao{JWS, HTTP, HTTPS, FTP, SOCKET };
    
    /**
     * Contem o metodo, abrirURL, e no caso de HTTP a integracao enviar um parâmetro
     * para fechar conexão ou algo parecido, este método deve enviar o parametro
     * para fechar a conexão com o servidor.
     * 
     * @param hashTerminal Informar o ID do terminal
     * 
     */
    void fecharConexao(String hashTerminal);
    
    /**
     * Estabelecer a conexão entre o terminal e o servidor.
     * @return Retorna o canal de transferência configurado com a conexão.
     */
    ITransferencia estabelecerConexao();

}
