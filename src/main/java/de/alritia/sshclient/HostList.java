/*
 * A serializable list of host keys, stored as an encrypted file. write serializes the whole
 * object, encrypts the bytes with a password-derived PBEWithMD5AndDES key, and stores the
 * ciphertext as one serialized byte array. load reverses those steps. Entries are added with
 * addHost and read by iterating getHosts.
 */
package de.alritia.sshclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class HostList implements Serializable{

	
	private static final long serialVersionUID = 1L;

	private LinkedList<HostListEntry> hosts = new LinkedList<HostListEntry>();
	
	
	public static HostList load(String filename, String key) throws Exception
	{
		File f = new File(filename);
		// A missing file counts as an empty list, so the first write creates it.
		if (!f.exists())
			return new HostList();
		
		try (FileInputStream fin = new FileInputStream(filename)) {
			ObjectInputStream in = new ObjectInputStream(fin);
			// The file holds a single serialized byte[]. Any exception from decrypting or
			// deserializing it propagates to the caller.
			byte[] enc = (byte[]) in.readObject();
			ByteArrayInputStream bis = new ByteArrayInputStream(crypt(enc, "dec" , key));
		
			HostList h = (HostList) new ObjectInputStream(bis).readObject();
			bis.close();
			in.close();
			return h;
		}
	}
	
	public void write(String filename, String key) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		
		
		FileOutputStream f = new FileOutputStream(filename);
		ObjectOutputStream fos = new ObjectOutputStream( f );
		fos.writeObject(crypt(bos.toByteArray(),"enc",key));
		
		oos.close();
		fos.close();
	}
	
	public void addHost(String name, String keyAlgorithm, byte[] key)
	{
		// Only adding takes this lock. getHosts returns the same live list, so code iterating it
		// does not hold the lock.
		synchronized (hosts) {
			hosts.add(new HostListEntry(name,keyAlgorithm,key));
		}
	}
	
	
	public LinkedList<HostListEntry> getHosts() {
		return hosts;
	}


	/**
	 * Derives a key from the password with a fixed salt and an iteration count of 20, then runs
	 * the whole array through the cipher in one doFinal. Any mode other than "enc", compared
	 * case-insensitively, decrypts.
	 */
	private static byte[] crypt(final byte[] arr, final String mode, final String password) throws Exception
	{
	      byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	    		  (byte) 0x00, (byte) 0x00 };
	      int count = 20; // iteration count use during encryption
	      
	      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, count);
	      
	      PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
	      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	      SecretKey pbeKey = factory.generateSecret(pbeKeySpec);
	      
	      // Create PBE Cipher from key and parameters
				  Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		
				  // Initialize PBE Cipher with key and parameters
				  if (mode.equalsIgnoreCase("enc"))			  
					  cipher.init(Cipher.ENCRYPT_MODE, pbeKey, paramSpec);
				  else
					  cipher.init(Cipher.DECRYPT_MODE, pbeKey, paramSpec);
		
				  return cipher.doFinal(arr);
	}

}
