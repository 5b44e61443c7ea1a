package de.alritia.sshclient;

import de.alritia.util.FileBucket;
import de.alritia.util.ScrambleInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class EclipseStarter {


	public static void writeZip(String file,String out)
	{
		InputStream in = null;
		FileOutputStream f = null;
		try
		{		
			if (new Integer(1)==1)
			{
			System.out.println("Get: "+file);
			
		
		
			in = new ScrambleInputStream(new FileInputStream(file));
					
			
	
			f = new FileOutputStream("c:\\tmp\\"+out+".7z");		
	
			
			OutputStream out2 = f;
			int anz=10*1024;
			byte buf[]=new byte[anz];
			int bytesread=buf.length;
			while (bytesread>0)
			{
				bytesread=in.read(buf);
				// read() returns -1 at end of stream
				if (bytesread>0)
					out2.write(buf, 0, bytesread);
			}
			in.close();
			out2.flush();
			out2.close();
			}
		
		}
		catch(Exception e)
		{
			System.out.println("Error: "+file+" -- "+e.toString());
		}	
		finally
		{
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
		
		Properties mySysProperties = System.getProperties();
		  Enumeration propKeys=mySysProperties.keys();
		  while(  propKeys.hasMoreElements()  )
		  {
		    String sCurKey=(String)propKeys.nextElement();
		    String sCurProp=(String)mySysProperties.get(sCurKey);
		  }
		
		  String rootList="";
		  File[]roots=File.listRoots();
		  if (roots != null)
			  for (File curFile: roots)
			  {
				  {
					  try
					  {
						  File[] fl=curFile.listFiles();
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
