/*
 * Builds a terminal identifier from a network card's hardware address. The address bytes are
 * formatted as dash-separated hex pairs, hashed with SHA256 through Util, hex-encoded, and cached
 * for later calls.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class InfoHardwareComputador
{
   /**
    * Filled on the first successful call; later calls return it without querying the network.
    */
   private String hashEVersao;
   private Logger logger =  Logger.getLogger(InfoHardwareComputador.class);
   private NetworkInterface netInterf;
   private  InetAddress inAddres;
   
   public String getHashTerminal () throws Exception
   {
      try
      {
         if (hashEVersao == null)
         {
        	 this.logger.info("Capturando hash do terminal...");
        	 // On Windows the interface comes from the local host address. On other systems it
        	 // comes from scanning all interfaces.
        	 if (Util.isWidows()) 
        	 {
        		 inAddres = InetAddress.getLocalHost();
        		 netInterf =  NetworkInterface.getByInetAddress(inAddres);
        	 } else 
        	 {
        		 // a primeira interface com endereço físico (a loopback não tem)
        		 Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        		 netInterf =  interfaces.nextElement();
        		 // If no interface has a hardware address, the loop stops on the last one. Its
        		 // null address then fails at mac.length and is reported through the catch below.
        		 while (netInterf.getHardwareAddress() == null && interfaces.hasMoreElements()) {
        			 netInterf = interfaces.nextElement();
        		 }
        		
        	 }

            byte[] mac = netInterf.getHardwareAddress();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < mac.length; i++)
            {
                // Example: bytes 0x00, 0x1A, 0x2B become "00-1A-2B", with no dash after the last
                // pair.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            
            hashEVersao = Util.stringHexa(Util.gerarHashTexto(sb.toString(), Util.SHA256));
            this.logger.info("Hash do terminal capturado -> " + hashEVersao);
         }

      } catch (Exception e)
      {
    	  this.logger.error("Erro ao capturar hash do terminal.");
    	  // Any failure is rethrown with a fixed message, and the original exception is not kept.
    	  throw new Exception("Erro ao capturar hash do terminal." );
      }
      
      return hashEVersao;
      
   }

  

}
