/*
 * A File subclass that adds a usando Boolean flag, false by default. Each constructor simply
 * passes its arguments to the matching File constructor.
 */
package br.com.lantevik.atualizador.utilitarios;

import java.io.File;
import java.net.URI;

class FileControle extends File
{
	private static final long serialVersionUID = 7045321576140150807L;
	
	private Boolean usando = false;
	
	
	public FileControle(String pathName)
	{
		super(pathName);		
	}
	public FileControle(URI uri)
	{
		super(uri);
	}
	public FileControle(File parent, String child)
	{
		super(parent, child);
	}
	public FileControle(String parent, String child)
	{
		super(parent, child);
	}
	public Boolean getUsando()
	{
		return usando;
	}
	public void setUsando(Boolean usando)
	{
		this.usando = usando;
	}

}
