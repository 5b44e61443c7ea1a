/*
 * Starts the client from a development setup. main points FileBucket at the config directory and
 * prints the working directory, the branding file, each file-system root with its free space and
 * readability, and the native library path. It then hands the arguments to Starter.startup.
 * writeZip is a separate helper that copies a file through a ScrambleInputStream into a .7z file
 * under c:\tmp and prints errors instead of throwing them.
 */
package de.alritia.sshclient;

import de.alritia.util.FileBucket;
import de.alritia.util.ScrambleInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EclipseStarter {


	/**
	 * Copies in 10 KiB chunks, and bytesread starts at the buffer length so the first read always
	 * runs. The loop ends once read returns 0 or -1. For out "a" the target is c:\tmp\a.7z.
	 */
	public static void writeZip(String file,String out)
	{
		InputStream in = null;
		FileOutputStream f = null;
		try
		{		
			System.out.println("Get: "+file);
			
		
		
			in = new ScrambleInputStream(new FileInputStream(file));
					
			
	
			f = new FileOutputStream("c:\\tmp\\"+out+".7z");		
	
			
			int anz=10*1024;
			byte buf[]=new byte[anz];
			int bytesread=buf.length;
			while (bytesread>0)
			{
				bytesread=in.read(buf);
				// read() returns -1 at end of stream
				if (bytesread>0)
					f.write(buf, 0, bytesread);
			}
			in.close();
			f.flush();
			f.close();
		
		}
		catch(Exception e)
		{
			System.out.println("Error: "+file+" -- "+e.toString());
		}	
		finally
		{
			// Runs on both paths, so streams left open by an exception are still closed, and
			// failures while closing are ignored.
			try
			{
				if (in != null) in.close();
				if (f != null) f.close();
			}
			catch(Exception e)
			{
			}
		}
	}
	public static void main(String args[])
	{
		FileBucket.setFilePath("../ClientConfig/");
		
		System.out.println("Working Directory = " +
	              System.getProperty("user.dir"));
		
		System.out.println("FileBucket Directory = " +
				FileBucket.getBrandingFile());
		
		  String rootList="";
		  File[]roots=File.listRoots();
		  if (roots != null)
			  for (File curFile: roots)
			  {
				  {
					  try
					  {
						  curFile.listFiles();
					  }
					  catch(Exception e)
					  {
						  
					  }
					  rootList+=curFile.getAbsolutePath()+"::"+curFile.getFreeSpace()+"-- "+curFile.canRead();
				  }
			  }
		  System.out.println("RootList: "+rootList);
		
		  String libPath = System.getProperty("java.library.path");
		  System.out.println("LibraryPath:"+libPath);
		  
	      Starter.startup(args, true);
	}
}
