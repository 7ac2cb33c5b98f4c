/*
 * Copies resources packed on the classpath into folders under the working directory.
 * copiarArquivosJar writes a fixed list of three jars into user.dir/lib, and copiarArquivosZip
 * writes a fixed list of five zips into user.dir/arquivos_instalar. Each method loops over its
 * name list, opens the resource, creates the target folder if it is missing, and streams the
 * content into a file of the same name in 8 KB chunks. appendPath joins the path pieces, and
 * getUserDir supplies the base folder from the user.dir property.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileExtractor
{

	
	public static String getUserDir() 
	{
	   return System.getProperty("user.dir");
	}
	

    /**
     * Adds a separator only when the parent lacks one. Example: "/opt/app" and "lib" give
     * "/opt/app/lib", and "/opt/app/" and "lib" give the same.
     */
    public static String appendPath(String parentPath, String path) 
    {
         if ( !parentPath.endsWith(File.separator) ) 
         {
            parentPath += File.separator;
          }

          return parentPath + path;
    }
	
	 
    /**
     * Resources are looked up from the classpath root. A resource that is present overwrites any
     * file of the same name in lib.
     */
    public static void copiarArquivosJar () 
    { 
    	   byte buffer[] = new byte[8192];
    	   OutputStream  os = null;
    	   InputStream is = null;
    	   String listaJar[] = {"crimson.jar","seguranca.jar","log4j.jar"};
    	   
    	   for (String sJar: listaJar) 
    	   {
    	      os = null;
    	      is = FileExtractor.class.getResourceAsStream("/" + sJar);
    	      File f = new File ( appendPath(getUserDir(),  "lib"));
    	      // f is never null at this point, so only a missing resource leads to the else
    	      // branch.
    	      if ((is != null) && (f !=  null))
    	      {
    	          if (!f.exists())
    	          {
    	             // mkdir creates only the last folder level; its parent is the working
    	             // directory, which already exists.
    	             f.mkdir();
    	          }
    	          // Callers pass names starting with "/", so the joined path holds a doubled
    	          // separator. java.io.File normalizes that away when it builds the path.
    	          f = new File (appendPath(f.getPath(), "/" + sJar));
    	          
    	          try
    	          {
    	              os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
    	              while (true)
    	              {
    	                 int l = is.read(buffer);
    	                 if (l == -1)
    	                 {
    	                     // aqui é o fim da transmissao...
    	                    os.flush();
    	                    os.close();
    	                    is.close();
    	                    break;
    	                 }
    	                os.write(buffer, 0 , l);
    	             }
    	              
    	          } catch (FileNotFoundException e)
    	          {
    	            // An error is printed and the loop goes on with the next jar.
    	            e.printStackTrace();
    	          } catch (IOException e)
    	          {
    	            e.printStackTrace();
    	          }
    	      } else 
    	      {
    	         // A resource absent from the classpath is skipped, and nothing is written or
    	         // logged for it.
    	         new Exception ("Setup corrompido. Contate o suporte.");
    	      }
    	       
    	       
    	    }
    	         
    	             
     }
          
    /**
     * Follows the same copy steps as copiarArquivosJar for the zip packages. Here both streams are
     * closed in the finally block after each file, whether or not the copy failed.
     */
    public static void copiarArquivosZip () 
    { 
    	   byte buffer[] = new byte[8192];
    	   OutputStream  os = null;
    	   InputStream is = null;
    	   File f = null;
    	   String listaZip[] = {"reciclador.zip","Terminal.zip","tte.zip","updater.zip","recicladorGlory.zip"};
    	   
    	   for (String sZip: listaZip) 
    	   {
    	      is = FileExtractor.class.getResourceAsStream("/" + sZip);
    	      f = new File ( appendPath(getUserDir(),  "arquivos_instalar"));
    	      if ((is != null) && (f !=  null))
    	      {
    	          if (!f.exists())
    	          {
    	             f.mkdir();
    	          }
    	          f = new File (appendPath(f.getPath(), "/" + sZip));
    	          
    	          try
    	          {
    	              os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
    	              while (true)
    	              {
    	                 int l = is.read(buffer);
    	                 if (l == -1)
    	                 {
    	                     // aqui é o fim da transmissao...
    	                    os.flush();
    	                    // Breaking out here leaves the closing of both streams to the finally
    	                    // block below.
    	                    break;
    	                 }
    	                 os.write(buffer, 0 , l);
    	             }
    	              
    	          } catch (FileNotFoundException e)
    	          {
    	            e.printStackTrace();
    	          } catch (IOException e)
    	          {
    	            e.printStackTrace();
    	          } finally
    	          {
    	              // A failed close is printed and does not stop the remaining files.
    	              if (os != null)
    	              {
    	
    	                  try
    	                  {
    		       		     os.close();
    		       		     os = null;
    		       		  } catch (IOException e)
    		       		  {
    		       		     e.printStackTrace();
    		       		  }
    	               }
    	               if (is != null)
    	               {
    	                  try
    	                  {
    		       		     is.close();
    		       		     is = null;
    		       		  } catch (IOException e)
    		       		  {
    		       			 e.printStackTrace();
    		       		  }
    	                }
    	            }
    	      } else 
    	      {
    	         new Exception ("Setup corrompido. Contate o suporte.");
    	      }
    	       
    	    }
    	 if (f != null)
    	 {
    		 f = null;
    	 }  
    	         
    	             
     }
       
}
