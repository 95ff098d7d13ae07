/*
 * Checks that the key generator writes one matching RSA key pair, as serialized objects, into the
 * app's folder under the data directory. A Robolectric shadow of Environment makes
 * getDataDirectory return a temporary directory that the test sets. The test must set that
 * directory before it calls generate. The after-hook then deletes the files and folders from the
 * bottom up.
 */
package com.dradazo.rock.security;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** The key files go to a temporary data directory, not the host's /data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GenerateTest.TempDataDirectory.class)
public class GenerateTest {

	@Implements(Environment.class)
	public static class TempDataDirectory extends ShadowEnvironment {
		/**
		 * Each test sets this before the code under test asks for the data directory; it is static
		 * because the shadowed method is static.
		 */
		static File dir;

		@Implementation
		protected static File getDataDirectory() {
			return dir;
		}
	}

	@After
	public void removeDataDirectory() {
		File app = new File(TempDataDirectory.dir, "data/com.unbalance.rock");
		// The files go first, then each folder upward, since File.delete removes a directory only
		// when it is empty.
		for (File f : app.listFiles()) f.delete();
		app.delete();
		app.getParentFile().delete();
		TempDataDirectory.dir.delete();
	}

	@Test
	public void writesOneRsaPair() throws Exception {
		TempDataDirectory.dir = Files.createTempDirectory("data").toFile();
		// the app's own folder, as the system makes it
		File folder = new File(TempDataDirectory.dir, "data/com.unbalance.rock");
		folder.mkdirs();

		com.dradazo.rock.security.Test.generate();

		RSAPublicKey pub = (RSAPublicKey) read(new File(folder, "public.key"));
		RSAPrivateKey priv = (RSAPrivateKey) read(new File(folder, "private.key"));
		// A 2048-bit modulus that both keys share shows that they belong to one pair.
		assertEquals(2048, pub.getModulus().bitLength());
		assertEquals(pub.getModulus(), priv.getModulus());
	}

	private static Object read(File f) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		}
	}
}
