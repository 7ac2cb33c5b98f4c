/*
 * Encrypts text into a file and decrypts a file back into text with Triple DES (DESede). encriptar
 * opens the output file and hands it, with the key from generateKey, to encrypt. decriptar opens
 * the file only if it exists and hands it to decrypt. The key bytes are held in a static field
 * that every constructor call overwrites, so all instances share one key. Failures are logged
 * rather than thrown, so a failed decryption returns whatever text was read, possibly "".
 */
package br.com.welnedex.instaladorstandalone.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class Crypter {
	/**
	 * Shared by every instance and set only in the constructor.
	 */
	private static byte[] key;
	private Logger logger = Logger.getLogger(Crypter.class);


	/**
	 * Installs a new 24-byte array as the static key for all instances; DESede takes 24 bytes,
	 * made of three 8-byte DES keys.
	 */
	public Crypter() {
		// chave DESede de 24 bytes (placeholder)
		byte[] keyData = new byte[24];
		Crypter.key = keyData;
	}

	/**
	 * Wraps the current static key bytes without copying them, so a Crypter must have been
	 * constructed first; with a null key, SecretKeySpec throws IllegalArgumentException.
	 */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {

		SecretKey secretKey = new SecretKeySpec(key, "DESede");
		return secretKey;
	}

	/**
	 * Encrypt method. This method encrypts a text into the given output stream
	 * using the specified key. It uses the Triple DES algorithm.
	 */
	public void encrypt(SecretKey key, String texto, OutputStream out) {

		Cipher cipher = null;
		CipherOutputStream cos = null;

		try {
			// The bare algorithm name leaves mode and padding to the provider default, so encrypt
			// and decrypt must run under the same provider.
			cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cos = new CipherOutputStream(out, cipher);

			// Uses the platform default charset, which must match the one used by the
			// InputStreamReader in decrypt.
			cos.write(texto.getBytes());
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} catch (NoSuchPaddingException e) {
			logger.error(e.getMessage());
		} catch (InvalidKeyException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (cos != null) {
					// Closing the CipherOutputStream finishes the cipher and writes the final
					// padded block; it also closes out.
					cos.flush();
					cos.close();
					cos = null;
				}

				if (cipher != null) {
					cipher = null;
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Decrypt method. This method decrypts an input stream given the specified
	 * key. It uses the Triple DES algorithm.
	 */
	public String decrypt(SecretKey key, InputStream in) {
		StringBuilder retorno = new StringBuilder();
		String linha = "";
		Cipher cipher = null;
		CipherInputStream cis = null;
		InputStreamReader isr = null;
		BufferedReader buffer = null;
		try {
			cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			cis = new CipherInputStream(in, cipher);
			isr = new InputStreamReader(cis);
			buffer = new BufferedReader(isr);
			// readLine drops line terminators and each line gets "\n" back, so "a\r\nb" decrypts
			// to "a\nb\n".
			while ((linha = buffer.readLine()) != null) {
				retorno.append(linha + "\n");
			}

		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} catch (NoSuchPaddingException e) {
			logger.error(e.getMessage());
		} catch (InvalidKeyException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (cis != null) {
					cis.close();
				}
				if (cipher != null) {
					cipher = null;
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}

		return retorno.toString();
	}

	/**
	 * metodo decriptar Decriptar um arquivo encriptado.
	 * 
	 * @param arquivo
	 * @return texto decriptado.
	 * @throws IOException
	 */
	public String decriptar(String arquivo) throws IOException {
		String retorno = "";
		File f = null;
		FileInputStream fis = null;
		try {
			f = new File(arquivo);

			// A missing file leaves retorno as "" and raises no error.
			if (f.exists()) {

				fis = new FileInputStream(f);
				retorno = decrypt(generateKey(), fis);
			}

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (f != null) {
					f = null;
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		return retorno;
	}

	/**
	 * 
	 * metodo encriptar Método para encriptar algum texto.
	 * 
	 * @param caminho
	 * @param texto
	 */
	public void encriptar(String caminho, String texto) {
		File f = new File(caminho);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			encrypt(generateKey(), texto, fos);

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}

	}

}
