/*
 * Generates a 2048-bit RSA key pair and stores each half as a serialized Java object in its own
 * file under the app's data folder, with matching readers that deserialize the keys back. generate
 * creates the pair and hands the public key, then the private key, to the two writers; each writer
 * and reader opens, uses and closes its own stream, so the file paths are the only shared state.
 */
package com.dradazo.rock.security;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class Test {
	/**
	 * Both key files live in the app's folder under the data directory. Any exception while
	 * opening or writing is caught here and not reported.
	 */
	private static final String publicKeyFile = Environment.getDataDirectory().getPath() + "/data/com.unbalance.rock/public.key";
	private static final String privateKeyFile = Environment.getDataDirectory().getPath() + "/data/com.unbalance.rock/private.key";

	public static void generate()
	{
		KeyPairGenerator kpg = null;
	    try {
			// The RSA generator's key size is fixed before any pair is made, so every generated
			// modulus is 2048 bits.
			kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
		} catch (NoSuchAlgorithmException e) {
		}
	    KeyPair kp = kpg.generateKeyPair();
	    writePublicKey(kp.getPublic());
	    writePrivateKey(kp.getPrivate());
	}
	
	private static void writePublicKey(PublicKey publicKey)
	{
		ObjectOutputStream binaryStream = null; 
		try {
			// FileOutputStream truncates an existing file, so each call to generate replaces the
			// keys stored by the previous one.
			binaryStream = new ObjectOutputStream(new FileOutputStream(publicKeyFile));
			binaryStream.writeObject(publicKey);
		}catch(Exception e){
		}finally{
			// The stream stays null when the file could not be opened, and then there is nothing
			// to flush or close.
			if (binaryStream != null) {
				try{binaryStream.flush(); binaryStream.close();}catch(IOException e){}
			}
		}
	}
	private static void writePrivateKey(PrivateKey privateKey)
	{
		ObjectOutputStream binaryStream = null; 
		try {
			binaryStream = new ObjectOutputStream(new FileOutputStream(privateKeyFile));
			binaryStream.writeObject(privateKey);
		}catch(Exception e){
		}finally{
			if (binaryStream != null) {
				try{binaryStream.flush(); binaryStream.close();}catch(IOException e){}
			}
		}
	}
	private static PublicKey readPublicKey()
	{
		PublicKey key = null;
		ObjectInputStream binaryStream = null;
		try{
			binaryStream = new ObjectInputStream(new FileInputStream(publicKeyFile));
			Object obj = null;
			// the end of the stream surfaces as an exception, leaving the last key read
			while((obj = binaryStream.readObject()) != null){
				// A later object that is not a PublicKey throws ClassCastException, which ends the
				// loop with the key read before it.
				key = (PublicKey) obj;
			}
		}catch(Exception e){
		}finally{
			if (binaryStream != null) {
				try {binaryStream.close();}catch(IOException e){}
			}
		}
		// Returns null when the file is missing or its first object cannot be read as a public
		// key.
		return key;
	}
	private static PrivateKey readPrivateKey()
	{
		PrivateKey key = null;
		ObjectInputStream binaryStream = null;
		try{
			binaryStream = new ObjectInputStream(new FileInputStream(privateKeyFile));
			Object obj = null;
			// the end of the stream surfaces as an exception, leaving the last key read
			while((obj = binaryStream.readObject()) != null){
				// As with the public key, a cast failure ends the loop and keeps any earlier
				// PrivateKey.
				key = (PrivateKey) obj;
			}
		}catch(Exception e){
		}finally{
			if (binaryStream != null) {
				try {binaryStream.close();}catch(IOException e){}
			}
		}
		return key;
	}
}
